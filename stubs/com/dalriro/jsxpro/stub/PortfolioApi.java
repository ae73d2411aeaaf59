// Stand-in for the portfolio part of the app's account API: portfolios, transactions and cash deposits kept per user in memory, and their export file.
package com.dalriro.jsxpro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * jpv1 q= portfoliolist, portfoliodetail, portfoliocheck, portfoliodel, portfoliotrxdel, POST
 * portfolioadd, portfoliotrxadd, depositadd; client/api q=portfolio_export&fmt=xls. Times (tgl) are
 * the wall-clock time the app sent ("yyyy-MM-dd HH:mm:ss"), counted in seconds as if it were UTC:
 * the app takes its raw zone offset off again when it reads them. Quantities are lots of 100 shares,
 * brokerage a percentage, buysell 1 buy / 2 sell.
 */
public class PortfolioApi {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DATE_TIME_OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** One transaction of a holding. */
    public static class Trx {
        public int trxid;
        public long tgl;
        public int buysell;
        public int quantity;
        public double price, brokerage, amount;
        public String note;
    }

    /** One holding (a stock code) with its transactions. */
    public static class Portfolio {
        public int id;
        public long tgl;
        public String code, name;
        public final List<Trx> trx = new ArrayList<>();
    }

    /** One cash deposit (jumlah > 0) or withdrawal (jumlah < 0). */
    public static class Deposit {
        public int id;
        public long tgl;
        public double jumlah;
    }

    private final StubServer server;
    private final Map<String, List<Portfolio>> portfolios = new ConcurrentHashMap<>();
    private final Map<String, List<Deposit>> deposits = new ConcurrentHashMap<>();
    private int nextId = 1;

    private PortfolioApi(StubServer server) {
        this.server = server;
    }

    /** Adds the portfolio answers to the server. */
    public static PortfolioApi register(StubServer server) {
        PortfolioApi api = new PortfolioApi(server);
        server.onJp("portfoliolist", api::list);
        server.onJp("portfoliodetail", api::detail);
        server.onJp("portfoliocheck", api::check);
        server.onJp("portfoliodel", api::delete);
        server.onJp("portfoliotrxdel", api::deleteTrx);
        server.onJp("portfolioadd", api::add);
        server.onJp("portfoliotrxadd", api::addTrx);
        server.onJp("depositadd", api::addDeposit);
        server.onClient("portfolio_export", api::export);
        return api;
    }

    /** The holdings of a user (created empty on first use). */
    private synchronized List<Portfolio> portfolios(String userid) {
        return portfolios.computeIfAbsent(userid, k -> new ArrayList<>());
    }

    /** The deposits and withdrawals of a user (created empty on first use). */
    private synchronized List<Deposit> deposits(String userid) {
        return deposits.computeIfAbsent(userid, k -> new ArrayList<>());
    }

    // ------------------------------------------------------------------ reads

    /** userid -> the cash of the account: its deposits less its withdrawals. */
    synchronized double cash(String userid) {
        double cash = 0;
        for (Deposit d : deposits(userid)) cash += d.jumlah;
        return cash;
    }

    /** userid -> [{id,tgl,code,name,trx:[...]}], holdings in the order they were added. */
    private synchronized Object list(StubServer.Req req) {
        JsonArray a = new JsonArray();
        for (Portfolio p : portfolios(req.param("userid", ""))) a.add(json(p));
        return a.toString();
    }

    /** userid, pid -> {id,tgl,code,name,trx:[...]}. */
    private synchronized Object detail(StubServer.Req req) {
        return json(find(req.param("userid", ""), req.param("pid", ""))).toString();
    }

    /** userid, code -> "1" when the code is already a holding of the user, else "0". */
    private synchronized Object check(StubServer.Req req) {
        return byCode(req.param("userid", ""), req.param("code", "")) != null ? "1" : "0";
    }

    /** userid, delid -> "1" removed with its transactions, "0" unknown. */
    private synchronized Object delete(StubServer.Req req) {
        List<Portfolio> list = portfolios(req.param("userid", ""));
        return list.removeIf(p -> String.valueOf(p.id).equals(req.param("delid"))) ? "1" : "0";
    }

    /** userid, trxid -> "1" removed, "0" unknown. */
    private synchronized Object deleteTrx(StubServer.Req req) {
        for (Portfolio p : portfolios(req.param("userid", ""))) {
            if (p.trx.removeIf(t -> String.valueOf(t.trxid).equals(req.param("trxid")))) return "1";
        }
        return "0";
    }

    // ------------------------------------------------------------------ writes

