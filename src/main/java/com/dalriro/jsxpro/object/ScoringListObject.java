/*
 * Wraps one screener entry with a checked flag as a Parcelable, so the pair can be passed between
 * components; the screener is written through its own Parcelable code and the flag as a single
 * byte.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ScoringListObject implements Parcelable {
    ScreenerObject screenerObject;
    /**
     * Starts as false, so the no-arg constructor yields an unchecked item whose screener is null.
     */
    boolean isChecked = false;

    public ScoringListObject() {
    }

    public ScoringListObject(ScreenerObject screenerObject, boolean isChecked) {
        this.screenerObject = screenerObject;
        this.isChecked = isChecked;
    }

    protected ScoringListObject(Parcel in) {
        // Reads the screener first and the flag second, the same order writeToParcel uses.
        screenerObject = in.readParcelable(ScreenerObject.class.getClassLoader());
        // The flag travels as one byte: true is written as 1 and false as 0, and any nonzero byte
        // reads back as true.
        isChecked = in.readByte() != 0;
    }

    public static final Creator<ScoringListObject> CREATOR = new Creator<ScoringListObject>() {
        @Override
        public ScoringListObject createFromParcel(Parcel in) {
            return new ScoringListObject(in);
        }

        @Override
        public ScoringListObject[] newArray(int size) {
            return new ScoringListObject[size];
        }
    };

    public ScreenerObject getScreenerObject() {
        return screenerObject;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setScreenerObject(ScreenerObject screenerObject) {
        this.screenerObject = screenerObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(screenerObject, flags);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }
}
