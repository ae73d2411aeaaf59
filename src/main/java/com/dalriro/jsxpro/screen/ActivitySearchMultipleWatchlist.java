/*
 * Shows a searchable, tickable list of company codes. The list comes from the shared
 * AppConstants.selectedCompanies cache, or, when that cache is empty, from a server request whose
 * pipe-separated reply is parsed into the cache. The codes passed in the "init" extra decide which
 * items start ticked, and ticked items are sorted to the top before the adapter is refreshed.
 * Tapping a row fetches a quote for that code and opens one of three detail screens, chosen by the
 * record's quote_type. Saving puts the ticked items into the launching intent, echoes back an
 * optional "index" extra and returns RESULT_OK. Every request is tagged with logTag so that onStop
 * can cancel it.
 */
package com.dalriro.jsxpro.screen;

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
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.adapter.StockPickerAdapter;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyCheckObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearchMultipleWatchlist extends BaseActivity implements SearchView.OnQueryTextListener {

    /**
     * Also the tag given to every OkhttpUtils request and to cancelByTag in onStop, so logging and
     * cancellation share this one value.
     */
    public static String logTag = "ActivitySearchMultipleWatchlist";

    private Toolbar toolbar;
    private StockPickerAdapter adapter;
    private RecyclerView recyclerView;
    private SearchView searchView;
    /**
     * The adapter is built over this exact list, and the list is only cleared and refilled in
     * place, never reassigned, so notifyDataSetChanged always refers to the data shown.
     */
    private ArrayList<CompanyCheckObject> companyList = new ArrayList<>();
    /**
     * Rebuilt on each save and returned to the caller as the "data" extra.
     */
    private ArrayList<CompanyCheckObject> checkedList = new ArrayList<>();
    /**
     * Runs on the main thread and carries only the delayed first load, which onDestroy removes if
     * it is still pending.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds only the most recently shown dialog, because each load overwrites it.
     */
    private ProgressDialog progressDialog;

    /**
     * Comma-separated codes from the "init" extra. When this is null, every item starts unticked.
     */
    private String checkedCodes = null;

    /**
     * Stays -1 when no "index" extra was given. Otherwise the value is sent back unchanged in the
     * result.
     */
    int pendingIndex = -1;

    private void setupToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setTitle("User");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setBackgroundResource(R.color.green_up);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and closes the screen
        // without setting a result.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Must run before loadCompanies, which calls notifyDataSetChanged on the adapter created here.
     * onCreate keeps that order by posting the load only after this returns.
     */
    private void setupViews() {

        recyclerView = findViewById(R.id.recyclerview);

        adapter = new StockPickerAdapter(this, companyList);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineDividerDecoration(this));

        searchView = findViewById(R.id.searchview);
        searchView.setOnQueryTextListener(this);

        adapter.setListener(new StockPickerAdapter.StockClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The model is read from the row view's tag, not looked up by position, so this
                // relies on the adapter setting that tag on the view it passes in.
                CompanyCheckObject model = (CompanyCheckObject) view.getTag();
                loadQuote(model.getCode());
            }
        });

    }

    private void loadCompanies() {
        companyList.clear();
        // A filled cache skips the network completely. The tick state is still recomputed from
        // checkedCodes, because the cached objects may carry ticks from an earlier visit.
        if (AppConstants.selectedCompanies.size() > 0) {
            companyList.addAll(AppConstants.selectedCompanies);
            AppLogger.debug(logTag, "companyObjectArrayList: " + companyList.size() + "|Constant.searchCompanyCheckListWatchlist" + AppConstants.selectedCompanies.size());
            initChecked(checkedCodes);
            sortByChecked();
            adapter.notifyDataSetChanged();
        } else {
            progressDialog = UiHelper.showProgressDialog(this, "Loading...");
            // Builds a GET URL from the session values in AppConstants and the device id. The
            // reply is the raw code/name text that parseCompanyList expects.
            String url = AppConstants.emptyText + "/code/?company=" + AppConstants.loginPassword;
            url += "&ver=" + AppConstants.appVersion;
            url += "&device_id=" + CommonUtils.getDefaultImei(ActivitySearchMultipleWatchlist.this);
            url += "&email=" + AppConstants.loginEmail;
            url += "&serial=" + AppConstants.clientSecret;
            OkhttpUtils.getInstance2(this).get(url, logTag, new OkhttpUtils.Callback() {
                @Override
                public void onFailure(Object error) {
                    UiHelper.dismissSafely(progressDialog);
                    UiHelper.showAlert(ActivitySearchMultipleWatchlist.this, getResources().getString(R.string.network_problem));
                }

                @Override
                public void onSuccess(Object data) {
                    String watchlistCodes = (String) data;
                    // The dialog is dismissed only after parsing, so the list is already filled
                    // when it disappears.
                    parseCompanyList(watchlistCodes);
                    UiHelper.dismissSafely(progressDialog);
                }
            });
        }

    }

    private void loadQuote(String code) {

        try {
            // The code goes into a query parameter, so it is URL-encoded. For example, "A B&C"
            // becomes "A+B%26C", which keeps the '&' from starting a new parameter.
            code = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        // Cancellable and tagged with logTag, so the user can back out of a slow quote request.
        progressDialog = UiHelper.showCancellableProgressDialog(this, getResources().getString(R.string.please_wait), logTag);
        String url = AppConstants.emptyText + "/quote/?company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        // This request sends the device id as machine_id, while the list request sends the same
        // value as device_id.
        url += "&machine_id=" + CommonUtils.getDefaultImei(ActivitySearchMultipleWatchlist.this);
        url += "&email=" + AppConstants.loginEmail;
        url += "&serial=" + AppConstants.clientSecret;
        url += "&code=" + code;

        OkhttpUtils.getInstance2(this).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object error) {
                UiHelper.dismissSafely(progressDialog);
                UiHelper.showAlert(ActivitySearchMultipleWatchlist.this, getResources().getString(R.string.network_problem));
            }

            @Override
            public void onSuccess(Object data) {
                String result = (String) data;
                // The dialog is dismissed before parsing, so it is already gone if openQuoteDetail
                // fails and shows an alert.
                UiHelper.dismissSafely(progressDialog);
                openQuoteDetail(result);
            }
        });

    }

    /**
     * Reads only the first element of the JSON array. An empty array, a missing quote_type or any
     * missing indicator array throws, and the catch block reports it with no screen opened. Scalar
     * fields use opt* getters, so a missing number becomes NaN (or 0 for time) instead of failing.
     */
    private void openQuoteDetail(String result) {

        try {
            JSONArray jsonArr = new JSONArray(result);
            JSONObject record = jsonArr.getJSONObject(0);
            // "stock" goes to the market detail screen, "index" to the index detail screen, and
            // any other type to the world index screen.
            if (record.getString("quote_type").equals("stock")) {
                BloombergDataObject dataObject = CommonUtils.parseBloombergObject(record);
                Intent intent = new Intent(this, ActivityMarketDetailContainer.class);
                intent.putExtra("data", dataObject);
                // Tells the market detail screen which screen opened it.
                intent.putExtra("from", "ActivitySearch");
                startActivity(intent);
            } else if (record.getString("quote_type").equals("index")) {
                IndexDataObject dataObject = new IndexDataObject();
                dataObject.setCode(record.optString("code"));
                dataObject.setName(record.optString("name"));
                dataObject.setDate(record.optString("date"));
                dataObject.setOpen(record.optDouble("open"));
                dataObject.setClose(record.optDouble("close"));
                dataObject.setLow(record.optDouble("low"));
                dataObject.setTime(record.optLong("time"));
                dataObject.setHigh(record.optDouble("high"));
                dataObject.setVolume(record.optDouble("volume"));
                dataObject.setTotalReturn1Year(record.optDouble("totalReturn1Year"));
                dataObject.setTotalReturnYtd(record.optDouble("totalReturnYtd"));
                dataObject.setHighPrice52Week(record.optDouble("highPrice52Week"));
                dataObject.setLowPrice52Week(record.optDouble("lowPrice52Week"));
                dataObject.setPriceChange1Day(record.optDouble("priceChange1Day"));
                dataObject.setPercentChange1Day(record.optDouble("percentChange1Day"));
                dataObject.setLast_year_close(record.optDouble("last_year_close"));
                dataObject.setCur_year_open(record.optDouble("cur_year_open"));
                dataObject.setPrevClose(record.optDouble("prev_close"));
                // Each indicator array is passed on as its JSON text, so the detail screen has to
                // parse it again.
                dataObject.setMa_period(record.getJSONArray("MA_PERIOD").toString());

                dataObject.setSma_1d(record.getJSONArray("1D_SMA").toString());
                dataObject.setEma_1d(record.getJSONArray("1D_EMA").toString());
                dataObject.setSma_1h(record.getJSONArray("1H_SMA").toString());
                dataObject.setEma_1h(record.getJSONArray("1H_EMA").toString());
                dataObject.setSma_15m(record.getJSONArray("15_SMA").toString());
                dataObject.setEma_15m(record.getJSONArray("15_EMA").toString());
                dataObject.setSma_5m(record.getJSONArray("5_SMA").toString());
                dataObject.setEma_5m(record.getJSONArray("5_EMA").toString());
                dataObject.setSma_1d_rec(record.getJSONArray("1D_SMA_REC").toString());
                dataObject.setEma_1d_rec(record.getJSONArray("1D_EMA_REC").toString());
                dataObject.setSma_1h_rec(record.getJSONArray("1H_SMA_REC").toString());
                dataObject.setEma_1h_rec(record.getJSONArray("1H_EMA_REC").toString());
                dataObject.setSma_15m_rec(record.getJSONArray("15_SMA_REC").toString());
                dataObject.setEma_15m_rec(record.getJSONArray("15_EMA_REC").toString());
                dataObject.setSma_5m_rec(record.getJSONArray("5_SMA_REC").toString());
                dataObject.setEma_5m_rec(record.getJSONArray("5_EMA_REC").toString());
                // The broker and foreign accumulation arrays are required only in the "index"
                // branch. The world index branch below neither reads them nor fails when they are
                // absent.
                dataObject.setBroker_1d(record.getJSONArray("1D_BROKER_ACCUM").toString());
                dataObject.setBroker_1h(record.getJSONArray("1H_BROKER_ACCUM").toString());
                dataObject.setBroker_15(record.getJSONArray("15_BROKER_ACCUM").toString());
                dataObject.setBroker_5(record.getJSONArray("5_BROKER_ACCUM").toString());
                dataObject.setForeign_1d(record.getJSONArray("1D_FOREIGN_ACCUM").toString());
                dataObject.setForeign_1h(record.getJSONArray("1H_FOREIGN_ACCUM").toString());
                dataObject.setForeign_15(record.getJSONArray("15_FOREIGN_ACCUM").toString());
                dataObject.setForeign_5(record.getJSONArray("5_FOREIGN_ACCUM").toString());

                dataObject.setInd_1d(record.getJSONArray("1D_INDICATORS").toString());
                dataObject.setInd_1h(record.getJSONArray("1H_INDICATORS").toString());
                dataObject.setInd_15m(record.getJSONArray("15_INDICATORS").toString());
                dataObject.setInd_5m(record.getJSONArray("5_INDICATORS").toString());
                Intent intent = new Intent(this, ActivityIndexDetailContainer.class);
                intent.putExtra("data", dataObject);
                startActivity(intent);
            } else {
                IndexDataObject dataObject = new IndexDataObject();
                dataObject.setCode(record.optString("code"));
                dataObject.setName(record.optString("name"));
                dataObject.setDate(record.optString("date"));
                dataObject.setOpen(record.optDouble("open"));
                dataObject.setClose(record.optDouble("close"));
                dataObject.setLow(record.optDouble("low"));
                dataObject.setTime(record.optLong("time"));
                dataObject.setHigh(record.optDouble("high"));
                dataObject.setVolume(record.optDouble("volume"));
                dataObject.setTotalReturn1Year(record.optDouble("totalReturn1Year"));
                dataObject.setTotalReturnYtd(record.optDouble("totalReturnYtd"));
                dataObject.setHighPrice52Week(record.optDouble("highPrice52Week"));
                dataObject.setLowPrice52Week(record.optDouble("lowPrice52Week"));
                dataObject.setPriceChange1Day(record.optDouble("priceChange1Day"));
                dataObject.setPercentChange1Day(record.optDouble("percentChange1Day"));
                dataObject.setLast_year_close(record.optDouble("last_year_close"));
                dataObject.setCur_year_open(record.optDouble("cur_year_open"));
                dataObject.setPrevClose(record.optDouble("prev_close"));
                dataObject.setMa_period(record.getJSONArray("MA_PERIOD").toString());

                dataObject.setSma_1d(record.getJSONArray("1D_SMA").toString());
                dataObject.setEma_1d(record.getJSONArray("1D_EMA").toString());
                dataObject.setSma_1h(record.getJSONArray("1H_SMA").toString());
                dataObject.setEma_1h(record.getJSONArray("1H_EMA").toString());
                dataObject.setSma_15m(record.getJSONArray("15_SMA").toString());
                dataObject.setEma_15m(record.getJSONArray("15_EMA").toString());
                dataObject.setSma_5m(record.getJSONArray("5_SMA").toString());
                dataObject.setEma_5m(record.getJSONArray("5_EMA").toString());
                dataObject.setSma_1d_rec(record.getJSONArray("1D_SMA_REC").toString());
                dataObject.setEma_1d_rec(record.getJSONArray("1D_EMA_REC").toString());
                dataObject.setSma_1h_rec(record.getJSONArray("1H_SMA_REC").toString());
                dataObject.setEma_1h_rec(record.getJSONArray("1H_EMA_REC").toString());
                dataObject.setSma_15m_rec(record.getJSONArray("15_SMA_REC").toString());
                dataObject.setEma_15m_rec(record.getJSONArray("15_EMA_REC").toString());
                dataObject.setSma_5m_rec(record.getJSONArray("5_SMA_REC").toString());
                dataObject.setEma_5m_rec(record.getJSONArray("5_EMA_REC").toString());
                dataObject.setInd_1d(record.getJSONArray("1D_INDICATORS").toString());
                dataObject.setInd_1h(record.getJSONArray("1H_INDICATORS").toString());
                dataObject.setInd_15m(record.getJSONArray("15_INDICATORS").toString());
                dataObject.setInd_5m(record.getJSONArray("5_INDICATORS").toString());
                Intent intent = new Intent(this, ActivityWorldIndexDetailContainer.class);
                intent.putExtra("data", dataObject);
                startActivity(intent);
            }
        } catch (Exception e) {
            // Any parse failure is logged and shown with the same network_problem text used for a
            // failed request.
            AppLogger.error(logTag, "processBloombergData===" + e.toString());
            UiHelper.showAlert(this, getResources().getString(R.string.network_problem));
        }

    }

    /**
     * Rebuilds the shared cache and the visible list from the reply. A null or empty reply leaves
     * both empty. For example, "AAA | Alpha | BBB | Beta" splits, with the spaces around each '|'
     * removed, into AAA, Alpha, BBB, Beta, which gives the pairs (AAA, Alpha) and (BBB, Beta), all
     * unticked at first.
     */
    private void parseCompanyList(String result) {

        AppConstants.selectedCompanies.clear();
        companyList.clear();
        String key = null, name = null;
        if (result != null && !result.equals("")) {
            // The response alternates code and name, separated by '|'
            String[] items = result.split("\\s*\\|\\s*");
            // Even indexes hold codes and odd indexes hold names. An item is added only when its
            // name arrives, so a trailing code without a name is dropped: "AAA|Alpha|BBB" yields
            // one item.
            for (int i = 0; i < items.length; i++) {
                if (i % 2 == 0) {
                    key = items[i];
                } else {
                    name = items[i];
                    AppConstants.selectedCompanies.add(new CompanyCheckObject(key, name, false));
                    key = "";
                    name = "";
                }
            }
        }

        AppLogger.debug(logTag, "companyObjectArrayList: " + companyList.size());
        // The list takes the same objects as the cache, so the setChecked calls in initChecked
        // also change the cached items.
        companyList.addAll(AppConstants.selectedCompanies);
        AppLogger.debug(logTag, "companyObjectArrayList: " + companyList.size() + "|Constant.searchCompanyCheckListWatchlist" + AppConstants.selectedCompanies.size());
        initChecked(checkedCodes);
        sortByChecked();
        adapter.notifyDataSetChanged();

    }

    /**
     * An item is ticked when its code is one of codes, each code followed by a comma. A null
     * codes string unticks every item.
     */
    private void initChecked(String codes) {
        AppLogger.debug(logTag, "doInitChecked: " + codes);
        for (CompanyCheckObject item : companyList) {
            // Wrapping both sides in commas matches whole codes only. With codes "AAA,BBB,", the
            // text ",AAA,BBB," contains ",AAA," but not ",AA,", so AAA is ticked and AA is not.
            // Without the trailing comma, as in "AAA,BBB", the last code BBB does not match.
            item.setChecked(codes != null && ("," + codes).contains("," + item.getCode() + ","));
        }
    }

    private void sortByChecked() {
        Collections.sort(companyList, new Comparator<CompanyCheckObject>() {
            @Override
            public int compare(CompanyCheckObject first, CompanyCheckObject second) {
                // Arguments are swapped so that true sorts before false. Collections.sort is
                // stable, so [A(false), B(true), C(false), D(true)] becomes [B, D, A, C], keeping
                // the server order inside each group.
                return Boolean.compare(second.isChecked(), first.isChecked());
            }
        });
    }

    /**
     * Collects the ticked items from the full companyList, not from the adapter's filtered view.
     */
    private void saveSelection() {

        checkedList = new ArrayList<>();
        for (CompanyCheckObject item : companyList) {
            if (item.isChecked()) {
                checkedList.add(item);
            }
        }

        // The launching intent is reused as the result, so its own extras, such as "init", go back
        // to the caller along with "data".
        Intent returnIntent = getIntent();
        returnIntent.putExtra("data", checkedList);
        if (pendingIndex != -1) {
            returnIntent.putExtra("index", pendingIndex);
        }

        // The result must be set before finish, or the caller receives RESULT_CANCELED.
        setResult(RESULT_OK, returnIntent);

        closeScreen();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(logTag, "ON CREATE DETECTEDDDDDDDDDD");

        setContentView(R.layout.activity_search_multiple);

        setupToolbar();

        // Extras are read before the delayed load runs, because initChecked needs checkedCodes.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("init") != null) {
                checkedCodes = getIntent().getExtras().getString("init");
            }
            // hasExtra is checked first because getInt returns 0 for a missing key, and 0 could
            // not be told apart from a real index 0.
            if (getIntent().hasExtra("index")) {
                pendingIndex = getIntent().getExtras().getInt("index");
            }
        }

        setupViews();

        UiHelper.resetLayout(this, (RelativeLayout) findViewById(R.id.ads_container));

        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_up_dark));

        // The list load is posted 200 ms later instead of running inside onCreate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCompanies();
            }
        }, 200);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_multiple, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removes the delayed load if it has not run yet, so loadCompanies never runs on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        UiHelper.dismissSafely(progressDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                closeScreen();
                return true;
            case R.id.action_save:
                saveSelection();
                // Uses break rather than return, so after saveSelection the item also goes to the
                // superclass handler.
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting does nothing extra, because filtering already happens on every text change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        AppLogger.debug(logTag, " ===> " + newText);
        adapter.filter(newText);
        return true;
    }

    private void closeScreen() {
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads when the list is still empty, for example when onStop cancelled the list request
        // before it replied. The old dialog is dismissed first because loadCompanies overwrites
        // the field with a new one.
        if (companyList.isEmpty()) {
            UiHelper.dismissSafely(progressDialog);
            loadCompanies();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels every pending request tagged logTag, both the list request and the quote
        // request.
        OkhttpUtils.getInstance2(this).cancelByTag(logTag);
    }
}
