/*
 * Records a single portfolio transaction as a serializable bean with one getter and setter per
 * field: quantity, price, brokerage, amount, profit figures, a creation value and a note. No value
 * is derived from another. Amount is not computed from quantity, price and brokerage, and profit,
 * price_ave and realizedProfit hold whatever was set.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

public class PortfolioTrxSavedObject implements Serializable {
    /**
     * buySell is a plain int with no constants or checks here, so any int is accepted and its
     * meaning rests with the code that sets it.
     */
    int id, quantity, buySell;
    double amount, price, brokerage, profit, price_ave, realizedProfit;
    /**
     * A double, matching the dateCreated type in the position record, so the two compare without
     * conversion.
     */
    double created;
    String note;

    public double getAmount() {
        return amount;
    }

    public double getBrokerage() {
        return brokerage;
    }

    public int getBuySell() {
        return buySell;
    }

    public double getCreated() {
        return created;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public double getPrice() {
        return price;
    }

    public double getPrice_ave() {
        return price_ave;
    }

    public double getProfit() {
        return profit;
    }

    public int getQuantity() {
        return quantity;
    }

    public double getRealizedProfit() {
        return realizedProfit;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setBrokerage(double brokerage) {
        this.brokerage = brokerage;
    }

    public void setBuySell(int buySell) {
        this.buySell = buySell;
    }

    public void setCreated(double created) {
        this.created = created;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPrice_ave(double price_ave) {
        this.price_ave = price_ave;
    }

    public void setProfit(double profit) {
        this.profit = profit;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Independent of profit; setting either leaves the other untouched.
     */
    public void setRealizedProfit(double realizedProfit) {
        this.realizedProfit = realizedProfit;
    }
}
