/*
 * Carries one instrument's market snapshot together with many analysis strings, and lets Android
 * hand it between components as a Parcelable. Values come in through the 39-argument constructor
 * or the setters and go out through the getters. Crossing a component or process boundary,
 * writeToParcel flattens the object into one fixed sequence of 102 values, and CREATOR rebuilds it
 * by calling the Parcel constructor, which reads that same sequence back. Nothing here computes,
 * converts or checks a value, so each field is an independent slot: Strings stay null and numbers
 * stay zero until something assigns them.
 */
package com.dalriro.jsxpro.object;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Android finds the public static field named exactly CREATOR when it unparcels an instance, so
 * that field must keep its name and stay non-null. The pairing of writeToParcel with the Parcel
 * constructor is the only contract that ties the fields together.
 */
public class BloombergDataObject implements Parcelable {

    /**
     * These six fields, including time and open on the next lines, carry no access modifier, so
     * any class in com.dalriro.jsxpro.object can read or assign them directly and bypass the
     * getters and setters.
     */
    String code, date,id,name;
    /**
     * Stored as a long and parcelled with writeLong/readLong. Its slot in the parcel comes right
     * after bicsSubIndustry, not next to the other fields declared on these lines.
     */
    long time;
    /**
     * Kept apart from openPrice: the full constructor takes both as separate arguments, and
     * nothing copies one into the other.
     */
    double open;
    /**
     * high, low and close live alongside highPrice and lowPrice as separate values; setting one
     * pair leaves the other unchanged.
     */
    private double high,low,close;
    private double totalReturn1Year;

    private String nyPriceDate;

    /**
     * This double is unrelated in code to prev_close further down; each has its own setter, getter
     * and parcel slot.
     */
    private double previousClosingPriceOneTradingDayAgo;

    private double totalReturnYtd;

    private String issuedCurrency;

    private String bicsSector;

    /**
     * This numeric value and the String field eps are stored and parcelled independently; changing
     * one does not update the other.
     */
    private double earningsPerShare;

    private double highPrice52Week;

    private double sharesOutstanding;

    /**
     * Kept as a double, while the String field per is a separate slot that the full constructor
     * never sets.
     */
    private double priceEarningsRatio;

    private double openPrice;


    private String nyPriceTime;



    private String primaryExchange;



    private double indicatedGrossDividendYield;



    private double priceMinDecimals;



    private String bicsIndustry;

    /**
     * The numeric market capitalisation; the String market_cap below is a different field, filled
     * only by its setter or from a Parcel.
     */
    private double marketCap;

    /**
     * An int, so it is written with writeInt and must be read with readInt. A 4-byte int read back
     * as an 8-byte double would also consume half of priceChange1Day and shift every later value.
     */
    private int timeZoneOffset;

    private double priceChange1Day;

    private double percentChange1Day;

    private double priceToSalesRatio;

    private double lowPrice;

    /**
     * This int and nyTradeEndTime are both parcelled with writeInt/readInt, with
     * fundamentalDataCurrency between them in the sequence.
     */
    private int nyTradeStartTime;

    private String fundamentalDataCurrency;

    private int nyTradeEndTime;

    private double price;

    private double lowPrice52Week;

    private double volume;

    private double highPrice;

    private String bicsSubIndustry;

    /// Result Query

    private String bid;
    /**
     * bid, offer and ma_period are Strings that the full constructor does not take. They only get
     * a value through their setters or when read from a Parcel.
     */
    private String offer;
    private String ma_period;


    /// Technical Analysis
    private String sma_1d;
    /**
     * Ten moving-average strings cover five intervals (1d, 1h, 15m, 5m, 1w) in two variants each.
     * They are parcelled in the interleaved order sma_1d, sma_1h, ema_1d, ema_1h, then 15m, 5m and
     * 1w pairs, not in getter order.
     */
    private String sma_1h;
    private String ema_1d;
    private String ema_1h;
    private String sma_15m;
    private String ema_15m;
    private String sma_5m;
    private String ema_5m;
    private String sma_1w;
    private String ema_1w;
    /**
     * Each *_rec String pairs with the moving-average field of the same prefix. The ten are
     * parcelled in the same interleaved order as their partners.
     */
    private String sma_1d_rec;
    private String sma_1h_rec;
    private String ema_1d_rec;
    private String ema_1h_rec;
    private String sma_15m_rec;
    private String ema_15m_rec;
    private String sma_5m_rec;
    private String ema_5m_rec;
    private String sma_1w_rec;
    private String ema_1w_rec;

