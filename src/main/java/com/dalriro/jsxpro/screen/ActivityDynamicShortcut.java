/*
 * Handles launches from app shortcuts whose intent action is AppConstants.shortcutCodePrefix
 * followed by a quote code. onCreate passes the action to handleIntentAction, which strips the
 * prefix and calls fetchQuote; a null, empty or non-matching action finishes at once. fetchQuote
 * reads the reply as a JSON array and looks only at its first element. A "stock" quote_type opens
 * ActivityMarketDetailContainer with a parsed BloombergDataObject, while any other type or error
 * opens MainActivity. After the response arrives, the activity finishes either way.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityDynamicShortcut extends AppCompatActivity {

    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private String tag = ActivityDynamicShortcut.class.getSimpleName();

    private void close(){
        finish();
    }

    /**
     * Builds the same query as the deep-link quote fetch, but here the body is parsed as quote
     * JSON instead of being used as a URL.
     */
    private void fetchQuote(String code) {
        progressDialog = UiHelper.showProgressDialog(this, "Loading...");
        String url = AppConstants.emptyText + "/quote/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils.getDefaultImei(this);;
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&code=" + code;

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
                        try {
                            JSONArray bb = new JSONArray(obj.toString());
                            // An empty array makes getJSONObject(0) throw, which falls to the
                            // catch and opens MainActivity.
                            JSONObject o = bb.getJSONObject(0);
                            if (o.getString("quote_type").equals("stock")) {
                                //SINGLE STOCK

                                BloombergDataObject stocks = CommonUtils.parseBloombergObject(o);

                                Intent intent = new Intent(ActivityDynamicShortcut.this, ActivityMarketDetailContainer.class);

                                intent.putExtra("data", stocks);
                                intent.putExtra("from", "deeplink");

                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(ActivityDynamicShortcut.this, MainActivity.class);
                                startActivity(intent);
                            }
                        }catch (Exception e){
                            Intent intent = new Intent(ActivityDynamicShortcut.this, MainActivity.class);
                            startActivity(intent);
                        }

                        // Reached on every success path, after the next activity has been started.
                        progressDialog.cancel();
                        close();
                    }
                });
    }

    /**
     * For example, the prefix followed by "ABC" calls fetchQuote("ABC"). An action exactly equal
     * to the prefix calls fetchQuote with an empty code.
     */
    private void handleIntentAction(String action){
        if (action == null || action.equals("")){
            finish();
            return;
        }

        if (action.startsWith(AppConstants.shortcutCodePrefix)){
            String codeprefix = action.substring(AppConstants.shortcutCodePrefix.length());
            fetchQuote(codeprefix);
        }else{
            finish();
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The title stays "Loading..." while the request is in flight.
        getSupportActionBar().setTitle("Loading...");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifikasi_loading);
        setupToolbar();

        Intent intent = getIntent();
        String action = intent.getAction();
        handleIntentAction(action);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            // Starts MainActivity without finishing this activity.
            case android.R.id.home:
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
