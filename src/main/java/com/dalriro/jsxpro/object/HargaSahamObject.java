/*
 * One chart bar: a date and time as text, the open, high, low, close and volume, and two net flow
 * values set apart from the rest. Apart from time, close and the two nets, the values are fixed at
 * construction.
 */
package com.dalriro.jsxpro.object;

/**
 * One price bar ("harga saham" = share price) of a chart period, with the broker and foreign net flows of that bar.
 */
public class HargaSahamObject {
    private String date;
    private String time;
    private double open;
    private double high;
    private double low;
    private double close;
    private double volume;
    private double net_top_broker;
    private double net_foreign;

    /**
     * Leaves every number 0 and both texts null; only time, close and the nets can be filled in
     * afterwards.
     */
    public HargaSahamObject() {
    }

    /**
     * The net flows are not part of this constructor and read 0 until their setters run.
     */
    public HargaSahamObject(String date, String time, double open, double high, double low, double close, double volume) {
        this.date = date;
        this.time = time;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.volume = volume;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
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

    public double getVolume() {
        return volume;
    }

    public double getNet_top_broker() {
        return net_top_broker;
    }

    public double getNet_foreign() {
        return net_foreign;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public void setNet_top_broker(double net_top_broker) {
        this.net_top_broker = net_top_broker;
    }

    public void setNet_foreign(double net_foreign) {
        this.net_foreign = net_foreign;
    }
}
