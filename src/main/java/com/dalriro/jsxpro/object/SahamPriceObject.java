/*
 * Pairs a nested data object with price and type strings and makes the three of them Parcelable
 * together. The nested object is written with writeParcelable and read back with readParcelable,
 * so its own Parcelable code decides how it is stored.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

public class SahamPriceObject implements Parcelable {
    BloombergDataObject bloom;
    String price, type;

    public SahamPriceObject(BloombergDataObject bloom, String price, String type) {
        this.bloom = bloom;
        // price is kept as a String, so no numeric parsing or formatting happens here.
        this.price = price;
        this.type = type;
    }

    protected SahamPriceObject(Parcel in) {
        // Passes the nested type's class loader so the framework can resolve that class when it
        // unmarshals. The read order must match writeToParcel: nested object, then price, then
        // type.
        bloom = in.readParcelable(BloombergDataObject.class.getClassLoader());
        price = in.readString();
        type = in.readString();
    }

    public static final Creator<SahamPriceObject> CREATOR = new Creator<SahamPriceObject>() {
        @Override
        public SahamPriceObject createFromParcel(Parcel in) {
            return new SahamPriceObject(in);
        }

        @Override
        public SahamPriceObject[] newArray(int size) {
            return new SahamPriceObject[size];
        }
    };

    public BloombergDataObject getBloom() {
        return bloom;
    }

    public String getPrice() {
        return price;
    }

    public String getType() {
        return type;
    }

    public void setBloom(BloombergDataObject bloom) {
        this.bloom = bloom;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the nested object first; a null bloom is written as a null marker and reads back
        // as null.
        dest.writeParcelable(bloom, flags);
        dest.writeString(price);
        dest.writeString(type);
    }
}
