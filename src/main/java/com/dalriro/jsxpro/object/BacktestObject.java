/*
 * Holds a flat set of thirteen values (ids, name and code strings, three long values, an interval
 * and two limits, a starting amount and two criteria strings) and passes them between Android
 * components as a Parcelable. Callers build it with the empty constructor and fill it through
 * setters. CREATOR rebuilds a copy through the protected Parcel constructor, which reads the
 * fields in the same sequence writeToParcel writes them. Fields are package-private, so classes in
 * the same package can read or change them without the accessors.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

public class BacktestObject implements Parcelable {

    int id;
    String name;
    int applyTo;
    long created;
    String code;
    int trading_interval;
    /**
     * Stored as raw long values; nothing here checks that sdate precedes edate.
     */
    long sdate;
    long edate;
    double initial_amount;
    int max_open_operation;
    int max_aq_per_sec;
    String buy_criteria;
    String sell_criteria;

    /**
     * Leaves every numeric field at 0 and every string at null until the setters run.
     */
    public BacktestObject() {
    }

    /**
     * Reads in strict write order: int, string, int, long, string, int, long, long, double, int,
     * int, string, string. Any change to writeToParcel must be mirrored here, or every later field
     * is read from the wrong bytes.
     */
    protected BacktestObject(Parcel in) {
        id = in.readInt();
        name = in.readString();
        applyTo = in.readInt();
        created = in.readLong();
        code = in.readString();
        trading_interval = in.readInt();
        sdate = in.readLong();
        edate = in.readLong();
        initial_amount = in.readDouble();
        max_open_operation = in.readInt();
        max_aq_per_sec = in.readInt();
        buy_criteria = in.readString();
        sell_criteria = in.readString();
    }

    public static final Creator<BacktestObject> CREATOR = new Creator<BacktestObject>() {
        @Override
        public BacktestObject createFromParcel(Parcel in) {
            return new BacktestObject(in);
        }

        @Override
        public BacktestObject[] newArray(int size) {
            return new BacktestObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getApplyTo() {
        return applyTo;
    }

    public String getBuy_criteria() {
        return buy_criteria;
    }

    public String getCode() {
        return code;
    }

    public long getCreated() {
        return created;
    }

    public long getEdate() {
        return edate;
    }

    public int getId() {
        return id;
    }

    public double getInitial_amount() {
        return initial_amount;
    }

    public int getMax_aq_per_sec() {
        return max_aq_per_sec;
    }

    public int getMax_open_operation() {
        return max_open_operation;
    }

    public String getName() {
        return name;
    }

    public long getSdate() {
        return sdate;
    }

    public String getSell_criteria() {
        return sell_criteria;
    }

    public int getTrading_interval() {
        return trading_interval;
    }

    public void setApplyTo(int applyTo) {
        this.applyTo = applyTo;
    }

    public void setBuy_criteria(String buy_criteria) {
        this.buy_criteria = buy_criteria;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCreated(long created) {
        this.created = created;
    }

    public void setEdate(long edate) {
        this.edate = edate;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInitial_amount(double initial_amount) {
        this.initial_amount = initial_amount;
    }

    public void setMax_aq_per_sec(int max_aq_per_sec) {
        this.max_aq_per_sec = max_aq_per_sec;
    }

    public void setMax_open_operation(int max_open_operation) {
        this.max_open_operation = max_open_operation;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSdate(long sdate) {
        this.sdate = sdate;
    }

    public void setSell_criteria(String sell_criteria) {
        this.sell_criteria = sell_criteria;
    }

    public void setTrading_interval(int trading_interval) {
        this.trading_interval = trading_interval;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(id);
        parcel.writeString(name);
        parcel.writeInt(applyTo);
        parcel.writeLong(created);
        parcel.writeString(code);
        parcel.writeInt(trading_interval);
        parcel.writeLong(sdate);
        parcel.writeLong(edate);
        parcel.writeDouble(initial_amount);
        parcel.writeInt(max_open_operation);
        parcel.writeInt(max_aq_per_sec);
        parcel.writeString(buy_criteria);
        parcel.writeString(sell_criteria);
    }
}
