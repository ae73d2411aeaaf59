/*
 * Carries a screener definition as a Parcelable, with private fields exposed through getters and
 * setters. writeToParcel and the Parcel constructor, reached through CREATOR, mirror each other
 * field by field. The Parcel holds no field names, so the two orders must stay identical.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

public class ScreenerObjectJp implements Parcelable {

    private int id;
    private String title;
    private String desc;
    private String tql;
    private int interval;

    /**
     * Both defaults are set here and set again in the no-arg constructor, so a new instance starts
     * with applyTo 0 and watchlistId -1.
     */
    private int applyTo = 0;
    private int watchlistId = -1;
    private int screener_id;
    private String code;

    public int getApplyTo() {
        return applyTo;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public int getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    public int getScreener_id() {
        return screener_id;
    }

    public String getTitle() {
        return title;
    }

    public String getTql() {
        return tql;
    }

    public int getWatchlistId() {
        return watchlistId;
    }

    public void setApplyTo(int applyTo) {
        this.applyTo = applyTo;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setScreener_id(int screener_id) {
        this.screener_id = screener_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTql(String tql) {
        this.tql = tql;
    }

    public void setWatchlistId(int watchlistId) {
        this.watchlistId = watchlistId;
    }

    /**
     * Repeats the field initializers and runs after them, so if a default changes in only one
     * place, the value set here wins.
     */
    public ScreenerObjectJp()
    {
        applyTo = 0;
        watchlistId = -1;
    }

    /**
     * Restores every field from the Parcel, including applyTo and watchlistId, so the defaults
     * never apply to a parceled copy. The read order is int, three strings, four ints, then a
     * string, matching writeToParcel.
     */
    protected ScreenerObjectJp(Parcel in) {
        id = in.readInt();
        title = in.readString();
        desc = in.readString();
        tql = in.readString();
        interval = in.readInt();
        applyTo = in.readInt();
        watchlistId = in.readInt();
        screener_id = in.readInt();
        code = in.readString();
    }

    public static final Creator<ScreenerObjectJp> CREATOR = new Creator<ScreenerObjectJp>() {
        @Override
        public ScreenerObjectJp createFromParcel(Parcel in) {
            return new ScreenerObjectJp(in);
        }

        @Override
        public ScreenerObjectJp[] newArray(int size) {
            return new ScreenerObjectJp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags is ignored, and all nine fields are written every time. Null strings pass through
     * writeString and come back as null from readString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(desc);
        dest.writeString(tql);
        dest.writeInt(interval);
        dest.writeInt(applyTo);
        dest.writeInt(watchlistId);
        dest.writeInt(screener_id);
        dest.writeString(code);
    }
}
