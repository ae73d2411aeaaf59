/*
 * Holds one price snapshot for a traded instrument as a mutable bean: text fields for identifiers,
 * names, dates and per-suffix indicator values, plus numeric price, change and volume fields.
 * Callers fill it through the setters and read it back through the getters, and no method
 * computes, validates or links one value to another. Fields are package-private, so other classes
 * in this package can read or write them without the accessors. Being Serializable, instances can
 * go through Java object serialization, and the field set defines that serialized form.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class structure; adding,
 * removing or retyping a field changes it, and streams written before the change then fail to read
 * back.
 */
public class CommodityDataObject implements Serializable {

    /**
     * The broker_ and foreign_ groups hold one String per suffix (15, 1d, 1h, 5), stored exactly
     * as given with no parsing, and each stays null until its setter runs.
     */
    String broker_15;
    String broker_1d;
    String broker_1h;
    String broker_5;
    /**
     * code, id and date are plain Strings; nothing here checks their format or uniqueness, so two
     * objects can carry the same id.
     */
    String code;
    String date;
    /**
     * Each ema_ and sma_ value has a matching _rec field for the same suffix, but they are
     * independent storage and setting one never updates the other.
     */
    String ema_15m;
    String ema_15m_rec;
    String ema_1d;
    String ema_1d_rec;
    String ema_1h;
    String ema_1h_rec;
    String ema_5m;
    String ema_5m_rec;
    String foreign_15;
    String foreign_1d;
    String foreign_1h;
    String foreign_5;
    String id;
    /**
     * ind_, ema_ and sma_ use the suffixes 15m, 1d, 1h and 5m, while broker_ and foreign_ use 15
     * and 5, so accessor names differ between groups for what looks like the same suffix.
     */
    String ind_15m;
    String ind_1d;
    String ind_1h;
    String ind_5m;
    String issuedCurrency;
    String longName;
    /**
     * ma_period is kept as text, so any numeric use needs the caller to parse it and to handle
     * null or non-numeric input.
     */
    String ma_period;
    String name;
    /**
     * nyPriceDate and nyPriceTime are Strings separate from the numeric time field, and nothing
     * keeps them consistent with it.
     */
    String nyPriceDate;
    String nyPriceTime;
    String primaryExchange;
    String securityName;
    String sma_15m;
    String sma_15m_rec;
    String sma_1d;
    String sma_1d_rec;
    String sma_1h;
    String sma_1h_rec;
    String sma_5m;
    String sma_5m_rec;
    /**
     * No unit is fixed for time or timeZoneOffset; both default to 0, which looks the same as a
     * value explicitly set to 0.
     */
    long time;
    /**
     * Every double defaults to 0.0, so a reader cannot tell an unset price from a real zero.
     */
    double close;
    double high;
    double low;
    double open;
    double percentChange1Day;
    double price;
    double priceChange1Day;
    double volume;
    double previousClosingPriceOneTradingDayAgo;
    double priceMinDecimals;
    int timeZoneOffset;
    /**
     * highPrice, lowPrice and openPrice sit beside high, low and open as separate fields; setting
     * one leaves its counterpart unchanged.
     */
    double highPrice;
    double lowPrice;
    double openPrice;
    double highPrice52Week;
    double lowPrice52Week;

    /**
     * The accessors are plain field reads and writes with no null checks; a String passed to a
     * setter comes back from its getter as the same reference.
     */
    public String getBroker_15() {
        return broker_15;
    }

    public void setBroker_15(String broker_15) {
        this.broker_15 = broker_15;
    }

    public String getBroker_1d() {
        return broker_1d;
    }

    public void setBroker_1d(String broker_1d) {
        this.broker_1d = broker_1d;
    }

    public String getBroker_1h() {
        return broker_1h;
    }

    public void setBroker_1h(String broker_1h) {
        this.broker_1h = broker_1h;
    }

    public String getBroker_5() {
        return broker_5;
    }

    public void setBroker_5(String broker_5) {
        this.broker_5 = broker_5;
    }

