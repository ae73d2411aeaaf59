/*
 * Carries one screener entry between Android components as a Parcelable, with plain getters and
 * setters for its nine fields. Serialization runs through writeToParcel and the Parcel
 * constructor, which CREATOR calls. Both must handle the fields in the same order, because a
 * Parcel is read by position and holds no field names.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenerObject implements Parcelable{

    int id;
    String tql;
    String title;
    double value;
    long created;

    /**
     * Starts at 1 for objects built with the no-arg constructor; the Parcel constructor replaces
     * it with the value that was written.
     */
    int notif = 1;

    int score      = 0;

    /**
     * Travels through the Parcel as one byte: 1 for true, 0 for false.
     */
    boolean checked = false;

    int interval;

    public long getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    public int getNotif() {
        return notif;
    }

    public int getScore() {
        return score;
    }

    public String getTitle() {
        return title;
    }

    public String getTql() {
        return tql;
    }

    public double getValue() {
        return value;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setNotif(int notif) {
        this.notif = notif;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTql(String tql) {
        this.tql = tql;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public ScreenerObject()
    {

    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them: int, two strings, double,
     * long, two ints, byte, int. Adding or reordering a field in one method but not the other
     * shifts every later read.
     */
    protected ScreenerObject(Parcel in) {
        id = in.readInt();
        tql = in.readString();
        title = in.readString();
        value = in.readDouble();
        created = in.readLong();
        notif = in.readInt();
        score = in.readInt();
        // Any non-zero byte becomes true, so the 1 written for true and the 0 written for false
        // round-trip.
        checked = in.readByte() != 0;
        interval = in.readInt();
    }

    public static final Creator<ScreenerObject> CREATOR = new Creator<ScreenerObject>() {
        @Override
        public ScreenerObject createFromParcel(Parcel in) {
            return new ScreenerObject(in);
        }

        @Override
        public ScreenerObject[] newArray(int size) {
            return new ScreenerObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(tql);
        dest.writeString(title);
        dest.writeDouble(value);
        dest.writeLong(created);
        dest.writeInt(notif);
        dest.writeInt(score);
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeInt(interval);
    }
}