    /**
     * POST userid, code, name, buysell, quantity, price, brokerage, amount, note, date -> "1" a new
     * holding with its first transaction, "0" the code is already a holding. A code the market does
     * not know, or a quantity or price that is not a positive number, is refused (400).
     */
    private synchronized Object add(StubServer.Req req) {
        String userid = required(req, "userid");
        MarketData.Instrument in = server.market().get(required(req, "code").trim().toUpperCase(Locale.ROOT));
        if (in == null) throw new IllegalArgumentException("unknown code " + req.param("code"));
        Trx trx = readTrx(req);
        if (byCode(userid, in.code) != null) return "0";
        Portfolio p = new Portfolio();
        p.id = nextId++;
        p.code = in.code;
        p.name = req.param("name", "").isEmpty() || req.param("name").equals("null") ? in.rec.get("name") : req.param("name");
        p.tgl = trx.tgl;
        trx.trxid = nextId++;
        p.trx.add(trx);
        portfolios(userid).add(p);
        return "1";
    }

    /**
     * POST userid, pid, buysell, quantity, price, brokerage, amount, note, date [, trxid in the
     * query] -> "1" added (or that transaction replaced), "0" unknown holding or transaction.
     */
    private synchronized Object addTrx(StubServer.Req req) {
        Trx trx = readTrx(req);
        Portfolio p;
        try {
            p = find(required(req, "userid"), required(req, "pid"));
        } catch (IllegalArgumentException e) {
            return "0";
        }
        String trxid = req.param("trxid");
        if (trxid == null) {
            trx.trxid = nextId++;
            p.trx.add(trx);
        } else {
            int i = 0;
            while (i < p.trx.size() && !String.valueOf(p.trx.get(i).trxid).equals(trxid)) i++;
            if (i == p.trx.size()) return "0";
            trx.trxid = p.trx.get(i).trxid;
            p.trx.set(i, trx);
        }
        p.trx.sort(Comparator.comparingLong((Trx t) -> t.tgl).thenComparingInt(t -> t.trxid));
        return "1";
    }

    /** POST userid, jumlah (negative = withdrawal), date yyyy-MM-dd [, edid in the query] -> "1", "0" unknown edid. */
    private synchronized Object addDeposit(StubServer.Req req) {
        List<Deposit> list = deposits(required(req, "userid"));
        double jumlah = number(req, "jumlah");
        if (jumlah == 0) throw new IllegalArgumentException("jumlah 0");
        long tgl = LocalDate.parse(required(req, "date").trim()).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        Deposit d = null;
        String edid = req.param("edid");
        if (edid == null) {
            d = new Deposit();
            d.id = nextId++;
            list.add(d);
        } else {
            for (Deposit e : list) if (String.valueOf(e.id).equals(edid)) d = e;
            if (d == null) return "0";
        }
        d.jumlah = jumlah;
        d.tgl = tgl;
        return "1";
    }

    // ------------------------------------------------------------------ export

