// Stand-in for the app's servers (not reachable here): one local HTTP server answering the app's URLs from market-data.txt and in-memory user data.
package com.dalriro.jsxpro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToDoubleFunction;

/**
 * The app's data server, account API and chart feeds on one port. Routes at the root: /quote/
 * /quotelist/ /code/ /toplist/ /watchlist/ /daily/ /hourly/ /minutely/ /news/ /client/api/
 * /jpv1/api.php. The q= answers of /jpv1/api.php and /client/api/ come from registries that other
 * stand-ins add to (see registerApis). The profile never grants premium.
 */
public class StubServer {

    public static final int DEFAULT_PORT = 8765;

    /** A request: method, path and the query plus form parameters (repeated names kept in order). */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, List<String>> params;

        Req(String method, String path, Map<String, List<String>> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        public String param(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        public String param(String name, String def) {
            String v = param(name);
            return v == null ? def : v;
        }

        public List<String> params(String name) {
            List<String> v = params.get(name);
            return v == null ? Collections.emptyList() : v;
        }
    }

    /** Answers one q=: a String is sent as UTF-8 text (JSON when it starts with [ or {), a byte[] as a file. */
    public interface Handler {
        Object handle(Req req) throws Exception;
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final MarketData market;
    private final Map<String, Handler> jpApi = new ConcurrentHashMap<>();
    private final Map<String, Handler> clientApi = new ConcurrentHashMap<>();
    private volatile Handler toplistFilter;
    /** userid -> watchlist JSON text (array of {pid, category, companyObjects, updated, type}). */
    private final Map<String, String> watchlists = new ConcurrentHashMap<>();
    /** userid -> FCM tokens. */
    private final Map<String, List<String>> tokens = new ConcurrentHashMap<>();
    /** userid -> last premium_update report (recorded only; the profile never reads it). */
    private final Map<String, Map<String, String>> premiumReports = new ConcurrentHashMap<>();
    /** userid -> stored profile fields other than the licence (tele_username, avatar ...). */
    private final Map<String, Map<String, String>> profiles = new ConcurrentHashMap<>();
    /** The portfolio answers, whose deposits give the profile's cash balance. */
    private PortfolioApi portfolio;

    private StubServer(int port) throws IOException {
        market = MarketData.load();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        registerApis();
    }

    /** Starts the server on the port (0 = a free port) and returns it running. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public MarketData market() {
        return market;
    }

    /** Adds the handler of /jpv1/api.php?q=<q>. */
    public void onJp(String q, Handler handler) {
        jpApi.put(q, handler);
    }

    /** Adds the handler of /client/api/?q=<q>. */
    public void onClient(String q, Handler handler) {
        clientApi.put(q, handler);
    }

    /** Sets the handler of /toplist/?q=filter (the screener filter, tql=...). */
    public void onToplistFilter(Handler handler) {
        toplistFilter = handler;
    }

    /** The stored non-licence profile fields of a user (created empty on first use). */
    public Map<String, String> profileFields(String userid) {
        return profiles.computeIfAbsent(userid, k -> new ConcurrentHashMap<>());
    }

    /** Every q= of the account API and client API; other stand-ins add one line each here. */
    private void registerApis() {
        onJp("profile", this::profile);
        onJp("about", this::about);
        onJp("watchlist_save", this::watchlistSave);
        onJp("watchlist_load", req -> watchlists.getOrDefault(req.param("userid", ""), "[]"));
        onJp("watchlist_add_cat", this::watchlistAddCat);
        onJp("watchlist_del_cat", this::watchlistDelCat);
        onJp("token_save", this::tokenSave);
        onJp("token_del", this::tokenDel);
        onJp("premium_update", this::premiumUpdate);
        onClient("order_detail", this::orderDetail);
        onClient("broker-list", this::brokerList);
        ScreenerApi.register(this);
        AccountApi.register(this);
        // other stand-ins: e.g. PortfolioApi.register(this); ScreenerApi.register(this);
        portfolio = PortfolioApi.register(this);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("StubServer at " + s.url() + " (market as of " + s.market.asof + ")");
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        try {
            Req req = new Req(ex.getRequestMethod(), ex.getRequestURI().getPath(), readParams(ex));
            body = route(req);
            if (body == null) {
                status = 404;
                body = error("unknown path " + req.path);
            }
        } catch (UnsupportedOperationException e) {
            status = 404;
            body = error(e.getMessage());
        } catch (IllegalArgumentException e) {
            status = 400;
            body = error(e.getMessage());
        } catch (Exception e) {
            status = 500;
            body = error(e.toString());
        }
        byte[] bytes;
        String type;
        if (body instanceof byte[]) {
            bytes = (byte[]) body;
            type = "application/vnd.ms-excel";
        } else {
            String text = body.toString();
            bytes = text.getBytes(StandardCharsets.UTF_8);
            type = text.startsWith("[") || text.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, List<String>> readParams(HttpExchange ex) throws IOException {
        Map<String, List<String>> params = new LinkedHashMap<>();
        addParams(params, ex.getRequestURI().getRawQuery());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        if (contentType == null || contentType.startsWith("application/x-www-form-urlencoded")) {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                in.transferTo(buf);
                addParams(params, buf.toString(StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void addParams(Map<String, List<String>> params, String raw) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }

    private Object route(Req req) throws Exception {
        String path = req.path.endsWith("/") && req.path.length() > 1 ? req.path.substring(0, req.path.length() - 1) : req.path;
        switch (path) {
            case "/quote":
                return quote(req);
            case "/quotelist":
                return quoteList(req);
            case "/watchlist":
                return watchlist(req);
            case "/toplist":
                return toplist(req);
            case "/code":
                return code(req);
            case "/daily":
                return chart(req, 86400);
            case "/hourly":
                return chart(req, 3600);
            case "/minutely":
                return chart(req, 60);
            case "/news":
                return news(req);
            case "/client/api":
                return dispatch(clientApi, req);
            case "/jpv1/api.php":
                return dispatch(jpApi, req);
            default:
                return null;
        }
    }

    private static Object dispatch(Map<String, Handler> registry, Req req) throws Exception {
        String q = req.param("q", "");
        Handler h = registry.get(q);
        if (h == null) throw new UnsupportedOperationException("unknown q=" + q);
        return h.handle(req);
    }

    // ------------------------------------------------------------------ market routes

    private MarketData.Instrument instrument(Req req) {
        MarketData.Instrument in = market.get(req.param("code"));
        if (in == null) throw new IllegalArgumentException("unknown code " + req.param("code"));
        return in;
    }

    /** code= -> [quote]: the latest bar as the quote plus the static and computed fields. */
    private String quote(Req req) {
        JsonArray a = new JsonArray();
        a.add(market.quote(instrument(req)));
        return a.toString();
    }

    /** q=index -> list rows of the IDX indices (the app opens every row as an index). */
    private String quoteList(Req req) {
        JsonArray a = new JsonArray();
        for (MarketData.Instrument in : market.instruments.values()) {
            if (in.type.equals("index")) a.add(market.listObject(in));
        }
        return a.toString();
    }

    /** q=C1,C2,... -> list rows of those codes in that order (unknown codes left out). */
    private String watchlist(Req req) {
        JsonArray a = new JsonArray();
        for (String c : req.param("q", "").split("\\s*,\\s*")) {
            MarketData.Instrument in = market.get(c);
            if (in != null) a.add(market.listObject(in));
        }
        return a.toString();
    }

    /** q=top20_* -> the stocks sorted by the key, at most 20; q=filter -> the screener filter hook. */
    private Object toplist(Req req) throws Exception {
        String q = req.param("q", "");
        if (q.equals("filter")) {
            Handler filter = toplistFilter;
            return filter == null ? error("screener filter not available") : filter.handle(req);
        }
        List<JsonObject> rows = new ArrayList<>();
        for (MarketData.Instrument in : market.ofType("stock")) rows.add(market.listObject(in));
        ToDoubleFunction<JsonObject> key;
        boolean descending = true;
        switch (q) {
            case "top20_val_rg":
                key = o -> o.get("value").getAsDouble();
                break;
            case "top20_pct_gain_rg":
                key = o -> o.get("percent_change").getAsDouble();
                rows.removeIf(o -> o.get("change").getAsDouble() <= 0);
                break;
            case "top20_pct_lose_rg":
                key = o -> o.get("percent_change").getAsDouble();
                descending = false;
                rows.removeIf(o -> o.get("change").getAsDouble() >= 0);
                break;
            case "top20_gain_rg":
                key = o -> o.get("change").getAsDouble();
                rows.removeIf(o -> o.get("change").getAsDouble() <= 0);
                break;
            case "top20_lose_rg":
                key = o -> o.get("change").getAsDouble();
                descending = false;
                rows.removeIf(o -> o.get("change").getAsDouble() >= 0);
                break;
            case "top20_vol_rg":
                key = o -> o.get("volume").getAsDouble();
                break;
            case "top20_freq_rg":
                key = o -> o.get("freq").getAsDouble();
                break;
            default:
                throw new IllegalArgumentException("unknown top list " + q);
        }
        Comparator<JsonObject> order = Comparator.comparingDouble(key);
        rows.sort(descending ? order.reversed() : order);
        JsonArray a = new JsonArray();
        for (JsonObject o : rows.subList(0, Math.min(20, rows.size()))) a.add(o);
        return a.toString();
    }

    /**
     * q missing -> "code|name|..." of every instrument; q=stock -> stocks only; q=code -> one
     * line per instrument "code|name|sector|industry|board|type|indexes" (INDEX for non-stocks)
     * and a last "#END|count" line; q=initial_watchlist -> "code|name" lines;
     * q=screener_template -> JSON array of "id | name | criteria".
     */
    private String code(Req req) {
        String q = req.param("q", "");
        StringBuilder sb = new StringBuilder();
        switch (q) {
            case "":
            case "stock":
                for (MarketData.Instrument in : market.instruments.values()) {
                    if (!in.isStock() && !q.isEmpty()) continue;
                    if (sb.length() > 0) sb.append('|');
                    sb.append(in.code).append('|').append(in.rec.get("name"));
                }
                return sb.toString();
            case "code":
                for (MarketData.Instrument in : market.instruments.values()) {
                    MarketData.Record r = in.rec;
                    sb.append(in.code).append('|').append(r.get("name")).append('|').append(r.get("sector")).append('|')
                            .append(r.get("industry")).append('|').append(r.get("board")).append('|').append(in.type).append('|')
                            .append(in.isStock() ? r.get("indexes") : "INDEX").append('\n');
                }
                return sb.append("#END|").append(market.instruments.size()).append('\n').toString();
            case "initial_watchlist":
                for (String c : market.initialWatchlist) {
                    MarketData.Instrument in = market.get(c);
                    if (in != null) sb.append(in.code).append('|').append(in.rec.get("name")).append('\n');
                }
                return sb.toString();
            case "screener_template":
                JsonArray a = new JsonArray();
                for (String t : market.templates) a.add(t);
                return a.toString();
            default:
                throw new IllegalArgumentException("unknown code list " + q);
        }
    }

    /** code, period (seconds, default per route), size (default 500) -> CSV of the last size bars. */
    private String chart(Req req, long defaultPeriod) {
        MarketData.Instrument in = instrument(req);
        long period = Long.parseLong(req.param("period", String.valueOf(defaultPeriod)));
        int size = Integer.parseInt(req.param("size", "500"));
        return market.csv(in, period, size);
    }

    /**
     * code= -> news of that code (all news without code), newest first, as
     * {id,headline,subject,category,group,date,source,link,story,image}; id= -> one item as
     * {title,content,url,url_img} (the article a news push points at).
     */
    private String news(Req req) {
        String id = req.param("id");
        String code = req.param("code", "").trim().toUpperCase();
        List<MarketData.Record> items = new ArrayList<>(market.news);
        items.sort(Comparator.comparing((MarketData.Record r) -> r.get("date")).reversed());
        JsonArray a = new JsonArray();
        for (MarketData.Record r : items) {
            if (id != null) {
                if (!r.id.equals(id)) continue;
                JsonObject o = new JsonObject();
                o.addProperty("title", r.get("title"));
                o.addProperty("content", r.get("content"));
                o.addProperty("url", r.get("link"));
                o.addProperty("url_img", r.get("image"));
                return o.toString();
            }
            if (!code.isEmpty() && !r.get("code").equalsIgnoreCase(code)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("id", r.id);
            o.addProperty("headline", r.get("headline"));
            o.addProperty("subject", r.get("title"));
            o.addProperty("category", r.get("category"));
            o.addProperty("group", r.get("group"));
            o.addProperty("date", r.get("date"));
            o.addProperty("source", r.get("source"));
            o.addProperty("link", r.get("link"));
            o.addProperty("story", r.get("content"));
            o.addProperty("image", r.get("image"));
            a.add(o);
        }
        if (id != null) throw new IllegalArgumentException("unknown news id " + id);
        return a.toString();
    }

    /** code, price -> the orders queued at that price of the bid/offer book. */
    private Object orderDetail(Req req) {
        return market.orderDetail(instrument(req), Double.parseDouble(req.param("price", "0"))).toString();
    }

    /** -> [{code,name}] of the brokers. */
    private Object brokerList(Req req) {
        JsonArray a = new JsonArray();
        for (String[] b : market.brokers) {
            JsonObject o = new JsonObject();
            o.addProperty("code", b[0]);
            o.addProperty("name", b.length > 1 ? b[1] : b[0]);
            a.add(o);
        }
        return a.toString();
    }

    // ------------------------------------------------------------------ account API

    /**
     * userid -> the licence answer, which always refuses: never premium, never active. Stored
     * non-licence fields (tele_username, avatar) and the cash balance of the deposits are added.
     */
    private Object profile(Req req) {
        Map<String, String> fields = profileFields(req.param("userid", ""));
        JsonObject o = new JsonObject();
        o.addProperty("ispremium", 0);
        o.addProperty("premium_start", 0);
        o.addProperty("premium_end", 0);
        o.addProperty("premium_type", 0);
        o.addProperty("isactive", 0);
        o.addProperty("tele_username", fields.get("tele_username"));
        o.addProperty("avatar", fields.getOrDefault("avatar", ""));
        o.addProperty("balance", portfolio.cash(req.param("userid", "")));
        return o.toString();
    }

    /** version -> HTML about text. */
    private Object about(Req req) {
        return "<h3>About</h3><p>Version " + escape(req.param("version", "-")) + "</p>"
                + "<p>Indonesian stock market data: " + market.ofType("stock").size() + " stocks, "
                + market.ofType("index").size() + " indices, " + market.ofType("world").size() + " world indices and "
                + market.ofType("commodity").size() + " commodities, last trading day " + market.asof + ".</p>"
                + "<p>Prices are for information only and are not investment advice.</p>";
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** POST userid, data (JSON array) -> "1" stored (categories without pid get one), "0" not a JSON array. */
    private synchronized Object watchlistSave(Req req) {
        String userid = req.param("userid", "");
        JsonArray lists;
        try {
            lists = JsonParser.parseString(req.param("data", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            return "0";
        }
        if (userid.isEmpty()) return "0";
        int next = nextPid(lists);
        for (JsonElement e : lists) {
            JsonObject w = e.getAsJsonObject();
            if (!w.has("pid") || w.get("pid").getAsInt() <= 0) w.addProperty("pid", next++);
        }
        watchlists.put(userid, lists.toString());
        return "1";
    }

    /** POST userid, name [, editid] -> "1" added or renamed, "0" name taken or editid unknown. */
    private synchronized Object watchlistAddCat(Req req) {
        String userid = req.param("userid", "");
        String name = req.param("name", "").trim();
        String editid = req.param("editid");
        JsonArray lists = JsonParser.parseString(watchlists.getOrDefault(userid, "[]")).getAsJsonArray();
        if (userid.isEmpty() || name.isEmpty()) return "0";
        JsonObject target = null;
        for (JsonElement e : lists) {
            JsonObject w = e.getAsJsonObject();
            String pid = w.has("pid") ? w.get("pid").getAsString() : "";
            if (w.has("category") && w.get("category").getAsString().equalsIgnoreCase(name) && !pid.equals(editid)) return "0";
            if (pid.equals(editid)) target = w;
        }
        if (editid != null) {
            if (target == null) return "0";
            target.addProperty("category", name);
            target.addProperty("updated", System.currentTimeMillis());
        } else {
            JsonObject w = new JsonObject();
            w.addProperty("pid", nextPid(lists));
            w.addProperty("updated", System.currentTimeMillis());
            w.add("companyObjects", new JsonArray());
            w.addProperty("category", name);
            w.addProperty("type", 0);
            lists.add(w);
        }
        watchlists.put(userid, lists.toString());
        return "1";
    }

    /** userid, delid -> "1" removed, "0" unknown. */
    private synchronized Object watchlistDelCat(Req req) {
        String userid = req.param("userid", "");
        String delid = req.param("delid", "");
        JsonArray lists = JsonParser.parseString(watchlists.getOrDefault(userid, "[]")).getAsJsonArray();
        for (int i = 0; i < lists.size(); i++) {
            JsonObject w = lists.get(i).getAsJsonObject();
            if (w.has("pid") && w.get("pid").getAsString().equals(delid)) {
                lists.remove(i);
                watchlists.put(userid, lists.toString());
                return "1";
            }
        }
        return "0";
    }

    private static int nextPid(JsonArray lists) {
        int max = 0;
        for (JsonElement e : lists) {
            JsonObject w = e.getAsJsonObject();
            if (w.has("pid")) max = Math.max(max, w.get("pid").getAsInt());
        }
        return max + 1;
    }

    /** POST userid, token -> "1". */
    private Object tokenSave(Req req) {
        String userid = req.param("userid", ""), token = req.param("token", "");
        if (userid.isEmpty() || token.isEmpty()) return "0";
        List<String> list = tokens.computeIfAbsent(userid, k -> Collections.synchronizedList(new ArrayList<>()));
        if (!list.contains(token)) list.add(token);
        return "1";
    }

    /** userid [, token] -> "1" (all tokens of the user without token). */
    private Object tokenDel(Req req) {
        String userid = req.param("userid", ""), token = req.param("token");
        List<String> list = tokens.get(userid);
        if (list != null) {
            if (token == null) list.clear(); else list.remove(token);
        }
        return "1";
    }

    /** POST userid, status, details -> "1"; recorded only: the profile stays refused. */
    private Object premiumUpdate(Req req) {
        Map<String, String> report = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : req.params.entrySet()) report.put(e.getKey(), e.getValue().get(0));
        premiumReports.put(req.param("userid", ""), report);
        return "1";
    }
}
