/*
 * Holds one record of price fields, period statistics, trend labels and per-suffix indicator
 * Strings as a Serializable bean. Every value is stored exactly as it is passed to a setter or the
 * constructor; nothing is computed, parsed or cross-checked. Keeping related fields consistent,
 * such as close against prevClose or time against date, is therefore up to the caller. Fields that
 * are never set keep Java defaults: 0 for numbers and null for Strings.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape; any field
 * change stops older serialized copies from loading.
 */
public class IndexDataObject implements Serializable {

    /**
     * time and date are kept separately and neither is derived from the other; the constructor
     * sets both, but each setter changes only one.
     */
    private long time;
    private String name;
    private String date;
    private String code;
    /**
     * Unset doubles read as 0.0, which callers cannot tell apart from a real zero price, volume or
     * value.
     */
    private double close, open, low, high, volume, value, avg;

    /**
     * These reference values are only stored; no method here compares them against close.
     */
    private double cur_year_open, last_year_close, prevClose;
    private double highPrice52Week, lowPrice52Week;
    /**
     * priceChange1Day and percentChange1Day are not computed from close and prevClose here, and
     * setting one does not update the other.
     */
    private double priceChange1Day, percentChange1Day;
    private double totalReturn1Year, totalReturnYtd;

    /**
     * Free-form Strings; no set of allowed labels is enforced.
     */
    private  String short_term_trend,mid_term_trend,long_term_trend;
    /**
     * These are ints, unlike the double price fields, so a fractional value must be converted by
     * the caller before a setter call; unset ones read 0.
     */
    private int  rr_1M_high, rr_1M_low, rr_3M_high, rr_3M_low, rr_5D_high, rr_5D_low;

    /**
     * Five families, ind, sma, ema and the two _rec families, each hold one String per suffix 1d,
     * 1w, 1h, 15m and 5m; adding a suffix means adding a field, getter and setter in every family.
     */
    private String ind_1d,ind_1w,ind_1h,ind_15m,ind_5m;
    private String sma_1d,sma_1w,sma_1h,sma_15m,sma_5m;
    private String ema_1d,ema_1w,ema_1h,ema_15m,ema_5m;
    private String sma_1d_rec,sma_1w_rec,sma_1h_rec,sma_15m_rec,sma_5m_rec;
    private String ema_1d_rec,ema_1w_rec,ema_1h_rec,ema_15m_rec,ema_5m_rec;

    /**
     * These families end in 15 and 5 without the m used by the families above, so accessor names
     * differ, for example getForeign_15 against getEma_15m.
     */
    private String foreign_1d,foreign_1w,foreign_1h,foreign_15,foreign_5;
    private String broker_1d,broker_1w,broker_1h,broker_15,broker_5;
    /**
     * A single String with no suffix, unlike the per-suffix families around it.
     */
    private String ma_period;

    /**
     * Leaves all fields at defaults for callers that fill everything through setters.
     */
    public IndexDataObject() {
    }

