/*
 * Plain Serializable holder of one broker's buy, sell and net figures for a code over a start/end
 * date pair, reached through accessors or directly from the same package.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

public class BrokerStockObject implements Serializable {
    String broker;
    int buy_freq;
    double buy_value;
    /**
     * Volumes are doubles here, unlike the int volumes of BrokerTransactionObject, so values
     * copied between the two types need a cast.
     */
    double buy_volume;
    String code;
    /**
     * Dates are kept as strings in whatever format the source supplies; no parsing or ordering
     * check happens.
     */
    String end_date;
    /**
     * Net values are stored as given and never computed, so net_value is not kept equal to
     * buy_value minus sell_value: buy 500 and sell 300 do not imply net 200 unless
     * setNet_value(200) is called.
     */
    double net_value;
    double net_volume;
    int sell_freq;
    double sell_value;
    double sell_volume;
    String start_date;

    public String getBroker() {
        return broker;
    }

    public int getBuy_freq() {
        return buy_freq;
    }

    public double getBuy_value() {
        return buy_value;
    }

    public double getBuy_volume() {
        return buy_volume;
    }

    public String getCode() {
        return code;
    }

    public String getEnd_date() {
        return end_date;
    }

    public double getNet_value() {
        return net_value;
    }

    public double getNet_volume() {
        return net_volume;
    }

    public int getSell_freq() {
        return sell_freq;
    }

    public double getSell_value() {
        return sell_value;
    }

    public double getSell_volume() {
        return sell_volume;
    }

    public String getStart_date() {
        return start_date;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public void setBuy_freq(int buy_freq) {
        this.buy_freq = buy_freq;
    }

    public void setBuy_value(double buy_value) {
        this.buy_value = buy_value;
    }

    public void setBuy_volume(double buy_volume) {
        this.buy_volume = buy_volume;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnd_date(String end_date) {
        this.end_date = end_date;
    }

    public void setNet_value(double net_value) {
        this.net_value = net_value;
    }

    public void setNet_volume(double net_volume) {
        this.net_volume = net_volume;
    }

    public void setSell_freq(int sell_freq) {
        this.sell_freq = sell_freq;
    }

    public void setSell_value(double sell_value) {
        this.sell_value = sell_value;
    }

    public void setSell_volume(double sell_volume) {
        this.sell_volume = sell_volume;
    }

    public void setStart_date(String start_date) {
        this.start_date = start_date;
    }
}
