/*
 * Opens a TLS connection that presents a client certificate, then exchanges text messages framed
 * by STX and ETX bytes. The constructor builds an SSLContext from two BKS key stores decoded from
 * embedded Base64 data: one holds the client's key, the other the certificates used to check the
 * server. connect() must run next: it creates the socket, completes the handshake, fetches the
 * streams and reports the result through ConnectListener. After that, writeMessage() wraps each
 * string in 0x02 and 0x03, and readMessage() collects the available bytes into a shared buffer and
 * returns the complete frames, keeping any partial one. Once close() clears the streams, reads
 * return null and writes do nothing.
 */
package com.dalriro.jsxpro.service;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.dalriro.jsxpro.utils.AppLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SslClient {



    // Client key store (BKS) embedded as Base64; a different store is used below API 17.
    public static InputStream clientKeyStream() {
        byte[] keyBase64;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            keyBase64 = Base64.decode("AAAAAQAAABT3a7qn4uySbAa7tJz6YNENg6wKNwAABL0EAAExAAABV2j16kYAAAABAAVYLjUwOQAABCcwggQjMIIDC6ADAgECAgkAtoniAZE4BFUwDQYJKoZIhvcNAQEFBQAwgacxCzAJBgNVBAYTAklEMRAwDgYDVQQIDAdKYWthcnRhMRAwDgYDVQQHDAdKYWthcnRhMRswGQYDVQQKDBJLYWpvIEthbmdpbiBTdHVkaW8xFDASBgNVBAsMC0RldmVsb3BtZW50MRswGQYDVQQDDBJLYWpvIEthbmdpbiBTdHVkaW8xJDAiBgkqhkiG9w0BCQEWFWtham8ua2FuZ2luQGdtYWlsLmNvbTAeFw0xNTEyMzAwMzIxNTlaFw0xODEyMjkwMzIxNTlaMIGnMQswCQYDVQQGEwJJRDEQMA4GA1UECAwHSmFrYXJ0YTEQMA4GA1UEBwwHSmFrYXJ0YTEbMBkGA1UECgwSS2FqbyBLYW5naW4gU3R1ZGlvMRQwEgYDVQQLDAtEZXZlbG9wbWVudDEbMBkGA1UEAwwSS2FqbyBLYW5naW4gU3R1ZGlvMSQwIgYJKoZIhvcNAQkBFhVrYWpvLmthbmdpbkBnbWFpbC5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDiCLb7Ndr4Mz540kfYPRQxVGiBRgQM5rQpWF/omazwKP6t46hk9R4BVhFOrNOZ4sn4fOrOnRIT1+YnO0B2/ebVOuEom2ev9b88H10inEql8pbKvq1YuBW5xaWoNxBwVfKMtl/vjgW4qvzbo0dV/SHu15lEPtHuMI1hM4OEq6jlIQdFtbwcMfRfeVG16RiCCV/f3D6e0I4p15L0WNzuW2lGwsLi5YbU7V8WtG3E51IMnU3HNF73L0IDr28XablCVqRiab8MnGzvj+rg+BfEPc4HbGuQYcSENYxa29myogsYIfafchOhSJtEpxH2IiGbZPkh7kTwKxbaBreBsktl/5vXAgMBAAGjUDBOMB0GA1UdDgQWBBToRPAe7UF+pmJeRmWXdNERoV/MUzAfBgNVHSMEGDAWgBToRPAe7UF+pmJeRmWXdNERoV/MUzAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQA1SjeEvSXDhchh3egi4MkdfTQTopDD8VQVl6faWF4StsLO2RX8Yc9YgHHUPv2zKPAWkcY9Y3fKmB9oz668P/27pwiDYDNHjHMo8IqskZwPUhlPn7yxO4/dWYZN62Vd3NQdSTEA4PrwCYttONOE1I/vnXTuqjH6gry3ys3JXxR1JVz0WuhjMrvfw40GkYXk47L6TLmb3VaP8pV5IzJ1u6S+5TMVV+9Wl9XUDYi3p5GidpuLozOqdDMph2sx/8rWCIwmBkT3m4qCcR2EPUyLjeAdIBV/w9KFAHNhiIQDWHrnfZL5PpWEDefE1lO916Lam/SNhx0vyWyDPiH64dqCbXw5AAAE9AAAABRYetVAG9Mb2u4pZEd2FM2LlU6F8gAABU/fZI465hExUPX669hfbzJeKFLKyRFUZ5/k/iYkFuCLCNJ+HOEbBTvZJ4WANuUSSuFpCe+dMIcVJ6UYzuDEI9fXUBQV0BjZ0ASIPXop6sViM6Uiw4zfmtCIwC166+8sFn9MHAYD4eNcXsGuN9JT5rS9oz9SCrF78joevzULq8WTM4y0kIPRW+pAcNLDQoXaKk9yerzOSj6nhFvU5pihUYXCjj0FxRo/TE2O3iwoZSA3bIRxBVKO9EY/qaTDFM+GImuOgMBJ9XY0lRiUQN+Sfwr/0bHGV2EpW28j1UkS2oBawAgs6m2O99AXk6HkR2Y6Eys83mu7UjqtjylrRPyZCGMM687BaOxdgDPgox7adra6dXc6itOVygA34oyjIAgu/jew6Zj4clmblIjAF3Bx3T6iJ3Bg9SLX9VZg6nayQN+TZu0EhYzwfdmVn4OzkI6j+ik4dfctxPHHEnNx6A/Kiz7zTsoPgrizzfmhKEyQHKdeyF5QmRGbrK3Pb9QchruL6Ozq7IA+/B7ISTjZsndPRhwi/3XHgMIvyU/Ui0qulu4umxqAzzsYZeuJQLlCr+nKSYQjGa/ILmwh3ft0D6NYvG/AogKUDgg2mwH9g6ueQlxeoLqT+THD1Gxon/d+iYvTFfJdvwlQMRmSSqBP8r2ZCOU5+30Vuijeduj37GoLMXELdDWmUtWCsOz3+M+PrEeLPGC3DplAga7ZSW5i2O+6Um2+hwZAMyOCA4olomSvCy/4pgImqbxrAEoga85s+WWwMZHUS9KwEYbRlN/UvUZ8aChS10GwzfUrFbqK1Oy5LaLqRk9cPe86euvk7LzsswB26hIO+ROuWcdKkiB0+Sizs0mXp26pvzZojCjCRSb5Tk3djhwYNiVa8wxLdOgW61EwRMAEOVLXxNI5uKuUcIOpOHLRG8vMg8vOp9Lh2jj2ulahRqXW8AUCU0bBNu/XNZab7B0K9Qolpzs0bDxy2t3E5LW1TTiNAi/wIvmWzrxjp4K2teCkiG/pMGzYCogYLiTLs5ssgeYjevshLICeu7GHlNHFE8KHXmOdGzpjo0vk4Xa5qIc4nBhw0UEIF4FhZ6CdMm+eZGfUISATtPrC5eX2yd6r480d9BrcWz/EL3rDjs/fFhldwgo8tLZaonoKX7/6eMCGBKMH5NOWaqcU2SPSk5cGrwo1kqSeAwxTTsIWDbDSIxlAhaxg2zOwsYj8cOEryM4B8llSHiohyW0VRsuU0v65s/Zei70KpYSDBhxBMBFj8BzX57CeS71vKU65cUGScdbhyfH7U6Mh0iCkXCy/0bnDHryBdkDWOB0hkJ4MF3uKCusNdrHwtTqUstAiXXIk1iQWqxPUDRK+AbwXPu6liFwbzzwSIRPAcDOI80OHv0iZ0vvSlhbZC7xx3FAUu45HKcykMo+cf4S834LnIxKvhytICwdkaBDR9NsCdpIQy5BdcLLneb93qDr4SbEePfcXekEV3UJVWwKVCcPf27jBthotwlbhvLR9XQuiKEM5OgUYNWV5/DLcrI4R/P3ikEyTxM78B/iqP5KRVXPuDw5GmtsE65IrxDGA1TE5hAX4EIWn0/MfOdCBzJ95Tvx26VwBx3+FcFfSA7e2mc6M33Ax2wHhI6e1syWlPP/zHhoL9PtTGSUea0ttLi5tAHgk1lrbOhHhUFNsruTAA+NrNF0n", 0);
        } else {
            keyBase64 = Base64.decode("AAAAAgAAABRNxVCI8THL0SsRPmz7LaO8jpbPoQAABJsEAAExAAABUfD1v0YAAAABAAVYLjUwOQAABCcwggQjMIIDC6ADAgECAgkAtoniAZE4BFUwDQYJKoZIhvcNAQEFBQAwgacxCzAJBgNVBAYTAklEMRAwDgYDVQQIDAdKYWthcnRhMRAwDgYDVQQHDAdKYWthcnRhMRswGQYDVQQKDBJLYWpvIEthbmdpbiBTdHVkaW8xFDASBgNVBAsMC0RldmVsb3BtZW50MRswGQYDVQQDDBJLYWpvIEthbmdpbiBTdHVkaW8xJDAiBgkqhkiG9w0BCQEWFWtham8ua2FuZ2luQGdtYWlsLmNvbTAeFw0xNTEyMzAwMzIxNTlaFw0xODEyMjkwMzIxNTlaMIGnMQswCQYDVQQGEwJJRDEQMA4GA1UECAwHSmFrYXJ0YTEQMA4GA1UEBwwHSmFrYXJ0YTEbMBkGA1UECgwSS2FqbyBLYW5naW4gU3R1ZGlvMRQwEgYDVQQLDAtEZXZlbG9wbWVudDEbMBkGA1UEAwwSS2FqbyBLYW5naW4gU3R1ZGlvMSQwIgYJKoZIhvcNAQkBFhVrYWpvLmthbmdpbkBnbWFpbC5jb20wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQDiCLb7Ndr4Mz540kfYPRQxVGiBRgQM5rQpWF/omazwKP6t46hk9R4BVhFOrNOZ4sn4fOrOnRIT1+YnO0B2/ebVOuEom2ev9b88H10inEql8pbKvq1YuBW5xaWoNxBwVfKMtl/vjgW4qvzbo0dV/SHu15lEPtHuMI1hM4OEq6jlIQdFtbwcMfRfeVG16RiCCV/f3D6e0I4p15L0WNzuW2lGwsLi5YbU7V8WtG3E51IMnU3HNF73L0IDr28XablCVqRiab8MnGzvj+rg+BfEPc4HbGuQYcSENYxa29myogsYIfafchOhSJtEpxH2IiGbZPkh7kTwKxbaBreBsktl/5vXAgMBAAGjUDBOMB0GA1UdDgQWBBToRPAe7UF+pmJeRmWXdNERoV/MUzAfBgNVHSMEGDAWgBToRPAe7UF+pmJeRmWXdNERoV/MUzAMBgNVHRMEBTADAQH/MA0GCSqGSIb3DQEBBQUAA4IBAQA1SjeEvSXDhchh3egi4MkdfTQTopDD8VQVl6faWF4StsLO2RX8Yc9YgHHUPv2zKPAWkcY9Y3fKmB9oz668P/27pwiDYDNHjHMo8IqskZwPUhlPn7yxO4/dWYZN62Vd3NQdSTEA4PrwCYttONOE1I/vnXTuqjH6gry3ys3JXxR1JVz0WuhjMrvfw40GkYXk47L6TLmb3VaP8pV5IzJ1u6S+5TMVV+9Wl9XUDYi3p5GidpuLozOqdDMph2sx/8rWCIwmBkT3m4qCcR2EPUyLjeAdIBV/w9KFAHNhiIQDWHrnfZL5PpWEDefE1lO916Lam/SNhx0vyWyDPiH64dqCbXw5AAAE9AAAABSaM+DUor9jB553ECvrFPT1MxzmFgAABv8XfF3iLHKPpgBql3C7OEEEZNkym1p/xeNzZZhMXD1H0Cw3rwRY9ukoP8g7A499bEUuAqccUCjESLXKQ3e7NnxcsfzJcFrQB3DbjdJtyMe8o7AM6i3ymWBpefq8J78gYqWkWgvT0zoqJmC9jXeH9d+V1zV8DhOD7DQMW0CuxBAldhskn70lzPdCuj9GyxnZoZiOG1a3q7lYZtBdNAOB0MIPXgiirEKOkGOfy/IS7XH/ci5by/LyKvwTju/BAUSX8qXjtyc52fJZ4vuX3Am6a6olgCa3iIkVI8YsG5396hxBPP94TRGqQHRryc2WBjHakwsbkgTGUyhWtwARcwDaOzy6moT/jrWDhkQbFUQPqcwd1AegcoZ4uiquLRKpwe8+uJmrlE4oIwETxNL/AGYJMysJLMk9AXxGvkeM7rT9GTTWY/PVe9WWyR4Kuz9CMOHatm0ZxrxnL5/UwtJyJPsQF2en1XgfvByMX3U4IqdAcYeaUspXHByyej0ylCcQ8aJJaAqk7q6nCjAlpWTn0P5pFxaoiHcw8efQgCTIZZXhN5t9Ls/yLa/UvZU2koBrCBo5lUD7yFxHSPW30NSswbLAun4Mi7D7tn5YoE1RWjV1JZVaTD+DDbSOfx8NpKEMh+ksDnVxB7f3b9U8o6jyVTO3/LTkT/lug6eDTFPEbV5QevLyLwvogIrb/y/0zpYFnA8PtL+dpxwzEZeGvv9nJINz9bYSOCOuuZRl/aE1zpAwdBona8R+8RtksXpKc1KT2b7H4YozuLJ2VLCeZRyMDwhE5A1ZuOCwrN+neR7b7CScDjhpVP5WUZTQGmqYHkPPlScIsu5PiDExeJ5xI5JXiJ8boiBjkBRuZ1LUSejg4KKyvHzuIUyVGlskpOZfyzuDWFi1N7tc4O6+F3iNlkof9sk3g/OwjYx7fbY1975YppAnQSAE4StF3P/Ry4ZpZuIb5CGmqFmLVwVD8V9qbgtRFnKAacAVVUhKhzWuG3utHgkp2pZQe3vbzgRlM9d7YUEuyvps1H6DBerKkb9kH4ePTIfy+s5JZMpI2R460x6o7Hl2Jq5ls2jVICaT47E4DaZNx7as7NzZfOo2RB8pt8eWtCDOuD5E1cVylH2V8+Tss4j2rVgJoj7sQIVAiWBmS/GTCYiIL48jb/NCrvt/+1bwIgO+mhCvhPdUg1+5NHDI4P84qXOOuYOZ+OnZ4I2zQrkszO3j2abBOZeO9b4HBaaUoXba5op0/x2fxztjkBm6h/+o4KJKy5GbAdzkP6yJ9tSfsrv/LIhwmvfCwbc2AJ5aVjmsz7WHPc/m6lMdLvmeVMLT2GkFG1wYaACcQ3rqrl+1j7A9Yis8YDr6LBawrxzkiTHqnZyA/CkB78yww4GYSvexd0vial6Hrpd1uDW/4U8EtNshew3njHB93Lx4UBJVF6Kr1zoyi49UQb8MdPekujxR4Hacz6IVfVuEjzKmd6aCpXfA/LIx7pQdNZt7aqyOe7aR5YdB88MSOqRaWMhwdIK9LZU2kgdljlMxS4Jh7n8jyszsLBDdUwmcUZ3unS+TVHxFbHdjLVCexhLcjnwJZH9KzukwLDlNcWJdiP3mdTtg6fRO3dNEsaLKeDS8nKHgdX7UPJHDP0sLT4irhWok4LVE4llRI0NpSqrUqvtQAKb3fvksEvFZx0OadTO9PCCJTvbz", 0);
        }

        // A new stream over the decoded bytes is returned on each call, so every key store load
        // starts at offset zero. The caller closes it, as createKeyManagers does in its finally
        // block.
        return new ByteArrayInputStream(keyBase64);
    }

    // Trust store (BKS) embedded as Base64.
    public static InputStream trustStream() {
        // The data is decoded again on every call. createTrustManagers loads it with the store
        // password and closes the stream afterwards.
        byte[] trustBase64 = Base64.decode("AAAAAgAAABRCCbeG6p5iHEJKmcGQYEw1Cql2xQAABXgBAAVteWtleQAAAVHw8P1BAAAAAAAFWC41MDkAAAQnMIIEIzCCAwugAwIBAgIJAIxtegPbV5wuMA0GCSqGSIb3DQEBBQUAMIGnMQswCQYDVQQGEwJJRDEQMA4GA1UECAwHSmFrYXJ0YTEQMA4GA1UEBwwHSmFrYXJ0YTEbMBkGA1UECgwSS2FqbyBLYW5naW4gU3R1ZGlvMRQwEgYDVQQLDAtEZXZlbG9wbWVudDEbMBkGA1UEAwwSS2FqbyBLYW5naW4gU3R1ZGlvMSQwIgYJKoZIhvcNAQkBFhVrYWpvLmthbmdpbkBnbWFpbC5jb20wHhcNMTUxMjMwMDMyMjU3WhcNMTgxMjI5MDMyMjU3WjCBpzELMAkGA1UEBhMCSUQxEDAOBgNVBAgMB0pha2FydGExEDAOBgNVBAcMB0pha2FydGExGzAZBgNVBAoMEktham8gS2FuZ2luIFN0dWRpbzEUMBIGA1UECwwLRGV2ZWxvcG1lbnQxGzAZBgNVBAMMEktham8gS2FuZ2luIFN0dWRpbzEkMCIGCSqGSIb3DQEJARYVa2Fqby5rYW5naW5AZ21haWwuY29tMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA1AuvFVSbSbhXo31ojEC6HCjpjZOmWH74s2xaj2KwvEdO614g+Zg99Kb6pyaorKIWsajRuYgQsgySnwx9kqDaa72F5wC8JsIReDYMPdPkmQZhp6TM65JdqBAzNqoEzTrtIdXLXhQ4Wdz4/jMTUKaAbcRD5YQG7RJo4f8E37QvmDUqNCop503fwBA35v3IUScmjadmAU+eFmm+5zJupDFk3kroD97Q7SaYD0nA+gTc3L8u+lZGZFwfFyZ0aQ2qYdobwEnhd79k5cJNiA744H6gHDpvrMdolegOqkZGn5lAMx6KH3A4mLb/yuzLV1GzJAshugkfvMqWG391ROPErcK2aQIDAQABo1AwTjAdBgNVHQ4EFgQUGTkUk3MigiN55VDJpWC6h51laIkwHwYDVR0jBBgwFoAUGTkUk3MigiN55VDJpWC6h51laIkwDAYDVR0TBAUwAwEB/zANBgkqhkiG9w0BAQUFAAOCAQEAupb4Sc+m8Lp5mnJW1SE1tx5mcYOazcF8LgLVq7ZX4FE/BVKEqBgfkjwjqWmVsT5Gu4TBX2rR+ildsN/DOnxGK2Ee5hoTz8wEtFXY1didYoFihtBw3wiyx3o3w+SO1Pl48si+mESfi9LFu8Bt2e+LzIThf45bP1drPyoFzNTr37Fjs4mSdGzqws1oWTaLRFvGeyWX2J5VNb94J16gI07JPm0ylHTEJIrLTL2TKHYi7zzkNZatg/b6d3nbmihiMpwEscPPt1ZDq1mgq33Oig9iARhXAqNctfDZoO2RKNtpCUksO8emVsSbnPiIjbQ1qNm1Q0yKBnH5/oKNCoWSL3J5YAAEQfd2FBxOz6goPFJMwo/rmq+IXA==", 0);
        return new ByteArrayInputStream(trustBase64);
    }


    /**
     * Callback for connect(), used only when a listener is given. On an IOException onError runs;
     * otherwise, once the streams are obtained, onSuccess runs. Both run on the thread that called
     * connect().
     */
    public interface ConnectListener {
        /**
         * Receives the exception's toString() text, which is its class name followed by its
         * message.
         */
        void onError(String error);

        /**
         * Receives the connected SslClient itself, typed as Object, so it must be cast back before
         * readMessage or writeMessage can be called on it.
         */
        void onSuccess(Object client);
    }

    /**
     * Holds bytes read from the socket that have not yet formed a complete frame. It persists
     * across readMessage() calls and is trimmed at the end of each one.
     */
    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * Both streams stay null until connect() succeeds and are nulled again by close(). readMessage
     * and writeMessage test them for null to decide whether to do anything.
     */
    private InputStream inputStream;
    private OutputStream outputStream;
    private String host;
    private int port;
    /**
     * Set by connect() before the handshake runs, so a failed handshake leaves the socket assigned
     * but both streams null.
     */
    private SSLSocket socket;
    /**
     * Built once in the constructor and reused by every connect() call.
     */
    private SSLSocketFactory socketFactory;
    private static String logTag = "SSLSocketMine";

    SslClient(Context context, String host, int port)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        // Fixes the protocol to TLSv1.2; the private constructor accepts any protocol name that
        // SSLContext.getInstance accepts.
        this(context, "TLSv1.2", host, port);
    }

    private SslClient(Context context, String protocol, String host, int port)
            throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        this.host = host;
        this.port = port;
        SSLContext context_ = SSLContext.getInstance(protocol);
        // The key managers supply the client certificate when the server requests one, and the
        // trust managers decide which server certificates are accepted. Any failure while loading
        // either store propagates out of the constructor.
        context_.init(createKeyManagers("clientnew.bks", "storepass", "keypass"), createTrustManagers("clienttruststore.bks", "storepass"), new SecureRandom());
        this.socketFactory = context_.getSocketFactory();
    }

    /**
     * Closes the input stream, then the output stream, then the socket. Each field is nulled only
     * after its close succeeds, so a resource whose close throws stays set and the next close()
     * tries it again. Exceptions are swallowed so that the later resources still get closed.
     */
    public void close() {
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
                this.inputStream = null;
            } catch (IOException e) {
            }

        }

        if (this.outputStream != null) {
            try {
                this.outputStream.close();
                this.outputStream = null;
            } catch (IOException e) {
            }
        }

        if (this.socket != null) {
            try {
                this.socket.close();
                this.socket = null;
            } catch (IOException e) {
            }
        }
    }

    /**
     * createSocket(host, port) opens the TCP connection, and startHandshake() forces TLS
     * negotiation now. That way certificate or protocol failures reach onError here instead of
     * surfacing on the first read or write. Only IOException is caught, and SSL handshake failures
     * are IOExceptions.
     */
    void connect(ConnectListener listener) {
        try {
            this.socket = (SSLSocket) this.socketFactory.createSocket(host, port);
            this.socket.startHandshake();
            this.inputStream = this.socket.getInputStream();
            this.outputStream = this.socket.getOutputStream();
            if (listener != null) {
                listener.onSuccess(this);
            }
        } catch (IOException e) {
            if (listener != null) {
                listener.onError(e.toString());
            }
        }

    }

    // The file path is only logged; the key store always comes from the embedded data.
    public KeyManager[] createKeyManagers(String filepath, String keystorePassword, String keyPassword)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException, CertificateException {
        AppLogger.debug(logTag, "createKeyManagers : " + filepath);
        KeyStore keyStore = KeyStore.getInstance("BKS");
        InputStream in = clientKeyStream();
        try {
            // The store password unlocks the embedded BKS data. A wrong password or unreadable
            // data makes load throw, and that exception propagates to the constructor.
            keyStore.load(in, keystorePassword.toCharArray());
        } finally {
            if (in != null) {
                in.close();
            }
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The second password unlocks the private key entries. If it does not match, init throws
        // UnrecoverableKeyException.
        factory.init(keyStore, keyPassword.toCharArray());
        return factory.getKeyManagers();
    }

    // The file path is only logged; the trust store always comes from the embedded data.
    protected TrustManager[] createTrustManagers(String filepath, String keystorePassword)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        AppLogger.debug(logTag, "createTrustManagers : " + filepath);
        KeyStore trustStore = KeyStore.getInstance("BKS");
        InputStream in = trustStream();
        try {
            // A trust store holds only certificates, so only the store password is needed to load
            // it.
            trustStore.load(in, keystorePassword.toCharArray());
        } finally {
            if (in != null) {
                in.close();
            }
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Because a store is passed to init, server chains are checked against the certificates in
        // this store alone, not the platform's default CA list.
        factory.init(trustStore);
        return factory.getTrustManagers();
    }

    /**
     * Returns null before connect() and after a successful close().
     */
    public Socket getSocket() {
        return this.socket;
    }

    /**
     * Socket.isConnected() stays true after a socket is closed. A false result therefore usually
     * means the field is null: either the client never connected or close() succeeded.
     */
    public boolean isConnected() {
        if (this.socket == null) {
            return false;
        } else {
            return this.socket.isConnected();
        }
    }

    // Messages are framed by STX (0x02) and ETX (0x03); all complete frames are joined by newlines
    // and an unfinished trailing frame is kept in the buffer for the next call.
    public String readMessage() throws IOException {
        String msg = null;
        if (this.inputStream == null) {
            return null;
        } else {
            // available() counts the bytes readable without blocking. The 1024 spare bytes in each
            // array let the first read proceed even when the count is 0.
            int count = this.inputStream.available();
            byte[] data = null;
            do {
                data = new byte[count + 1024];
                // read blocks until at least one byte arrives, so this call waits when nothing has
                // been sent. At end of stream it returns -1, which the done > 0 test skips, and
                // available() then reports 0, ending the loop.
                int done = this.inputStream.read(data);
                if (done > 0)
                    this.buffer.write(data, 0, done);
                // If close() has nulled the stream in the meantime, the loop stops instead of
                // calling available() on null.
                if (this.inputStream != null)
                    count = this.inputStream.available();
                else
                    break;
            } while (count > 0);
            data = this.buffer.toByteArray();
            int sIdx = -1;
            int eIdx = -1;
            // The loop scans the whole buffer: the first 0x02 opens a frame and the next 0x03
            // closes it. A 0x02 inside an open frame stays in the payload, a 0x03 with no open
            // frame is ignored, and bytes between frames are dropped.
            for (int i = 0; i < data.length; i++) {
                if (sIdx == -1 && data[i] == 2)
                    sIdx = i;
                else if (data[i] == 3 && sIdx >= 0) {
                    // The payload excludes both markers and is decoded with the platform default
                    // charset, which matches getBytes() in writeMessage.
                    String ms = new String(data, sIdx + 1, (i - sIdx - 1));
                    if (msg == null) {
                        msg = ms;
                    } else {
                        // Frames are joined with a newline. Frames "A" and "B" in one call
                        // return "A\nB".
                        msg += "\n" + ms;
                    }
                    sIdx = -1;
                    eIdx = i;
                }
            }
            // With no frame left open, every byte was either consumed or lay outside a frame, so
            // the buffer is emptied. Otherwise the bytes after the last ETX are kept. For 02 'A'
            // 03 02 'B', msg is "A", eIdx is 2, and 02 'B' remains for the next call.
            if (sIdx == -1 || (eIdx + 1) >= data.length) {
                this.buffer.reset();
            } else {
                // When no frame has closed yet (eIdx is -1), the buffer is left untouched,
                // including any bytes that come before the opening 0x02.
                if (eIdx >= 0) {
                    this.buffer.reset();
                    this.buffer.write(data, eIdx + 1, (data.length - eIdx - 1));
                }
            }
            // The result is null when no complete frame was found, even if bytes were read and
            // buffered.
            return msg;
        }
    }

    /**
     * The message is logged before the check, so it appears in the log even when nothing is sent.
     * For "hi" the written bytes are 02 'h' 'i' 03, four in all. A null message or a client
     * without a stream writes nothing and raises no error. Text containing a 0x03 byte would be
     * cut short by readMessage's framing.
     */
    public void writeMessage(String message) throws IOException {
        AppLogger.debug(logTag, "write: " + message);
        if (message != null && this.outputStream != null) {
            byte[] data = message.getBytes();
            byte[] nd = new byte[data.length + 2];
            nd[0] = 0x02;
            System.arraycopy(data, 0, nd, 1, data.length);
            nd[nd.length - 1] = 0x03;
            this.outputStream.write(nd);
        }
    }

}
