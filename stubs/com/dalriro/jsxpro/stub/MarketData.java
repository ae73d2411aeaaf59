// Stand-in for the app's servers (not reachable here): loads market-data.txt and computes the bars, quotes and lists StubServer serves.
package com.dalriro.jsxpro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The market of the stand-in: the records of market-data.txt (format at the top of that file) and
 * the bars generated from them. Every quote, list, chart and book answer is computed here.
 */
public class MarketData {

    public static final String DATA_FILE = "market-data.txt";
    public static final String SOURCE_PATH = "stubs/com/dalriro/jsxpro/stub/" + DATA_FILE;
    public static final int[] MA_PERIODS = {5, 10, 20, 50, 100, 200};
    /** Technical key prefixes of a quote and the bar period (seconds) each is computed from. */
    public static final String[] TF_KEYS = {"1W", "1D", "1H", "15", "5"};
    public static final long[] TF_PERIODS = {604800, 86400, 3600, 900, 300};
    public static final String CSV_HEADER = "date,time,open,high,low,close,volume,value,freq,code,net_top_broker,foreign_buy,net_foreign";

    private static final DateTimeFormatter YYMMDD = DateTimeFormatter.ofPattern("yyMMdd");
    private static final DateTimeFormatter YYYYMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");
    /** Session minutes as HHmmss: 09:00-11:59 and 13:30-15:59. */
    static final int[] SESSION = buildSession();

    /** One "[kind id]" record of the data file. */
    public static class Record {
        public final String kind;
        public final String id;
        public final Map<String, String> fields = new LinkedHashMap<>();
        public final List<String> lines = new ArrayList<>();

        Record(String kind, String id) {
            this.kind = kind;
            this.id = id;
        }

        public String get(String key) {
            String v = fields.get(key);
            return v == null ? "" : v;
        }

        public double num(String key, double def) {
            String v = fields.get(key);
            return v == null || v.isEmpty() ? def : Double.parseDouble(v);
        }
    }

    /** One bar; date+time of its first minute (time 0 for daily and longer bars). */
    public static class Bar {
        public LocalDate day;
        public int time;
        public double open, high, low, close, volume, value;
        public long freq;
        public double netBroker, foreignBuy, netForeign;
    }

    /** A stock, index, world index or commodity with its generated bars. */
    public static class Instrument {
        public final Record rec;
        public final String code;
        public final String type;
        public final List<Bar> daily = new ArrayList<>();
        public final List<Bar> minutes = new ArrayList<>();
        final Map<Long, List<Bar>> cache = new ConcurrentHashMap<>();

        Instrument(Record rec) {
            this.rec = rec;
            this.code = rec.id;
            this.type = rec.kind;
        }

        public boolean isStock() {
            return "stock".equals(type);
        }

        public Bar last() {
            return daily.get(daily.size() - 1);
        }

        public double prevClose() {
            return daily.size() > 1 ? daily.get(daily.size() - 2).close : last().open;
        }
    }

    public final LocalDate asof;
    public final int days;
    public final int intradayDays;
    public final Map<String, Instrument> instruments = new LinkedHashMap<>();
    public final List<Record> news = new ArrayList<>();
    public final List<String[]> brokers = new ArrayList<>();
    public final List<String> templates = new ArrayList<>();
    public final List<String> initialWatchlist = new ArrayList<>();

    public MarketData(List<Record> records) {
        Record settings = new Record("settings", "");
        for (Record r : records) {
            if (r.kind.equals("settings")) settings = r;
        }
        String asofText = settings.get("asof");
        asof = asofText.isEmpty() || asofText.equals("auto") ? lastWeekday(LocalDate.now(ZoneId.of("Asia/Jakarta"))) : lastWeekday(LocalDate.parse(asofText));
        days = (int) settings.num("days", 300);
        intradayDays = Math.min(days, (int) settings.num("intraday_days", 20));
        List<LocalDate> tradingDays = tradingDays(asof, days);
        for (Record r : records) {
            switch (r.kind) {
                case "stock":
                case "index":
                case "world":
                case "commodity":
                    Instrument in = new Instrument(r);
                    generate(in, tradingDays);
                    instruments.put(in.code, in);
                    break;
                case "news":
                    news.add(r);
                    break;
                case "brokers":
                    for (String line : r.lines) brokers.add(line.split("\\s*\\|\\s*"));
                    break;
                case "screener_templates":
                    templates.addAll(r.lines);
                    break;
                case "initial_watchlist":
                    for (String c : r.get("codes").split("\\s*,\\s*")) if (!c.isEmpty()) initialWatchlist.add(c);
                    break;
                default:
                    break;
            }
        }
    }

