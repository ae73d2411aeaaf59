// Stand-in for the app's servers (not reachable here): the stock detail's account API answer (jpv1 q=portfoliocheck).
package com.dalriro.jsxpro.stub;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * q=portfoliocheck&userid&code -> "1" when the user's portfolio holds the code, else "0". The
 * portfolio is a per-user set of codes here, filled through hold() (the portfolio stand-in's adds).
 */
public class DetailApi {

    /** userid -> codes held in that user's portfolio. */
    private static final Map<String, Set<String>> holdings = new ConcurrentHashMap<>();

    public static void register(StubServer server) {
        server.onJp("portfoliocheck", DetailApi::portfolioCheck);
    }

    /** The user's portfolio now holds the code. */
    public static void hold(String userid, String code) {
        holdings.computeIfAbsent(userid, k -> ConcurrentHashMap.newKeySet()).add(code.trim().toUpperCase());
    }

    private static Object portfolioCheck(StubServer.Req req) {
        String userid = req.param("userid", "");
        String code = req.param("code", "").trim().toUpperCase();
        if (userid.isEmpty() || code.isEmpty()) throw new IllegalArgumentException("userid and code needed");
        Set<String> codes = holdings.get(userid);
        return codes != null && codes.contains(code) ? "1" : "0";
    }
}
