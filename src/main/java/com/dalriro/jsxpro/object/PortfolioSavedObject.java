/*
 * Describes one saved portfolio position: identifiers, held quantity, money totals, a nested
 * market-data record and the list of transactions behind it, all reached through plain accessors.
 * Nothing here computes cost, market value, realized or unrealized amounts or the average price,
 * so callers must set each one and keep it consistent with the transactions. Default Java
 * serialization also writes the nested record and every element of the transaction list, and both
 * of those shown types are Serializable as well.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;
import java.util.ArrayList;

public class PortfolioSavedObject implements Serializable {
    /**
     * holding is an int, so fractional quantities cannot be stored and very large counts overflow
     * before they reach this object.
     */
    int pid, holding;
    PortfolioBloombergObject portfolioBloombergObject;
    /**
     * dateCreated is a double. unrealized and unrealized_percent are separate fields, so changing
     * one does not update the other.
     */
    double cost, marketValue, dateCreated, realized, unrealized_percent, unrealized, avePrice;
    String code;
    String name;
    /**
     * Stays null until setPortfolioTrxSavedObjects is called, because this class has no
     * constructor that creates the list.
     */
    ArrayList<PortfolioTrxSavedObject> portfolioTrxSavedObjects;

    public double getAvePrice() {
        return avePrice;
    }

    public String getCode() {
        return code;
    }

    public double getCost() {
        return cost;
    }

    public double getDateCreated() {
        return dateCreated;
    }

    public int getHolding() {
        return holding;
    }

    public double getMarketValue() {
        return marketValue;
    }

    public String getName() {
        return name;
    }

    public int getPid() {
        return pid;
    }

    public PortfolioBloombergObject getPortfolioBloombergObject() {
        return portfolioBloombergObject;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes transactions changes this
     * position's list directly.
     */
    public ArrayList<PortfolioTrxSavedObject> getPortfolioTrxSavedObjects() {
        return portfolioTrxSavedObjects;
    }

    public double getRealized() {
        return realized;
    }

    public double getUnrealized() {
        return unrealized;
    }

    public double getUnrealized_percent() {
        return unrealized_percent;
    }

    public void setAvePrice(double avePrice) {
        this.avePrice = avePrice;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public void setDateCreated(double dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setHolding(int holding) {
        this.holding = holding;
    }

    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPortfolioBloombergObject(PortfolioBloombergObject portfolioBloombergObject) {
        this.portfolioBloombergObject = portfolioBloombergObject;
    }

    public void setPortfolioTrxSavedObjects(ArrayList<PortfolioTrxSavedObject> portfolioTrxSavedObjects) {
        this.portfolioTrxSavedObjects = portfolioTrxSavedObjects;
    }

    public void setRealized(double realized) {
        this.realized = realized;
    }

    public void setUnrealized(double unrealized) {
        this.unrealized = unrealized;
    }

    public void setUnrealized_percent(double unrealized_percent) {
        this.unrealized_percent = unrealized_percent;
    }
}