    /**
     * userid, fmt=xls, code ("" = every holding) -> a tab-separated sheet: one row per holding
     * (lots, average price, cost, last price, market value, realized, unrealized, unrealized %) from
     * its transactions and the latest close, the totals with cash (the deposits) and equity, then
     * the transactions.
     */
    private synchronized Object export(StubServer.Req req) {
        String userid = required(req, "userid");
        String code = req.param("code", "").trim();
        List<Portfolio> chosen = new ArrayList<>();
        for (Portfolio p : portfolios(userid)) {
            if (code.isEmpty() || p.code.equalsIgnoreCase(code)) chosen.add(p);
        }
        if (!code.isEmpty() && chosen.isEmpty()) throw new IllegalArgumentException("no holding " + code);

        StringBuilder sb = new StringBuilder();
        sb.append("Portfolio export\t").append(code.isEmpty() ? "All" : code.toUpperCase(Locale.ROOT))
                .append("\tPrices of\t").append(server.market().asof).append('\n');
        sb.append("Code\tName\tLots\tAverage Price\tCost\tLast Price\tMarket Value\tRealized\tUnrealized\tUnrealized %\n");
        double cost = 0, market = 0, realized = 0, unrealized = 0;
        for (Portfolio p : chosen) {
            double[] f = figures(p);
            cost += f[2];
            market += f[4];
            realized += f[5];
            unrealized += f[6];
            sb.append(p.code).append('\t').append(p.name);
            for (int i = 0; i < f.length; i++) sb.append('\t').append(i == 0 ? String.valueOf((long) f[0] / 100) : n(f[i]));
            sb.append('\n');
        }
        double cash = cash(userid);
        sb.append("Total\t\t\t\t").append(n(cost)).append("\t\t").append(n(market)).append('\t').append(n(realized))
                .append('\t').append(n(unrealized)).append('\n');
        if (code.isEmpty()) {
            sb.append("Cash\t").append(n(cash)).append('\n');
            sb.append("Equity\t").append(n(cash + market)).append('\n');
        }
        sb.append('\n').append("Date\tCode\tType\tLots\tPrice\tBrokerage %\tAmount\tNote\n");
        for (Portfolio p : chosen) {
            for (Trx t : p.trx) {
                sb.append(LocalDateTime.ofEpochSecond(t.tgl, 0, ZoneOffset.UTC).format(DATE_TIME_OUT)).append('\t')
                        .append(p.code).append('\t').append(t.buysell == 1 ? "BUY" : "SELL").append('\t')
                        .append(t.quantity).append('\t').append(n(t.price)).append('\t').append(n(t.brokerage)).append('\t')
                        .append(n(t.amount)).append('\t').append(t.note.replace('\t', ' ').replace('\n', ' ')).append('\n');
            }
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Replays the transactions at average cost: {shares, average price, cost, last price, market
     * value, realized, unrealized, unrealized %}. A buy adds price plus brokerage to the cost; a sell
     * books its proceeds less brokerage against the average; a flat position starts afresh.
     */
    private double[] figures(Portfolio p) {
        double shares = 0, buyCost = 0, average = 0, realized = 0;
        for (Trx t : p.trx) {
            double q = t.quantity * 100.0;
            if (t.buysell == 1) {
                buyCost += (1 + t.brokerage / 100) * t.price * q;
                shares += q;
                average = buyCost / shares;
            } else {
                realized += (1 - t.brokerage / 100) * t.price * q - q * average;
                buyCost -= q * average;
                shares -= q;
                if (shares <= 0) {
                    average = 0;
                    buyCost = 0;
                }
            }
        }
        MarketData.Instrument in = server.market().get(p.code);
        double last = in == null ? 0 : in.last().close;
        double unrealized = shares * (last - average);
        double percent = average == 0 ? 0 : (last - average) / average * 100;
        return new double[]{shares, average, average * shares, last, last * shares, realized, unrealized, percent};
    }

    // ------------------------------------------------------------------ helpers

    private Trx readTrx(StubServer.Req req) {
        Trx t = new Trx();
        t.buysell = (int) number(req, "buysell");
        if (t.buysell != 1 && t.buysell != 2) throw new IllegalArgumentException("buysell " + req.param("buysell"));
        double quantity = number(req, "quantity");
        if (quantity <= 0 || quantity != Math.rint(quantity)) throw new IllegalArgumentException("quantity " + req.param("quantity"));
        t.quantity = (int) quantity;
        t.price = number(req, "price");
        if (t.price <= 0) throw new IllegalArgumentException("price " + req.param("price"));
        t.brokerage = number(req, "brokerage");
        t.amount = number(req, "amount");
        t.note = req.param("note", "");
        t.tgl = LocalDateTime.parse(required(req, "date").trim(), DATE_TIME).toEpochSecond(ZoneOffset.UTC);
        return t;
    }

    private Portfolio find(String userid, String pid) {
        for (Portfolio p : portfolios(userid)) {
            if (String.valueOf(p.id).equals(pid)) return p;
        }
        throw new IllegalArgumentException("unknown portfolio " + pid);
    }

    private Portfolio byCode(String userid, String code) {
        for (Portfolio p : portfolios(userid)) {
            if (p.code.equalsIgnoreCase(code.trim())) return p;
        }
        return null;
    }

    private static String required(StubServer.Req req, String name) {
        String v = req.param(name);
        if (v == null || v.trim().isEmpty()) throw new IllegalArgumentException("missing " + name);
        return v;
    }

    private static double number(StubServer.Req req, String name) {
        try {
            return Double.parseDouble(required(req, name).replace(",", "").trim());
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + " is not a number");
        }
    }

    private static String n(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static JsonObject json(Portfolio p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("tgl", p.tgl);
        o.addProperty("code", p.code);
        o.addProperty("name", p.name);
        JsonArray trx = new JsonArray();
        for (Trx t : p.trx) {
            JsonObject j = new JsonObject();
            j.addProperty("trxid", t.trxid);
            j.addProperty("tgl", t.tgl);
            j.addProperty("buysell", t.buysell);
            j.addProperty("quantity", t.quantity);
            j.addProperty("price", t.price);
            j.addProperty("brokerage", t.brokerage);
            j.addProperty("amount", t.amount);
            j.addProperty("note", t.note);
            trx.add(j);
        }
        o.add("trx", trx);
        return o;
    }
}