    /**
     * Parameters run open, high, low, close, which differs from the close, open, low, high field
     * order; all four are doubles, so swapped arguments compile silently. Only these eight fields
     * are set; the rest keep defaults.
     */
    public IndexDataObject(double open, double high, double low, double close, String code, String name, long time, String date) {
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
     * Returns avg as stored; it is not computed from value and volume here.
     */
    public double getAvg() {
        return avg;
    }

    public String getBroker_15() {
        return broker_15;
    }

    public String getBroker_1d() {
        return broker_1d;
    }

    public String getBroker_1h() {
        return broker_1h;
    }

    public String getBroker_1w() {
        return broker_1w;
    }

    public String getBroker_5() {
        return broker_5;
    }

    public double getClose() {
        return close;
    }

    public String getCode() {
        return code;
    }

    public double getCur_year_open() {
        return cur_year_open;
    }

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

    public String getEma_1w() {
        return ema_1w;
    }

    public String getEma_1w_rec() {
        return ema_1w_rec;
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

    public String getForeign_1w() {
        return foreign_1w;
    }

    public String getForeign_5() {
        return foreign_5;
    }

    public double getHigh() {
        return high;
    }

    public double getHighPrice52Week() {
        return highPrice52Week;
    }

    /**
     * Returns null until setInd_15m runs; the eight-argument constructor does not set any
     * indicator field.
     */
    public String getInd_15m() {
        return ind_15m;
    }

    public String getInd_1d() {
        return ind_1d;
    }

    public String getInd_1h() {
        return ind_1h;
    }

    public String getInd_1w() {
        return ind_1w;
    }

    public String getInd_5m() {
        return ind_5m;
    }

    public double getLast_year_close() {
        return last_year_close;
    }

    public String getLong_term_trend() {
        return long_term_trend;
    }

    /**
     * Can return a value above getHigh, since neither setter checks the other.
     */
    public double getLow() {
        return low;
    }

    public double getLowPrice52Week() {
        return lowPrice52Week;
    }

    public String getMa_period() {
        return ma_period;
    }

    public String getMid_term_trend() {
        return mid_term_trend;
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

    public double getPrevClose() {
        return prevClose;
    }

    public double getPriceChange1Day() {
        return priceChange1Day;
    }

    public int getRr_1M_high() {
        return rr_1M_high;
    }

    public int getRr_1M_low() {
        return rr_1M_low;
    }

    public int getRr_3M_high() {
        return rr_3M_high;
    }

    public int getRr_3M_low() {
        return rr_3M_low;
    }

    public int getRr_5D_high() {
        return rr_5D_high;
    }

    public int getRr_5D_low() {
        return rr_5D_low;
    }

    /**
     * May return null when the label was never set, since no default is assigned.
     */
    public String getShort_term_trend() {
        return short_term_trend;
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

    public String getSma_1w() {
        return sma_1w;
    }

    public String getSma_1w_rec() {
        return sma_1w_rec;
    }

    public String getSma_5m() {
        return sma_5m;
    }

    public String getSma_5m_rec() {
        return sma_5m_rec;
    }

    /**
     * Returns time as stored; this class fixes no unit for it.
     */
    public long getTime() {
        return time;
    }

    public double getTotalReturn1Year() {
        return totalReturn1Year;
    }

    public double getTotalReturnYtd() {
        return totalReturnYtd;
    }

    public double getValue() {
        return value;
    }

    public double getVolume() {
        return volume;
    }

    /**
     * The setters below only assign; none rejects null, NaN or negative input, and none updates a
     * related field.
     */
    public void setAvg(double avg) {
        this.avg = avg;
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

    public void setBroker_1w(String broker_1w) {
        this.broker_1w = broker_1w;
    }

    public void setBroker_5(String broker_5) {
        this.broker_5 = broker_5;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Stored independently of open and last_year_close; nothing here links them.
     */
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

    public void setEma_1w(String ema_1w) {
        this.ema_1w = ema_1w;
    }

    public void setEma_1w_rec(String ema_1w_rec) {
        this.ema_1w_rec = ema_1w_rec;
    }

    public void setEma_5m(String ema_5m) {
        this.ema_5m = ema_5m;
    }

    public void setEma_5m_rec(String ema_5m_rec) {
        this.ema_5m_rec = ema_5m_rec;
    }

    public void setForeign_15(String foreign_15) {
        this.foreign_15 = foreign_15;
    }

    public void setForeign_1d(String foreign_1d) {
        this.foreign_1d = foreign_1d;
    }

    public void setForeign_1h(String foreign_1h) {
        this.foreign_1h = foreign_1h;
    }

    public void setForeign_1w(String foreign_1w) {
        this.foreign_1w = foreign_1w;
    }

    public void setForeign_5(String foreign_5) {
        this.foreign_5 = foreign_5;
    }

    /**
     * No check keeps high at or above low, or keeps open and close inside that range.
     */
    public void setHigh(double high) {
        this.high = high;
    }

    public void setHighPrice52Week(double highPrice52Week) {
        this.highPrice52Week = highPrice52Week;
    }

    public void setInd_15m(String ind_15m) {
        this.ind_15m = ind_15m;
    }

    public void setInd_1d(String ind_1d) {
        this.ind_1d = ind_1d;
    }

    public void setInd_1h(String ind_1h) {
        this.ind_1h = ind_1h;
    }

    public void setInd_1w(String ind_1w) {
        this.ind_1w = ind_1w;
    }

    public void setInd_5m(String ind_5m) {
        this.ind_5m = ind_5m;
    }

    public void setLast_year_close(double last_year_close) {
        this.last_year_close = last_year_close;
    }

    public void setLong_term_trend(String long_term_trend) {
        this.long_term_trend = long_term_trend;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setLowPrice52Week(double lowPrice52Week) {
        this.lowPrice52Week = lowPrice52Week;
    }

    /**
     * Stores the String unchanged; no numeric or other format is checked.
     */
    public void setMa_period(String ma_period) {
        this.ma_period = ma_period;
    }

    public void setMid_term_trend(String mid_term_trend) {
        this.mid_term_trend = mid_term_trend;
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
     * Changing prevClose leaves priceChange1Day and percentChange1Day as they were, so callers
     * must set those as well.
     */
    public void setPrevClose(double prevClose) {
        this.prevClose = prevClose;
    }

    public void setPriceChange1Day(double priceChange1Day) {
        this.priceChange1Day = priceChange1Day;
    }

    /**
     * Takes an int, so a double result must be cast by the caller; the cast truncates toward zero,
     * for example 12.9 becomes 12.
     */
    public void setRr_1M_high(int rr_1M_high) {
        this.rr_1M_high = rr_1M_high;
    }

    public void setRr_1M_low(int rr_1M_low) {
        this.rr_1M_low = rr_1M_low;
    }

    public void setRr_3M_high(int rr_3M_high) {
        this.rr_3M_high = rr_3M_high;
    }

    public void setRr_3M_low(int rr_3M_low) {
        this.rr_3M_low = rr_3M_low;
    }

    public void setRr_5D_high(int rr_5D_high) {
        this.rr_5D_high = rr_5D_high;
    }

    public void setRr_5D_low(int rr_5D_low) {
        this.rr_5D_low = rr_5D_low;
    }

    public void setShort_term_trend(String short_term_trend) {
        this.short_term_trend = short_term_trend;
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

    public void setSma_1w(String sma_1w) {
        this.sma_1w = sma_1w;
    }

    public void setSma_1w_rec(String sma_1w_rec) {
        this.sma_1w_rec = sma_1w_rec;
    }

    public void setSma_5m(String sma_5m) {
        this.sma_5m = sma_5m;
    }

    public void setSma_5m_rec(String sma_5m_rec) {
        this.sma_5m_rec = sma_5m_rec;
    }

    /**
     * Updates time only; date keeps its previous String.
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

    public void setValue(double value) {
        this.value = value;
    }

    /**
     * volume is a double, so whole counts above 2^53 can no longer all be stored exactly.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }
}
