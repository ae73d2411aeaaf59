/*
 * Works as a short-lived routing screen opened from a notification. onCreate shows a "Loading..."
 * toolbar and hands the intent extras to initAction, which picks a destination from the "action"
 * extra. News and upgrade alerts start their target screen at once. Quote, formula and screener
 * alerts first send an HTTP GET through OkhttpUtils, then pass the response string to a parser
 * that builds a serializable object and starts a detail screen. Network failures, parse exceptions
 * and missing ids all end in closeScreen, and the toolbar's up button opens MainActivity instead.
 */
package com.dalriro.jsxpro.screen;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.object.ListObject;
import com.dalriro.jsxpro.object.NotificationFBAObject;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.object.ScreenerObjectJp;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityNotificationLoading extends AppCompatActivity {

    /**
     * Used as the log tag and also passed as the request tag on each of the three OkhttpUtils GET
     * calls made here.
     */
    private String TAG = "ActivityNotificationLoading";


    /**
     * Compares the "action" extra against AppConstants channel keys, so the bundle must be
     * non-null because getString is called on it directly. Each branch casts the "notif" extra to
     * the type that branch expects, and a payload of another class throws ClassCastException here.
     * An action string that matches none of the six keys starts nothing and does not call finish;
     * a missing action finishes after 500 ms.
     */
    private void initAction(Bundle bundle) {
        if (bundle.getString("action") != null) {
            if (bundle.getString("action").equals(AppConstants.notificationChannel)) {

                NotificationObject object = (NotificationObject) bundle.getSerializable("notif");
                // Only the "upgrade_alert" type forwards to another screen, and it passes the same
                // "action" string on to the menu activity. Any other type on this channel closes
                // without navigating.
                if (object.getType().equals("upgrade_alert")) {

                    Intent intent = new Intent(ActivityNotificationLoading.this, MainMenuActivity.class);
                    intent.putExtra("action", "upgrade_alert");
                    startActivity(intent);

                    // Finishing is deferred by 300 ms, after startActivity has been called for the
                    // menu screen. Other notification types close right away.
                    new Handler().postDelayed(() -> {
                        finish();
                    }, 300);
                } else {
                    closeScreen();
                }

            } else if (bundle.getString("action").equals(AppConstants.priceAlertChannel)) {
                // For price alerts the symbol comes straight from the "data" extra, not from the
                // notification object, and a null symbol closes the screen without a request.
                String code = bundle.getString("data");
                if (code != null) {
                    fetchQuoteDetail(code);
                } else {
                    closeScreen();
                }
            } else if (bundle.getString("action").equals(AppConstants.formulaAlertChannel)) {
                AppLogger.debug(TAG, "Constant.NOTIF_ACTION_FORMULA_BASED_ALERT");
                String formulaId = bundle.getString("data");
                if (formulaId != null) {
                    // Writes null to the preference whose key ends in the formula id, so id "42"
                    // clears the key ending "_42". This happens before any fetch, so the value is
                    // cleared even if the later request fails.
                    CommonUtils.putStringPreference(ActivityNotificationLoading.this, "com.jsxpro.dalriro.constant.key_fbadata_" + formulaId, null);
                    NotificationFBAObject object = (NotificationFBAObject) bundle.getSerializable("notif");

                    // An "advance" screener goes to the formula-detail endpoint and every other
                    // value goes to the screener-detail endpoint. Both responses are parsed by
                    // processScreenerData, so they must share the same JSON shape.
                    if (object.getScreener().equals("advance")) {
                        fetchFormulaDetail(formulaId);
                    } else {
                        fetchScreenerDetail(formulaId);
                    }
                } else {
                    closeScreen();
                }
            } else if (bundle.getString("action").equals(AppConstants.newsAlertChannel)) {
                // News alerts need no network: the whole notification object is forwarded under
                // "data", and the loader closes right after starting the next screen.
                NotificationObject object = (NotificationObject) bundle.getSerializable("notif");
                Intent intent = new Intent(ActivityNotificationLoading.this, ActivityNewsAlert.class);
                intent.putExtra("data", object);
                startActivity(intent);
                closeScreen();
            } else if (bundle.getString("action").equals(AppConstants.stockAlertChannel)) {
                // Stock alerts read the symbol from the notification object's code, while price
                // alerts read it from the "data" extra. Both then go through fetchQuoteDetail.
                NotificationObject object = (NotificationObject) bundle.getSerializable("notif");
                String code = object.getCode();
                if (code != null) {
                    fetchQuoteDetail(code);
                } else {
                    closeScreen();
                }
            } else if (bundle.getString("action").equals(AppConstants.newsUrlKey)) {
                // The notification's code field carries the article URL here, and it is forwarded
                // under the "url" extra.
                NotificationObject object = (NotificationObject) bundle.getSerializable("notif");
                Intent intent = new Intent(ActivityNotificationLoading.this, ActivityNewsUrlDetail.class);
                intent.putExtra("url", object.getCode());
                startActivity(intent);
                closeScreen();
            }
        } else {
            // With no action there is nothing to route, so the screen finishes after 500 ms
            // without starting anything.
            new Handler().postDelayed(() -> {
                finish();
            }, 500);
        }
    }

    /**
     * Needs setContentView to have run first, because the toolbar is looked up in the inflated
     * layout. Enabling home-as-up shows the button that onOptionsItemSelected handles.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle("Loading...");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Parses the response as a JSON array and reads only element 0, so an empty array throws and
     * is caught. The "quote_type" value picks the target: "stock" opens the market detail, "index"
     * opens the index detail, and any other value opens the world index detail. closeScreen runs
     * after the try block, so the loader finishes whether navigation succeeded or not.
     */
    private void processBloombergData(String result) {
        try {
            JSONArray jsonArray = new JSONArray(result);
            JSONObject object = jsonArray.getJSONObject(0);
            Intent intent;
            // getString throws when "quote_type" is absent, which sends control to the catch block
            // with no screen started.
            if (object.getString("quote_type").equals("stock")) {
                // The stock branch sends the object built by CommonUtils.parseBloombergObject, so
                // any required-key rules for stocks live in that parser.
                BloombergDataObject dataObject = CommonUtils.parseBloombergObject(object);

                // The preview reads use opt* so a missing key does not abort navigation for the
                // quote: optInt gives 0, optDouble gives NaN and optString gives "".
                ListObject preview = new ListObject();
                preview.setCode(object.optString("code"));
                preview.setOpen(object.optDouble("open"));
                preview.setHigh(object.optDouble("high"));
                preview.setLow(object.optDouble("low"));
                preview.setTime(object.optString("time"));
                preview.setDate(object.optString("date"));
                preview.setVolume(object.optDouble("volume"));
                preview.setFreq(object.optInt("freq"));
                preview.setPrev_close(object.optDouble("prev_close"));
                preview.setClose(object.optDouble("close"));
                preview.setAvg_price(object.optDouble("avg_price"));
                preview.setName(object.optString("name"));


                intent = new Intent(ActivityNotificationLoading.this, ActivityMarketDetailContainer.class);
                intent.putExtra("data", dataObject);
            } else if (object.getString("quote_type").equals("index")) {
                // Scalar fields use opt* reads and fall back to NaN, 0 or "" when missing. Every
                // indicator series, however, uses getJSONArray, so one absent array aborts
                // navigation. Each array is stored as its JSON text via toString.
                IndexDataObject dataObject = new IndexDataObject();
                dataObject.setCode(object.optString("code"));
                dataObject.setName(object.optString("name"));
                dataObject.setDate(object.optString("date"));
                dataObject.setOpen(object.optDouble("open"));
                dataObject.setClose(object.optDouble("close"));
                dataObject.setLow(object.optDouble("low"));
                dataObject.setTime(object.optLong("time"));
                dataObject.setHigh(object.optDouble("high"));
                dataObject.setVolume(object.optDouble("volume"));
                dataObject.setTotalReturn1Year(object.optDouble("totalReturn1Year"));
                dataObject.setTotalReturnYtd(object.optDouble("totalReturnYtd"));
                dataObject.setHighPrice52Week(object.optDouble("highPrice52Week"));
                dataObject.setLowPrice52Week(object.optDouble("lowPrice52Week"));
                dataObject.setPriceChange1Day(object.optDouble("priceChange1Day"));
                dataObject.setPercentChange1Day(object.optDouble("percentChange1Day"));
                dataObject.setLast_year_close(object.optDouble("last_year_close"));
                dataObject.setCur_year_open(object.optDouble("cur_year_open"));
                dataObject.setPrevClose(object.optDouble("prev_close"));
                dataObject.setMa_period(object.getJSONArray("MA_PERIOD").toString());
                dataObject.setSma_1d(object.getJSONArray("1D_SMA").toString());
                dataObject.setEma_1d(object.getJSONArray("1D_EMA").toString());
                dataObject.setSma_1h(object.getJSONArray("1H_SMA").toString());
                dataObject.setEma_1h(object.getJSONArray("1H_EMA").toString());
                dataObject.setSma_15m(object.getJSONArray("15_SMA").toString());
                dataObject.setEma_15m(object.getJSONArray("15_EMA").toString());
                dataObject.setSma_5m(object.getJSONArray("5_SMA").toString());
                dataObject.setEma_5m(object.getJSONArray("5_EMA").toString());
                dataObject.setSma_1d_rec(object.getJSONArray("1D_SMA_REC").toString());
                dataObject.setEma_1d_rec(object.getJSONArray("1D_EMA_REC").toString());
                dataObject.setSma_1h_rec(object.getJSONArray("1H_SMA_REC").toString());
                dataObject.setEma_1h_rec(object.getJSONArray("1H_EMA_REC").toString());
                dataObject.setSma_15m_rec(object.getJSONArray("15_SMA_REC").toString());
                dataObject.setEma_15m_rec(object.getJSONArray("15_EMA_REC").toString());
                dataObject.setSma_5m_rec(object.getJSONArray("5_SMA_REC").toString());
                dataObject.setEma_5m_rec(object.getJSONArray("5_EMA_REC").toString());
                // Broker and foreign accumulation arrays are read only on the index branch; the
                // fallback branch below does not read them.
                dataObject.setBroker_1d(object.getJSONArray("1D_BROKER_ACCUM").toString());
                dataObject.setBroker_1h(object.getJSONArray("1H_BROKER_ACCUM").toString());
                dataObject.setBroker_15(object.getJSONArray("15_BROKER_ACCUM").toString());
                dataObject.setBroker_5(object.getJSONArray("5_BROKER_ACCUM").toString());
                dataObject.setForeign_1d(object.getJSONArray("1D_FOREIGN_ACCUM").toString());
                dataObject.setForeign_1h(object.getJSONArray("1H_FOREIGN_ACCUM").toString());
                dataObject.setForeign_15(object.getJSONArray("15_FOREIGN_ACCUM").toString());
                dataObject.setForeign_5(object.getJSONArray("5_FOREIGN_ACCUM").toString());

                dataObject.setInd_1d(object.getJSONArray("1D_INDICATORS").toString());
                dataObject.setInd_1h(object.getJSONArray("1H_INDICATORS").toString());
                dataObject.setInd_15m(object.getJSONArray("15_INDICATORS").toString());
                dataObject.setInd_5m(object.getJSONArray("5_INDICATORS").toString());

                // Unlike the stock preview, this one uses getString and getDouble for code, open,
                // high, low, time, date, volume, prev_close and close. A missing key among these
                // throws before startActivity.
                ListObject preview = new ListObject();
                preview.setCode(object.getString("code"));
                preview.setOpen(object.getDouble("open"));
                preview.setHigh(object.getDouble("high"));
                preview.setLow(object.getDouble("low"));
                preview.setTime(object.getString("time"));
                preview.setDate(object.getString("date"));
                preview.setVolume(object.getDouble("volume"));
                preview.setFreq(object.optInt("freq"));
                preview.setPrev_close(object.getDouble("prev_close"));
                preview.setClose(object.getDouble("close"));
                preview.setAvg_price(object.optDouble("avg_price"));
                preview.setName(object.optString("name"));


                intent = new Intent(ActivityNotificationLoading.this, ActivityIndexDetailContainer.class);
                intent.putExtra("data", dataObject);
            } else {
                // Fallback for any quote_type other than "stock" or "index". It fills the same
                // fields as the index branch except the broker and foreign arrays.
                IndexDataObject dataObject = new IndexDataObject();
                dataObject.setCode(object.optString("code"));
                dataObject.setName(object.optString("name"));
                dataObject.setDate(object.optString("date"));
                dataObject.setOpen(object.optDouble("open"));
                dataObject.setClose(object.optDouble("close"));
                dataObject.setLow(object.optDouble("low"));
                dataObject.setTime(object.optLong("time"));
                dataObject.setHigh(object.optDouble("high"));
                dataObject.setVolume(object.optDouble("volume"));
                dataObject.setTotalReturn1Year(object.optDouble("totalReturn1Year"));
                dataObject.setTotalReturnYtd(object.optDouble("totalReturnYtd"));
                dataObject.setHighPrice52Week(object.optDouble("highPrice52Week"));
                dataObject.setLowPrice52Week(object.optDouble("lowPrice52Week"));
                dataObject.setPriceChange1Day(object.optDouble("priceChange1Day"));
                dataObject.setPercentChange1Day(object.optDouble("percentChange1Day"));
                dataObject.setLast_year_close(object.optDouble("last_year_close"));
                dataObject.setCur_year_open(object.optDouble("cur_year_open"));
                dataObject.setPrevClose(object.optDouble("prev_close"));
                dataObject.setMa_period(object.getJSONArray("MA_PERIOD").toString());
                dataObject.setSma_1d(object.getJSONArray("1D_SMA").toString());
                dataObject.setEma_1d(object.getJSONArray("1D_EMA").toString());
                dataObject.setSma_1h(object.getJSONArray("1H_SMA").toString());
                dataObject.setEma_1h(object.getJSONArray("1H_EMA").toString());
                dataObject.setSma_15m(object.getJSONArray("15_SMA").toString());
                dataObject.setEma_15m(object.getJSONArray("15_EMA").toString());
                dataObject.setSma_5m(object.getJSONArray("5_SMA").toString());
                dataObject.setEma_5m(object.getJSONArray("5_EMA").toString());
                dataObject.setSma_1d_rec(object.getJSONArray("1D_SMA_REC").toString());
                dataObject.setEma_1d_rec(object.getJSONArray("1D_EMA_REC").toString());
                dataObject.setSma_1h_rec(object.getJSONArray("1H_SMA_REC").toString());
                dataObject.setEma_1h_rec(object.getJSONArray("1H_EMA_REC").toString());
                dataObject.setSma_15m_rec(object.getJSONArray("15_SMA_REC").toString());
                dataObject.setEma_15m_rec(object.getJSONArray("15_EMA_REC").toString());
                dataObject.setSma_5m_rec(object.getJSONArray("5_SMA_REC").toString());
                dataObject.setEma_5m_rec(object.getJSONArray("5_EMA_REC").toString());
                dataObject.setInd_1d(object.getJSONArray("1D_INDICATORS").toString());
                dataObject.setInd_1h(object.getJSONArray("1H_INDICATORS").toString());
                dataObject.setInd_15m(object.getJSONArray("15_INDICATORS").toString());
                dataObject.setInd_5m(object.getJSONArray("5_INDICATORS").toString());

                // Same required keys as the index preview: any absent one skips navigation through
                // the catch block.
                ListObject preview = new ListObject();
                preview.setCode(object.getString("code"));
                preview.setOpen(object.getDouble("open"));
                preview.setHigh(object.getDouble("high"));
                preview.setLow(object.getDouble("low"));
                preview.setTime(object.getString("time"));
                preview.setDate(object.getString("date"));
                preview.setVolume(object.getDouble("volume"));
                preview.setFreq(object.optInt("freq"));
                preview.setPrev_close(object.getDouble("prev_close"));
                preview.setClose(object.getDouble("close"));
                preview.setAvg_price(object.optDouble("avg_price"));
                preview.setName(object.optString("name"));


                intent = new Intent(ActivityNotificationLoading.this, ActivityWorldIndexDetailContainer.class);
                intent.putExtra("data", dataObject);
            }
            // Reached only if every required read in the chosen branch succeeded.
            startActivity(intent);
        } catch (Exception e) {
            // Logs the parse error and falls through to closeScreen, so the user just returns to
            // the previous screen.
            AppLogger.error(TAG, "processBloombergData===" + e.toString());
        }
        closeScreen();
    }

    /**
     * Expects a single JSON object. The id, title, desc, tql, interval, apply_to_type and
     * watchlist_id keys are required (get*), while code is optional and becomes "" when absent.
     * The tql string goes both as its own extra and inside the serialized object. The loader
     * closes after either success or a caught exception.
     */
    private void processScreenerData(String result) {
        try {
            JSONObject object = new JSONObject(result);
            ScreenerObjectJp dataObject = new ScreenerObjectJp();
            dataObject.setId(object.getInt("id"));
            dataObject.setTitle(object.getString("title"));
            dataObject.setDesc(object.getString("desc"));
            dataObject.setTql(object.getString("tql"));
            dataObject.setInterval(object.getInt("interval"));
            dataObject.setApplyTo(object.getInt("apply_to_type"));
            dataObject.setWatchlistId(object.getInt("watchlist_id"));
            dataObject.setCode(object.optString("code"));
            Intent intent = new Intent(ActivityNotificationLoading.this, ActivityScreenerResult.class);
            intent.putExtra("tql", dataObject.getTql());
            intent.putExtra("object", dataObject);
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
        closeScreen();
    }

    /**
     * Common exit used by the immediate and callback paths; the delayed exits in initAction call
     * finish directly.
     */
    private void closeScreen() {
        finish();
    }

    /**
     * Builds the quote URL by concatenating AppConstants values, the device id from
     * CommonUtils.getDefaultImei, and the symbol as the code parameter. On success the response is
     * cast to String, so the callback must deliver a String or a ClassCastException is thrown
     * before parsing. A failure closes the screen with no message.
     */
    private void fetchQuoteDetail(String symbol) {
        String url = AppConstants.emptyText + "/quote/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion +
                "&machine_id=" + CommonUtils.getDefaultImei(ActivityNotificationLoading.this);
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret
                + "&code=" + symbol;
        OkhttpUtils.getInstance2(ActivityNotificationLoading.this).get(url, TAG, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object response) {
                String result = (String) response;
                processBloombergData(result);
            }

            @Override
            public void onFailure(Object message) {
                closeScreen();
            }
        });
    }

    /**
     * Needs a current user from CommonUtils.getCurrentUser. When it is null the screen closes
     * without sending a request, otherwise userid and id are appended to the formula-detail query.
     */
    private void fetchFormulaDetail(String id) {
        UserObject userObject = CommonUtils.getCurrentUser(ActivityNotificationLoading.this);
        if (userObject == null) {
            closeScreen();
        } else {
            String url = AppConstants.defaultSearch + "/jpv1/api.php?q=formuladetail";
            url += "&userid=" + userObject.getUserid();
            url += "&id=" + id;
            AppLogger.debug(TAG, "URL: " + url);
            OkhttpUtils.getInstance2(ActivityNotificationLoading.this).get(url, TAG, new OkhttpUtils.Callback() {
                @Override
                public void onSuccess(Object response) {
                    String result = (String) response;
                    processScreenerData(result);
                }

                @Override
                public void onFailure(Object message) {
                    closeScreen();
                }
            });
        }
    }

    /**
     * Same flow as fetchFormulaDetail; only the q parameter differs, and both successes feed
     * processScreenerData.
     */
    private void fetchScreenerDetail(String id) {
        UserObject userObject = CommonUtils.getCurrentUser(ActivityNotificationLoading.this);
        if (userObject == null) {
            closeScreen();
        } else {
            String url = AppConstants.defaultSearch + "/jpv1/api.php?q=screenerdetail";
            url += "&userid=" + userObject.getUserid();
            url += "&id=" + id;
            AppLogger.debug(TAG, "URL: " + url);
            OkhttpUtils.getInstance2(ActivityNotificationLoading.this).get(url, TAG, new OkhttpUtils.Callback() {
                @Override
                public void onSuccess(Object response) {
                    String result = (String) response;
                    processScreenerData(result);
                }

                @Override
                public void onFailure(Object message) {
                    closeScreen();
                }
            });
        }
    }

    /**
     * Order matters here: the layout must be set before initToolbar looks up the toolbar. The
     * extras are passed unchecked, so initAction depends on the launching intent carrying a
     * bundle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi_loading);
        initToolbar();
        Bundle extras = getIntent().getExtras();
        initAction(extras);
    }

    /**
     * The up button starts MainActivity and consumes the event by returning true, without calling
     * finish on this activity. Other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            startActivity(new Intent(ActivityNotificationLoading.this, MainActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
