/*
 * A plain holder for one quote row, created empty and filled field by field through its setters.
 * Time and date stay as text, while prices, volume and the average price are doubles and freq an
 * int.
 */
package com.dalriro.jsxpro.object;

/**
 * One price row of a quote list (index list, watchlist, screener result); time and date are the server's text.
 */
public class ListObject {
    private String code;
    private String name;
    private String date;
    private String time;
    private double open;
    private double high;
    private double low;
    private double close;
    /**
     * Held as a double rather than an int, so volumes above 2,147,483,647 still fit.
     */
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

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public double getClose() {
        return close;
    }

    public double getVolume() {
        return volume;
    }

    /**
     * Reads 0 until setPrev_close is called, the same default as every other number here.
     */
    public double getPrev_close() {
        return prev_close;
    }

    public double getAvg_price() {
        return avg_price;
    }

    /**
     * Code and name are null until set.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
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
