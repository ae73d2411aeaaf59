// Stand-in for the app's realtime socket server (its host/port are hidden strings): plain TCP speaking the protocol of SocketService, ticks from the market data.
package com.dalriro.jsxpro.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Frames are 0x02 + text + 0x03 both ways. Client commands: AUTH ..., FOLLOW C1 C2 ..., UNFOLLOW C,
 * UNFOLLOW ALL, PING x (answered PONG x), PONG x. The server sends PING <token> and, for each
 * followed code, TRADE,code,RG,time(HHmmss),price,volume,value,volume: the next 1-minute bar of the
 * code's last trading day (cumulative volume and value), the first one at once on FOLLOW.
 */
public class SocketStandIn {

    private final MarketData market;
    private final ServerSocket server;
    private final List<Conn> conns = new CopyOnWriteArrayList<>();
    /** Every command received, in order (the AUTH line included). */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final Map<String, Integer> cursor = new ConcurrentHashMap<>();
    private int pingToken = 0;

    private class Conn {
        final Socket socket;
        final OutputStream out;
        final Set<String> followed = Collections.synchronizedSet(new LinkedHashSet<>());

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(String text) throws IOException {
            out.write(frame(text));
            out.flush();
        }
    }

    private SocketStandIn(MarketData market) throws IOException {
        this.market = market;
        this.server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "socket-standin");
        accept.setDaemon(true);
        accept.start();
    }

    /** Listens on a free loopback port. */
    public static SocketStandIn start(MarketData market) throws IOException {
        return new SocketStandIn(market);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public List<String> received() {
        return received;
    }

    public static byte[] frame(String text) {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[b.length + 2];
        f[0] = 0x02;
        System.arraycopy(b, 0, f, 1, b.length);
        f[f.length - 1] = 0x03;
        return f;
    }

    /** Sends PING <token> to every client and returns the token. */
    public synchronized String ping() throws IOException {
        String token = String.valueOf(++pingToken);
        for (Conn c : conns) c.send("PING " + token);
        return token;
    }

    /** Sends these bytes as they are to every client (a part of a frame, or several frames at once). */
    public void sendRaw(byte[] bytes) throws IOException {
        for (Conn c : conns) {
            synchronized (c) {
                c.out.write(bytes);
                c.out.flush();
            }
        }
    }

    /** Sends every client the next TRADE of each code it follows. */
    public void tick() throws IOException {
        for (Conn c : conns) {
            List<String> codes;
            synchronized (c.followed) {
                codes = new ArrayList<>(c.followed);
            }
            for (String code : codes) {
                String t = nextTrade(code);
                if (t != null) c.send(t);
            }
        }
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Conn c : conns) {
            try {
                c.socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The next 1-minute bar of the code's last trading day, as a TRADE line; null for an unknown code. */
    String nextTrade(String code) {
        MarketData.Instrument in = market.get(code);
        if (in == null) return null;
        MarketData.Bar last = in.last();
        List<MarketData.Bar> day = new ArrayList<>();
        for (MarketData.Bar b : in.minutes) if (b.day.equals(last.day)) day.add(b);
        if (day.isEmpty()) day.add(last);
        int i = cursor.merge(code, 1, Integer::sum) - 1;
        i = i % day.size();
        double volume = 0, value = 0;
        for (int k = 0; k <= i; k++) {
            volume += day.get(k).volume;
            value += day.get(k).value;
        }
        MarketData.Bar b = day.get(i);
        return "TRADE," + code + ",RG," + String.format("%06d", b.time) + "," + num(b.close) + ","
                + num(volume) + "," + num(value) + "," + num(volume);
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Conn c = new Conn(s);
                conns.add(c);
                Thread t = new Thread(() -> readLoop(c), "socket-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void readLoop(Conn c) {
        ByteArrayOutputStream cur = null;
        try {
            InputStream in = c.socket.getInputStream();
            int b;
            while ((b = in.read()) != -1) {
                if (b == 0x02) {
                    cur = new ByteArrayOutputStream();
                } else if (b == 0x03 && cur != null) {
                    handle(c, new String(cur.toByteArray(), StandardCharsets.UTF_8).trim());
                    cur = null;
                } else if (cur != null) {
                    cur.write(b);
                }
            }
        } catch (IOException ignored) {
        } finally {
            conns.remove(c);
        }
    }

    private void handle(Conn c, String cmd) throws IOException {
        received.add(cmd);
        String[] w = cmd.split("\\s+");
        switch (w[0]) {
            case "FOLLOW":
                for (int i = 1; i < w.length; i++) {
                    if (market.get(w[i]) == null) continue;
                    c.followed.add(w[i]);
                    c.send(nextTrade(w[i]));
                }
                break;
            case "UNFOLLOW":
                if (w.length > 1 && w[1].equals("ALL")) {
                    c.followed.clear();
                } else {
                    for (int i = 1; i < w.length; i++) c.followed.remove(w[i]);
                }
                break;
            case "PING":
                c.send("PONG" + (w.length > 1 ? " " + w[1] : ""));
                break;
            default:
                // AUTH and PONG need no answer
                break;
        }
    }
}
