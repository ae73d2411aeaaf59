// Stand-in for the app's servers (not reachable here): the screener and formula answers, with a real tql formula evaluator over MarketData.
package com.dalriro.jsxpro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Screeners and formulas. The basic screeners are the [screener_templates] of the data file, each
 * user keeps an alert setting per basic screener (editid = the setting id, 0 = none) and a list of
 * advanced screeners; the formula evaluator's list is kept per user, starting from a default set.
 * toplist/?q=filter and client/api/?q=eval evaluate tql formulas on the bars of MarketData.
 *
 * tql grammar (keywords in any case):
 *   formula    := and (OR and)*
 *   and        := compare (AND compare)*
 *   compare    := sum [(> | < | >= | <= | = | == | != | <>) sum]
 *   sum        := product ((+ | -) product)*
 *   product    := unary ((* | /) unary)*
 *   unary      := - unary | number | TRUE | FALSE | ( formula ) | term
 *   term       := [prev | prev2 | prev3] [min5 | min15 | hourly | daily | weekly] [index code] field
 *                 | first_buy | avg_buy | last_buy | max_close_since_buy
 *   field      := open | high | low | close | volume (lots) | value | frequency | MA5 .. MA200
 * A filter formula must be a condition; a value that the bars don't reach makes its comparison
 * false. What doesn't parse answers {"error": message}.
 */
public class ScreenerApi {

    /** Default formulas of the evaluator for a user who has none yet. */
    static final String[] DEFAULT_EVAL = {"close", "close - prev close", "close > MA20", "volume > 2 * prev volume"};

    private final StubServer server;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** userid -> basic screener id -> alert setting. */
    private final Map<String, Map<Integer, JsonObject>> basicSettings = new ConcurrentHashMap<>();
    /** userid -> advanced screeners. */
    private final Map<String, List<JsonObject>> advanced = new ConcurrentHashMap<>();
    /** userid -> evaluator formulas {id,tql}. */
    private final Map<String, JsonArray> evalLists = new ConcurrentHashMap<>();

    private ScreenerApi(StubServer server) {
        this.server = server;
    }

    /** Adds the screener and formula answers to the server. */
    public static void register(StubServer server) {
        ScreenerApi api = new ScreenerApi(server);
        server.onToplistFilter(api::filter);
        server.onClient("eval", api::eval);
        server.onJp("screenerlist_basic", api::basicList);
        server.onJp("screenerlist_advance", api::advanceList);
        server.onJp("screeneredit", api::basicEdit);
        server.onJp("screeneradd", api::advanceAdd);
        server.onJp("screenerdel", api::advanceDelete);
        server.onJp("screenerdetail", api::basicDetail);
        server.onJp("formuladetail", api::advanceDetail);
        server.onJp("evallist", api::evalList);
    }

    // ------------------------------------------------------------------ filter and eval

    /**
     * tql, applyto (absent/4 all stocks, 0 the codes in code=, 5 the members of the index code=,
     * 1 the user's watchlist watchlist_id=), userid [, fmt=xls] -> list rows of the stocks for
     * which the formula holds (or the rows as an xls sheet), {"error"} when it doesn't parse.
     */
    private Object filter(StubServer.Req req) throws Exception {
        String userid = req.param("userid", "");
        Formula f;
        List<MarketData.Instrument> stocks;
        try {
            f = Formula.parse(req.param("tql", ""), server.market());
            if (!f.condition) throw new IllegalStateException("the formula is a value, not a condition: compare it with > < >= <= =");
            stocks = applyTo(req, userid);
        } catch (RuntimeException e) {
            return error(e.getMessage());
        }
        Portfolio portfolio = f.usesPortfolio ? portfolio(userid) : null;
        List<JsonObject> rows = new ArrayList<>();
        for (MarketData.Instrument in : stocks) {
            if (f.test(in, portfolio)) rows.add(server.market().listObject(in));
        }
        if ("xls".equals(req.param("fmt"))) return sheet(rows);
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        return a.toString();
    }