    /// bandarmologi

    private String broker_1d;
    /**
     * Per-interval broker and foreign Strings. The 15 and 5 suffixes are used as written, without
     * an m, in every field, getter and setter name.
     */
    private String broker_1h;
    private String broker_15;
    private String broker_5;

    private String foreign_1d;
    private String foreign_1h;
    private String foreign_15;
    private String foreign_5;

    /**
     * Declared after the other broker and foreign fields, and parcelled in that trailing position
     * too: broker_1w and then foreign_1w come after foreign_5.
     */
    private String broker_1w;
    private String foreign_1w;


    /// Indicator

    private String ind_1d;
    /**
     * Five indicator Strings, one per interval, parcelled in the order 1d, 1h, 15m, 5m, 1w right
     * before fundamental.
     */
    private String ind_1h;
    private String ind_15m;
    private String ind_5m;
    private String ind_1w;

    /**
     * A single String with no interval; it is the last value parcelled before the tradebook group.
     */
    private String fundamental;

// other attribute

    /// tradebook

    private  double value;
    /**
     * value and avg are doubles parcelled as a pair, followed by the three tradebook Strings in
     * declaration order.
     */
    private double avg;
    private String tradebook;
    private  String top_buyer;
    private  String top_seller;

    /// trade summary
    private double freq;
    /**
     * freq and lvol are doubles written back to back, then broker_trx as a String.
     */
    private double lvol;
    private String broker_trx;

    /// stock summary

    private double prev_close;
    /**
     * These summary figures are Strings, not numbers, so any formatting in them is kept exactly as
     * supplied. per, eps and market_cap do not feed the numeric fields with similar meanings.
     */
    private String per;
    private String pbv;
    private String roe;
    private String roa;
    private String market_cap;
    private String eps;

    /// trend analysis
    private String short_term_trend;
    /**
     * short_term_trend, mid_term_trend and long_term_trend are parcelled in that order.
     */
    private String mid_term_trend;
    private String long_term_trend;

    /// relative return
    private int rr_5D_high;
    /**
     * These six values are the only ints outside the market block. They are the last six values
     * written and read, so a field appended later goes after rr_3M_low in both methods.
     */
    private int rr_5D_low;
    private int rr_1M_high;
    private int rr_1M_low;
    private int rr_3M_high;
    private int rr_3M_low;



    /**
     * Leaves every field at its Java default: null for each String, 0 or 0.0 for each number. A
     * caller then fills what it needs through the setters.
     */
    public BloombergDataObject() {}

    /**
     * Assigns 39 market-data fields by position and leaves every later group (bid onward) at its
     * default. The parameter order matches neither the field declarations nor the parcel order.
     * Several same-typed neighbours, such as high, low and highPrice, can be swapped by a caller
     * without any compile error.
     */
    public BloombergDataObject(double totalReturn1Year, String nyPriceDate, double previousClosingPriceOneTradingDayAgo, double totalReturnYtd, String issuedCurrency, String bicsSector, double earningsPerShare, double highPrice52Week, double sharesOutstanding, double priceEarningsRatio, double openPrice, String date, String nyPriceTime, double close, String primaryExchange, String id, double indicatedGrossDividendYield, double open, double priceMinDecimals, long time, String name, String bicsIndustry, double marketCap, int timeZoneOffset, double priceChange1Day, double percentChange1Day, String code, double priceToSalesRatio, double lowPrice, int nyTradeStartTime, String fundamentalDataCurrency, int nyTradeEndTime, double price, double lowPrice52Week, double volume, double high, double low, double highPrice, String bicsSubIndustry) {
        this.totalReturn1Year = totalReturn1Year;
        this.nyPriceDate = nyPriceDate;
        this.previousClosingPriceOneTradingDayAgo = previousClosingPriceOneTradingDayAgo;
        this.totalReturnYtd = totalReturnYtd;
        this.issuedCurrency = issuedCurrency;
        this.bicsSector = bicsSector;
        this.earningsPerShare = earningsPerShare;
        this.highPrice52Week = highPrice52Week;
        this.sharesOutstanding = sharesOutstanding;
        this.priceEarningsRatio = priceEarningsRatio;
        this.openPrice = openPrice;
        this.date = date;
        this.nyPriceTime = nyPriceTime;
        this.close = close;
        this.primaryExchange = primaryExchange;
        this.id = id;
        this.indicatedGrossDividendYield = indicatedGrossDividendYield;
        this.open = open;
        this.priceMinDecimals = priceMinDecimals;
        this.time = time;
        this.name = name;
        this.bicsIndustry = bicsIndustry;
        this.marketCap = marketCap;
        this.timeZoneOffset = timeZoneOffset;
        this.priceChange1Day = priceChange1Day;
        this.percentChange1Day = percentChange1Day;
        this.code = code;
        this.priceToSalesRatio = priceToSalesRatio;
        this.lowPrice = lowPrice;
        this.nyTradeStartTime = nyTradeStartTime;
        this.fundamentalDataCurrency = fundamentalDataCurrency;
        this.nyTradeEndTime = nyTradeEndTime;
        this.price = price;
        this.lowPrice52Week = lowPrice52Week;
        this.volume = volume;
        this.high = high;
        this.low = low;
        this.highPrice = highPrice;
        this.bicsSubIndustry = bicsSubIndustry;
    }

