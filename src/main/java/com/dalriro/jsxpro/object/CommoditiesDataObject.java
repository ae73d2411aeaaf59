/*
 * Bundles a price snapshot for one code (open, high, low, close, time and date) with market
 * statistics and per-interval indicator, broker and foreign strings, all as a Serializable bean.
 * The eight-argument constructor fills only the snapshot fields. Every statistic and indicator
 * starts at 0.0 or null and is filled through its setter. No method derives one field from
 * another, so all values are exactly what callers or deserialization put in.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

public class CommoditiesDataObject implements Serializable {
    double open;
    double high;
    double low;
    double close;
    String code;
    String name;
    long time;
    String date;
    
    /**
     * Leaves all fields at their defaults, for callers that fill the object field by field.
     */
    public CommoditiesDataObject() {
    }

    /**
     * The argument order is open, high, low, close; passing them as high, low, open, close would
     * compile without error because all four are double.
     */
    public CommoditiesDataObject(double open, double high, double low, double close, String code, String name, long time, String date) {
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.code = code;
        this.name = name;
        this.time = time;
        this.date = date;
    }
    
    /**
     * These are declared after the constructors but are still instance fields; neither constructor
     * touches them, so they stay 0.0 until set.
     */
    double cur_year_open;
    double highPrice52Week;
    double last_year_close;
    double lowPrice52Week;
    double percentChange1Day;
    /**
     * priceChange1Day and percentChange1Day are stored, not computed: with close 105 and prevClose
     * 100 they keep whatever was last set rather than becoming 5 and 5.0.
     */
    double priceChange1Day;
    double totalReturn1Year;
    double totalReturnYtd;
    double volume;
    double prevClose;

    /**
     * Broker and foreign strings use the suffixes 15, 1d, 1h and 5, whereas the ema, sma and ind
     * strings use 15m, 1d, 1h and 5m, so one interval label cannot select fields of both groups
     * unchanged.
     */
    String broker_15;
    String broker_1d;
    String broker_1h;
    String broker_5;

    /**
     * Each indicator is held as a String with a matching _rec String; any numeric use requires the
     * caller to parse it.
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

    String ind_15m;
    String ind_1d;
    String ind_1h;
    String ind_5m;

    /**
     * A single ma_period string is shared across all four intervals rather than kept per interval.
     */
    String ma_period;
    String sma_15m;
    String sma_15m_rec;
    String sma_1d;
    String sma_1d_rec;
    String sma_1h;
    String sma_1h_rec;
    String sma_5m;
    String sma_5m_rec;

    /**
     * The accessors below return fields as stored, with no copying or conversion; string getters
     * return null for unset fields.
     */
    public String getBroker_15() {
        return broker_15;
    }

    public String getBroker_1d() {
        return broker_1d;
    }

    public String getBroker_1h() {
        return broker_1h;
    }

    public String getBroker_5() {
        return broker_5;
    }

    /**
     * Returns the snapshot close from the constructor or setClose, or 0.0 if neither ran.
     */
    public double getClose() {
        return close;
    }

    public String getCode() {
        return code;
    }

    public double getCur_year_open() {
        return cur_year_open;
    }

    /**
     * date and time are independent: the date string is not generated from the long time, so the
     * two can disagree.
     */
    public String getDate() {
        return date;
    }

    public String getEma_15m() {
        return ema_15m;
    }

    public String getEma_15m_rec() {
        return ema_15m_rec;
    }

    public String getEma_1d() {
        return ema_1d;
    }

    public String getEma_1d_rec() {
        return ema_1d_rec;
    }

    public String getEma_1h() {
        return ema_1h;
    }

    public String getEma_1h_rec() {
        return ema_1h_rec;
    }

    public String getEma_5m() {
        return ema_5m;
    }

    public String getEma_5m_rec() {
        return ema_5m_rec;
    }

    public String getForeign_15() {
        return foreign_15;
    }

    public String getForeign_1d() {
        return foreign_1d;
    }

    public String getForeign_1h() {
        return foreign_1h;
    }

    public String getForeign_5() {
        return foreign_5;
    }

    public double getHigh() {
        return high;
    }

    /**
     * highPrice52Week is not compared with high; nothing keeps the snapshot high within the
     * 52-week range.
     */
    public double getHighPrice52Week() {
        return highPrice52Week;
    }

    public String getInd_15m() {
        return ind_15m;
    }

    public String getInd_1d() {
        return ind_1d;
    }

    public String getInd_1h() {
        return ind_1h;
    }

    public String getInd_5m() {
        return ind_5m;
    }

    public double getLast_year_close() {
        return last_year_close;
    }

    public double getLow() {
        return low;
    }

    public double getLowPrice52Week() {
        return lowPrice52Week;
    }

    public String getMa_period() {
        return ma_period;
    }

    public String getName() {
        return name;
    }

    public double getOpen() {
        return open;
    }

    public double getPercentChange1Day() {
        return percentChange1Day;
    }

    /**
     * prevClose is only stored; no method here reads it.
     */
    public double getPrevClose() {
        return prevClose;
    }

    public double getPriceChange1Day() {
        return priceChange1Day;
    }

    public String getSma_15m() {
        return sma_15m;
    }

    public String getSma_15m_rec() {
        return sma_15m_rec;
    }

    public String getSma_1d() {
        return sma_1d;
    }

    public String getSma_1d_rec() {
        return sma_1d_rec;
    }

    public String getSma_1h() {
        return sma_1h;
    }

    public String getSma_1h_rec() {
        return sma_1h_rec;
    }

    public String getSma_5m() {
        return sma_5m;
    }

    public String getSma_5m_rec() {
        return sma_5m_rec;
    }

    public long getTime() {
        return time;
    }

    /**
     * totalReturn1Year and totalReturnYtd are returned as stored and are not computed from
     * last_year_close, cur_year_open or close.
     */
    public double getTotalReturn1Year() {
        return totalReturn1Year;
    }

    public double getTotalReturnYtd() {
        return totalReturnYtd;
    }

    public double getVolume() {
        return volume;
    }

    public void setBroker_15(String broker_15) {
        this.broker_15 = broker_15;
    }

    public void setBroker_1d(String broker_1d) {
        this.broker_1d = broker_1d;
    }

    public void setBroker_1h(String broker_1h) {
        this.broker_1h = broker_1h;
    }

    public void setBroker_5(String broker_5) {
        this.broker_5 = broker_5;
    }

    /**
     * Setting close does not update priceChange1Day or percentChange1Day; call their setters as
     * well if the values must stay consistent.
     */
    public void setClose(double close) {
        this.close = close;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCur_year_open(double cur_year_open) {
        this.cur_year_open = cur_year_open;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEma_15m(String ema_15m) {
        this.ema_15m = ema_15m;
    }

    public void setEma_15m_rec(String ema_15m_rec) {
        this.ema_15m_rec = ema_15m_rec;
    }

    public void setEma_1d(String ema_1d) {
        this.ema_1d = ema_1d;
    }

    public void setEma_1d_rec(String ema_1d_rec) {
        this.ema_1d_rec = ema_1d_rec;
    }

    public void setEma_1h(String ema_1h) {
        this.ema_1h = ema_1h;
    }

    public void setEma_1h_rec(String ema_1h_rec) {
        this.ema_1h_rec = ema_1h_rec;
    }

    public void setEma_5m(String ema_5m) {
        this.ema_5m = ema_5m;
    }

    public void setEma_5m_rec(String ema_5m_rec) {
        this.ema_5m_rec = ema_5m_rec;
    }

    /**
     * Foreign strings are stored as given, with the same 15/1d/1h/5 suffixes as the broker group.
     */
    public void setForeign_15(String foreign_15) {
        this.foreign_15 = foreign_15;
    }

    public void setForeign_1d(String foreign_1d) {
        this.foreign_1d = foreign_1d;
    }

    public void setForeign_1h(String foreign_1h) {
        this.foreign_1h = foreign_1h;
    }

    public void setForeign_5(String foreign_5) {
        this.foreign_5 = foreign_5;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public void setHighPrice52Week(double highPrice52Week) {
        this.highPrice52Week = highPrice52Week;
    }

    /**
     * Indicator setters accept any string, null included; no format is checked.
     */
    public void setInd_15m(String ind_15m) {
        this.ind_15m = ind_15m;
    }

    public void setInd_1d(String ind_1d) {
        this.ind_1d = ind_1d;
    }

    public void setInd_1h(String ind_1h) {
        this.ind_1h = ind_1h;
    }

    public void setInd_5m(String ind_5m) {
        this.ind_5m = ind_5m;
    }

    public void setLast_year_close(double last_year_close) {
        this.last_year_close = last_year_close;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setLowPrice52Week(double lowPrice52Week) {
        this.lowPrice52Week = lowPrice52Week;
    }

    public void setMa_period(String ma_period) {
        this.ma_period = ma_period;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public void setPercentChange1Day(double percentChange1Day) {
        this.percentChange1Day = percentChange1Day;
    }

    /**
     * Changing prevClose likewise leaves the stored change values untouched.
     */
    public void setPrevClose(double prevClose) {
        this.prevClose = prevClose;
    }

    public void setPriceChange1Day(double priceChange1Day) {
        this.priceChange1Day = priceChange1Day;
    }

    public void setSma_15m(String sma_15m) {
        this.sma_15m = sma_15m;
    }

    public void setSma_15m_rec(String sma_15m_rec) {
        this.sma_15m_rec = sma_15m_rec;
    }

    public void setSma_1d(String sma_1d) {
        this.sma_1d = sma_1d;
    }

    public void setSma_1d_rec(String sma_1d_rec) {
        this.sma_1d_rec = sma_1d_rec;
    }

    public void setSma_1h(String sma_1h) {
        this.sma_1h = sma_1h;
    }

    public void setSma_1h_rec(String sma_1h_rec) {
        this.sma_1h_rec = sma_1h_rec;
    }

    public void setSma_5m(String sma_5m) {
        this.sma_5m = sma_5m;
    }

    public void setSma_5m_rec(String sma_5m_rec) {
        this.sma_5m_rec = sma_5m_rec;
    }

    /**
     * setTime does not rewrite date, and setDate does not rewrite time.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setTotalReturn1Year(double totalReturn1Year) {
        this.totalReturn1Year = totalReturn1Year;
    }

    public void setTotalReturnYtd(double totalReturnYtd) {
        this.totalReturnYtd = totalReturnYtd;
    }

    /**
     * volume is a double here, so fractional values are kept as given.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }
}
