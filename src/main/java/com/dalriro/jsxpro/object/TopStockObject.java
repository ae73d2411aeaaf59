/*
 * A holder for one top-list row, created empty and filled through setters, with the same price
 * fields as ListObject but the time held as a long number rather than as text.
 */
package com.dalriro.jsxpro.object;

/**
 * One row of a top-stock list (/toplist/ q=top20_*).
 */
public class TopStockObject {
    private String code;
    /**
     * Code and name are null until their setters run.
     */
    private String name;
    private String date;
    /**
     * A number, unlike ListObject's text time, so values meant for one class cannot be copied to
     * the other unchanged.
     */
    private long time;
    private double open;
    private double high;
    private double low;
    private double close;
    private double volume;
    private double prev_close;
    private double avg_price;
    private int freq;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public double getOpen() {
        return open;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    public double getClose() {
        return close;
    }

    /**
     * Reads 0 until setPrev_close is called, as every number here does before its setter runs.
     */
    public double getPrev_close() {
        return prev_close;
    }

    public int getFreq() {
        return freq;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setPrev_close(double prev_close) {
        this.prev_close = prev_close;
    }

    public void setAvg_price(double avg_price) {
        this.avg_price = avg_price;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }
}