    private List<MarketData.Instrument> applyTo(StubServer.Req req, String userid) {
        MarketData market = server.market();
        String applyto = req.param("applyto", "4");
        List<MarketData.Instrument> all = market.ofType("stock");
        List<MarketData.Instrument> out = new ArrayList<>();
        switch (applyto) {
            case "4":
                return all;
            case "0":
                for (String c : req.param("code", "").split("\\s*,\\s*")) {
                    MarketData.Instrument in = market.get(c);
                    if (in != null && in.isStock()) out.add(in);
                }
                return out;
            case "5":
                String index = req.param("code", "").trim().toUpperCase();
                MarketData.Instrument idx = market.get(index);
                if (idx == null || !idx.type.equals("index")) throw new IllegalArgumentException("unknown index " + index);
                for (MarketData.Instrument in : all) {
                    if (Arrays.asList(in.rec.get("indexes").split("\\s*,\\s*")).contains(index)) out.add(in);
                }
                return out;
            case "1":
                Set<String> codes = watchlistCodes(userid, req.param("watchlist_id", ""));
                for (MarketData.Instrument in : all) if (codes.contains(in.code)) out.add(in);
                return out;
            default:
                throw new IllegalArgumentException("unknown applyto " + applyto);
        }
    }

    /** userid, code, tql (repeated) -> {code, list:[{tql,result}]}: each formula's value on that stock. */
    private Object eval(StubServer.Req req) throws Exception {
        MarketData.Instrument in = server.market().get(req.param("code"));
        if (in == null) return error("unknown code " + req.param("code"));
        Portfolio portfolio = null;
        JsonArray list = new JsonArray();
        for (String tql : req.params("tql")) {
            JsonObject o = new JsonObject();
            o.addProperty("tql", tql);
            String result;
            try {
                Formula f = Formula.parse(tql, server.market());
                if (f.usesPortfolio && portfolio == null) portfolio = portfolio(req.param("userid", ""));
                result = f.format(in, portfolio);
            } catch (RuntimeException e) {
                result = "Error: " + e.getMessage();
            }
            o.addProperty("result", result);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("code", in.code);
        o.add("list", list);
        return o.toString();
    }

    /** The rows as a tab-separated sheet (the xls export). */
    private static byte[] sheet(List<JsonObject> rows) {
        String[] cols = {"code", "name", "close", "change", "percent_change", "open", "high", "low", "volume", "value", "freq"};
        StringBuilder sb = new StringBuilder(String.join("\t", cols)).append('\n');
        for (JsonObject o : rows) {
            for (int i = 0; i < cols.length; i++) {
                sb.append(i == 0 ? "" : "\t").append(o.has(cols[i]) ? o.get(cols[i]).getAsString() : "");
            }
            sb.append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    // ------------------------------------------------------------------ basic screeners

    /** The basic screeners: "id | name | criteria" lines of the data file. */
    private List<String[]> basics() {
        List<String[]> list = new ArrayList<>();
        for (String t : server.market().templates) {
            String[] p = t.split("\\s*\\|\\s*");
            if (p.length == 3) list.add(p);
        }
        return list;
    }

    private Map<Integer, JsonObject> settings(String userid) {
        return basicSettings.computeIfAbsent(userid, k -> new ConcurrentHashMap<>());
    }

    private JsonObject basicRow(String[] b, JsonObject setting) {
        JsonObject o = new JsonObject();
        o.addProperty("id", setting == null ? 0 : setting.get("id").getAsInt());
        o.addProperty("screenerid", Integer.parseInt(b[0]));
        o.addProperty("title", b[1]);
        o.addProperty("desc", b[1] + ": " + b[2]);
        o.addProperty("tql", b[2]);
        copyAlert(o, setting);
        return o;
    }

    private static void copyAlert(JsonObject o, JsonObject setting) {
        o.addProperty("interval", setting == null ? 0 : setting.get("interval").getAsInt());
        o.addProperty("apply_to_type", setting == null ? 4 : setting.get("apply_to_type").getAsInt());
        o.addProperty("watchlist_id", setting == null ? -1 : setting.get("watchlist_id").getAsInt());
        o.addProperty("code", setting == null ? "" : setting.get("code").getAsString());
    }

    /** userid -> [{id,title,desc,tql,interval,apply_to_type,watchlist_id,screenerid,code}]. */
    private Object basicList(StubServer.Req req) {
        Map<Integer, JsonObject> settings = settings(req.param("userid", ""));
        JsonArray a = new JsonArray();
        for (String[] b : basics()) a.add(basicRow(b, settings.get(Integer.parseInt(b[0]))));
        return a.toString();
    }

    /**
     * POST userid, editid, screenerid, interval (0-5), applyto (4|5|1) [, code | watchlist_id] ->
     * "1" stored (interval 0 drops the setting), "0" unknown screener or bad values.
     */
    private synchronized Object basicEdit(StubServer.Req req) {
        String userid = req.param("userid", "");
        int screenerid = intParam(req, "screenerid", -1);
        boolean known = false;
        for (String[] b : basics()) known |= Integer.parseInt(b[0]) == screenerid;
        JsonObject alert = alert(req);
        if (userid.isEmpty() || !known || alert == null) return "0";
        Map<Integer, JsonObject> settings = settings(userid);
        if (alert.get("interval").getAsInt() == 0) {
            settings.remove(screenerid);
            return "1";
        }
        JsonObject old = settings.get(screenerid);
        alert.addProperty("id", old != null ? old.get("id").getAsInt() : nextId.getAndIncrement());
        settings.put(screenerid, alert);
        return "1";
    }

    /** The alert part of a request (interval, apply_to_type, watchlist_id, code), null if invalid. */
    private static JsonObject alert(StubServer.Req req) {
        int interval = intParam(req, "interval", 0);
        int applyto = intParam(req, "applyto", 4);
        String code = req.param("code", "").trim().toUpperCase();
        int watchlistId = intParam(req, "watchlist_id", -1);
        if (interval < 0 || interval > 5) return null;
        if (applyto != 4 && applyto != 5 && applyto != 1) return null;
        if (applyto == 5 && code.isEmpty() || applyto == 1 && watchlistId < 0) return null;
        JsonObject o = new JsonObject();
        o.addProperty("interval", interval);
        o.addProperty("apply_to_type", applyto);
        o.addProperty("watchlist_id", applyto == 1 ? watchlistId : -1);
        o.addProperty("code", applyto == 5 ? code : "");
        return o;
    }

    /** userid, id (the setting id, or else the screener id) -> the basic screener row. */
    private Object basicDetail(StubServer.Req req) {
        int id = intParam(req, "id", -1);
        Map<Integer, JsonObject> settings = settings(req.param("userid", ""));
        for (String[] b : basics()) {
            JsonObject s = settings.get(Integer.parseInt(b[0]));
            if (s != null && s.get("id").getAsInt() == id) return basicRow(b, s).toString();
        }
        for (String[] b : basics()) {
            if (Integer.parseInt(b[0]) == id) return basicRow(b, settings.get(id)).toString();
        }
        return error("unknown screener " + id);
    }

    // ------------------------------------------------------------------ advanced screeners

    private List<JsonObject> advanced(String userid) {
        return advanced.computeIfAbsent(userid, k -> new ArrayList<>());
    }

    /** userid -> [{id,name,desc,tql,interval,apply_to_type,watchlist_id,code}]. */
    private synchronized Object advanceList(StubServer.Req req) {
        JsonArray a = new JsonArray();
        for (JsonObject o : advanced(req.param("userid", ""))) a.add(o);
        return a.toString();
    }

    /**
     * POST userid, tql, title, description [, editid], applyto [, watchlist_id | code], interval ->
     * "1" added or replaced, "0" empty title, a formula that is no condition, unknown editid.
     */
    private synchronized Object advanceAdd(StubServer.Req req) {
        String userid = req.param("userid", "");
        String title = req.param("title", "").trim();
        String tql = req.param("tql", "").trim();
        JsonObject o = alert(req);
        if (userid.isEmpty() || title.isEmpty() || o == null) return "0";
        try {
            if (!Formula.parse(tql, server.market()).condition) return "0";
        } catch (RuntimeException e) {
            return "0";
        }
        List<JsonObject> list = advanced(userid);
        String editid = req.param("editid");
        int at = -1;
        if (editid != null) {
            for (int i = 0; i < list.size(); i++) if (list.get(i).get("id").getAsString().equals(editid)) at = i;
            if (at < 0) return "0";
        }
        JsonObject s = new JsonObject();
        s.addProperty("id", at >= 0 ? list.get(at).get("id").getAsInt() : nextId.getAndIncrement());
        s.addProperty("name", title);
        s.addProperty("desc", req.param("description", "").trim());
        s.addProperty("tql", tql);
        for (Map.Entry<String, JsonElement> e : o.entrySet()) s.add(e.getKey(), e.getValue());
        if (at >= 0) list.set(at, s); else list.add(s);
        return "1";
    }

    /** userid, delid -> "1" removed, "0" unknown. */
    private synchronized Object advanceDelete(StubServer.Req req) {
        String delid = req.param("delid", "");
        return advanced(req.param("userid", "")).removeIf(o -> o.get("id").getAsString().equals(delid)) ? "1" : "0";
    }

    /** userid, id -> {id,title,desc,tql,interval,apply_to_type,watchlist_id,code} of an advanced screener. */
    private synchronized Object advanceDetail(StubServer.Req req) {
        String id = req.param("id", "");
        for (JsonObject o : advanced(req.param("userid", ""))) {
            if (!o.get("id").getAsString().equals(id)) continue;
            JsonObject d = o.deepCopy();
            d.add("title", d.remove("name"));
            return d.toString();
        }
        return error("unknown formula " + id);
    }

    /** userid -> [{id,tql}]: the user's evaluator formulas (the default set at first). */
    private Object evalList(StubServer.Req req) {
        return evalLists.computeIfAbsent(req.param("userid", ""), k -> {
            JsonArray a = new JsonArray();
            for (String tql : DEFAULT_EVAL) {
                JsonObject o = new JsonObject();
                o.addProperty("id", nextId.getAndIncrement());
                o.addProperty("tql", tql);
                a.add(o);
            }
            return a;
        }).toString();
    }

    // ------------------------------------------------------------------ user data from the other answers

    /** The codes of a user's watchlist, read through the server's own watchlist_load answer. */
    private Set<String> watchlistCodes(String userid, String pid) {
        for (JsonElement e : JsonParser.parseString(local("/jpv1/api.php?q=watchlist_load&userid=" + enc(userid))).getAsJsonArray()) {
            JsonObject w = e.getAsJsonObject();
            if (!w.has("pid") || !w.get("pid").getAsString().equals(pid)) continue;
            Set<String> codes = new LinkedHashSet<>();
            if (w.has("companyObjects") && w.get("companyObjects").isJsonArray()) {
                for (JsonElement c : w.getAsJsonArray("companyObjects")) codes.add(c.getAsJsonObject().get("code").getAsString().toUpperCase());
            }
            return codes;
        }
        throw new IllegalArgumentException("unknown watchlist " + pid);
    }

    /** Buy prices of a user's holdings, read through the server's portfoliolist answer (empty without one). */
    private Portfolio portfolio(String userid) {
        Portfolio p = new Portfolio();
        String text;
        try {
            text = local("/jpv1/api.php?q=portfoliolist&userid=" + enc(userid));
            for (JsonElement e : JsonParser.parseString(text).getAsJsonArray()) {
                JsonObject h = e.getAsJsonObject();
                List<double[]> buys = new ArrayList<>();
                for (JsonElement t : h.getAsJsonArray("trx")) {
                    JsonObject x = t.getAsJsonObject();
                    if (x.get("buysell").getAsInt() == 1) {
                        buys.add(new double[]{x.get("tgl").getAsLong(), x.get("price").getAsDouble(), x.get("quantity").getAsDouble()});
                    }
                }
                buys.sort((a, b) -> Double.compare(a[0], b[0]));
                if (!buys.isEmpty()) p.buys.put(h.get("code").getAsString().toUpperCase(), buys);
            }
        } catch (RuntimeException e) {
            // no portfolio answer: the portfolio terms stay unknown
        }
        return p;
    }

    private String local(String path) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                return buf.toString(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            throw new IllegalStateException("server answer " + path + ": " + e);
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static int intParam(StubServer.Req req, String name, int def) {
        try {
            return Integer.parseInt(req.param(name, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    /** Buys per code: {epoch seconds, price, quantity}, oldest first. */
    static final class Portfolio {
        final Map<String, List<double[]>> buys = new LinkedHashMap<>();
    }

    // ------------------------------------------------------------------ the formula

    /** A parsed tql formula: a condition or a value, evaluated on one stock at a time. */
    static final class Formula {
        private static final String[] OFFSETS = {"prev", "prev2", "prev3"};
        private static final Map<String, Long> FRAMES = new LinkedHashMap<>();
        private static final List<String> FIELDS = Arrays.asList("open", "high", "low", "close", "volume", "value", "frequency");
        private static final List<String> PORTFOLIO = Arrays.asList("first_buy", "avg_buy", "last_buy", "max_close_since_buy");

        static {
            FRAMES.put("min5", 300L);
            FRAMES.put("min15", 900L);
            FRAMES.put("hourly", 3600L);
            FRAMES.put("daily", 86400L);
            FRAMES.put("weekly", 604800L);
        }

        interface Node {
            double num(MarketData.Instrument in, Portfolio p);
        }

        final boolean condition;
        final boolean usesPortfolio;
        private final Node root;

        private Formula(Node root, boolean condition, boolean usesPortfolio) {
            this.root = root;
            this.condition = condition;
            this.usesPortfolio = usesPortfolio;
        }

        /** A condition holds when its node gives 1; NaN (bars not reaching back) is false. */
        boolean test(MarketData.Instrument in, Portfolio p) {
            return root.num(in, p) == 1;
        }

        String format(MarketData.Instrument in, Portfolio p) {
            double v = root.num(in, p);
            if (condition) return v == 1 ? "true" : "false";
            if (Double.isNaN(v) || Double.isInfinite(v)) return "n/a";
            String s = String.format(Locale.US, "%.2f", v);
            return s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
        }

        static Formula parse(String text, MarketData market) {
            Parser p = new Parser(text, market);
            if (p.tokens.isEmpty()) throw new IllegalArgumentException("the formula is empty");
            Typed t = p.or();
            if (p.pos < p.tokens.size()) throw new IllegalArgumentException("unexpected '" + p.tokens.get(p.pos) + "'");
            return new Formula(t.node, t.bool, p.portfolio);
        }

        /** A node with its type: a condition (1 true, 0 false, NaN unknown) or a number. */
        private static final class Typed {
            final Node node;
            final boolean bool;

            Typed(Node node, boolean bool) {
                this.node = node;
                this.bool = bool;
            }
        }

        private static final class Parser {
            final List<String> tokens = new ArrayList<>();
            final MarketData market;
            int pos;
            boolean portfolio;

            Parser(String text, MarketData market) {
                this.market = market;
                int i = 0;
                while (i < text.length()) {
                    char c = text.charAt(i);
                    if (Character.isWhitespace(c)) {
                        i++;
                    } else if (Character.isDigit(c) || c == '.') {
                        int j = i;
                        while (j < text.length() && (Character.isDigit(text.charAt(j)) || text.charAt(j) == '.')) j++;
                        tokens.add(text.substring(i, j));
                        i = j;
                    } else if (Character.isLetter(c) || c == '_') {
                        int j = i;
                        while (j < text.length() && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_')) j++;
                        tokens.add(text.substring(i, j));
                        i = j;
                    } else if (i + 1 < text.length() && Arrays.asList(">=", "<=", "==", "!=", "<>").contains(text.substring(i, i + 2))) {
                        tokens.add(text.substring(i, i + 2));
                        i += 2;
                    } else if ("<>=+-*/()".indexOf(c) >= 0) {
                        tokens.add(String.valueOf(c));
                        i++;
                    } else {
                        throw new IllegalArgumentException("unexpected character '" + c + "'");
                    }
                }
            }

            String peek() {
                return pos < tokens.size() ? tokens.get(pos) : null;
            }

            boolean accept(String s) {
                if (s.equalsIgnoreCase(peek())) {
                    pos++;
                    return true;
                }
                return false;
            }

            Typed or() {
                Typed left = and();
                while (accept("or")) {
                    Node a = cond(left, "OR"), b = cond(and(), "OR");
                    left = new Typed((in, p) -> {
                        double x = a.num(in, p), y = b.num(in, p);
                        return x == 1 || y == 1 ? 1 : 0;
                    }, true);
                }
                return left;
            }

            Typed and() {
                Typed left = compare();
                while (accept("and")) {
                    Node a = cond(left, "AND"), b = cond(compare(), "AND");
                    left = new Typed((in, p) -> a.num(in, p) == 1 && b.num(in, p) == 1 ? 1 : 0, true);
                }
                return left;
            }

            static Node cond(Typed t, String op) {
                if (!t.bool) throw new IllegalArgumentException(op + " joins conditions, not values");
                return t.node;
            }

            Typed compare() {
                Typed left = sum();
                String op = peek();
                if (op == null || !Arrays.asList(">", "<", ">=", "<=", "=", "==", "!=", "<>").contains(op)) return left;
                pos++;
                Typed right = sum();
                if (left.bool || right.bool) throw new IllegalArgumentException("'" + op + "' compares values, not conditions");
                Node a = left.node, b = right.node;
                return new Typed((in, p) -> {
                    double x = a.num(in, p), y = b.num(in, p);
                    if (Double.isNaN(x) || Double.isNaN(y)) return Double.NaN;
                    switch (op) {
                        case ">":
                            return x > y ? 1 : 0;
                        case "<":
                            return x < y ? 1 : 0;
                        case ">=":
                            return x >= y ? 1 : 0;
                        case "<=":
                            return x <= y ? 1 : 0;
                        case "!=":
                        case "<>":
                            return x != y ? 1 : 0;
                        default:
                            return x == y ? 1 : 0;
                    }
                }, true);
            }

            Typed sum() {
                Typed left = product();
                while ("+".equals(peek()) || "-".equals(peek())) {
                    boolean plus = tokens.get(pos++).equals("+");
                    Node a = num(left), b = num(product());
                    left = new Typed(plus ? (in, p) -> a.num(in, p) + b.num(in, p) : (in, p) -> a.num(in, p) - b.num(in, p), false);
                }
                return left;
            }

            Typed product() {
                Typed left = unary();
                while ("*".equals(peek()) || "/".equals(peek())) {
                    boolean times = tokens.get(pos++).equals("*");
                    Node a = num(left), b = num(unary());
                    left = new Typed(times ? (in, p) -> a.num(in, p) * b.num(in, p) : (in, p) -> a.num(in, p) / b.num(in, p), false);
                }
                return left;
            }

            static Node num(Typed t) {
                if (t.bool) throw new IllegalArgumentException("a condition can't be used in arithmetic");
                return t.node;
            }

            Typed unary() {
                String t = peek();
                if (t == null) throw new IllegalArgumentException("the formula ends too early");
                if (accept("-")) {
                    Node a = num(unary());
                    return new Typed((in, p) -> -a.num(in, p), false);
                }
                if (accept("(")) {
                    Typed inner = or();
                    if (!accept(")")) throw new IllegalArgumentException("')' expected" + (peek() == null ? " at the end" : " before '" + peek() + "'"));
                    return inner;
                }
                if (accept("true")) return new Typed((in, p) -> 1, true);
                if (accept("false")) return new Typed((in, p) -> 0, true);
                if (Character.isDigit(t.charAt(0)) || t.charAt(0) == '.') {
                    pos++;
                    try {
                        double v = Double.parseDouble(t);
                        return new Typed((in, p) -> v, false);
                    } catch (NumberFormatException e) {
                        throw new IllegalArgumentException("bad number '" + t + "'");
                    }
                }
                return term();
            }

            Typed term() {
                int offset = 0;
                long period = 86400;
                String index = null;
                for (int i = 0; i < OFFSETS.length; i++) if (accept(OFFSETS[i])) offset = i + 1;
                for (Map.Entry<String, Long> e : FRAMES.entrySet()) if (accept(e.getKey())) period = e.getValue();
                String t = peek();
                MarketData.Instrument idx = t == null ? null : market.get(t);
                if (idx != null && idx.type.equals("index")) {
                    index = idx.code;
                    pos++;
                }
                String word = peek();
                if (word == null) throw new IllegalArgumentException("a value is missing at the end");
                pos++;
                String w = word.toLowerCase(Locale.ROOT);
                if (PORTFOLIO.contains(w)) {
                    if (offset != 0 || period != 86400 || index != null) throw new IllegalArgumentException(word + " takes no bar, timeframe or index");
                    portfolio = true;
                    return new Typed((in, p) -> portfolioValue(w, in, p), false);
                }
                int ma = 0;
                if (w.matches("ma(5|10|20|50|100|200)")) {
                    ma = Integer.parseInt(w.substring(2));
                } else if (!FIELDS.contains(w)) {
                    throw new IllegalArgumentException((Character.isLetter(word.charAt(0)) ? "unknown word '" : "unexpected '") + word + "'");
                }
                final int back = offset, maPeriod = ma;
                final long frame = period;
                final String of = index;
                return new Typed((in, p) -> barValue(of == null ? in : market.get(of), frame, back, w, maPeriod), false);
            }

            double barValue(MarketData.Instrument in, long period, int back, String field, int ma) {
                List<MarketData.Bar> bars = market.bars(in, period);
                int at = bars.size() - 1 - back;
                if (at < 0 || at - Math.max(ma, 1) + 1 < 0) return Double.NaN;
                if (ma > 0) {
                    double s = 0;
                    for (int i = at - ma + 1; i <= at; i++) s += bars.get(i).close;
                    return s / ma;
                }
                MarketData.Bar b = bars.get(at);
                switch (field) {
                    case "open":
                        return b.open;
                    case "high":
                        return b.high;
                    case "low":
                        return b.low;
                    case "close":
                        return b.close;
                    case "volume":
                        return in.isStock() ? b.volume / 100 : b.volume;
                    case "value":
                        return b.value;
                    default:
                        return b.freq;
                }
            }

            double portfolioValue(String field, MarketData.Instrument in, Portfolio p) {
                List<double[]> buys = p == null ? null : p.buys.get(in.code);
                if (buys == null) return Double.NaN;
                switch (field) {
                    case "first_buy":
                        return buys.get(0)[1];
                    case "last_buy":
                        return buys.get(buys.size() - 1)[1];
                    case "avg_buy":
                        double cost = 0, qty = 0;
                        for (double[] b : buys) {
                            cost += b[1] * b[2];
                            qty += b[2];
                        }
                        return qty > 0 ? cost / qty : Double.NaN;
                    default:
                        LocalDate since = Instant.ofEpochSecond((long) buys.get(0)[0]).atZone(ZoneOffset.UTC).toLocalDate();
                        double max = Double.NaN;
                        for (MarketData.Bar b : in.daily) {
                            if (!b.day.isBefore(since) && !(b.close <= max)) max = b.close;
                        }
                        return max;
                }
            }
        }
    }
}