    /**
     * Rebuilds an instance by reading the 102 values in exactly the order writeToParcel wrote
     * them. Parcel values carry no names, so position alone decides which field receives which
     * value. Example: if the write of date moved before openPrice, this reader would put the date
     * String into openPrice's slot and misread everything after it. Reached through
     * CREATOR.createFromParcel.
     */
    protected BloombergDataObject(Parcel in) {
        // Slot 1 of the sequence, matching the first write in writeToParcel.
        totalReturn1Year = in.readDouble();
        nyPriceDate = in.readString();
        previousClosingPriceOneTradingDayAgo = in.readDouble();
        totalReturnYtd = in.readDouble();
        issuedCurrency = in.readString();
        bicsSector = in.readString();
        earningsPerShare = in.readDouble();
        highPrice52Week = in.readDouble();
        sharesOutstanding = in.readDouble();
        priceEarningsRatio = in.readDouble();
        openPrice = in.readDouble();
        date = in.readString();
        nyPriceTime = in.readString();
        close = in.readDouble();
        primaryExchange = in.readString();
        id = in.readString();
        indicatedGrossDividendYield = in.readDouble();
        open = in.readDouble();
        priceMinDecimals = in.readDouble();
        name = in.readString();
        bicsIndustry = in.readString();
        marketCap = in.readDouble();
        // readInt here pairs with writeInt(timeZoneOffset); every int field has to use matching
        // int calls on both sides.
        timeZoneOffset = in.readInt();
        priceChange1Day = in.readDouble();
        percentChange1Day = in.readDouble();
        code = in.readString();
        priceToSalesRatio = in.readDouble();
        lowPrice = in.readDouble();
        nyTradeStartTime = in.readInt();
        fundamentalDataCurrency = in.readString();
        nyTradeEndTime = in.readInt();
        price = in.readDouble();
        lowPrice52Week = in.readDouble();
        volume = in.readDouble();
        high = in.readDouble();
        low = in.readDouble();
        highPrice = in.readDouble();
        bicsSubIndustry = in.readString();
        // time is read in this slot because writeToParcel writes it after bicsSubIndustry. Its
        // position in the 39-argument constructor has no effect on parcel order.
        time = in.readLong();
        // From here on the fields are ones the full constructor never sets. If they were never
        // assigned before writing, null Strings come back null and numbers come back zero.
        bid = in.readString();
        offer = in.readString();
        ma_period = in.readString();
        sma_1d = in.readString();
        sma_1h = in.readString();
        ema_1d = in.readString();
        ema_1h = in.readString();
        sma_15m = in.readString();
        ema_15m = in.readString();
        sma_5m = in.readString();
        ema_5m = in.readString();
        sma_1w = in.readString();
        ema_1w = in.readString();
        sma_1d_rec = in.readString();
        sma_1h_rec = in.readString();
        ema_1d_rec = in.readString();
        ema_1h_rec = in.readString();
        sma_15m_rec = in.readString();
        ema_15m_rec = in.readString();
        sma_5m_rec = in.readString();
        ema_5m_rec = in.readString();
        sma_1w_rec = in.readString();
        ema_1w_rec = in.readString();
        broker_1d = in.readString();
        broker_1h = in.readString();
        broker_15 = in.readString();
        broker_5 = in.readString();
        foreign_1d = in.readString();
        foreign_1h = in.readString();
        foreign_15 = in.readString();
        foreign_5 = in.readString();
        broker_1w = in.readString();
        foreign_1w = in.readString();
        ind_1d = in.readString();
        ind_1h = in.readString();
        ind_15m = in.readString();
        ind_5m = in.readString();
        ind_1w = in.readString();
        // fundamental is read between ind_1w and value, mirroring the write side.
        fundamental = in.readString();
        value = in.readDouble();
        avg = in.readDouble();
        tradebook = in.readString();
        top_buyer = in.readString();
        top_seller = in.readString();
        freq = in.readDouble();
        lvol = in.readDouble();
        broker_trx = in.readString();
        prev_close = in.readDouble();
        per = in.readString();
        pbv = in.readString();
        roe = in.readString();
        roa = in.readString();
        market_cap = in.readString();
        eps = in.readString();
        short_term_trend = in.readString();
        mid_term_trend = in.readString();
        long_term_trend = in.readString();
        // The six rr ints close the sequence. Reading fewer or more values than were written would
        // leave data unread or run past the written data.
        rr_5D_high = in.readInt();
        rr_5D_low = in.readInt();
        rr_1M_high = in.readInt();
        rr_1M_low = in.readInt();
        rr_3M_high = in.readInt();
        rr_3M_low = in.readInt();
    }

