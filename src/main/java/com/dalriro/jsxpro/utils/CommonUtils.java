/*
 * Static helpers shared by the screens and services, holding no state in fields. Stored values
 * live in the app's default SharedPreferences: the signed-in user under the profile key, and
 * watchlists, price alerts and the device id under the fixed keys below. Server calls go through
 * OkhttpUtils to one api.php endpoint chosen by its q parameter. Their answers come back on
 * callbacks, either the caller's or a logging one. The quote parsers copy a JSONObject field by
 * field into the stock, index or commodity objects that openQuoteDetail hands to a detail screen.
 * Socket commands and other events travel over the default EventBus.
 */
package com.dalriro.jsxpro.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.collection.ArrayMap;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.listeners.ResultListener;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CommodityDataObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.object.PriceAlertObject;
import com.dalriro.jsxpro.object.SockSendData;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Shared helpers: the stored user and preferences, local and server watchlists, device id,
 * formatters, quote parsing and routing, socket commands and app state.
 */
public class CommonUtils {
    /**
     * The log tag for every message written from these helpers.
     */
    private static final String tag = "CommonUtils";

    /**
     * Keys in the same default preferences as the profile key; each holds one JSON text or one
     * string.
     */
    private static final String watchlistKey = "com.jsxpro.dalriro.watchlists";
    private static final String priceAlertKey = "com.jsxpro.dalriro.price_alerts";
    private static final String deviceIdKey = "com.jsxpro.dalriro.device_id";

    /**
     * Used by isMarketOpenHours, so trading hours are judged in Jakarta time whatever the device's
     * own time zone.
     */
    private static final TimeZone marketTimeZone = TimeZone.getTimeZone("Asia/Jakarta");

    /**
     * Going through the application context means no Activity passed in by a caller is kept by the
     * preferences lookup.
     */
    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    /**
     * For example, apiUrl("profile") gives AppConstants.defaultSearch + "/jpv1/api.php?q=profile";
     * callers append "&userid=..." for GET requests or send a parameter map for POSTs.
     */
    private static String apiUrl(String q) {
        return AppConstants.defaultSearch + "/jpv1/api.php?q=" + q;
    }

    // ---------------------------------------------------------------- stored user, preferences

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static UserObject getCurrentUser(Context context) {
        String json = prefs(context).getString(AppConstants.profileKeyName, null);
        // A missing key means nobody is signed in.
        if (json == null) return null;
        try {
            // JSON that Gson cannot read is logged and treated the same as a missing user.
            return new Gson().fromJson(json, UserObject.class);
        } catch (Exception e) {
            AppLogger.error(tag, "getCurrentUser: " + e.getMessage());
            return null;
        }
    }

    /**
     * Stores user as JSON under key ("" means AppConstants.profileKeyName); a null user clears it.
     */
    public static void saveUserProfile(Context context, String key, Object user) {
        // Both null and "" fall back to the profile key; ActivityLogin and fetchProfile pass "".
        String prefKey = (key == null || key.isEmpty()) ? AppConstants.profileKeyName : key;
        if (user == null) {
            prefs(context).edit().remove(prefKey).apply();
        } else {
            prefs(context).edit().putString(prefKey, new Gson().toJson(user)).apply();
        }
    }

    /**
     * Re-reads the user's membership (premium dates, type, active flag) and cash balance from the
     * server and stores them.
     */
    public static void fetchProfile(final Context context, final UserObject user) {
        fetchProfile(context, user, null);
    }

    /**
     * As fetchProfile, then runs done (when given) once the answer or the failure is in.
     */
    public static void fetchProfile(final Context context, final UserObject user, final Runnable done) {
        // done still runs when there is nothing to fetch, so a caller waiting on it always goes
        // on.
        if (context == null || user == null) {
            if (done != null) done.run();
            return;
        }
        // The answer is expected to be a JSON object text; the cast assumes OkhttpUtils delivers a
        // String.
        OkhttpUtils.getInstance2(context).get(apiUrl("profile") + "&userid=" + user.getUserid(), tag, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jo = new JSONObject((String) response);
                    // The opt readers give 0 for a missing field, so an answer without membership
                    // fields stores zero dates, type 0 and inactive.
                    user.setPremium_start(jo.optLong("premium_start"));
                    user.setPremium_end(jo.optLong("premium_end"));
                    user.setPremium_type(jo.optInt("premium_type"));
                    user.setIs_active(jo.optInt("isactive"));
                    user.setBalance(jo.optDouble("balance", 0));
                    // The whole passed-in user, with its new fields, overwrites the stored record,
                    // so any field the caller changed on it is saved too.
                    saveUserProfile(context, "", user);
                } catch (Exception e) {
                    AppLogger.error(tag, "fetchProfile: " + e.getMessage());
                }
                // done runs after a parse failure as well as after a good answer.
                if (done != null) done.run();
            }

