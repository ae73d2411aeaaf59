/*
 * Carries one security's market snapshot as a flat set of 40 fields, with one getter and one
 * setter for each. The fields cover prices, the 52-week range, ratios, returns, sector labels,
 * currencies and trading times. Nothing is computed: each getter returns exactly what the full
 * constructor or a setter stored, and no field is checked against or derived from another. Being
 * Serializable, an instance goes through default Java serialization, so it can travel inside the
 * serializable portfolio position in this package that holds one. The fields are package-private,
 * so other classes in this package can read or write them directly without the accessors.
 */
package com.dalriro.jsxpro.object;

import java.io.Serializable;

public class PortfolioBloombergObject implements Serializable {

    /**
     * Unset numeric fields stay at 0 or 0.0 and String fields at null, so a stored zero cannot be
     * told apart from a value that was never supplied.
     */
    double totalReturn1Year;
    String nyPriceDate;
    /**
     * Stored independently of close; no code here copies one into the other or checks that they
     * agree.
     */
    double previousClosingPriceOneTradingDayAgo;
    double totalReturnYtd;
    String issuedCurrency;
    String bicsSector;
    double earningsPerShare;
    double highPrice52Week;
    double sharesOutstanding;
    double priceEarningsRatio;
    /**
     * openPrice and open are separate fields with separate accessors, as are highPrice/high and
     * lowPrice/low. Writing one field of a pair leaves the other unchanged, so a reader must use
     * the same member the writer filled.
     */
    double openPrice;
    String date;
    String nyPriceTime;
    double close;
    String primaryExchange;
    String id;
    double indicatedGrossDividendYield;
    double open;
    double priceMinDecimals;
    /**
     * time is a long, while date, nyPriceDate and nyPriceTime are Strings and the trade start/end
     * times and timeZoneOffset are ints; this class converts none of them into another.
     */
    long time;
    String name;
    String bicsIndustry;
    /**
     * Not derived from price times sharesOutstanding; it holds whatever value was supplied.
     */
    double marketCap;
    int timeZoneOffset;
    /**
     * priceChange1Day and percentChange1Day are both stored as given, not calculated from price
     * and previousClosingPriceOneTradingDayAgo. They can therefore disagree with those fields and
     * with each other if set from different sources.
     */
    double priceChange1Day;
    double percentChange1Day;
    String code;
    double priceToSalesRatio;
    double lowPrice;
    int nyTradeStartTime;
    String fundamentalDataCurrency;
    int nyTradeEndTime;
    double price;
    double lowPrice52Week;
    /**
     * Kept as a double, like sharesOutstanding, so fractional amounts are accepted and nothing is
     * rounded here.
     */
    double volume;
    double high;
    double low;
    double highPrice;
    String bicsSubIndustry;
    /**
     * The only field the full constructor does not take, so it stays 0.0 until setMarketValue is
     * called or package code writes it directly.
     */
    double marketValue;

    /**
     * Leaves every field at its Java default of 0, 0.0 or null, for code that fills the object
     * through setters afterwards.
     */
    public PortfolioBloombergObject() {
    }

    /**
     * Assigns 39 positional arguments straight to their fields in declaration order, skipping
     * marketValue. Most parameters are double, so swapping two neighbours compiles without error
     * and silently stores the wrong value. Open and openPrice, or high and highPrice, are such
     * neighbours, so callers must follow this exact order.
     */
    public PortfolioBloombergObject(double totalReturn1Year, String nyPriceDate, double previousClosingPriceOneTradingDayAgo, double totalReturnYtd, String issuedCurrency, String bicsSector, double earningsPerShare, double highPrice52Week, double sharesOutstanding, double priceEarningsRatio, double openPrice, String date, String nyPriceTime, double close, String primaryExchange, String id, double indicatedGrossDividendYield, double open, double priceMinDecimals, long time, String name, String bicsIndustry, double marketCap, int timeZoneOffset, double priceChange1Day, double percentChange1Day, String code, double priceToSalesRatio, double lowPrice, int nyTradeStartTime, String fundamentalDataCurrency, int nyTradeEndTime, double price, double lowPrice52Week, double volume, double high, double low, double highPrice, String bicsSubIndustry) {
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

    public String getBicsIndustry() {
        return bicsIndustry;
    }

    public String getBicsSector() {
        return bicsSector;
    }

    public String getBicsSubIndustry() {
        return bicsSubIndustry;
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

    public String getFundamentalDataCurrency() {
        return fundamentalDataCurrency;
    }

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

    public double getIndicatedGrossDividendYield() {
        return indicatedGrossDividendYield;
    }

    public String getIssuedCurrency() {
        return issuedCurrency;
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

    public double getMarketCap() {
        return marketCap;
    }

    /**
     * Returns 0.0 for any object built only through a constructor, since neither constructor sets
     * this field.
     */
    public double getMarketValue() {
        return marketValue;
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

    public double getOpen() {
        return open;
    }

    public double getOpenPrice() {
        return openPrice;
    }

    public double getPercentChange1Day() {
        return percentChange1Day;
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

    public double getSharesOutstanding() {
        return sharesOutstanding;
    }

    /**
     * Returns the raw long as stored; no unit or time-zone adjustment is applied, not even
     * timeZoneOffset.
     */
    public long getTime() {
        return time;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public double getTotalReturn1Year() {
        return totalReturn1Year;
    }

    public double getTotalReturnYtd() {
        return totalReturnYtd;
    }

    public double getVolume() {
        return volume;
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

    public void setIndicatedGrossDividendYield(double indicatedGrossDividendYield) {
        this.indicatedGrossDividendYield = indicatedGrossDividendYield;
    }

    public void setIssuedCurrency(String issuedCurrency) {
        this.issuedCurrency = issuedCurrency;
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

    public void setMarketCap(double marketCap) {
        this.marketCap = marketCap;
    }

    /**
     * Besides direct package access, this is the only way to give marketValue a value.
     */
    public void setMarketValue(double marketValue) {
        this.marketValue = marketValue;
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

    public void setOpen(double open) {
        this.open = open;
    }

    public void setOpenPrice(double openPrice) {
        this.openPrice = openPrice;
    }

    public void setPercentChange1Day(double percentChange1Day) {
        this.percentChange1Day = percentChange1Day;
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

    /**
     * Stored as a double with no rounding or range check, even though other code may use it as a
     * count.
     */
    public void setPriceMinDecimals(double priceMinDecimals) {
        this.priceMinDecimals = priceMinDecimals;
    }

    public void setPriceToSalesRatio(double priceToSalesRatio) {
        this.priceToSalesRatio = priceToSalesRatio;
    }

    public void setPrimaryExchange(String primaryExchange) {
        this.primaryExchange = primaryExchange;
    }

    public void setSharesOutstanding(double sharesOutstanding) {
        this.sharesOutstanding = sharesOutstanding;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Any int is accepted; no range is enforced on the offset.
     */
    public void setTimeZoneOffset(int timeZoneOffset) {
        this.timeZoneOffset = timeZoneOffset;
    }

    public void setTotalReturn1Year(double totalReturn1Year) {
        this.totalReturn1Year = totalReturn1Year;
    }

    public void setTotalReturnYtd(double totalReturnYtd) {
        this.totalReturnYtd = totalReturnYtd;
    }

    /**
     * The last setter; like every other setter it overwrites the field with no validation, so
     * negative or NaN values are stored as they are.
     */
    public void setVolume(double volume) {
        this.volume = volume;
    }
}
