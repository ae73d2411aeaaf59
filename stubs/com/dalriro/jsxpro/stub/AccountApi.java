// Stand-in for the account area's server endpoints (Telegram link, contact us, disclaimer): kept per user in StubServer's profile fields.
package com.dalriro.jsxpro.stub;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * jpv1 teledetail / teledel / contactus / disclaimer and client/api telegram_start. A user's
 * Telegram link lives in the profile fields tele_username, tele_chatid, tele_fname, tele_lname
 * (tele_username is what the profile reports); telegram_start hands out a bot link with a one-time
 * token that the bot's /start completes (botStart: Telegram's side of the link).
 */
public final class AccountApi {

    static final String BOT_LINK = "https://t.me/market_bot?start=";
    /** one-time token -> userid, until the bot's /start uses it. */
    private static final Map<String, String> pending = new ConcurrentHashMap<>();

    private AccountApi() {
    }

    public static void register(StubServer server) {
        server.onJp("teledetail", req -> teleDetail(server, req));
        server.onJp("teledel", req -> teleDel(server, req));
        server.onClient("telegram_start", req -> telegramStart(server, req));
        server.onJp("contactus", req -> "<h3>Contact us</h3><p>Questions about your account or membership: support@app.example</p>"
                + "<p>Telegram: https://t.me/market_channel</p><p>Please mention your app version (" + StubServer.escape(req.param("version", "-")) + ").</p>");
        server.onJp("disclaimer", req -> "<h3>Disclaimer</h3><p>Prices, screeners and alerts are for information only and are not"
                + " investment advice. Data of " + server.market().ofType("stock").size() + " stocks as of " + server.market().asof
                + " may be delayed or incomplete; decisions to buy or sell are the user's own.</p>");
    }

    /** userid -> {username, chatid, fname, lname} of the linked account, or an error when none is linked. */
    private static Object teleDetail(StubServer server, StubServer.Req req) {
        Map<String, String> f = server.profileFields(userid(req));
        if (!f.containsKey("tele_chatid")) return error("telegram not registered");
        JsonObject o = new JsonObject();
        o.addProperty("username", f.get("tele_username"));
        o.addProperty("chatid", f.get("tele_chatid"));
        o.addProperty("fname", f.get("tele_fname"));
        o.addProperty("lname", f.get("tele_lname"));
        return o.toString();
    }

    /** userid -> "1" link removed, "0" nothing was linked. */
    private static Object teleDel(StubServer server, StubServer.Req req) {
        Map<String, String> f = server.profileFields(userid(req));
        if (f.remove("tele_chatid") == null) return "0";
        f.remove("tele_username");
        f.remove("tele_fname");
        f.remove("tele_lname");
        return "1";
    }

    /** userid -> {telelink}: the bot link with a new one-time token for this user. */
    private static Object telegramStart(StubServer server, StubServer.Req req) {
        String token = UUID.randomUUID().toString().replace("-", "");
        pending.put(token, userid(req));
        JsonObject o = new JsonObject();
        o.addProperty("telelink", BOT_LINK + token);
        return o.toString();
    }

    /**
     * Telegram's side: the user pressed Start in the bot with the token of a telelink; links that
     * user's account to the chat. Returns false for an unknown token.
     */
    public static boolean botStart(StubServer server, String telelink, String chatid, String username, String fname, String lname) {
        String token = telelink.substring(telelink.indexOf("start=") + 6);
        String userid = pending.remove(token);
        if (userid == null) return false;
        Map<String, String> f = server.profileFields(userid);
        f.put("tele_chatid", chatid);
        if (username != null) f.put("tele_username", username);
        if (fname != null) f.put("tele_fname", fname);
        if (lname != null) f.put("tele_lname", lname);
        return true;
    }

    private static String userid(StubServer.Req req) {
        String userid = req.param("userid", "");
        if (userid.isEmpty()) throw new IllegalArgumentException("userid missing");
        return userid;
    }

    private static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }
}