    public double getClose() {
        return close;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEma_15m() {
        return ema_15m;
    }

    public void setEma_15m(String ema_15m) {
        this.ema_15m = ema_15m;
    }

    public String getEma_15m_rec() {
        return ema_15m_rec;
    }

    public void setEma_15m_rec(String ema_15m_rec) {
        this.ema_15m_rec = ema_15m_rec;
    }

    public String getEma_1d() {
        return ema_1d;
    }

    public void setEma_1d(String ema_1d) {
        this.ema_1d = ema_1d;
    }

    public String getEma_1d_rec() {
        return ema_1d_rec;
    }

    public void setEma_1d_rec(String ema_1d_rec) {
        this.ema_1d_rec = ema_1d_rec;
    }

    public String getEma_1h() {
        return ema_1h;
    }

    public void setEma_1h(String ema_1h) {
        this.ema_1h = ema_1h;
    }

    public String getEma_1h_rec() {
        return ema_1h_rec;
    }

    public void setEma_1h_rec(String ema_1h_rec) {
        this.ema_1h_rec = ema_1h_rec;
    }

    public String getEma_5m() {
        return ema_5m;
    }

    public void setEma_5m(String ema_5m) {
        this.ema_5m = ema_5m;
    }

    public String getEma_5m_rec() {
        return ema_5m_rec;
    }

    public void setEma_5m_rec(String ema_5m_rec) {
        this.ema_5m_rec = ema_5m_rec;
    }

    public String getForeign_15() {
        return foreign_15;
    }

    public void setForeign_15(String foreign_15) {
        this.foreign_15 = foreign_15;
    }

    public String getForeign_1d() {
        return foreign_1d;
    }

    public void setForeign_1d(String foreign_1d) {
        this.foreign_1d = foreign_1d;
    }

    public String getForeign_1h() {
        return foreign_1h;
    }

    public void setForeign_1h(String foreign_1h) {
        this.foreign_1h = foreign_1h;
    }

    public String getForeign_5() {
        return foreign_5;
    }

    public void setForeign_5(String foreign_5) {
        this.foreign_5 = foreign_5;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    /**
     * Reads highPrice, not high, so getHigh and getHighPrice can return different values for the
     * same object.
     */
    public double getHighPrice() {
        return highPrice;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public double getHighPrice52Week() {
        return highPrice52Week;
    }

    /**
     * No check keeps highPrice52Week at or above lowPrice52Week; setting 10.0 here and 12.0 as the
     * 52-week low is accepted as is.
     */
    public void setHighPrice52Week(double highPrice52Week) {
        this.highPrice52Week = highPrice52Week;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getInd_15m() {
        return ind_15m;
    }

    public void setInd_15m(String ind_15m) {
        this.ind_15m = ind_15m;
    }

    public String getInd_1d() {
        return ind_1d;
    }

    public void setInd_1d(String ind_1d) {
        this.ind_1d = ind_1d;
    }

    public String getInd_1h() {
        return ind_1h;
    }

    public void setInd_1h(String ind_1h) {
        this.ind_1h = ind_1h;
    }

    public String getInd_5m() {
        return ind_5m;
    }

    public void setInd_5m(String ind_5m) {
        this.ind_5m = ind_5m;
    }

    public String getIssuedCurrency() {
        return issuedCurrency;
    }

    public void setIssuedCurrency(String issuedCurrency) {
        this.issuedCurrency = issuedCurrency;
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public double getLowPrice52Week() {
        return lowPrice52Week;
    }

    public void setLowPrice52Week(double lowPrice52Week) {
        this.lowPrice52Week = lowPrice52Week;
    }

    public String getMa_period() {
        return ma_period;
    }

    public void setMa_period(String ma_period) {
        this.ma_period = ma_period;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNyPriceDate() {
        return nyPriceDate;
    }

    public void setNyPriceDate(String nyPriceDate) {
        this.nyPriceDate = nyPriceDate;
    }

    public String getNyPriceTime() {
        return nyPriceTime;
    }

    public void setNyPriceTime(String nyPriceTime) {
        this.nyPriceTime = nyPriceTime;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public double getPercentChange1Day() {
        return percentChange1Day;
    }

    /**
     * Change values are not derived: with price 105 and previousClosingPriceOneTradingDayAgo 100,
     * the object still reports whatever percentChange1Day and priceChange1Day the caller stored,
     * not 5% and 5.
     */
    public void setPercentChange1Day(double percentChange1Day) {
        this.percentChange1Day = percentChange1Day;
    }

    public double getPreviousClosingPriceOneTradingDayAgo() {
        return previousClosingPriceOneTradingDayAgo;
    }

    public void setPreviousClosingPriceOneTradingDayAgo(double previousClosingPriceOneTradingDayAgo) {
        this.previousClosingPriceOneTradingDayAgo = previousClosingPriceOneTradingDayAgo;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPriceChange1Day() {
        return priceChange1Day;
    }

    public void setPriceChange1Day(double priceChange1Day) {
        this.priceChange1Day = priceChange1Day;
    }

    public double getPriceMinDecimals() {
        return priceMinDecimals;
    }

    public void setPriceMinDecimals(double priceMinDecimals) {
        this.priceMinDecimals = priceMinDecimals;
    }

    public String getPrimaryExchange() {
        return primaryExchange;
    }

    public void setPrimaryExchange(String primaryExchange) {
        this.primaryExchange = primaryExchange;
    }

    public String getSecurityName() {
        return securityName;
    }

    public void setSecurityName(String securityName) {
        this.securityName = securityName;
    }

    public String getSma_15m() {
        return sma_15m;
    }

    public void setSma_15m(String sma_15m) {
        this.sma_15m = sma_15m;
    }

    public String getSma_15m_rec() {
        return sma_15m_rec;
    }

    public void setSma_15m_rec(String sma_15m_rec) {
        this.sma_15m_rec = sma_15m_rec;
    }

    public String getSma_1d() {
        return sma_1d;
    }

    public void setSma_1d(String sma_1d) {
        this.sma_1d = sma_1d;
    }

    public String getSma_1d_rec() {
        return sma_1d_rec;
    }

    public void setSma_1d_rec(String sma_1d_rec) {
        this.sma_1d_rec = sma_1d_rec;
    }

    public String getSma_1h() {
        return sma_1h;
    }

    public void setSma_1h(String sma_1h) {
        this.sma_1h = sma_1h;
    }

    public String getSma_1h_rec() {
        return sma_1h_rec;
    }

    public void setSma_1h_rec(String sma_1h_rec) {
        this.sma_1h_rec = sma_1h_rec;
    }

    public String getSma_5m() {
        return sma_5m;
    }

    public void setSma_5m(String sma_5m) {
        this.sma_5m = sma_5m;
    }

    public String getSma_5m_rec() {
        return sma_5m_rec;
    }

    public void setSma_5m_rec(String sma_5m_rec) {
        this.sma_5m_rec = sma_5m_rec;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    /**
     * The offset is never applied to time by any getter, so combining the two is left to callers.
     */
    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public double getVolume() {
        return volume;
    }

    /**
     * Stored as a double, so fractional volumes are kept, but whole values above 2^53 lose integer
     * precision.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }

}
