/*
 * Holds one price alert: an id, code, name, target value, creation time, type and notif value. As
 * a Parcelable it can be passed between Android components. writeToParcel and the Parcel
 * constructor move the seven fields in one fixed order, and CREATOR hands that constructor to the
 * framework, so those two methods must change together.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

public class PriceAlertObject implements Parcelable {
    int id;
    String code, name;
    double value;
    long created;
    /**
     * type starts at 0 and notif at 1 only through the no-arg constructor; the other two
     * constructors overwrite both fields.
     */
    int type = 0;
    int notif = 1;

    public PriceAlertObject() {

    }

    public PriceAlertObject(int id, String code, String name, double value, long created, int type, int notif) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.value = value;
        this.created = created;
        this.type = type;
        this.notif = notif;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: int, String, String,
     * double, long, int, int. Adding, removing or reordering a field on one side only shifts every
     * later read onto the wrong bytes.
     */
    protected PriceAlertObject(Parcel in) {
        id = in.readInt();
        code = in.readString();
        name = in.readString();
        value = in.readDouble();
        created = in.readLong();
        type = in.readInt();
        notif = in.readInt();
    }

    /**
     * Lets the framework build single objects and typed arrays from a Parcel; newArray returns an
     * array of nulls for the framework to fill.
     */
    public static final Creator<PriceAlertObject> CREATOR = new Creator<PriceAlertObject>() {
        @Override
        public PriceAlertObject createFromParcel(Parcel in) {
            return new PriceAlertObject(in);
        }

        @Override
        public PriceAlertObject[] newArray(int size) {
            return new PriceAlertObject[size];
        }
    };

    public String getCode() {
        return code;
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

    public int getNotif() {
        return notif;
    }

    public int getType() {
        return type;
    }

    public double getValue() {
        return value;
    }

    public void setCode(String code) {
        this.code = code;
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

    public void setNotif(int notif) {
        this.notif = notif;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(code);
        dest.writeString(name);
        dest.writeDouble(value);
        dest.writeLong(created);
        dest.writeInt(type);
        dest.writeInt(notif);
    }
}
