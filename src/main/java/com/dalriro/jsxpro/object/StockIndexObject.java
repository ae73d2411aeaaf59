/*
 * A Parcelable triple of stock code, name and index list, so it can travel in Intents and Bundles;
 * it has no setters, so its values are fixed once built.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stock and the index names it belongs to (the index field of /code/?q=code), e.g. "LQ45,ISSI".
 */
public class StockIndexObject implements Parcelable {
    private String code;
    private String name;
    private String index;

    public StockIndexObject(String code, String name, String index) {
        this.code = code;
        this.name = name;
        this.index = index;
    }

    /**
     * Reads in the order writeToParcel writes: code, name, index; changing one order without the
     * other swaps the values.
     */
    protected StockIndexObject(Parcel in) {
        code = in.readString();
        name = in.readString();
        index = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild objects and arrays from a Parcel.
     */
    public static final Creator<StockIndexObject> CREATOR = new Creator<StockIndexObject>() {
        @Override
        public StockIndexObject createFromParcel(Parcel in) {
            return new StockIndexObject(in);
        }

        @Override
        public StockIndexObject[] newArray(int size) {
            return new StockIndexObject[size];
        }
    };

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getIndex() {
        return index;
    }

    @Override
    public int describeContents() {
        // 0 because only strings are written, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(index);
    }
}
