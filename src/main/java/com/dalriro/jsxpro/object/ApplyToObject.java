/*
 * Carries an id/name pair plus an optional second id/name pair, and can travel between Android
 * components as a Parcelable. Instances are rebuilt from a Parcel by CREATOR, which calls the
 * protected constructor. That constructor reads the four fields in exactly the order writeToParcel
 * writes them. toString yields only the name, or null if none was set.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ApplyToObject implements Parcelable{

    private int id;
    private String name;
    private int id_ext;
    private String name_ext;

    /**
     * Leaves id_ext at 0 and name_ext at null; writeToParcel still writes both, so a parceled copy
     * keeps those defaults.
     */
    public ApplyToObject(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public ApplyToObject(int id, String name, int id_ext, String name_ext) {
        this.id = id;
        this.name = name;
        this.id_ext = id_ext;
        this.name_ext = name_ext;
    }

    protected ApplyToObject(Parcel in) {
        id = in.readInt();
        name = in.readString();
        id_ext = in.readInt();
        name_ext = in.readString();
    }

    public static final Creator<ApplyToObject> CREATOR = new Creator<ApplyToObject>() {
        @Override
        public ApplyToObject createFromParcel(Parcel in) {
            return new ApplyToObject(in);
        }

        @Override
        public ApplyToObject[] newArray(int size) {
            return new ApplyToObject[size];
        }
    };

    public int getId() {
        return id;
    }

    public int getId_ext() {
        return id_ext;
    }

    public String getName() {
        return name;
    }

    public String getName_ext() {
        return name_ext;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setId_ext(int id_ext) {
        this.id_ext = id_ext;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setName_ext(String name_ext) {
        this.name_ext = name_ext;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order id, name, id_ext, name_ext must match the Parcel constructor; swapping two
        // writes would assign values to the wrong fields on read.
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeInt(id_ext);
        parcel.writeString(name_ext);
    }

    @Override
    public String toString() {
        return getName();
    }
}
