/*
 * Gives SslClient sockets that satisfy the SSLSocket type but carry plain TCP. Only
 * createSocket(String, int) yields a socket; it builds a PlainSslSocket, which connects through
 * the SSLSocket(host, port) constructor. Every TLS setting on that socket is accepted and dropped,
 * its getters report empty cipher and protocol lists, client mode and no client auth, and
 * startHandshake does nothing. Bytes therefore travel unencrypted to whatever listens on the port.
 */
package com.dalriro.jsxpro.background;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The host's part for the socket tests: SslClient's TLS (client key and trust store of the real
 * server) can't be met by the stand-in, so its sockets are plain TCP behind the SSLSocket type.
 */
class PlainSslFactory extends SSLSocketFactory {

    /**
     * Each instance holds a live TCP connection from construction on; none of the TLS overrides
     * touch it.
     */
    static class PlainSslSocket extends SSLSocket {
        PlainSslSocket(String host, int port) throws IOException {
            // The SSLSocket(String, int) constructor connects at once, so an unreachable host or
            // port throws IOException here, before any client code runs.
            super(host, port);
        }

        @Override public String[] getSupportedCipherSuites() { return new String[0]; }
        @Override public String[] getEnabledCipherSuites() { return new String[0]; }
        @Override public void setEnabledCipherSuites(String[] suites) { }
        @Override public String[] getSupportedProtocols() { return new String[0]; }
        @Override public String[] getEnabledProtocols() { return new String[0]; }
        @Override public void setEnabledProtocols(String[] protocols) { }
        /**
         * No handshake ever runs, so there is no session and callers asking for one get null.
         */
        @Override public SSLSession getSession() { return null; }
        @Override public void addHandshakeCompletedListener(HandshakeCompletedListener l) { }
        @Override public void removeHandshakeCompletedListener(HandshakeCompletedListener l) { }
        /**
         * Because this is a no-op, a caller that starts the handshake goes straight on to reading
         * and writing plain bytes.
         */
        @Override public void startHandshake() { }
        @Override public void setUseClientMode(boolean mode) { }
        @Override public boolean getUseClientMode() { return true; }
        @Override public void setNeedClientAuth(boolean need) { }
        @Override public boolean getNeedClientAuth() { return false; }
        @Override public void setWantClientAuth(boolean want) { }
        @Override public boolean getWantClientAuth() { return false; }
        @Override public void setEnableSessionCreation(boolean flag) { }
        @Override public boolean getEnableSessionCreation() { return true; }
    }

    @Override public String[] getDefaultCipherSuites() { return new String[0]; }
    @Override public String[] getSupportedCipherSuites() { return new String[0]; }
    /**
     * This is the only overload that returns a socket. The other four throw
     * UnsupportedOperationException, so a caller that wraps an existing socket or binds a local
     * address fails at once.
     */
    @Override public Socket createSocket(String host, int port) throws IOException { return new PlainSslSocket(host, port); }
    @Override public Socket createSocket(Socket s, String host, int port, boolean autoClose) { throw new UnsupportedOperationException(); }
    @Override public Socket createSocket(String host, int port, InetAddress local, int localPort) { throw new UnsupportedOperationException(); }
    @Override public Socket createSocket(InetAddress host, int port) { throw new UnsupportedOperationException(); }
    @Override public Socket createSocket(InetAddress host, int port, InetAddress local, int localPort) { throw new UnsupportedOperationException(); }
}
