/*
 * A screen for picking several companies from a checkable, filterable list and returning the
 * checked ones to the screen that opened it. The list comes from the session cache in
 * AppConstants.watchedCompanies, or, when that is empty, from a network response of pipe-separated
 * code and name pairs that refills the cache. After each load, markChecked ticks the companies
 * named in the "init" extra and sortCheckedFirst moves them to the top, before the adapter is told
 * to redraw. Tapping a row fetches that company's quote and opens one of three detail screens
 * chosen by the quote type. All requests carry TAG so onStop can cancel them, and onRestart
 * reloads when a load never filled the list.
 */
package com.dalriro.jsxpro.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.StockPickerAdapter;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyCheckObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;
import com.dalriro.jsxpro.views.LineDividerDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearchMultiple extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Used as the log tag, as the tag on the cancellable progress dialog and as the tag on every
     * network request, which onStop uses to cancel them as a group.
     */
    public static String TAG = "ActivitySearchMultiple";
    /**
     * Backing list handed to the adapter in setupList; it is only changed in place with clear,
     * addAll and sort, so the adapter keeps seeing the same list object.
     */
    private ArrayList<CompanyCheckObject> companies = new ArrayList<>();
    private ArrayList<CompanyCheckObject> selected = new ArrayList<>();
    private RecyclerView recyclerView;
    private SearchView searchView;
    private StockPickerAdapter adapter;
    /**
     * Main-looper handler that runs the delayed first load; onDestroy clears its queue.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Stays null when no "init" extra is given, and then markChecked leaves every company
     * unchecked.
     */
    private String initQuery = null;
    /**
     * -1 means the caller sent no "index"; only another value is written back into the result.
     */
    int initIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.debug(TAG, "ON CREATE DETECTEDDDDDDDDDD");

        setContentView(R.layout.activity_search_multiple);
        setupToolbar();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // "init" is the initial selection string, codes each followed by a comma; markChecked
            // checks every company whose code is one of them.
            if (getIntent().getExtras().getString("init") != null) {
                initQuery = getIntent().getExtras().getString("init");
            }
            // The index is stored so returnSelection can send it back with the selection.
            if (getIntent().hasExtra("index")) {
                initIndex = getIntent().getExtras().getInt("index");
            }
        }


        // Must run before the delayed load below, because both load paths call
        // adapter.notifyDataSetChanged and the adapter is created here.
        setupList();

        RelativeLayout viewGroup = (RelativeLayout) findViewById(R.id.ads_container);
        UiHelper.resetLayout(ActivitySearchMultiple.this, viewGroup);


        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_up_dark));

        // The first load is deferred by 200 ms; if the screen is destroyed first, onDestroy
        // removes this callback so it never runs.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCompanies();
            }
        }, 200);

    }

    private void closeScreen() {
        finish();
    }

    /**
     * Looks up one quote by company code and hands the raw response to openQuoteDetail; a failed
     * request dismisses the dialog and shows the network alert.
     */
    private void fetchQuote(String code) {

        try {
            // Makes the code safe inside the query string, for example "A&B" becomes "A%26B";
            // UTF-8 is always supported in Java, so the empty catch keeps the raw code only in
            // theory.
            code = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        // Overwrites the shared progressDialog field, so onDestroy and onRestart act on whichever
        // dialog was shown last.
        progressDialog = UiHelper.showCancellableProgressDialog(this,
                getResources().getString(R.string.please_wait), TAG);
        String urlv2 = AppConstants.emptyText + "/quote/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion +
                "&machine_id=" +
                CommonUtils.getDefaultImei(this);
        urlv2 = urlv2 + "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret;
        // The encoded code is appended last, after the fixed session parameters built above.
        urlv2 = urlv2 + "&code=" + code;


        OkhttpUtils.getInstance2(this).get(urlv2, TAG, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object error) {
                UiHelper.dismissSafely(progressDialog);
                UiHelper.showAlert(ActivitySearchMultiple.this, getResources().getString(R.string.network_problem));
            }

            @Override
            public void onSuccess(Object response) {
                String resp = (String) response;
                UiHelper.dismissSafely(progressDialog);
                // The dialog is dismissed before parsing, so a parse failure in openQuoteDetail
                // shows its alert with no spinner left on screen.
                openQuoteDetail(resp);
            }

        });
    }

    /**
     * Fills companies either from the session cache (no request) or from the network; either way
     * it ends with the same mark, sort and redraw steps.
     */
    private void loadCompanies() {

        // Cleared first so a reload from onRestart does not append duplicates.
        companies.clear();

        // Load from app session
        if (AppConstants.watchedCompanies.size() > 0) {

            // Adds the same objects the cache holds, so setChecked in markChecked also changes the
            // checked flag of the cached entries.
            companies.addAll(AppConstants.watchedCompanies);

            AppLogger.debug(TAG, "companyObjectArrayList: " + companies.size()
                    + "|Constant.searchCompanyCheckList" + AppConstants.watchedCompanies.size());
            markChecked(initQuery);
            sortCheckedFirst();
            adapter.notifyDataSetChanged();
        } else {
            // Not cancellable by the user; it is closed by the callbacks, onDestroy or onRestart.
            progressDialog = UiHelper.showProgressDialog(this, "Loading...");

            String urlv2 = AppConstants.emptyText + "/code/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&device_id=" +
                    CommonUtils.getDefaultImei(this);
            urlv2 = urlv2 + "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret;
            urlv2 = urlv2 + "&q=stock";


            OkhttpUtils.getInstance2(this).get(urlv2, TAG, new OkhttpUtils.Callback() {
                @Override
                public void onFailure(Object error) {
                    UiHelper.dismissSafely(progressDialog);
                    UiHelper.showAlert(ActivitySearchMultiple.this, getResources().getString(R.string.network_problem));
                }

                @Override
                public void onSuccess(Object response) {
                    String resp = (String) response;
                    // Parsing runs before the dismiss, so the list is already filled and sorted
                    // when the spinner disappears.
                    parseCompanyList(resp);
                    UiHelper.dismissSafely(progressDialog);
                }

            });
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setTitle("User");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setBackgroundResource(R.color.green_up);
        // The Up arrow is handled in onOptionsItemSelected, which closes the screen without
        // setting a result.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupList() {

        recyclerView = findViewById(R.id.recyclerview);
        adapter = new StockPickerAdapter(this, companies);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineDividerDecoration(ActivitySearchMultiple.this));


        searchView = findViewById(R.id.searchview);
        searchView.setOnQueryTextListener(this);


        // A row tap does not use the position; it reads the company from the tapped view's tag and
        // requests that company's quote.
        adapter.setListener(new StockPickerAdapter.StockClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                CompanyCheckObject ob = (CompanyCheckObject) view.getTag();
                fetchQuote(ob.getCode());

            }
        });
    }

    /**
     * Reads only the first element of the JSON array and branches on "quote_type": "stock",
     * "index", or anything else. Any exception, including an empty array, a missing "quote_type"
     * or a missing array field, ends in the catch below, so no detail screen opens.
     */
    private void openQuoteDetail(String resp) {
        try {
            JSONArray packObj = new JSONArray(resp);

            JSONObject obn = packObj.getJSONObject(0);

            // getString throws when "quote_type" is absent, so such a response goes to the catch
            // instead of the final else.
            if (obn.getString("quote_type").equals("stock")) {

                BloombergDataObject object = CommonUtils.parseBloombergObject(obn);

                Intent i = new Intent(ActivitySearchMultiple.this, ActivityMarketDetailContainer.class);
                // The object is passed as the "data" extra together with "from", which the stock
                // detail screen receives as "ActivitySearch".
                i.putExtra("data", object);
                i.putExtra("from", "ActivitySearch");
                startActivity(i);
            } else if (obn.getString("quote_type").equals("index")){
                IndexDataObject object = new IndexDataObject();

                object.setCode(obn.optString("code"));
                object.setName(obn.optString("name"));
                object.setDate(obn.optString("date"));
                // optDouble gives NaN for a missing or non-numeric field, optString gives an empty
                // string and optLong gives 0, so missing scalar fields never abort the parse.
                object.setOpen(obn.optDouble("open"));
                object.setClose(obn.optDouble("close"));
                object.setLow(obn.optDouble("low"));
                object.setTime(obn.optLong("time"));
                object.setHigh(obn.optDouble("high"));
                object.setVolume(obn.optDouble("volume"));

                object.setTotalReturn1Year(obn.optDouble("totalReturn1Year"));
                object.setTotalReturnYtd(obn.optDouble("totalReturnYtd"));
                object.setHighPrice52Week(obn.optDouble("highPrice52Week"));
                object.setLowPrice52Week(obn.optDouble("lowPrice52Week"));
                object.setPriceChange1Day(obn.optDouble("priceChange1Day"));
                object.setPercentChange1Day(obn.optDouble("percentChange1Day"));
                object.setLast_year_close(obn.optDouble("last_year_close"));
                object.setCur_year_open(obn.optDouble("cur_year_open"));
                object.setPrevClose(obn.optDouble("prev_close"));


                // Unlike the scalar fields, each getJSONArray throws when its key is missing or
                // not an array, so every one of these arrays must be present or the branch stops
                // and the alert is shown.
                object.setMa_period(obn.getJSONArray("MA_PERIOD").toString());
                object.setSma_1d(obn.getJSONArray("1D_SMA").toString());
                object.setEma_1d(obn.getJSONArray("1D_EMA").toString());
                object.setSma_1h(obn.getJSONArray("1H_SMA").toString());
                object.setEma_1h(obn.getJSONArray("1H_EMA").toString());
                object.setSma_15m(obn.getJSONArray("15_SMA").toString());
                object.setEma_15m(obn.getJSONArray("15_EMA").toString());
                object.setSma_5m(obn.getJSONArray("5_SMA").toString());
                object.setEma_5m(obn.getJSONArray("5_EMA").toString());


                object.setSma_1d_rec(obn.getJSONArray("1D_SMA_REC").toString());
                object.setEma_1d_rec(obn.getJSONArray("1D_EMA_REC").toString());
                object.setSma_1h_rec(obn.getJSONArray("1H_SMA_REC").toString());
                object.setEma_1h_rec(obn.getJSONArray("1H_EMA_REC").toString());
                object.setSma_15m_rec(obn.getJSONArray("15_SMA_REC").toString());
                object.setEma_15m_rec(obn.getJSONArray("15_EMA_REC").toString());
                object.setSma_5m_rec(obn.getJSONArray("5_SMA_REC").toString());
                object.setEma_5m_rec(obn.getJSONArray("5_EMA_REC").toString());

                // Broker and foreign accumulation arrays are read only in the "index" branch; the
                // final branch below never reads or sets them.
                object.setBroker_1d(obn.getJSONArray("1D_BROKER_ACCUM").toString());
                object.setBroker_1h(obn.getJSONArray("1H_BROKER_ACCUM").toString());
                object.setBroker_15(obn.getJSONArray("15_BROKER_ACCUM").toString());
                object.setBroker_5(obn.getJSONArray("5_BROKER_ACCUM").toString());


                object.setForeign_1d(obn.getJSONArray("1D_FOREIGN_ACCUM").toString());
                object.setForeign_1h(obn.getJSONArray("1H_FOREIGN_ACCUM").toString());
                object.setForeign_15(obn.getJSONArray("15_FOREIGN_ACCUM").toString());
                object.setForeign_5(obn.getJSONArray("5_FOREIGN_ACCUM").toString());


                object.setInd_1d(obn.getJSONArray("1D_INDICATORS").toString());
                object.setInd_1h(obn.getJSONArray("1H_INDICATORS").toString());
                object.setInd_15m(obn.getJSONArray("15_INDICATORS").toString());
                object.setInd_5m(obn.getJSONArray("5_INDICATORS").toString());


                Intent i = new Intent(this, ActivityIndexDetailContainer.class);
                i.putExtra("data", object);

                startActivity(i);


            } else {
                // Any other quote type fills the same scalar, moving-average and indicator fields
                // but opens the world index detail screen.
                IndexDataObject object = new IndexDataObject();

                object.setCode(obn.optString("code"));
                object.setName(obn.optString("name"));
                object.setDate(obn.optString("date"));
                object.setOpen(obn.optDouble("open"));
                object.setClose(obn.optDouble("close"));
                object.setLow(obn.optDouble("low"));
                object.setTime(obn.optLong("time"));
                object.setHigh(obn.optDouble("high"));
                object.setVolume(obn.optDouble("volume"));

                object.setTotalReturn1Year(obn.optDouble("totalReturn1Year"));
                object.setTotalReturnYtd(obn.optDouble("totalReturnYtd"));
                object.setHighPrice52Week(obn.optDouble("highPrice52Week"));
                object.setLowPrice52Week(obn.optDouble("lowPrice52Week"));
                object.setPriceChange1Day(obn.optDouble("priceChange1Day"));
                object.setPercentChange1Day(obn.optDouble("percentChange1Day"));
                object.setLast_year_close(obn.optDouble("last_year_close"));
                object.setCur_year_open(obn.optDouble("cur_year_open"));
                object.setPrevClose(obn.optDouble("prev_close"));


                object.setMa_period(obn.getJSONArray("MA_PERIOD").toString());
                object.setSma_1d(obn.getJSONArray("1D_SMA").toString());
                object.setEma_1d(obn.getJSONArray("1D_EMA").toString());
                object.setSma_1h(obn.getJSONArray("1H_SMA").toString());
                object.setEma_1h(obn.getJSONArray("1H_EMA").toString());
                object.setSma_15m(obn.getJSONArray("15_SMA").toString());
                object.setEma_15m(obn.getJSONArray("15_EMA").toString());
                object.setSma_5m(obn.getJSONArray("5_SMA").toString());
                object.setEma_5m(obn.getJSONArray("5_EMA").toString());


                object.setSma_1d_rec(obn.getJSONArray("1D_SMA_REC").toString());
                object.setEma_1d_rec(obn.getJSONArray("1D_EMA_REC").toString());
                object.setSma_1h_rec(obn.getJSONArray("1H_SMA_REC").toString());
                object.setEma_1h_rec(obn.getJSONArray("1H_EMA_REC").toString());
                object.setSma_15m_rec(obn.getJSONArray("15_SMA_REC").toString());
                object.setEma_15m_rec(obn.getJSONArray("15_EMA_REC").toString());
                object.setSma_5m_rec(obn.getJSONArray("5_SMA_REC").toString());
                object.setEma_5m_rec(obn.getJSONArray("5_EMA_REC").toString());



                object.setInd_1d(obn.getJSONArray("1D_INDICATORS").toString());
                object.setInd_1h(obn.getJSONArray("1H_INDICATORS").toString());
                object.setInd_15m(obn.getJSONArray("15_INDICATORS").toString());
                object.setInd_5m(obn.getJSONArray("5_INDICATORS").toString());


                Intent i = new Intent(this, ActivityWorldIndexDetailContainer.class);
                i.putExtra("data", object);

                startActivity(i);


            }

        } catch (Exception e) {
            // Parse errors are logged and then shown to the user as the same network-problem alert
            // used for request failures.
            AppLogger.error(TAG, "processBloombergData===" + e.toString());
            UiHelper.showAlert(this, getResources().getString(R.string.network_problem));
        }
    }

    /**
     * Parses a "code|name|code|name..." response into the company list.
     *
     * @param resp
     */
    private void parseCompanyList(String resp) {

        // The cache is emptied too, so after this call the cache and companies hold exactly the
        // pairs in this response.
        AppConstants.watchedCompanies.clear();
        companies.clear();
        // A null or empty response leaves both lists empty; the screen then shows no rows, and
        // onRestart will try the load again.
        if (resp != null && !resp.equals("")) {
            // Whitespace around each pipe is removed: "AAA | Alpha|BBB|Beta" becomes ["AAA",
            // "Alpha", "BBB", "Beta"]; even indices are codes and odd ones are names.
            String strArray[] = resp.split("\\s*\\|\\s*");

            String code = null;
            String name = null;

            for (int i = 0; i < strArray.length; i++) {
                // An entry is created only when a name is read, so a trailing code with no name
                // after it (an odd count of parts) is dropped.
                if (i % 2 == 0) {
                    code = strArray[i];
                } else {
                    name = strArray[i];
                    AppConstants.watchedCompanies
                            .add(new CompanyCheckObject(code, name, false));
                    // Reset after each pair; the next even index always overwrites it before it is
                    // used again.
                    code = "";
                }
            }

        }

        AppLogger.debug(TAG, "companyObjectArrayList: " + companies.size());
        // Same objects as the cache, so a later cached load reuses them.
        companies.addAll(AppConstants.watchedCompanies);

        AppLogger.debug(TAG, "companyObjectArrayList: " + companies.size()
                + "|Constant.searchCompanyCheckList" + AppConstants.watchedCompanies.size());
        markChecked(initQuery);
        sortCheckedFirst();
        adapter.notifyDataSetChanged();
    }

    /**
     * Recomputes every company's flag from the query, so earlier checks are overwritten, and a
     * null query clears them all.
     */
    private void markChecked(String query) {
        AppLogger.debug(TAG, "doInitChecked: " + query);
        for (CompanyCheckObject obj : companies) {
            // Checked when its code is one of the codes of the initial selection
            obj.setChecked(query != null && ("," + query).contains("," + obj.getCode() + ","));
        }
    }

    /**
     * Puts checked companies before unchecked ones; Collections.sort is stable, so each group
     * keeps the order it had before.
     */
    private void sortCheckedFirst() {
        Collections.sort(companies, new Comparator<CompanyCheckObject>() {
            @Override
            public int compare(CompanyCheckObject o1, CompanyCheckObject o2) {
                // Arguments are swapped so true sorts before false: for a checked o2 and an
                // unchecked o1 the result is 1, which places o2 first.
                return Boolean.compare(o2.isChecked(), o1.isChecked());
            }
        });
    }

    // Return to previous
    private void returnSelection() {
        // A fresh list on each save, holding every checked company in the list's current order.
        selected = new ArrayList<>();

        for (CompanyCheckObject obj : companies) {
            if (obj.isChecked())
                selected.add(obj);
        }

        // Reuses the launching intent, so its original extras such as "init" travel back with
        // "data".
        Intent returnIntent = getIntent();
        returnIntent.putExtra("data", selected);
        if (initIndex != -1) {
            returnIntent.putExtra("index", initIndex);
        }
        setResult(Activity.RESULT_OK, returnIntent);
        closeScreen();

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled; filtering already happens on every change
        // below.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        AppLogger.debug(TAG, " ===> " + newText);
        // Filtering on each keystroke is done by the adapter; companies itself is not changed
        // here.
        adapter.filter(newText);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_multiple, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed load so loadCompanies cannot run on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        UiHelper.dismissSafely(progressDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Saving sets the result and finishes, then continues to the checks below.
        if (id == R.id.action_save) {
            // Return to previous
            returnSelection();
        }

        // Up finishes without setResult, so the caller gets Activity.RESULT_CANCELED and no
        // selection.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every request tagged with TAG, for example a company load still in progress when
        // the user leaves the screen.
        OkhttpUtils.getInstance2(this).cancelByTag(TAG);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // An empty list means the load was cancelled, failed or returned nothing; any leftover
        // dialog is dismissed before loading again.
        if (companies.isEmpty()) {
            UiHelper.dismissSafely(progressDialog);
            loadCompanies();
        }
    }
}
