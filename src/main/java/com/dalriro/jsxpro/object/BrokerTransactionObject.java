/*
 * Mutable holder of one broker's buy, sell and net frequency, value and volume figures, with
 * private fields reachable only through the accessors and no serialization support of its own.
 */
package com.dalriro.jsxpro.object;

public class BrokerTransactionObject {
    private String broker;
    private int buy_freq;
    private double buy_value;
    /**
     * Volumes are int while values are double; a volume beyond Integer.MAX_VALUE cannot be stored.
     */
    private int buy_volume;
    private double net_value;
    /**
     * Net figures are set independently and are not derived from the buy and sell fields:
     * buy_volume 800 and sell_volume 300 leave net_volume at 0 until setNet_volume(500) is called.
     */
    private int net_volume;
    private int sell_freq;
    private double sell_value;
    private int sell_volume;

    public String getBroker() {
        return broker;
    }

    public int getBuy_freq() {
        return buy_freq;
    }

    public double getBuy_value() {
        return buy_value;
    }

    public int getBuy_volume() {
        return buy_volume;
    }

    public double getNet_value() {
        return net_value;
    }

    public int getNet_volume() {
        return net_volume;
    }

    public int getSell_freq() {
        return sell_freq;
    }

    public double getSell_value() {
        return sell_value;
    }

    public int getSell_volume() {
        return sell_volume;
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

    public void setBuy_volume(int buy_volume) {
        this.buy_volume = buy_volume;
    }

    public void setNet_value(double net_value) {
        this.net_value = net_value;
    }

    public void setNet_volume(int net_volume) {
        this.net_volume = net_volume;
    }

    public void setSell_freq(int sell_freq) {
        this.sell_freq = sell_freq;
    }

    public void setSell_value(double sell_value) {
        this.sell_value = sell_value;
    }

    public void setSell_volume(int sell_volume) {
        this.sell_volume = sell_volume;
    }
}
