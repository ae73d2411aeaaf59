/*
 * Holds one formula record and moves it between Android components as a Parcel. writeToParcel
 * writes the ten fields in a fixed sequence, and the Parcel constructor, reached through CREATOR,
 * reads them back in that same sequence, so both lists must be edited together. toString renders
 * the object as JSON through Gson.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class FormulaObject implements Parcelable {
    int id;
    String tql;
    String name;
    int applyTo;
    long created;
    String code;
    /**
     * The notification flags start at 1 and combine_alert at 0 only for objects built with the
     * no-argument constructor; the Parcel constructor overwrites all three with the values that
     * were written.
     */
    int notifEnter = 1;
    int notifLeave = 1;
    int watchlist_id;
    int combine_alert = 0;

    public FormulaObject() {
    }

    /**
     * Reads types and positions exactly as writeToParcel writes them: int, two Strings, int, long,
     * String, four ints. Reordering or adding a field on one side only shifts every later read and
     * yields wrong values rather than an error.
     */
    protected FormulaObject(Parcel in) {
        id = in.readInt();
        tql = in.readString();
        name = in.readString();
        applyTo = in.readInt();
        created = in.readLong();
        code = in.readString();
        notifEnter = in.readInt();
        notifLeave = in.readInt();
        watchlist_id = in.readInt();
        combine_alert = in.readInt();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances; newArray only
     * allocates an array of the requested size with every slot null.
     */
    public static final Creator<FormulaObject> CREATOR = new Creator<FormulaObject>() {
        @Override
        public FormulaObject createFromParcel(Parcel in) {
            return new FormulaObject(in);
        }

        @Override
        public FormulaObject[] newArray(int size) {
            return new FormulaObject[size];
        }
    };

    public int getApplyTo() {
        return applyTo;
    }

    public String getCode() {
        return code;
    }

    public int getCombine_alert() {
        return combine_alert;
    }

    public long getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getNotifEnter() {
        return notifEnter;
    }

    public int getNotifLeave() {
        return notifLeave;
    }

    public String getTql() {
        return tql;
    }

    public int getWatchlist_id() {
        return watchlist_id;
    }

    public void setApplyTo(int applyTo) {
        this.applyTo = applyTo;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCombine_alert(int combine_alert) {
        this.combine_alert = combine_alert;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotifEnter(int notifEnter) {
        this.notifEnter = notifEnter;
    }

    public void setNotifLeave(int notifLeave) {
        this.notifLeave = notifLeave;
    }

    public void setTql(String tql) {
        this.tql = tql;
    }

    public void setWatchlist_id(int watchlist_id) {
        this.watchlist_id = watchlist_id;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(tql);
        dest.writeString(name);
        dest.writeInt(applyTo);
        dest.writeLong(created);
        dest.writeString(code);
        dest.writeInt(notifEnter);
        dest.writeInt(notifLeave);
        dest.writeInt(watchlist_id);
        dest.writeInt(combine_alert);
    }

    @Override
    public String toString() {
        // Each call builds a new Gson and serializes the instance fields; Gson skips the static
        // CREATOR and, by default, leaves out null Strings.
        return new Gson().toJson(this);
    }
}