            @Override
            public void onFailure(Object error) {
                AppLogger.error(tag, "fetchProfile: " + error);
                // On a network failure the stored user stays as it was.
                if (done != null) done.run();
            }
        });
    }

    public static void putStringPreference(Context context, String key, String value) {
        // Removing the key on null makes getPreference return the caller's default afterwards.
        if (value == null) {
            prefs(context).edit().remove(key).apply();
        } else {
            prefs(context).edit().putString(key, value).apply();
        }
    }

    public static String getPreference(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    // ---------------------------------------------------------------- premium

    /**
     * Premium = the stored user's membership is running and of a premium type (PremiumUtils).
     */
    public static boolean isPremiumUser(Context context) {
        // The stored user may be null here; it is passed on to PremiumUtils as it is.
        return PremiumUtils.isPremiumActive(getCurrentUser(context));
    }

    /**
     * Tells the server about a purchase state; details is the purchase record (may be null).
     */
    public static void updatePremiumOnServer(Context context, UserObject user, boolean premium, String details) {
        // Without a user no request is made.
        if (user == null) return;
        Map<String, String> params = new ArrayMap<>();
        params.put("userid", user.getUserid());
        // The flag travels as "1" or "0", and a null details becomes an empty string.
        params.put("premium", premium ? "1" : "0");
        params.put("details", details == null ? "" : details);
        // The answer is only logged; the caller is not told about it.
        OkhttpUtils.getInstance2(context).postRequest(apiUrl("premium_update"), params, tag, logResult("premium_update"));
    }

    // ---------------------------------------------------------------- watchlists

    public static ArrayList<WatchlistObject> loadLocalWatchlists(Context context) {
        // With no stored key the result is an empty list.
        return parseWatchlists(prefs(context).getString(watchlistKey, null));
    }

    /**
     * A null list clears the local copy (sign-out).
     */
    public static void saveWatchlistLocally(Context context, ArrayList<WatchlistObject> watchlists) {
        // Removing the key makes a later loadLocalWatchlists return an empty list.
        if (watchlists == null) {
            prefs(context).edit().remove(watchlistKey).apply();
        } else {
            prefs(context).edit().putString(watchlistKey, new Gson().toJson(watchlists)).apply();
        }
    }

    /**
     * Sends the signed-in user's watchlists to the server; callback (may be null) gets its answer.
     */
    public static void saveWatchlistToServerWithCallback(Context context, ArrayList<WatchlistObject> watchlists, OkhttpUtils.Callback callback) {
        UserObject user = getCurrentUser(context);
        if (user == null) {
            // A missing user is reported through the callback's failure path, and no request is
            // made.
            if (callback != null) callback.onFailure("not signed in");
            return;
        }
        Map<String, String> params = new ArrayMap<>();
        params.put("userid", user.getUserid());
        // The whole list travels as one JSON text in the data parameter; a null list is sent as
        // "null".
        params.put("data", new Gson().toJson(watchlists));
        OkhttpUtils.getInstance2(context).postRequest(apiUrl("watchlist_save"), params, tag,
                callback != null ? callback : logResult("watchlist_save"));
    }

    /**
     * Loads the user's watchlists from the server and stores them locally. As every caller reads
     * it, the loaded ArrayList<WatchlistObject> arrives in listener.onError and a failure message in
     * listener.onResult.
     */
    public static void fetchWatchlistFromServer(final Context context, UserObject user, final ResultListener listener) {
        // listener must not be null: both the not-signed-in path and the answers go through it.
        if (user == null) {
            listener.onResult("not signed in");
            return;
        }
        OkhttpUtils.getInstance2(context).get(apiUrl("watchlist_load") + "&userid=" + user.getUserid(), tag, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object response) {
                ArrayList<WatchlistObject> watchlists;
                try {
                    // A failed parse sends a message to onResult and leaves the local copy
                    // untouched.
                    watchlists = parseWatchlists((String) response);
                } catch (Exception e) {
                    listener.onResult("bad watchlist data: " + e.getMessage());
                    return;
                }
                // The local copy is replaced before the listener runs, so a loadLocalWatchlists
                // from the listener already sees the server's lists. An empty answer is stored as
                // an empty list.
                saveWatchlistLocally(context, watchlists);
                listener.onError(watchlists);
            }

            @Override
            public void onFailure(Object error) {
                // The failure object is passed on unchanged.
                listener.onResult(error);
            }
        });
    }

    /**
     * Null or blank text gives an empty list, and so does the JSON text "null", for which Gson
     * returns null. Any other JSON that Gson can't read throws to the caller.
     */
    private static ArrayList<WatchlistObject> parseWatchlists(String json) {
        ArrayList<WatchlistObject> list = null;
        if (json != null && !json.trim().isEmpty()) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<WatchlistObject>>() {}.getType());
        }
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Only a missing key is checked before Gson; a null result from Gson also becomes an empty
     * list.
     */
    public static List<PriceAlertObject> loadPriceAlerts(Context context) {
        String json = prefs(context).getString(priceAlertKey, null);
        List<PriceAlertObject> list = null;
        if (json != null) {
            list = new Gson().fromJson(json, new TypeToken<ArrayList<PriceAlertObject>>() {}.getType());
        }
        return list != null ? list : new ArrayList<>();
    }

    // ---------------------------------------------------------------- FCM token, remote config

    public static void saveFcmToken(Context context, String userId, String token) {
        // Nothing is sent unless both the user id and the token are given.
        if (userId == null || token == null) return;
        Map<String, String> params = new ArrayMap<>();
        params.put("userid", userId);
        params.put("token", token);
        OkhttpUtils.getInstance2(context).postRequest(apiUrl("token_save"), params, tag, logResult("token_save"));
    }

    public static void deleteFcmToken(Context context, String userId) {
        // The token is deleted by user id alone, through a GET request.
        if (userId == null) return;
        OkhttpUtils.getInstance2(context).get(apiUrl("token_del") + "&userid=" + userId, tag, logResult("token_del"));
    }

    /**
     * There is no remote config source here: every setting is local (the server root is a
     * resource), so the callback (may be null) is told so.
     */
    public static void fetchRemoteConfig(Context context, ResultCallback callback) {
        // Callers always get the onError path, with a fixed message.
        AppLogger.debug(tag, "fetchRemoteConfig: no remote config source");
        if (callback != null) callback.onError("no remote config");
    }

    /**
     * Builds the callback for requests whose answers only need logging: a success at debug level
     * and a failure at error level, each labelled with what.
     */
    private static OkhttpUtils.Callback logResult(final String what) {
        return new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object response) {
                AppLogger.debug(tag, what + ": " + response);
            }

            @Override
            public void onFailure(Object error) {
                AppLogger.error(tag, what + ": " + error);
            }
        };
    }

    // ---------------------------------------------------------------- device

    /**
     * A stable id for this install: ANDROID_ID, else a UUID made once and stored.
     */
    public static String getDefaultImei(Context context) {
        String id = null;
        try {
            // A lookup failure is logged and treated like a missing ANDROID_ID.
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            AppLogger.error(tag, "getDefaultImei: " + e.getMessage());
        }
        // When ANDROID_ID is null or empty, a random UUID is made on the first call and saved, so
        // every later call returns the same value until the app data is cleared.
        if (id == null || id.isEmpty()) {
            id = prefs(context).getString(deviceIdKey, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs(context).edit().putString(deviceIdKey, id).apply();
            }
        }
        return id;
    }

    public static String getUserAgent(Context context) {
        // Uses the platform's default HTTP agent property, or an empty string when it isn't set.
        String agent = System.getProperty("http.agent");
        return agent != null ? agent : "";
    }

    public static int dpToPixels(Context context, int dp) {
        // For example, 16 dp at a density of 2.0 gives 32 px; the cast drops any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) return;
        // A null activity is ignored.
        activity.getWindow().setStatusBarColor(color);
    }

    /**
     * Hides the soft keyboard of the focused view.
     */
    public static void toggleKeyboard(Context context) {
        // Only an Activity has a focused view; any other context does nothing.
        if (!(context instanceof Activity)) return;
        View view = ((Activity) context).getCurrentFocus();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hides the keyboard; it never shows it.
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // the decoding key of the hidden host/port strings isn't available here: the value is returned as it is
    public static String decryptValue(String value) {
        return value;
    }

    // ---------------------------------------------------------------- files

    public static void copyFile(File source, File target) throws IOException {
        // Try-with-resources closes both streams even when the copy throws; FileOutputStream
        // empties an existing target before writing.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            copy(in, out);
        }
    }

    public static void copyFileToUri(Context context, File source, Uri target) throws IOException {
        // openOutputStream can return null, which is turned into an IOException; a null resource
        // is legal in try-with-resources.
        try (InputStream in = new FileInputStream(source); OutputStream out = context.getContentResolver().openOutputStream(target)) {
            if (out == null) throw new IOException("cannot open " + target);
            copy(in, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // The loop reads in 8 KB chunks until read returns -1 at the end of the input.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }

    // ---------------------------------------------------------------- formatters

    private static DecimalFormat decimalFormat(String pattern) {
        // US symbols fix '.' as the decimal mark and ',' as the grouping mark on every device
        // locale. A fresh DecimalFormat is built on each call, and it rounds half-even.
        return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
    }

    /** Price / percent: 1234.5 -> "1,234.50". */
    public static String formatTwoDecimals(double value) {
        // Half-even rounding means 0.125 gives "0.12" rather than "0.13".
        return decimalFormat("#,##0.00").format(value);
    }

    /** 1234567 -> "1,234,567"; a fraction is kept to two places. */
    public static String formatGrouped(double value) {
        // Trailing zeros are dropped: 1234.5 gives "1,234.5", and 1234.0 gives "1,234".
        return decimalFormat("#,##0.##").format(value);
    }

    /** Whole number without grouping, as an input field holds it: 1500.0 -> "1500". */
    public static String formatInteger(double value) {
        // Half-even rounding also applies here: 1500.5 gives "1500", and 1501.5 gives "1502".
        return decimalFormat("0").format(value);
    }

    /** withDecimals: "1,234.57", else "1,235". */
    public static String formatNumber(double value, boolean withDecimals) {
        // Half-even rounding: 1234.5 gives "1,234" and 1235.5 gives "1,236" when there are no
        // decimals.
        return decimalFormat(withDecimals ? "#,##0.00" : "#,##0").format(value);
    }

    /** Like the chart library's number format, with the decimal separator chosen too. */
    public static String formatNumberWithSeparators(float value, int digits, boolean separateThousands, char groupSeparator, char decimalSeparator) {
        // The pattern below always uses ',' and '.' as pattern characters; the symbols set here
        // choose what is actually printed.
        DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
        symbols.setGroupingSeparator(groupSeparator);
        symbols.setDecimalSeparator(decimalSeparator);
        // For example, digits 2 with grouping builds "#,##0.00"; with group '.' and decimal ','
        // the value 1234.5f prints as "1.234,50". With digits 0 there is no decimal point.
        StringBuilder pattern = new StringBuilder(separateThousands ? "#,##0" : "0");
        if (digits > 0) pattern.append('.');
        for (int i = 0; i < digits; i++) pattern.append('0');
        return new DecimalFormat(pattern.toString(), symbols).format(value);
    }

    /** 1234567 -> "1.23M" (K, M, B, T) with the given number of decimals. */
    public static String formatCompactNumberWithPrecision(double value, int precision) {
        String[] units = {"", "K", "M", "B", "T"};
        double abs = Math.abs(value);
        int unit = 0;
        // The value is divided by 1000 until it drops below 1000 or the T unit is reached. For
        // 1234567 that goes 1234.567 (K), then 1.234567 (M), and with precision 2 the result is
        // "1.23M".
        while (abs >= 1000 && unit < units.length - 1) {
            abs /= 1000;
            unit++;
        }
        StringBuilder pattern = new StringBuilder("0");
        if (precision > 0) pattern.append('.');
        // '#' places drop trailing zeros, so 1500 with precision 2 gives "1.5K". Precision 0 gives
        // pattern "0", and 1500 then gives "2K" through half-even rounding of 1.5.
        for (int i = 0; i < precision; i++) pattern.append('#');
        // The sign is taken from the original value and the absolute value is formatted, so -2500
        // with precision 1 gives "-2.5K".
        return (value < 0 ? "-" : "") + decimalFormat(pattern.toString()).format(abs) + units[unit];
    }

    /** 2048 -> "2.0 KB". */
    public static String formatBytes(long bytes) {
        // Values under 1024, negatives included, are shown as raw bytes, for example "512 B".
        if (bytes < 1024) return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        // Starting at -1 makes the first division land on KB: 2048 gives 2.0 with unit 0, so "2.0
        // KB". Values beyond TB stay in TB.
        int unit = -1;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return decimalFormat("0.0").format(value) + " " + units[unit];
    }

    /** Epoch millis -> "05 Mar 2024". */
    public static String formatDateShort(long millis) {
        // No time zone is set, so the device's default zone decides the printed day.
        return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(new Date(millis));
    }

    /** Epoch millis -> "05 Mar 2024 14:30". */
    public static String formatDateTime(long millis) {
        // As with formatDateShort, the device's default zone is used; hours run from 00 to 23.
        return new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(new Date(millis));
    }

    /** Server time text "hhmmss" -> "hh:mm:ss" (a ':' every two characters). */
    public static String formatMacAddress(String text) {
        // Null gives an empty string. An odd length leaves a one-character last group: "12345"
        // gives "12:34:5".
        if (text == null) return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i += 2) {
            if (i > 0) sb.append(':');
            sb.append(text, i, Math.min(i + 2, text.length()));
        }
        return sb.toString();
    }

    /** Number typed by the user ("1,500" too); 0 when empty or not a number. */
    public static double parseDoubleOrDefault(String text) {
        try {
            // Commas are dropped before parsing, so "1,500" gives 1500.0. Null, empty or
            // non-numeric text throws inside the try and gives 0.
            return Double.parseDouble(text.replace(",", "").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- quotes

    private static String text(JSONObject o, String key) {
        // A missing key and JSON null both give null. Numbers, arrays and objects come back as
        // their JSON text, for example 1.5 as "1.5".
        Object value = o.opt(key);
        return (value == null || value == JSONObject.NULL) ? null : value.toString();
    }

    /**
     * A stock quote (/quote/ with quote_type "stock"). Each field is read under its own name; the
     * per-timeframe values under the index keys (MA_PERIOD, 1D_SMA ... 1W_SMA_REC, 1D_BROKER_ACCUM,
     * 1D_FOREIGN_ACCUM, 1D_INDICATORS ...), JSON arrays kept as their text.
     */
    public static BloombergDataObject parseBloombergObject(JSONObject o) {
        // Numeric fields use opt readers that give 0 when a value is missing, and they also read
        // numeric strings such as "12.5". Text fields go through text, so they are null when
        // missing.
        BloombergDataObject data = new BloombergDataObject();
        data.setAvg(o.optDouble("avg", 0));
        data.setBicsIndustry(text(o, "bicsIndustry"));
        data.setBicsSector(text(o, "bicsSector"));
        data.setBicsSubIndustry(text(o, "bicsSubIndustry"));
        data.setBid(text(o, "bid"));
        // Timeframe prefixes map as "5_" to the 5m fields, "15_" to 15m, "1H_" to 1h, "1D_" to 1d
        // and "1W_" to 1w.
        data.setBroker_15(text(o, "15_BROKER_ACCUM"));
        data.setBroker_1d(text(o, "1D_BROKER_ACCUM"));
        data.setBroker_1h(text(o, "1H_BROKER_ACCUM"));
        data.setBroker_1w(text(o, "1W_BROKER_ACCUM"));
        data.setBroker_5(text(o, "5_BROKER_ACCUM"));
        data.setBroker_trx(text(o, "broker_trx"));
        data.setClose(o.optDouble("close", 0));
        data.setCode(text(o, "code"));
        data.setDate(text(o, "date"));
        data.setEarningsPerShare(o.optDouble("earningsPerShare", 0));
        data.setEma_15m(text(o, "15_EMA"));
        data.setEma_15m_rec(text(o, "15_EMA_REC"));
        data.setEma_1d(text(o, "1D_EMA"));
        data.setEma_1d_rec(text(o, "1D_EMA_REC"));
        data.setEma_1h(text(o, "1H_EMA"));
        data.setEma_1h_rec(text(o, "1H_EMA_REC"));
        data.setEma_1w(text(o, "1W_EMA"));
        data.setEma_1w_rec(text(o, "1W_EMA_REC"));
        data.setEma_5m(text(o, "5_EMA"));
        data.setEma_5m_rec(text(o, "5_EMA_REC"));
        data.setEps(text(o, "eps"));
        data.setForeign_15(text(o, "15_FOREIGN_ACCUM"));
        data.setForeign_1d(text(o, "1D_FOREIGN_ACCUM"));
        data.setForeign_1h(text(o, "1H_FOREIGN_ACCUM"));
        data.setForeign_1w(text(o, "1W_FOREIGN_ACCUM"));
        data.setForeign_5(text(o, "5_FOREIGN_ACCUM"));
        data.setFreq(o.optDouble("freq", 0));
        data.setFundamental(text(o, "fundamental"));
        data.setFundamentalDataCurrency(text(o, "fundamentalDataCurrency"));
        data.setHigh(o.optDouble("high", 0));
        data.setHighPrice(o.optDouble("highPrice", 0));
        data.setHighPrice52Week(o.optDouble("highPrice52Week", 0));
        data.setId(text(o, "id"));
        data.setInd_15m(text(o, "15_INDICATORS"));
        data.setInd_1d(text(o, "1D_INDICATORS"));
        data.setInd_1h(text(o, "1H_INDICATORS"));
        data.setInd_1w(text(o, "1W_INDICATORS"));
        data.setInd_5m(text(o, "5_INDICATORS"));
        data.setIndicatedGrossDividendYield(o.optDouble("indicatedGrossDividendYield", 0));
        data.setIssuedCurrency(text(o, "issuedCurrency"));
        data.setLong_term_trend(text(o, "long_term_trend"));
        data.setLow(o.optDouble("low", 0));
        data.setLowPrice(o.optDouble("lowPrice", 0));
        data.setLowPrice52Week(o.optDouble("lowPrice52Week", 0));
        data.setLvol(o.optDouble("lvol", 0));
        data.setMa_period(text(o, "MA_PERIOD"));
        data.setMarketCap(o.optDouble("marketCap", 0));
        data.setMarket_cap(text(o, "market_cap"));
        data.setMid_term_trend(text(o, "mid_term_trend"));
        data.setName(text(o, "name"));
        data.setNyPriceDate(text(o, "nyPriceDate"));
        data.setNyPriceTime(text(o, "nyPriceTime"));
        data.setNyTradeEndTime(o.optInt("nyTradeEndTime"));
        data.setNyTradeStartTime(o.optInt("nyTradeStartTime"));
        data.setOffer(text(o, "offer"));
        data.setOpen(o.optDouble("open", 0));
        data.setOpenPrice(o.optDouble("openPrice", 0));
        data.setPbv(text(o, "pbv"));
        data.setPer(text(o, "per"));
        data.setPercentChange1Day(o.optDouble("percentChange1Day", 0));
        data.setPrev_close(o.optDouble("prev_close", 0));
        data.setPreviousClosingPriceOneTradingDayAgo(o.optDouble("previousClosingPriceOneTradingDayAgo", 0));
        data.setPrice(o.optDouble("price", 0));
        data.setPriceChange1Day(o.optDouble("priceChange1Day", 0));
        data.setPriceEarningsRatio(o.optDouble("priceEarningsRatio", 0));
        data.setPriceMinDecimals(o.optDouble("priceMinDecimals", 0));
        data.setPriceToSalesRatio(o.optDouble("priceToSalesRatio", 0));
        data.setPrimaryExchange(text(o, "primaryExchange"));
        data.setRoa(text(o, "roa"));
        data.setRoe(text(o, "roe"));
        data.setRr_1M_high(o.optInt("rr_1M_high"));
        data.setRr_1M_low(o.optInt("rr_1M_low"));
        data.setRr_3M_high(o.optInt("rr_3M_high"));
        data.setRr_3M_low(o.optInt("rr_3M_low"));
        data.setRr_5D_high(o.optInt("rr_5D_high"));
        data.setRr_5D_low(o.optInt("rr_5D_low"));
        data.setSharesOutstanding(o.optDouble("sharesOutstanding", 0));
        data.setShort_term_trend(text(o, "short_term_trend"));
        data.setSma_15m(text(o, "15_SMA"));
        data.setSma_15m_rec(text(o, "15_SMA_REC"));
        data.setSma_1d(text(o, "1D_SMA"));
        data.setSma_1d_rec(text(o, "1D_SMA_REC"));
        data.setSma_1h(text(o, "1H_SMA"));
        data.setSma_1h_rec(text(o, "1H_SMA_REC"));
        data.setSma_1w(text(o, "1W_SMA"));
        data.setSma_1w_rec(text(o, "1W_SMA_REC"));
        data.setSma_5m(text(o, "5_SMA"));
        data.setSma_5m_rec(text(o, "5_SMA_REC"));
        data.setTime(o.optLong("time"));
        data.setTimeZoneOffset(o.optInt("timeZoneOffset"));
        data.setTop_buyer(text(o, "top_buyer"));
        data.setTop_seller(text(o, "top_seller"));
        data.setTotalReturn1Year(o.optDouble("totalReturn1Year", 0));
        data.setTotalReturnYtd(o.optDouble("totalReturnYtd", 0));
        data.setTradebook(text(o, "tradebook"));
        data.setValue(o.optDouble("value", 0));
        data.setVolume(o.optDouble("volume", 0));
        return data;
    }

    /**
     * An index or world index quote, read under the same keys as a stock quote.
     */
    public static IndexDataObject parseIndexObject(JSONObject o) {
        // Reads only the fields an index object has, and adds cur_year_open and last_year_close.
        // The prev_close value goes to setPrevClose.
        IndexDataObject data = new IndexDataObject();
        data.setAvg(o.optDouble("avg", 0));
        data.setBroker_15(text(o, "15_BROKER_ACCUM"));
        data.setBroker_1d(text(o, "1D_BROKER_ACCUM"));
        data.setBroker_1h(text(o, "1H_BROKER_ACCUM"));
        data.setBroker_1w(text(o, "1W_BROKER_ACCUM"));
        data.setBroker_5(text(o, "5_BROKER_ACCUM"));
        data.setClose(o.optDouble("close", 0));
        data.setCode(text(o, "code"));
        data.setCur_year_open(o.optDouble("cur_year_open", 0));
        data.setDate(text(o, "date"));
        data.setEma_15m(text(o, "15_EMA"));
        data.setEma_15m_rec(text(o, "15_EMA_REC"));
        data.setEma_1d(text(o, "1D_EMA"));
        data.setEma_1d_rec(text(o, "1D_EMA_REC"));
        data.setEma_1h(text(o, "1H_EMA"));
        data.setEma_1h_rec(text(o, "1H_EMA_REC"));
        data.setEma_1w(text(o, "1W_EMA"));
        data.setEma_1w_rec(text(o, "1W_EMA_REC"));
        data.setEma_5m(text(o, "5_EMA"));
        data.setEma_5m_rec(text(o, "5_EMA_REC"));
        data.setForeign_15(text(o, "15_FOREIGN_ACCUM"));
        data.setForeign_1d(text(o, "1D_FOREIGN_ACCUM"));
        data.setForeign_1h(text(o, "1H_FOREIGN_ACCUM"));
        data.setForeign_1w(text(o, "1W_FOREIGN_ACCUM"));
        data.setForeign_5(text(o, "5_FOREIGN_ACCUM"));
        data.setHigh(o.optDouble("high", 0));
        data.setHighPrice52Week(o.optDouble("highPrice52Week", 0));
        data.setInd_15m(text(o, "15_INDICATORS"));
        data.setInd_1d(text(o, "1D_INDICATORS"));
        data.setInd_1h(text(o, "1H_INDICATORS"));
        data.setInd_1w(text(o, "1W_INDICATORS"));
        data.setInd_5m(text(o, "5_INDICATORS"));
        data.setLast_year_close(o.optDouble("last_year_close", 0));
        data.setLong_term_trend(text(o, "long_term_trend"));
        data.setLow(o.optDouble("low", 0));
        data.setLowPrice52Week(o.optDouble("lowPrice52Week", 0));
        data.setMa_period(text(o, "MA_PERIOD"));
        data.setMid_term_trend(text(o, "mid_term_trend"));
        data.setName(text(o, "name"));
        data.setOpen(o.optDouble("open", 0));
        data.setPercentChange1Day(o.optDouble("percentChange1Day", 0));
        data.setPrevClose(o.optDouble("prev_close", 0));
        data.setPriceChange1Day(o.optDouble("priceChange1Day", 0));
        data.setRr_1M_high(o.optInt("rr_1M_high"));
        data.setRr_1M_low(o.optInt("rr_1M_low"));
        data.setRr_3M_high(o.optInt("rr_3M_high"));
        data.setRr_3M_low(o.optInt("rr_3M_low"));
        data.setRr_5D_high(o.optInt("rr_5D_high"));
        data.setRr_5D_low(o.optInt("rr_5D_low"));
        data.setShort_term_trend(text(o, "short_term_trend"));
        data.setSma_15m(text(o, "15_SMA"));
        data.setSma_15m_rec(text(o, "15_SMA_REC"));
        data.setSma_1d(text(o, "1D_SMA"));
        data.setSma_1d_rec(text(o, "1D_SMA_REC"));
        data.setSma_1h(text(o, "1H_SMA"));
        data.setSma_1h_rec(text(o, "1H_SMA_REC"));
        data.setSma_1w(text(o, "1W_SMA"));
        data.setSma_1w_rec(text(o, "1W_SMA_REC"));
        data.setSma_5m(text(o, "5_SMA"));
        data.setSma_5m_rec(text(o, "5_SMA_REC"));
        data.setTime(o.optLong("time"));
        data.setTotalReturn1Year(o.optDouble("totalReturn1Year", 0));
        data.setTotalReturnYtd(o.optDouble("totalReturnYtd", 0));
        data.setValue(o.optDouble("value", 0));
        data.setVolume(o.optDouble("volume", 0));
        return data;
    }

    /**
     * Used only by openQuoteDetail. Unlike the stock and index parsers, it reads no 1W timeframe
     * keys.
     */
    private static CommodityDataObject parseCommodityObject(JSONObject o) {
        CommodityDataObject data = new CommodityDataObject();
        data.setBroker_15(text(o, "15_BROKER_ACCUM"));
        data.setBroker_1d(text(o, "1D_BROKER_ACCUM"));
        data.setBroker_1h(text(o, "1H_BROKER_ACCUM"));
        data.setBroker_5(text(o, "5_BROKER_ACCUM"));
        data.setClose(o.optDouble("close", 0));
        data.setCode(text(o, "code"));
        data.setDate(text(o, "date"));
        data.setEma_15m(text(o, "15_EMA"));
        data.setEma_15m_rec(text(o, "15_EMA_REC"));
        data.setEma_1d(text(o, "1D_EMA"));
        data.setEma_1d_rec(text(o, "1D_EMA_REC"));
        data.setEma_1h(text(o, "1H_EMA"));
        data.setEma_1h_rec(text(o, "1H_EMA_REC"));
        data.setEma_5m(text(o, "5_EMA"));
        data.setEma_5m_rec(text(o, "5_EMA_REC"));
        data.setForeign_15(text(o, "15_FOREIGN_ACCUM"));
        data.setForeign_1d(text(o, "1D_FOREIGN_ACCUM"));
        data.setForeign_1h(text(o, "1H_FOREIGN_ACCUM"));
        data.setForeign_5(text(o, "5_FOREIGN_ACCUM"));
        data.setHigh(o.optDouble("high", 0));
        data.setHighPrice(o.optDouble("highPrice", 0));
        data.setHighPrice52Week(o.optDouble("highPrice52Week", 0));
        data.setId(text(o, "id"));
        data.setInd_15m(text(o, "15_INDICATORS"));
        data.setInd_1d(text(o, "1D_INDICATORS"));
        data.setInd_1h(text(o, "1H_INDICATORS"));
        data.setInd_5m(text(o, "5_INDICATORS"));
        data.setIssuedCurrency(text(o, "issuedCurrency"));
        data.setLongName(text(o, "longName"));
        data.setLow(o.optDouble("low", 0));
        data.setLowPrice(o.optDouble("lowPrice", 0));
        data.setLowPrice52Week(o.optDouble("lowPrice52Week", 0));
        data.setMa_period(text(o, "MA_PERIOD"));
        data.setName(text(o, "name"));
        data.setNyPriceDate(text(o, "nyPriceDate"));
        data.setNyPriceTime(text(o, "nyPriceTime"));
        data.setOpen(o.optDouble("open", 0));
        data.setOpenPrice(o.optDouble("openPrice", 0));
        data.setPercentChange1Day(o.optDouble("percentChange1Day", 0));
        data.setPreviousClosingPriceOneTradingDayAgo(o.optDouble("previousClosingPriceOneTradingDayAgo", 0));
        data.setPrice(o.optDouble("price", 0));
        data.setPriceChange1Day(o.optDouble("priceChange1Day", 0));
        data.setPriceMinDecimals(o.optDouble("priceMinDecimals", 0));
        data.setPrimaryExchange(text(o, "primaryExchange"));
        data.setSecurityName(text(o, "securityName"));
        data.setSma_15m(text(o, "15_SMA"));
        data.setSma_15m_rec(text(o, "15_SMA_REC"));
        data.setSma_1d(text(o, "1D_SMA"));
        data.setSma_1d_rec(text(o, "1D_SMA_REC"));
        data.setSma_1h(text(o, "1H_SMA"));
        data.setSma_1h_rec(text(o, "1H_SMA_REC"));
        data.setSma_5m(text(o, "5_SMA"));
        data.setSma_5m_rec(text(o, "5_SMA_REC"));
        data.setTime(o.optLong("time"));
        data.setTimeZoneOffset(o.optInt("timeZoneOffset"));
        data.setVolume(o.optDouble("volume", 0));
        return data;
    }

    /**
     * Opens the detail screen of a /quote/ response (its first element) by quote_type: stock,
     * index, commodity, anything else a world index. The data goes in the "data" extra. A response
     * that can't be read is only logged.
     */
    public static void openQuoteDetail(Context context, String response) {
        try {
            // Only the first element of the array is used. An empty array, non-array text or a
            // missing quote_type throws and ends in the log below, and no screen opens.
            JSONObject o = new JSONArray(response).getJSONObject(0);
            String type = o.getString("quote_type");
            // screens are named, not linked: this helper sits below every screen
            Intent intent = new Intent();
            // The match is exact and case-sensitive, so any other spelling falls through to the
            // world index screen.
            if (type.equals("stock")) {
                intent.setClassName(context, "com.dalriro.jsxpro.screen.ActivityMarketDetailContainer");
                intent.putExtra("data", parseBloombergObject(o));
            } else if (type.equals("index")) {
                intent.setClassName(context, "com.dalriro.jsxpro.screen.ActivityIndexDetailContainer");
                intent.putExtra("data", parseIndexObject(o));
            } else if (type.equals("commodity")) {
                intent.setClassName(context, "com.dalriro.jsxpro.screen.ActivityCommoditiesDetailContainer");
                intent.putExtra("data", parseCommodityObject(o));
            } else {
                intent.setClassName(context, "com.dalriro.jsxpro.screen.ActivityWorldIndexDetailContainer");
                intent.putExtra("data", parseIndexObject(o));
            }
            // Starting an activity from a non-Activity context, such as a service or the
            // application, needs NEW_TASK.
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            AppLogger.error(tag, "openQuoteDetail: " + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- socket, events, app state

    /**
     * Queues a command (FOLLOW / UNFOLLOW ...) for SocketService.
     */
    public static void sendSocketData(Context context, String data) {
        // context is not used. The post is not sticky, so if nothing is subscribed to SockSendData
        // at that moment the command reaches no one.
        EventBus.getDefault().post(new SockSendData(data));
    }

    public static void registerEventBus(Context context, Object subscriber) {
        // EventBus throws when the same subscriber registers twice, so an already registered one
        // is skipped.
        if (EventBus.getDefault().isRegistered(subscriber)) return;
        try {
            EventBus.getDefault().register(subscriber);
        } catch (EventBusException e) {
            // a subscriber without @Subscribe methods
            AppLogger.error(tag, "registerEventBus: " + e.getMessage());
        }
    }

    public static void unregisterEventBus(Object subscriber) {
        // Checking first lets callers unregister without knowing whether the subscriber was
        // registered.
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    /**
     * IDX trading hours, Jakarta time: Monday to Friday, 08:45 to 16:15.
     */
    public static boolean isMarketOpenHours(Context context) {
        Calendar now = Calendar.getInstance(marketTimeZone);
        int day = now.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) return false;
        // The day is counted in minutes: 08:45 is 525 and 16:15 is 975. Friday 16:14 (974) is open
        // and 16:15 is closed. Only the weekday and the clock are checked.
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        return minutes >= 8 * 60 + 45 && minutes < 16 * 60 + 15;
    }

    /**
     * The socket runs for a signed-in user during trading hours.
     */
    public static boolean isSocketAllowed(Context context) {
        // Both conditions must hold; signing out or the close of trading turns it false.
        return getCurrentUser(context) != null && isMarketOpenHours(context);
    }

    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        // On recent Android versions this list holds only the caller's own services, which is
        // enough to compare against one of this app's service classes.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while this app's process is in the foreground.
     */
    public static boolean isAppActive(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null process list counts as not active.
        if (manager == null || manager.getRunningAppProcesses() == null) return false;
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            // The process name must equal the package name exactly, so the app's other processes,
            // whose names carry a ":" suffix, don't count.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
