/*
 * Turns an incoming deep-link URI into the screen it points at, then finishes itself. onCreate
 * stores the intent data in uri and calls loadDeepLink, which branches on the first path segment.
 * For "code", fetchQuote asks the server for a URL and hands it to CommonUtils.openQuoteDetail.
 * For "fba", the numeric id picks fetchFormulaDetail or fetchScreenerDetail, and both pass the
 * JSON reply to openScreenerFromJson, which opens ActivityScreenerResult. A null URI, missing
 * segments, a bad id, no signed-in user or a failed request all end in close().
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.ScreenerObjectJp;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.List;

import org.json.JSONObject;

public class ActivityDynamicLinkLoading extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Used as the log tag and also passed as the request tag to OkhttpUtils get.
     */
    private String tag = ActivityDynamicLinkLoading.class.getSimpleName();
    /**
     * Set in onCreate before loadDeepLink reads it; null when the launching intent has no data.
     */
    private Uri uri;

    /**
     * The host is only logged, never used to choose a branch. For example, path /code/ABC calls
     * fetchQuote("ABC"), /fba/123 calls fetchFormulaDetail("123"), and /fba/10000042 calls
     * fetchScreenerDetail("42"). Any other first segment, such as /news/1, starts nothing and does
     * not call close().
     */
    private void loadDeepLink() {
        if (uri == null){
            close();
            return;
        }

        String host = uri.getHost();
        AppLogger.debug(tag, "host: " + host);
        String path = uri.getPath();
        AppLogger.debug(tag, "path: " + path);
        String lastpath = uri.getLastPathSegment();
        AppLogger.debug(tag, "lastpath: " + lastpath);
        List<String> list = uri.getPathSegments();
        for (String dt : list) {
            AppLogger.debug(tag, dt);
        }

        // This guard makes the later list.get(1) calls within range. /code alone closes, but
        // /other alone passes and then matches no branch.
        if (list.isEmpty() || ((list.get(0).equals("code") || list.get(0).equals("fba")) && list.size() < 2)) {
            close();
            return;
        }

        if (list.get(0).equals("code")) {
            fetchQuote(list.get(1));
        } else if (list.get(0).equals("fba")) {
            String id = list.get(1);
            int _id;
            // A non-numeric id or one outside int range, such as "abc", closes the activity.
            try {
                _id = Integer.parseInt(id);
            } catch (NumberFormatException e) {
                close();
                return;
            }
            // ids from 10000000 upwards refer to screeners, lower ones to formulas
            if (_id < 10000000) {
                fetchFormulaDetail(id);
            } else {
                // The offset is removed and the result is turned back into a String for the query
                // parameter.
                fetchScreenerDetail("" + (_id - 10000000));
            }
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void openInBrowser(String url) {
        CommonUtils.openQuoteDetail(this, url);
        close();
    }

    /**
     * The reply must be a JSON object with id, title, desc, tql, interval, apply_to_type and
     * watchlist_id; a missing one makes getInt/getString throw. Only code is read with optString,
     * so it may be absent. Any exception is logged and no screen opens, but close still runs in
     * both cases.
     */
    private void openScreenerFromJson(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);

            ScreenerObjectJp screenerObjectChina = new ScreenerObjectJp();
            screenerObjectChina.setId(jsonObject.getInt("id"));
            screenerObjectChina.setTitle(jsonObject.getString("title"));
            screenerObjectChina.setDesc(jsonObject.getString("desc"));
            screenerObjectChina.setTql(jsonObject.getString("tql"));
            screenerObjectChina.setInterval(jsonObject.getInt("interval"));
            screenerObjectChina.setApplyTo(jsonObject.getInt("apply_to_type"));
            screenerObjectChina.setWatchlistId(jsonObject.getInt("watchlist_id"));
            screenerObjectChina.setCode(jsonObject.optString("code"));

            Intent intent = new Intent(this, ActivityScreenerResult.class);
            // tql goes in as its own extra and also inside the object.
            intent.putExtra("tql", screenerObjectChina.getTql());
            intent.putExtra("object", screenerObjectChina);
            startActivity(intent);
        }catch (Exception e){
            AppLogger.error(tag, e.toString());
        }

        close();
    }

    /**
     * The single exit point, used by every failure path and after each follow-up screen is
     * started.
     */
    private void close(){
        finish();
    }

    /**
     * Shows a progress dialog, then builds a GET from AppConstants values, the device id from
     * CommonUtils.getDefaultImei, and the code. The success value is cast to a String and used
     * directly as the quote URL.
     */
    private void fetchQuote(String code) {
        progressDialog = UiHelper.showProgressDialog(this, "Loading...");
        String url = AppConstants.emptyText + "/quote/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils.getDefaultImei(this);;
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&code=" + code;

        // Only the exact "&serial=" plus secret substring is masked in the logged URL.
        AppLogger.debug(tag, "URL: " + url.replace("&serial=" + AppConstants.clientSecret, "&serial=***"));

        OkhttpUtils.getInstance2(this)
                .get(url, tag, new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object obj) {
                        progressDialog.cancel();
                        close();
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        String url = (String) obj;
                        // openInBrowser already calls finish, so the dialog is cancelled after
                        // finish has been requested.
                        openInBrowser(url);

                        progressDialog.cancel();
                    }
                });
    }

    /**
     * Needs a signed-in user from CommonUtils.getCurrentUser and passes id unchanged. Unlike
     * fetchQuote, it shows no progress dialog.
     */
    private void fetchFormulaDetail(String id) {
        UserObject userObject = CommonUtils.getCurrentUser(this);
        if (userObject == null) {
            close();
            return;
        }

        String url = AppConstants.defaultSearch + "/jpv1/api.php?q=formuladetail";
        url += "&userid=" + userObject.getUserid();
        url += "&id=" + id;

        AppLogger.debug(tag, "URL: " + url);

        OkhttpUtils.getInstance2(this)
                .get(url, tag, new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object obj) {
                        close();
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        String response = (String) obj;
                        openScreenerFromJson(response);
                    }
                });
    }

    /**
     * Same flow as fetchFormulaDetail with q=screenerdetail. Here id already has the 10000000
     * offset removed by loadDeepLink.
     */
    private void fetchScreenerDetail(String id) {
        UserObject userObject = CommonUtils.getCurrentUser(this);
        if (userObject == null) {
            close();
            return;
        }

        String url = AppConstants.defaultSearch + "/jpv1/api.php?q=screenerdetail";
        url += "&userid=" + userObject.getUserid();
        url += "&id=" + id;

        AppLogger.debug(tag, "URL: " + url);

        OkhttpUtils.getInstance2(this)
                .get(url, tag, new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object obj) {
                        close();
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        String response = (String) obj;
                        openScreenerFromJson(response);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi_loading);
        setupToolbar();

        uri = getIntent().getData();
        loadDeepLink();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            // Opens MainActivity on top and leaves this activity unfinished.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
