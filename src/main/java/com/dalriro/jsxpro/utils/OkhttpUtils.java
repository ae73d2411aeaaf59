/*
 * Sends GET and form POST requests through one lazily built OkHttp client with 30-second connect,
 * read and write timeouts. get and postRequest only build a Request stamped with a String tag and
 * pass it to enqueue. enqueue's OkHttp callback reads the whole body off the main thread, closes
 * the response and hands a success flag and a String to deliver, which posts to a Handler bound to
 * the main looper. getDefaultTrustManager stands apart and uses no instance state.
 */
package com.dalriro.jsxpro.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One shared OkHttp client. Every call carries a tag so a screen can cancel its own calls, and
 * every result is delivered on the main thread: the body for HTTP 2xx to onSuccess, an error
 * message to onFailure.
 */
public class OkhttpUtils {
    /**
     * Log tag. Inside enqueue's anonymous callback the plain name tag means this field, while get,
     * postRequest and cancelByTag shadow it with their request-tag parameter.
     */
    private static final String tag = "OkhttpUtils";
    private static OkhttpUtils instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(Object response);

        void onFailure(Object error);
    }

    private OkhttpUtils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so two threads cannot both build a client; context is not used, and every
     * caller gets the same object for the life of the process.
     */
    public static synchronized OkhttpUtils getInstance2(Context context) {
        if (instance == null) {
            instance = new OkhttpUtils();
        }
        return instance;
    }

    public void get(String url, String tag, Callback callback) {
        // The tag is keyed by type; cancelByTag reads it back with the same String.class key.
        Request request = new Request.Builder().url(url).tag(String.class, tag).build();
        enqueue(request, callback);
    }

    /**
     * Form POST of params (values sent as their String form; null values as "").
     */
    public void postRequest(String url, Map<String, ?> params, String tag, Callback callback) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue() == null ? "" : String.valueOf(entry.getValue()));
            }
        }
        Request request = new Request.Builder().url(url).post(form.build()).tag(String.class, tag).build();
        enqueue(request, callback);
    }

    public void cancelByTag(String tag) {
        if (tag == null) return;
        // Both lists are scanned because a call is either still queued or already executing; a
        // cancelled call is then kept silent by the isCanceled checks in enqueue.
        for (Call call : client.dispatcher().queuedCalls()) {
            // An untagged call returns null from tag(String.class), so tag.equals never matches
            // it.
            if (tag.equals(call.request().tag(String.class))) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag(String.class))) call.cancel();
        }
    }

    private void enqueue(Request request, final Callback callback) {
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AppLogger.error(tag, "onFailure " + call.request().url().encodedPath() + ": " + e.getMessage());
                // a call cancelled by its screen reports nothing
                if (call.isCanceled()) return;
                // A null exception message arrives as the text "null" through the concatenation.
                deliver(callback, false, "" + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // string() reads the whole body into memory. An IOException while reading
                    // takes the failure path, and finally closes the response before either
                    // return.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                // Checked after reading, so a call cancelled while its body was downloading also
                // stays silent.
                if (call.isCanceled()) return;
                // isSuccessful covers codes 200 to 299; any other code drops the body and reports,
                // for example, "HTTP 404 Not Found".
                if (response.isSuccessful()) {
                    deliver(callback, true, body);
                } else {
                    deliver(callback, false, "HTTP " + response.code() + " " + response.message());
                }
            }
        });
    }

    private void deliver(final Callback callback, final boolean success, final String value) {
        // A null callback makes the request fire-and-forget.
        if (callback == null) return;
        mainHandler.post(() -> {
            if (success) {
                callback.onSuccess(value);
            } else {
                callback.onFailure(value);
            }
        });
    }

    /**
     * The platform's default X509 trust manager.
     */
    public static X509TrustManager getDefaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            AppLogger.error(tag, "getDefaultTrustManager: " + e.getMessage());
        }
        throw new IllegalStateException("no default X509TrustManager");
    }
}