    /** Loads the data file: system property stub.data, else the class path, else the source dir. */
    public static MarketData load() throws IOException {
        String path = System.getProperty("stub.data");
        InputStream in = path != null ? new FileInputStream(path) : MarketData.class.getResourceAsStream(DATA_FILE);
        if (in == null) {
            File f = new File(SOURCE_PATH);
            if (!f.exists()) f = new File(System.getProperty("user.dir"), SOURCE_PATH);
            in = new FileInputStream(f);
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            return new MarketData(parse(reader));
        }
    }

    static List<Record> parse(BufferedReader reader) throws IOException {
        List<Record> records = new ArrayList<>();
        Record current = null;
        String line;
        while ((line = reader.readLine()) != null) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#") || t.startsWith("//")) continue;
            if (t.startsWith("[") && t.endsWith("]")) {
                String[] head = t.substring(1, t.length() - 1).trim().split("\\s+", 2);
                current = new Record(head[0], head.length > 1 ? head[1] : "");
                records.add(current);
            } else if (current != null) {
                int eq = t.indexOf('=');
                boolean listKind = current.kind.equals("brokers") || current.kind.equals("screener_templates");
                if (listKind || eq < 0) {
                    current.lines.add(t);
                } else {
                    current.fields.put(t.substring(0, eq).trim(), t.substring(eq + 1).trim());
                }
            }
        }
        return records;
    }

    public Instrument get(String code) {
        return code == null ? null : instruments.get(code.trim().toUpperCase());
    }

    public List<Instrument> ofType(String type) {
        List<Instrument> list = new ArrayList<>();
        for (Instrument in : instruments.values()) if (in.type.equals(type)) list.add(in);
        return list;
    }

    // ------------------------------------------------------------------ generation

    static long seedOf(String code) {
        long h = 0xcbf29ce484222325L;
        for (byte b : code.getBytes(StandardCharsets.UTF_8)) {
            h ^= (b & 0xff);
            h *= 0x100000001b3L;
        }
        return h;
    }

    static double tick(double price) {
        if (price < 200) return 1;
        if (price < 500) return 2;
        if (price < 2000) return 5;
        if (price < 5000) return 10;
        return 25;
    }

    static double roundPrice(Instrument in, double p) {
        if (in.isStock()) {
            double t = tick(p);
            return Math.max(1, Math.round(p / t) * t);
        }
        return Math.max(0.01, Math.round(p * 100) / 100.0);
    }

    private double roundVolume(Instrument in, double v) {
        return in.isStock() ? Math.round(v / 100) * 100.0 : Math.round(v);
    }

    private void generate(Instrument in, List<LocalDate> tradingDays) {
        int n = tradingDays.size();
        double vol = in.rec.num("vol", 1.5) / 100;
        double drift = in.rec.num("drift", 0) / 100;
        // Every price here comes from a random walk seeded only by the code and run backwards from
        // the record's last price. The same data file therefore always yields the same history and
        // quotes. A live feed would show prices that actually traded.
        long seed = seedOf(in.code);
        Random walk = new Random(seed);
        double[] close = new double[n];
        close[n - 1] = roundPrice(in, in.rec.num("last", 100));
        for (int i = n - 1; i > 0; i--) {
            close[i - 1] = roundPrice(in, close[i] / (1 + drift + vol * walk.nextGaussian()));
        }
        Random dayRnd = new Random(seed * 31 + 7);
        double baseVolume = in.rec.num("volume", 1000000);
        double lotsPerTrade = in.rec.num("lots_per_trade", 30);
        double prev = roundPrice(in, close[0] / (1 + drift + vol * dayRnd.nextGaussian()));
        for (int i = 0; i < n; i++) {
            double open = roundPrice(in, prev * (1 + vol * 0.25 * dayRnd.nextGaussian()));
            double move = Math.abs(close[i] / prev - 1);
            double dayVolume = baseVolume * Math.exp(0.35 * dayRnd.nextGaussian()) * (1 + 0.3 * move / vol);
            double hiN = Math.abs(dayRnd.nextGaussian());
            double loN = Math.abs(dayRnd.nextGaussian());
            double brokerN = dayRnd.nextGaussian();
            double foreignN = dayRnd.nextGaussian();
            double foreignU = dayRnd.nextDouble();
            Bar d;
            if (i >= n - intradayDays) {
                List<Bar> mins = minuteBars(in, tradingDays.get(i), open, close[i], dayVolume, vol, lotsPerTrade, seed);
                in.minutes.addAll(mins);
                d = aggregate(mins, tradingDays.get(i), 0);
            } else {
                d = new Bar();
                d.day = tradingDays.get(i);
                d.open = open;
                d.close = close[i];
                d.high = Math.max(Math.max(open, close[i]), roundPrice(in, Math.max(open, close[i]) * (1 + hiN * vol * 0.5)));
                d.low = Math.min(Math.min(open, close[i]), roundPrice(in, Math.min(open, close[i]) * (1 - loN * vol * 0.5)));
                fillFlow(in, d, roundVolume(in, dayVolume), lotsPerTrade, Math.signum(close[i] - prev), brokerN, foreignN, foreignU);
            }
            in.daily.add(d);
            prev = close[i];
        }
    }

    private List<Bar> minuteBars(Instrument in, LocalDate day, double open, double close, double dayVolume,
                                 double vol, double lotsPerTrade, long seed) {
        Random r = new Random(seed * 1000003L + day.toEpochDay());
        int m = SESSION.length;
        double sig = vol / Math.sqrt(m);
        double[] w = new double[m + 1];
        for (int k = 1; k <= m; k++) w[k] = w[k - 1] + sig * r.nextGaussian();
        double[] p = new double[m + 1];
        for (int k = 0; k <= m; k++) p[k] = open + (close - open) * k / m + open * (w[k] - w[m] * k / m);
        double[] weight = new double[m];
        double sum = 0;
        for (int k = 0; k < m; k++) {
            weight[k] = (1 + 1.5 * Math.exp(-k / 20.0) + Math.exp(-(m - 1 - k) / 15.0)) * Math.exp(0.4 * r.nextGaussian());
            sum += weight[k];
        }
        List<Bar> bars = new ArrayList<>(m);
        for (int k = 0; k < m; k++) {
            Bar b = new Bar();
            b.day = day;
            b.time = SESSION[k];
            b.open = k == 0 ? open : roundPrice(in, p[k]);
            b.close = k == m - 1 ? close : roundPrice(in, p[k + 1]);
            double top = Math.max(b.open, b.close), bottom = Math.min(b.open, b.close);
            b.high = Math.max(top, roundPrice(in, top * (1 + Math.abs(r.nextGaussian()) * sig * 0.5)));
            b.low = Math.min(bottom, roundPrice(in, bottom * (1 - Math.abs(r.nextGaussian()) * sig * 0.5)));
            fillFlow(in, b, roundVolume(in, dayVolume * weight[k] / sum), lotsPerTrade, Math.signum(b.close - b.open),
                    r.nextGaussian(), r.nextGaussian(), r.nextDouble());
            bars.add(b);
        }
        return bars;
    }

    /** Volume, value, frequency and the broker/foreign flow of one bar. */
    private void fillFlow(Instrument in, Bar b, double volume, double lotsPerTrade, double direction,
                          double brokerN, double foreignN, double foreignU) {
        b.volume = volume;
        double sharePrice = in.rec.num("avg_share_price", 0);
        b.value = Math.round(sharePrice > 0 ? volume * sharePrice : volume * (b.open + b.high + b.low + b.close) / 4);
        double lots = volume / 100;
        b.freq = volume > 0 ? Math.max(1, Math.round(lots / lotsPerTrade)) : 0;
        b.netBroker = Math.round(lots * (0.15 * direction + 0.1 * brokerN));
        b.foreignBuy = Math.round(lots * (0.2 + 0.1 * foreignU));
        b.netForeign = Math.round(lots * (0.08 * direction + 0.06 * foreignN));
    }

    static Bar aggregate(List<Bar> bars, LocalDate day, int time) {
        Bar a = new Bar();
        a.day = day;
        a.time = time;
        a.open = bars.get(0).open;
        a.close = bars.get(bars.size() - 1).close;
        a.high = Double.NEGATIVE_INFINITY;
        a.low = Double.POSITIVE_INFINITY;
        for (Bar b : bars) {
            a.high = Math.max(a.high, b.high);
            a.low = Math.min(a.low, b.low);
            a.volume += b.volume;
            a.value += b.value;
            a.freq += b.freq;
            a.netBroker += b.netBroker;
            a.foreignBuy += b.foreignBuy;
            a.netForeign += b.netForeign;
        }
        return a;
    }

    /**
     * Bars of a period in seconds: 86400 daily, 604800 weekly (Monday weeks), 2592000 calendar
     * months, other multiples of a day group that many days; below a day, divisors of 86400
     * (60, 300, 900, 1800, 3600 ...) group the minute bars of each day from midnight.
     */
    public List<Bar> bars(Instrument in, long period) {
        if (period <= 0 || (period < 86400 && (86400 % period != 0 || period % 60 != 0))) {
            throw new IllegalArgumentException("unsupported period " + period);
        }
        if (period == 86400) return in.daily;
        return in.cache.computeIfAbsent(period, p -> {
            List<Bar> source = p > 86400 ? in.daily : in.minutes;
            List<Bar> out = new ArrayList<>();
            List<Bar> group = new ArrayList<>();
            Object key = null;
            for (Bar b : source) {
                Object k;
                if (p == 604800) k = b.day.with(DayOfWeek.MONDAY);
                else if (p == 2592000) k = b.day.withDayOfMonth(1);
                else if (p > 86400) k = b.day.toEpochDay() / (p / 86400);
                else k = b.day.toEpochDay() * 86400 + secondsOf(b.time) / p * p;
                if (key != null && !key.equals(k)) {
                    out.add(groupBar(group, p));
                    group = new ArrayList<>();
                }
                key = k;
                group.add(b);
            }
            if (!group.isEmpty()) out.add(groupBar(group, p));
            return out;
        });
    }

    private static Bar groupBar(List<Bar> group, long period) {
        Bar first = group.get(0);
        int time = 0;
        if (period < 86400) {
            long start = secondsOf(first.time) / period * period;
            time = (int) (start / 3600 * 10000 + start % 3600 / 60 * 100 + start % 60);
        }
        return aggregate(group, first.day, time);
    }

    static long secondsOf(int hhmmss) {
        return hhmmss / 10000 * 3600L + hhmmss / 100 % 100 * 60L + hhmmss % 100;
    }

    /** The chart CSV: header line, then the last `size` bars of the period. */
    public String csv(Instrument in, long period, int size) {
        List<Bar> bars = bars(in, period);
        StringBuilder sb = new StringBuilder(CSV_HEADER).append('\n');
        for (Bar b : bars.subList(Math.max(0, bars.size() - size), bars.size())) {
            sb.append(b.day.format(YYMMDD)).append(',').append(String.format("%06d", b.time)).append(',')
                    .append(fmt(b.open)).append(',').append(fmt(b.high)).append(',').append(fmt(b.low)).append(',')
                    .append(fmt(b.close)).append(',').append(fmt(b.volume)).append(',').append(fmt(b.value)).append(',')
                    .append(b.freq).append(',').append(in.code).append(',').append(fmt(b.netBroker)).append(',')
                    .append(fmt(b.foreignBuy)).append(',').append(fmt(b.netForeign)).append('\n');
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ answers

    /** The list row (LISTOBJ / top list / watchlist) of an instrument: its latest daily bar. */
    public JsonObject listObject(Instrument in) {
        Bar d = in.last();
        double prev = in.prevClose();
        JsonObject o = new JsonObject();
        o.addProperty("code", in.code);
        o.addProperty("name", in.rec.get("name"));
        o.addProperty("date", d.day.format(YYYYMMDD));
        o.addProperty("time", String.format("%06d", lastTime(in)));
        o.addProperty("open", n(d.open));
        o.addProperty("high", n(d.high));
        o.addProperty("low", n(d.low));
        o.addProperty("close", n(d.close));
        o.addProperty("prev_close", n(prev));
        o.addProperty("change", n(d.close - prev));
        o.addProperty("percent_change", n(pct(d.close, prev)));
        o.addProperty("volume", n(d.volume));
        o.addProperty("value", n(d.value));
        o.addProperty("freq", d.freq);
        o.addProperty("avg_price", n(average(in, d)));
        o.addProperty("quote_type", in.type);
        return o;
    }

    /** The quote object: the list row plus returns, ranges, technicals, flow and (stocks) fundamentals and books. */
    public JsonObject quote(Instrument in) {
        JsonObject o = listObject(in);
        Bar d = in.last();
        double close = d.close, prev = in.prevClose();
        List<Bar> daily = in.daily;
        o.addProperty("id", in.code);
        o.addProperty("longName", in.rec.get("name"));
        o.addProperty("price", n(close));
        o.addProperty("openPrice", n(d.open));
        o.addProperty("highPrice", n(d.high));
        o.addProperty("lowPrice", n(d.low));
        o.addProperty("previousClosingPriceOneTradingDayAgo", n(prev));
        o.addProperty("priceChange1Day", n(close - prev));
        o.addProperty("percentChange1Day", n(pct(close, prev)));
        o.addProperty("avg", n(average(in, d)));
        o.addProperty("lvol", n(in.minutes.isEmpty() ? d.volume : in.minutes.get(in.minutes.size() - 1).volume));
        List<Bar> year = daily.subList(Math.max(0, daily.size() - 250), daily.size());
        o.addProperty("highPrice52Week", n(year.stream().mapToDouble(b -> b.high).max().orElse(close)));
        o.addProperty("lowPrice52Week", n(year.stream().mapToDouble(b -> b.low).min().orElse(close)));
        o.addProperty("totalReturn1Year", n(pct(close, year.get(0).close)));
        double lastYearClose = year.get(0).close, curYearOpen = d.open;
        for (Bar b : daily) {
            if (b.day.getYear() < d.day.getYear()) lastYearClose = b.close;
        }
        for (Bar b : daily) {
            if (b.day.getYear() == d.day.getYear()) {
                curYearOpen = b.open;
                break;
            }
        }
        o.addProperty("last_year_close", n(lastYearClose));
        o.addProperty("cur_year_open", n(curYearOpen));
        o.addProperty("totalReturnYtd", n(pct(close, lastYearClose)));
        o.addProperty("nyPriceDate", d.day.toString());
        o.addProperty("nyPriceTime", String.format("%06d", lastTime(in)).replaceAll("(..)(..)(..)", "$1:$2:$3"));
        // These are fixed values: offset 7 and a 09:00 to 16:00 session for every instrument. This
        // holds even for world indices and commodities, whose own exchange hours differ.
        o.addProperty("timeZoneOffset", 7);
        o.addProperty("nyTradeStartTime", 90000);
        o.addProperty("nyTradeEndTime", 160000);
        o.addProperty("priceMinDecimals", in.isStock() ? 0 : 2);
        o.addProperty("primaryExchange", in.isStock() || in.type.equals("index") ? "IDX" : in.rec.get("exchange"));
        o.addProperty("issuedCurrency", in.rec.fields.getOrDefault("currency", "IDR"));
        o.addProperty("fundamentalDataCurrency", in.rec.fields.getOrDefault("currency", "IDR"));
        addRanges(o, daily);
        addTechnicals(in, o);
        if (in.isStock()) addStockFields(in, o);
        return o;
    }

    private void addRanges(JsonObject o, List<Bar> daily) {
        String[] names = {"5D", "1M", "3M"};
        int[] lengths = {5, 21, 63};
        for (int i = 0; i < names.length; i++) {
            List<Bar> span = daily.subList(Math.max(0, daily.size() - lengths[i]), daily.size());
            o.addProperty("rr_" + names[i] + "_high", (int) Math.round(span.stream().mapToDouble(b -> b.high).max().orElse(0)));
            o.addProperty("rr_" + names[i] + "_low", (int) Math.round(span.stream().mapToDouble(b -> b.low).min().orElse(0)));
        }
        double[] c = closes(daily);
        Double s5 = sma(c, 5), s10 = sma(c, 10), s20 = sma(c, 20), s50 = sma(c, 50), s100 = sma(c, 100), s200 = sma(c, 200);
        double last = c[c.length - 1];
        o.addProperty("short_term_trend", trend(s5 != null && last > s5, s5 != null && last < s5, s5, s10));
        o.addProperty("mid_term_trend", trend(s20 != null && last > s20, s20 != null && last < s20, s20, s50));
        o.addProperty("long_term_trend", trend(true, true, s50, s200 != null ? s200 : s100));
    }

    private static String trend(boolean above, boolean below, Double fast, Double slow) {
        if (fast == null || slow == null) return "Sideways";
        if (above && fast > slow) return "Uptrend";
        if (below && fast < slow) return "Downtrend";
        return "Sideways";
    }

    private void addTechnicals(Instrument in, JsonObject o) {
        JsonArray periods = new JsonArray();
        for (int p : MA_PERIODS) periods.add(p);
        o.add("MA_PERIOD", periods);
        for (int t = 0; t < TF_KEYS.length; t++) {
            List<Bar> bars = bars(in, TF_PERIODS[t]);
            double[] c = closes(bars);
            double last = c.length > 0 ? c[c.length - 1] : 0;
            JsonArray sma = new JsonArray(), ema = new JsonArray(), smaRec = new JsonArray(), emaRec = new JsonArray();
            for (int p : MA_PERIODS) {
                Double s = sma(c, p), e = ema(c, p);
                if (s == null) sma.add("NA"); else sma.add(n(s));
                if (e == null) ema.add("NA"); else ema.add(n(e));
                smaRec.add(rec(last, s));
                emaRec.add(rec(last, e));
            }
            o.add(TF_KEYS[t] + "_SMA", sma);
            o.add(TF_KEYS[t] + "_EMA", ema);
            o.add(TF_KEYS[t] + "_SMA_REC", smaRec);
            o.add(TF_KEYS[t] + "_EMA_REC", emaRec);
            o.add(TF_KEYS[t] + "_INDICATORS", indicators(bars));
            o.add(TF_KEYS[t] + "_BROKER_ACCUM", accumulation(bars, true));
            o.add(TF_KEYS[t] + "_FOREIGN_ACCUM", accumulation(bars, false));
        }
    }

    private static String rec(double last, Double ma) {
        if (ma == null || last == ma) return "NEUTRAL";
        return last > ma ? "BUY" : "SELL";
    }

    /** "bars;net lots;ACCUMULATION|DISTRIBUTION|NEUTRAL;average lots a bar" over the last 1, 5, 10, 20 bars. */
    private static JsonArray accumulation(List<Bar> bars, boolean broker) {
        JsonArray a = new JsonArray();
        for (int span : new int[]{1, 5, 10, 20}) {
            if (bars.size() < span) break;
            double net = 0;
            for (Bar b : bars.subList(bars.size() - span, bars.size())) net += broker ? b.netBroker : b.netForeign;
            String status = net > 0 ? "ACCUMULATION" : net < 0 ? "DISTRIBUTION" : "NEUTRAL";
            a.add(span + ";" + fmt(net) + ";" + status + ";" + fmt(Math.round(net / span)));
        }
        return a;
    }

    /** "name;value;status" rows: RSI(14), Stochastic %K(14), Williams %R(14), CCI(20), MACD(12,26), Momentum(10). */
    private static JsonArray indicators(List<Bar> bars) {
        JsonArray a = new JsonArray();
        double[] c = closes(bars);
        int n = c.length;
        if (n > 14) {
            double gain = 0, loss = 0;
            for (int i = 1; i <= 14; i++) {
                double ch = c[i] - c[i - 1];
                if (ch > 0) gain += ch; else loss -= ch;
            }
            gain /= 14;
            loss /= 14;
            for (int i = 15; i < n; i++) {
                double ch = c[i] - c[i - 1];
                gain = (gain * 13 + Math.max(ch, 0)) / 14;
                loss = (loss * 13 + Math.max(-ch, 0)) / 14;
            }
            double rsi = loss == 0 ? 100 : 100 - 100 / (1 + gain / loss);
            a.add("RSI(14);" + fmt2(rsi) + ";" + (rsi < 30 ? "BUY" : rsi > 70 ? "SELL" : "NEUTRAL"));
        }
        if (n >= 14) {
            double hh = Double.NEGATIVE_INFINITY, ll = Double.POSITIVE_INFINITY;
            for (Bar b : bars.subList(n - 14, n)) {
                hh = Math.max(hh, b.high);
                ll = Math.min(ll, b.low);
            }
            double k = hh == ll ? 50 : (c[n - 1] - ll) / (hh - ll) * 100;
            a.add("STOCH(14);" + fmt2(k) + ";" + (k < 20 ? "BUY" : k > 80 ? "SELL" : "NEUTRAL"));
            double wr = k - 100;
            a.add("WILLIAMS %R(14);" + fmt2(wr) + ";" + (wr < -80 ? "BUY" : wr > -20 ? "SELL" : "NEUTRAL"));
        }
        if (n >= 20) {
            double[] tp = new double[20];
            double mean = 0;
            for (int i = 0; i < 20; i++) {
                Bar b = bars.get(n - 20 + i);
                tp[i] = (b.high + b.low + b.close) / 3;
                mean += tp[i] / 20;
            }
            double dev = 0;
            for (double v : tp) dev += Math.abs(v - mean) / 20;
            double cci = dev == 0 ? 0 : (tp[19] - mean) / (0.015 * dev);
            a.add("CCI(20);" + fmt2(cci) + ";" + (cci < -100 ? "BUY" : cci > 100 ? "SELL" : "NEUTRAL"));
        }
        if (n >= 26) {
            double macd = ema(c, 12) - ema(c, 26);
            a.add("MACD(12,26);" + fmt2(macd) + ";" + (macd > 0 ? "BUY" : macd < 0 ? "SELL" : "NEUTRAL"));
        }
        if (n > 10) {
            double mom = c[n - 1] - c[n - 11];
            a.add("MOMENTUM(10);" + fmt2(mom) + ";" + (mom > 0 ? "BUY" : mom < 0 ? "SELL" : "NEUTRAL"));
        }
        return a;
    }

    private void addStockFields(Instrument in, JsonObject o) {
        Record r = in.rec;
        Bar d = in.last();
        double close = d.close;
        double eps = r.num("eps", 0), bvps = r.num("bvps", 0), shares = r.num("shares", 0);
        double revenue = r.num("revenue", 0), dps = r.num("dps", 0), roa = r.num("roa", 0);
        double marketCap = close * shares;
        o.addProperty("bicsSector", r.get("sector"));
        o.addProperty("bicsIndustry", r.get("industry"));
        o.addProperty("bicsSubIndustry", r.get("sub_industry"));
        o.addProperty("earningsPerShare", n(eps));
        o.addProperty("priceEarningsRatio", n(eps > 0 ? round2(close / eps) : 0));
        o.addProperty("sharesOutstanding", n(shares));
        o.addProperty("marketCap", n(marketCap));
        o.addProperty("priceToSalesRatio", n(revenue > 0 ? round2(marketCap / revenue) : 0));
        o.addProperty("indicatedGrossDividendYield", n(round2(dps / close * 100)));
        o.addProperty("per", eps > 0 ? fmt2(close / eps) : "-");
        o.addProperty("pbv", bvps > 0 ? fmt2(close / bvps) : "-");
        o.addProperty("roe", bvps > 0 ? fmt2(eps / bvps * 100) + "%" : "-");
        o.addProperty("roa", fmt2(roa) + "%");
        o.addProperty("eps", fmt(eps));
        o.addProperty("market_cap", fmt2(marketCap / 1e12) + " T");
        o.addProperty("board", r.get("board"));
        o.addProperty("indexes", r.get("indexes"));
        o.addProperty("bid", r.get("bid"));
        o.addProperty("offer", r.get("offer"));
        o.addProperty("tradebook", tradebook(in));
        List<double[]> flows = brokerFlows(in);
        StringBuilder trx = new StringBuilder();
        for (int i = 0; i < flows.size(); i++) {
            double[] f = flows.get(i);
            if (trx.length() > 0) trx.append(", ");
            trx.append(brokers.get((int) f[0])[0]).append(';').append(fmt(f[1])).append(';').append(fmt(f[2])).append(';')
                    .append(fmt(f[1] - f[2])).append(';').append((long) f[3]).append(';').append((long) f[4]).append(';')
                    .append((long) (f[3] - f[4])).append(';').append((long) f[5]).append(';').append((long) f[6]);
        }
        o.addProperty("broker_trx", trx.toString());
        flows.sort(Comparator.comparingDouble(f -> f[2] - f[1]));
        o.addProperty("top_buyer", topBrokers(flows));
        flows.sort(Comparator.comparingDouble(f -> f[1] - f[2]));
        o.addProperty("top_seller", topBrokers(flows));
        JsonArray fundamental = new JsonArray();
        fundamental.add("Ratio | Value");
        fundamental.add("EPS (TTM) | " + fmt(eps));
        fundamental.add("Book value / share | " + fmt(bvps));
        fundamental.add("PER | " + (eps > 0 ? fmt2(close / eps) : "-"));
        fundamental.add("PBV | " + (bvps > 0 ? fmt2(close / bvps) : "-"));
        fundamental.add("ROE | " + (bvps > 0 ? fmt2(eps / bvps * 100) + "%" : "-"));
        fundamental.add("ROA | " + fmt2(roa) + "%");
        fundamental.add("Dividend / share | " + fmt(dps));
        fundamental.add("Dividend yield | " + fmt2(dps / close * 100) + "%");
        fundamental.add("Revenue (TTM, T) | " + fmt2(revenue / 1e12));
        fundamental.add("Market cap (T) | " + fmt2(marketCap / 1e12));
        fundamental.add("Shares (B) | " + fmt2(shares / 1e9));
        o.add("fundamental", fundamental);
    }

    private String topBrokers(List<double[]> sorted) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < Math.min(3, sorted.size()); i++) {
            if (i > 0) sb.append(',');
            sb.append(brokers.get((int) sorted.get(i)[0])[0]);
        }
        return sb.toString();
    }

    /** Today's minute bars grouped by close price: "price;freq;lot;value;% of lots;lots at bid;lots at offer", highest price first. */
    public String tradebook(Instrument in) {
        LocalDate day = in.last().day;
        Map<Double, double[]> byPrice = new java.util.TreeMap<>(Comparator.reverseOrder());
        double totalLots = 0;
        for (Bar b : in.minutes) {
            if (!b.day.equals(day)) continue;
            double[] row = byPrice.computeIfAbsent(b.close, k -> new double[5]);
            double lots = b.volume / 100;
            row[0] += b.freq;
            row[1] += lots;
            row[2] += b.value;
            // The bid or offer side of each lot is inferred from the bar's direction, and
            // unchanged bars are split half and half. A real trade book records the side each
            // trade actually matched on.
            if (b.close == b.open) {
                row[3] += lots / 2;
                row[4] += lots / 2;
            } else {
                row[b.close < b.open ? 3 : 4] += lots;
            }
            totalLots += lots;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Double, double[]> e : byPrice.entrySet()) {
            double[] row = e.getValue();
            if (sb.length() > 0) sb.append(", ");
            sb.append(fmt(e.getKey())).append(';').append(fmt(row[0])).append(';').append(fmt(row[1])).append(';')
                    .append(fmt(row[2])).append(';').append(fmt2(totalLots > 0 ? row[1] / totalLots * 100 : 0)).append(';')
                    .append(fmt(Math.floor(row[3]))).append(';').append(fmt(Math.ceil(row[4])));
        }
        return sb.toString();
    }

    /**
     * Today's value, lots and trades of the stock shared out over a seeded pick of brokers:
     * rows {broker index, buy value, sell value, buy lots, sell lots, buy freq, sell freq}.
     */
    public List<double[]> brokerFlows(Instrument in) {
        Bar d = in.last();
        Random r = new Random(seedOf(in.code) ^ d.day.toEpochDay());
        int count = Math.min(brokers.size(), 8 + r.nextInt(5));
        List<Integer> pick = new ArrayList<>();
        for (int i = 0; i < brokers.size(); i++) pick.add(i);
        java.util.Collections.shuffle(pick, r);
        double[] buyW = new double[count], sellW = new double[count];
        double buySum = 0, sellSum = 0;
        for (int i = 0; i < count; i++) {
            buyW[i] = Math.exp(r.nextGaussian());
            sellW[i] = Math.exp(r.nextGaussian());
            buySum += buyW[i];
            sellSum += sellW[i];
        }
        double avg = d.volume > 0 ? d.value / d.volume : d.close;
        List<double[]> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            double buyVal = Math.round(d.value * buyW[i] / buySum), sellVal = Math.round(d.value * sellW[i] / sellSum);
            rows.add(new double[]{pick.get(i), buyVal, sellVal, Math.round(buyVal / avg / 100), Math.round(sellVal / avg / 100),
                    Math.round(d.freq * buyW[i] / buySum), Math.round(d.freq * sellW[i] / sellSum)});
        }
        return rows;
    }

    /**
     * The queue at one price of the bid or offer book ("price;lot;count"): count orders whose lots
     * add up to the level's lot, as "HH:mm:ss;order no;price;lot;matched lot;remaining lot;broker;D|F;date".
     */
    public JsonArray orderDetail(Instrument in, double price) {
        JsonArray rows = new JsonArray();
        String[] level = null;
        for (String side : new String[]{in.rec.get("bid"), in.rec.get("offer")}) {
            for (String entry : side.split("\\s*,\\s*")) {
                String[] f = entry.split(";");
                if (f.length >= 3 && Double.parseDouble(f[0]) == price) level = f;
            }
        }
        if (level == null || brokers.isEmpty()) return rows;
        long lot = Long.parseLong(level[1].trim());
        int count = (int) Math.max(1, Math.min(lot, Long.parseLong(level[2].trim())));
        Random r = new Random(seedOf(in.code) ^ Double.doubleToLongBits(price));
        double[] w = new double[count];
        double sum = 0;
        for (int i = 0; i < count; i++) {
            w[i] = Math.exp(r.nextGaussian());
            sum += w[i];
        }
        long left = lot;
        int seconds = 9 * 3600;
        for (int i = 0; i < count; i++) {
            long orderLot = i == count - 1 ? left : Math.max(1, Math.min(left - (count - 1 - i), Math.round(lot * w[i] / sum)));
            left -= orderLot;
            seconds += 1 + r.nextInt(Math.max(1, 7 * 3600 / count));
            long matched = r.nextInt(4) == 0 ? orderLot / 2 : 0;
            String[] broker = brokers.get(r.nextInt(brokers.size()));
            rows.add(String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60) + ";"
                    + String.format("%07d", 1000 + i * 13 + r.nextInt(13)) + ";" + fmt(price) + ";" + (orderLot + matched) + ";"
                    + matched + ";" + orderLot + ";" + broker[0] + ";" + (broker.length > 2 ? broker[2] : "D") + ";"
                    + in.last().day);
        }
        return rows;
    }

    /** Average price of a bar: value / volume for stocks, the typical price (h+l+c)/3 for the others. */
    static double average(Instrument in, Bar d) {
        if (in.isStock() && d.volume > 0) return d.value / d.volume;
        return round2((d.high + d.low + d.close) / 3);
    }

    /** Time (HHmmss) of the latest minute bar, or the session end when there are none. */
    public int lastTime(Instrument in) {
        return in.minutes.isEmpty() ? 160000 : in.minutes.get(in.minutes.size() - 1).time;
    }

    // ------------------------------------------------------------------ helpers

    static double[] closes(List<Bar> bars) {
        double[] c = new double[bars.size()];
        for (int i = 0; i < c.length; i++) c[i] = bars.get(i).close;
        return c;
    }

    public static Double sma(double[] c, int p) {
        if (c.length < p) return null;
        double s = 0;
        for (int i = c.length - p; i < c.length; i++) s += c[i];
        return s / p;
    }

    public static Double ema(double[] c, int p) {
        if (c.length < p) return null;
        double e = 0;
        for (int i = 0; i < p; i++) e += c[i] / p;
        double k = 2.0 / (p + 1);
        for (int i = p; i < c.length; i++) e = c[i] * k + e * (1 - k);
        return e;
    }

    static double pct(double now, double before) {
        return before == 0 ? 0 : round2((now - before) / before * 100);
    }

    static double round2(double v) {
        return Math.round(v * 100) / 100.0;
    }

    /** JSON number: a whole value as a long, else rounded to 4 decimals. */
    static Number n(double v) {
        if (Math.rint(v) == v && Math.abs(v) < 1e15) return (long) v;
        return BigDecimal.valueOf(v).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    static String fmt(double v) {
        Number x = n(v);
        return x instanceof BigDecimal ? ((BigDecimal) x).toPlainString() : x.toString();
    }

    static String fmt2(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    static LocalDate lastWeekday(LocalDate d) {
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) d = d.minusDays(1);
        return d;
    }

    static List<LocalDate> tradingDays(LocalDate last, int count) {
        List<LocalDate> list = new ArrayList<>();
        for (LocalDate d = last; list.size() < count; d = d.minusDays(1)) {
            if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY) list.add(0, d);
        }
        return list;
    }

    private static int[] buildSession() {
        List<Integer> t = new ArrayList<>();
        for (int m = 9 * 60; m < 12 * 60; m++) t.add(m / 60 * 10000 + m % 60 * 100);
        for (int m = 13 * 60 + 30; m < 16 * 60; m++) t.add(m / 60 * 10000 + m % 60 * 100);
        int[] a = new int[t.size()];
        for (int i = 0; i < a.length; i++) a[i] = t.get(i);
        return a;
    }
}