    /**
     * Android calls createFromParcel to rebuild a single object, and newArray when it needs a
     * typed array for a list of these objects.
     */
    public static final Creator<BloombergDataObject> CREATOR = new Creator<BloombergDataObject>() {
        @Override
        public BloombergDataObject createFromParcel(Parcel in) {
            // Hands the Parcel to the protected constructor, which reads the fields in the shared
            // order.
            return new BloombergDataObject(in);
        }

        @Override
        public BloombergDataObject[] newArray(int size) {
            // Returns an array of the requested size with every element null; the caller fills the
            // slots.
            return new BloombergDataObject[size];
        }
    };

    /**
     * The getters return the stored field as is. A String getter returns null for any field never
     * set, and a numeric getter returns zero.
     */
    public double getAvg() {
        return avg;
    }

    public String getBicsIndustry() {
        return bicsIndustry;
    }

    public String getBicsSector() {
        return bicsSector;
    }

    public String getBicsSubIndustry() {
        return bicsSubIndustry;
    }

    public String getBid() {
        return bid;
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

    public String getBroker_trx() {
        return broker_trx;
    }

    public double getClose() {
        return close;
    }

    public String getCode() {
        return code;
    }

    public String getDate() {
        return date;
    }

    public double getEarningsPerShare() {
        return earningsPerShare;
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

    /**
     * Returns the String slot, not earningsPerShare. The two are independent and can hold
     * unrelated values.
     */
    public String getEps() {
        return eps;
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

    public double getFreq() {
        return freq;
    }

    public String getFundamental() {
        return fundamental;
    }

    public String getFundamentalDataCurrency() {
        return fundamentalDataCurrency;
    }

    /**
     * high is a separate field from highPrice, returned by getHighPrice below.
     */
    public double getHigh() {
        return high;
    }

    public double getHighPrice() {
        return highPrice;
    }

    public double getHighPrice52Week() {
        return highPrice52Week;
    }

    public String getId() {
        return id;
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

    public String getInd_1w() {
        return ind_1w;
    }

    public String getInd_5m() {
        return ind_5m;
    }

    public double getIndicatedGrossDividendYield() {
        return indicatedGrossDividendYield;
    }

    public String getIssuedCurrency() {
        return issuedCurrency;
    }

    public String getLong_term_trend() {
        return long_term_trend;
    }

    public double getLow() {
        return low;
    }

    public double getLowPrice() {
        return lowPrice;
    }

    public double getLowPrice52Week() {
        return lowPrice52Week;
    }

    public double getLvol() {
        return lvol;
    }

    public String getMa_period() {
        return ma_period;
    }

    public double getMarketCap() {
        return marketCap;
    }

    /**
     * Returns the String market_cap, which is unrelated to getMarketCap's double and may be null
     * when getMarketCap has a value.
     */
    public String getMarket_cap() {
        return market_cap;
    }

    public String getMid_term_trend() {
        return mid_term_trend;
    }

    public String getName() {
        return name;
    }

    public String getNyPriceDate() {
        return nyPriceDate;
    }

    public String getNyPriceTime() {
        return nyPriceTime;
    }

    public int getNyTradeEndTime() {
        return nyTradeEndTime;
    }

    public int getNyTradeStartTime() {
        return nyTradeStartTime;
    }

    public String getOffer() {
        return offer;
    }

    /**
     * open and openPrice are separate fields; the full constructor fills both from separate
     * arguments.
     */
    public double getOpen() {
        return open;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public String getPbv() {
        return pbv;
    }

    public String getPer() {
        return per;
    }

    public double getPercentChange1Day() {
        return percentChange1Day;
    }

    /**
     * Returns prev_close, which stays 0.0 after the full constructor. The constructor fills
     * previousClosingPriceOneTradingDayAgo instead.
     */
    public double getPrev_close() {
        return prev_close;
    }

    public double getPreviousClosingPriceOneTradingDayAgo() {
        return previousClosingPriceOneTradingDayAgo;
    }

    public double getPrice() {
        return price;
    }

    public double getPriceChange1Day() {
        return priceChange1Day;
    }

    public double getPriceEarningsRatio() {
        return priceEarningsRatio;
    }

    public double getPriceMinDecimals() {
        return priceMinDecimals;
    }

    public double getPriceToSalesRatio() {
        return priceToSalesRatio;
    }

    public String getPrimaryExchange() {
        return primaryExchange;
    }

    public String getRoa() {
        return roa;
    }

    public String getRoe() {
        return roe;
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

    public double getSharesOutstanding() {
        return sharesOutstanding;
    }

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
     * Returns the raw long as stored; this class applies no unit or timezone conversion, and
     * timeZoneOffset is a separate field.
     */
    public long getTime() {
        return time;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public String getTop_buyer() {
        return top_buyer;
    }

    public String getTop_seller() {
        return top_seller;
    }

    public double getTotalReturn1Year() {
        return totalReturn1Year;
    }

    public double getTotalReturnYtd() {
        return totalReturnYtd;
    }

    public String getTradebook() {
        return tradebook;
    }

    public double getValue() {
        return value;
    }

    public double getVolume() {
        return volume;
    }

    /**
     * The setters assign without validation. They accept null, empty Strings, negative numbers and
     * NaN alike, and a later call simply replaces the earlier value.
     */
    public void setAvg(double avg) {
        this.avg = avg;
    }

    public void setBicsIndustry(String bicsIndustry) {
        this.bicsIndustry = bicsIndustry;
    }

    public void setBicsSector(String bicsSector) {
        this.bicsSector = bicsSector;
    }

    public void setBicsSubIndustry(String bicsSubIndustry) {
        this.bicsSubIndustry = bicsSubIndustry;
    }

    public void setBid(String bid) {
        this.bid = bid;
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

    public void setBroker_trx(String broker_trx) {
        this.broker_trx = broker_trx;
    }

    /**
     * Updates close only; price, prev_close and previousClosingPriceOneTradingDayAgo keep whatever
     * they held.
     */
    public void setClose(double close) {
        this.close = close;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEarningsPerShare(double earningsPerShare) {
        this.earningsPerShare = earningsPerShare;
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

    public void setEps(String eps) {
        this.eps = eps;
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

    public void setFreq(double freq) {
        this.freq = freq;
    }

    public void setFundamental(String fundamental) {
        this.fundamental = fundamental;
    }

    public void setFundamentalDataCurrency(String fundamentalDataCurrency) {
        this.fundamentalDataCurrency = fundamentalDataCurrency;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public void setHighPrice(double highPrice) {
        this.highPrice = highPrice;
    }

    public void setHighPrice52Week(double highPrice52Week) {
        this.highPrice52Week = highPrice52Week;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setIndicatedGrossDividendYield(double indicatedGrossDividendYield) {
        this.indicatedGrossDividendYield = indicatedGrossDividendYield;
    }

    public void setIssuedCurrency(String issuedCurrency) {
        this.issuedCurrency = issuedCurrency;
    }

    public void setLong_term_trend(String long_term_trend) {
        this.long_term_trend = long_term_trend;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setLowPrice(double lowPrice) {
        this.lowPrice = lowPrice;
    }

    public void setLowPrice52Week(double lowPrice52Week) {
        this.lowPrice52Week = lowPrice52Week;
    }

    public void setLvol(double lvol) {
        this.lvol = lvol;
    }

    public void setMa_period(String ma_period) {
        this.ma_period = ma_period;
    }

    /**
     * Changes only the double; market_cap keeps its previous String, so setting both is up to the
     * caller.
     */
    public void setMarketCap(double marketCap) {
        this.marketCap = marketCap;
    }

    /**
     * The only way besides a Parcel to give market_cap a value, because the full constructor has
     * no parameter for it.
     */
    public void setMarket_cap(String market_cap) {
        this.market_cap = market_cap;
    }

    public void setMid_term_trend(String mid_term_trend) {
        this.mid_term_trend = mid_term_trend;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNyPriceDate(String nyPriceDate) {
        this.nyPriceDate = nyPriceDate;
    }

    public void setNyPriceTime(String nyPriceTime) {
        this.nyPriceTime = nyPriceTime;
    }

    public void setNyTradeEndTime(int nyTradeEndTime) {
        this.nyTradeEndTime = nyTradeEndTime;
    }

    public void setNyTradeStartTime(int nyTradeStartTime) {
        this.nyTradeStartTime = nyTradeStartTime;
    }

    public void setOffer(String offer) {
        this.offer = offer;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public void setPbv(String pbv) {
        this.pbv = pbv;
    }

    public void setPer(String per) {
        this.per = per;
    }

    public void setPercentChange1Day(double percentChange1Day) {
        this.percentChange1Day = percentChange1Day;
    }

    /**
     * The only way besides a Parcel to set prev_close; setPreviousClosingPriceOneTradingDayAgo
     * writes a different field.
     */
    public void setPrev_close(double prev_close) {
        this.prev_close = prev_close;
    }

    public void setPreviousClosingPriceOneTradingDayAgo(double previousClosingPriceOneTradingDayAgo) {
        this.previousClosingPriceOneTradingDayAgo = previousClosingPriceOneTradingDayAgo;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceChange1Day(double priceChange1Day) {
        this.priceChange1Day = priceChange1Day;
    }

    public void setPriceEarningsRatio(double priceEarningsRatio) {
        this.priceEarningsRatio = priceEarningsRatio;
    }

    public void setPriceMinDecimals(double priceMinDecimals) {
        this.priceMinDecimals = priceMinDecimals;
    }

    public void setPriceToSalesRatio(double priceToSalesRatio) {
        this.priceToSalesRatio = priceToSalesRatio;
    }

    public void setPrimaryExchange(String primaryExchange) {
        this.primaryExchange = primaryExchange;
    }

    public void setRoa(String roa) {
        this.roa = roa;
    }

    public void setRoe(String roe) {
        this.roe = roe;
    }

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

    /**
     * The rr setters take ints, so a fractional value has to be rounded or truncated by the caller
     * before it can be stored.
     */
    public void setRr_5D_high(int rr_5D_high) {
        this.rr_5D_high = rr_5D_high;
    }

    public void setRr_5D_low(int rr_5D_low) {
        this.rr_5D_low = rr_5D_low;
    }

    public void setSharesOutstanding(double sharesOutstanding) {
        this.sharesOutstanding = sharesOutstanding;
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
     * Stores the long unchanged; the parcel carries it with writeLong in the slot after
     * bicsSubIndustry.
     */
    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public void setTop_buyer(String top_buyer) {
        this.top_buyer = top_buyer;
    }

    public void setTop_seller(String top_seller) {
        this.top_seller = top_seller;
    }

    public void setTotalReturn1Year(double totalReturn1Year) {
        this.totalReturn1Year = totalReturn1Year;
    }

    public void setTotalReturnYtd(double totalReturnYtd) {
        this.totalReturnYtd = totalReturnYtd;
    }

    public void setTradebook(String tradebook) {
        this.tradebook = tradebook;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    /**
     * Zero tells Android that the parcel holds no file descriptors, which holds because every
     * field here is a primitive or a String.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the 102 values in a fixed sequence that the Parcel constructor reads back one to one.
     * Each Double, Int, Long or String call here must match the same kind of read at the same
     * position. Adding a field means adding one write here and one read there at the same place.
     * The flags argument is not consulted, so each call writes the same sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Slot 1; the reader starts with readDouble into totalReturn1Year.
        dest.writeDouble(totalReturn1Year);
        dest.writeString(nyPriceDate);
        dest.writeDouble(previousClosingPriceOneTradingDayAgo);
        dest.writeDouble(totalReturnYtd);
        dest.writeString(issuedCurrency);
        dest.writeString(bicsSector);
        dest.writeDouble(earningsPerShare);
        dest.writeDouble(highPrice52Week);
        dest.writeDouble(sharesOutstanding);
        dest.writeDouble(priceEarningsRatio);
        dest.writeDouble(openPrice);
        dest.writeString(date);
        dest.writeString(nyPriceTime);
        dest.writeDouble(close);
        dest.writeString(primaryExchange);
        dest.writeString(id);
        dest.writeDouble(indicatedGrossDividendYield);
        dest.writeDouble(open);
        dest.writeDouble(priceMinDecimals);
        dest.writeString(name);
        dest.writeString(bicsIndustry);
        dest.writeDouble(marketCap);
        // timeZoneOffset goes out as a 4-byte int between marketCap and priceChange1Day, both
        // 8-byte doubles.
        dest.writeInt(timeZoneOffset);
        dest.writeDouble(priceChange1Day);
        dest.writeDouble(percentChange1Day);
        dest.writeString(code);
        dest.writeDouble(priceToSalesRatio);
        dest.writeDouble(lowPrice);
        dest.writeInt(nyTradeStartTime);
        dest.writeString(fundamentalDataCurrency);
        dest.writeInt(nyTradeEndTime);
        dest.writeDouble(price);
        dest.writeDouble(lowPrice52Week);
        dest.writeDouble(volume);
        dest.writeDouble(high);
        dest.writeDouble(low);
        dest.writeDouble(highPrice);
        dest.writeString(bicsSubIndustry);
        // time is written here, after bicsSubIndustry, which is the slot the reader uses.
        dest.writeLong(time);
        // The values from bid onward are ones the full constructor leaves unset. writeString
        // accepts null, so an unset String is carried as null rather than failing.
        dest.writeString(bid);
        dest.writeString(offer);
        dest.writeString(ma_period);
        dest.writeString(sma_1d);
        dest.writeString(sma_1h);
        dest.writeString(ema_1d);
        dest.writeString(ema_1h);
        dest.writeString(sma_15m);
        dest.writeString(ema_15m);
        dest.writeString(sma_5m);
        dest.writeString(ema_5m);
        dest.writeString(sma_1w);
        dest.writeString(ema_1w);
        dest.writeString(sma_1d_rec);
        dest.writeString(sma_1h_rec);
        dest.writeString(ema_1d_rec);
        dest.writeString(ema_1h_rec);
        dest.writeString(sma_15m_rec);
        dest.writeString(ema_15m_rec);
        dest.writeString(sma_5m_rec);
        dest.writeString(ema_5m_rec);
        dest.writeString(sma_1w_rec);
        dest.writeString(ema_1w_rec);
        dest.writeString(broker_1d);
        dest.writeString(broker_1h);
        dest.writeString(broker_15);
        dest.writeString(broker_5);
        dest.writeString(foreign_1d);
        dest.writeString(foreign_1h);
        dest.writeString(foreign_15);
        dest.writeString(foreign_5);
        dest.writeString(broker_1w);
        dest.writeString(foreign_1w);
        dest.writeString(ind_1d);
        dest.writeString(ind_1h);
        dest.writeString(ind_15m);
        dest.writeString(ind_5m);
        dest.writeString(ind_1w);
        // fundamental is written between ind_1w and value, matching the reader's order.
        dest.writeString(fundamental);
        dest.writeDouble(value);
        dest.writeDouble(avg);
        dest.writeString(tradebook);
        dest.writeString(top_buyer);
        dest.writeString(top_seller);
        dest.writeDouble(freq);
        dest.writeDouble(lvol);
        dest.writeString(broker_trx);
        dest.writeDouble(prev_close);
        dest.writeString(per);
        dest.writeString(pbv);
        dest.writeString(roe);
        dest.writeString(roa);
        dest.writeString(market_cap);
        dest.writeString(eps);
        dest.writeString(short_term_trend);
        dest.writeString(mid_term_trend);
        dest.writeString(long_term_trend);
        // The six rr ints end the parcel, in the order 5D high/low, 1M high/low, 3M high/low,
        // which the reader follows exactly.
        dest.writeInt(rr_5D_high);
        dest.writeInt(rr_5D_low);
        dest.writeInt(rr_1M_high);
        dest.writeInt(rr_1M_low);
        dest.writeInt(rr_3M_high);
        dest.writeInt(rr_3M_low);
    }
}
