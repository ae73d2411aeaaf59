/*
 * Shows the stocks returned by a screener query, lets the user narrow them by stock index or
 * watchlist and sort them, and can export them as a spreadsheet. onCreate reads the query, builds
 * the list and spinner, and schedules loadResults. loadResults passes the server's JSON to
 * parseResults, which fills allResults and calls applyFilter to copy the matching rows into
 * filteredResults, the list the adapter draws. After each load, a 15-second refresh lock and, for
 * premium users in market hours, a countdown that reloads on finish are started. Export downloads
 * an .xls into the cache, then a dialog saves it through the document picker or shares a copy
 * placed in Downloads.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.WatchlistAdapter;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.ListObject;
import com.dalriro.jsxpro.object.ScreenerObjectJp;
import com.dalriro.jsxpro.object.SortingObject;
import com.dalriro.jsxpro.object.SpinObj;
import com.dalriro.jsxpro.object.StockIndexObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.utils.PermissionUtils;
import com.dalriro.jsxpro.views.UiHelper;
import com.dalriro.jsxpro.views.LineDividerDecoration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most work runs on the main thread; network callbacks from OkhttpUtils go straight to views,
 * while the raw OkHttp export callback hops back with runOnUiThread. The progressDialog field is
 * shared by the quote lookup, the export download and ExportFileTask, so each one replaces and
 * later dismisses whichever dialog the last caller opened.
 */
public class ActivityScreenerResult extends AppCompatActivity {
    /**
     * Used as the log tag and as the request tag that onStop passes to cancelByTag, so pending
     * list and quote requests from this screen are dropped together.
     */
    private String tag = ActivityScreenerResult.class.getSimpleName();
    @BindView(R.id.tool_bar)
    Toolbar mToolbar;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.progressTop)
    ProgressBar progressTop;
    @BindView(R.id.time_refresh)
    TextView tvTimer;
    @BindView(R.id.time_container)
    LinearLayout timerContainer;
    @BindView(R.id.rel_cat)
    LinearLayout rel_cat;
    @BindView(R.id.spin_cat)
    Spinner spinner_cat;
    /**
     * Built in setupRecycler over filteredResults itself, so any change to that list must be
     * followed by notifyDataSetChanged.
     */
    private WatchlistAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CountDownTimer refreshTimer, countDownTimer;
    private ProgressDialog progressDialog;
    private ArrayList<WatchlistObject> watchlists = new ArrayList<>();
    /**
     * Entry 0 is "All Stock"; then one entry per name in indexNames, present only when the index
     * cache is non-empty; then one entry per local watchlist.
     */
    private ArrayList<SpinObj> spinItems;
    /**
     * Position in spinItems, not the SpinObj id; applyFilter treats 0 as no filter.
     */
    private int selectedSpinIndex = 0;
    /**
     * allResults holds every parsed row from the last load; filteredResults is the subset for the
     * selected spinner entry, sorted by the current criteria.
     */
    private ArrayList<ListObject> allResults = new ArrayList<>();
    private ArrayList<ListObject> filteredResults = new ArrayList<>();
    /**
     * Taken from the "tql" intent extra; loadResults does nothing when it is shorter than 3
     * characters.
     */
    private String tqlQuery;
    private ScreenerObjectJp ScreenerObject;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * refreshLocked is true for 15 seconds after a load and makes a manual refresh only flash the
     * progress bar; countingDown keeps a second countdown from starting; resumed is cleared in
     * onPause and onDestroy and stops a running countdown on its next tick; countDownNotStarted
     * lets onResume restart the countdown only after a load has started it once.
     */
    private boolean refreshLocked = false, countingDown = false, resumed = false, countDownNotStarted = true;
    boolean exportAllowed = true;
    // sortBy: 101 code, 103 market value, 104 change, 105 change percent, 106 price, 107 volume
    int sortBy = 103;
    // sortAscending: 0 sorts ascending, otherwise descending
    private int sortAscending = 1;
    private boolean loading = false;
    private File exportFile;
    /**
     * The sort dialog's views; reassigned each time showSortDialog inflates a new dialog and read
     * by applySortSelection when OK is pressed.
     */
    private RadioButton radioSortCode, radioSortMarket, radioSortChange, radioSortChangePercent, radioSortPrice, radioSortVolume;
    private SwitchCompat switchSortCode, switchSortMarket, switchSortChange, switchSortChangePercent, switchSortPrice, switchSortVolume;
    /**
     * Order here fixes spinner positions 1 to 4. An index matches a stock when its index text
     * contains the name as a substring.
     */
    private List<String> indexNames = new ArrayList<>(Arrays.asList("LQ45", "KOMPAS100", "ISSI", "DALRIRO"));

    /**
     * Buttons are set up here and not on the builder, because getButton returns null until the
     * dialog is shown. Replacing their click listeners also stops the dialog from closing on its
     * own, so an invalid file name keeps it open; the save and share handlers dismiss it
     * themselves on success. The file name is read from the EditText at click time, so user edits
     * are picked up.
     */
    private DialogInterface.OnShowListener createShowListener(final AlertDialog dialog, final File file, final EditText input) {
        return new DialogInterface.OnShowListener() {

            public void onShow(DialogInterface dialogInterface) {
                Button negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                negativeButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        // The button labelled "Save" is the negative one.
                        onSaveClicked(dialog, file, input.getText().toString());
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View view) {
                        onShareClicked(dialog, file, input.getText().toString());
                    }
                });
            }
        };
    }

    /**
     * type is not read. With rows present, the comma-joined codes of filteredResults are sent with
     * fmt=xls and the raw bytes are written to the cache path from getUriExportFile, then
     * showSaveDialog opens on the UI thread. A fresh OkHttpClient with one-minute timeouts and the
     * app's SSL socket factory is built per export.
     */
    private void exportScreener(String type) {
        String codes = getCodesCsv();
        // getCodesCsv returns "" when filteredResults is empty, so nothing is requested.
        if (codes == null || codes.equals("")) {
            Snackbar.make(rel_cat, "Empty result", Snackbar.LENGTH_LONG).show();
        } else {
            progressDialog = UiHelper.showProgressDialog(this, "Loading...");
            String noFilter = "0";
            String URL = AppConstants.emptyText + "/toplist/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils.getDefaultImei(this) + "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&q=filter&tql=true&fmt=xls&applyto=" + noFilter + "&code=" + codes;
            Uri uriExportFile = getUriExportFile();
            AppLogger.debug(tag, "URL: " + AppConstants.emptyText + "/toplist/");
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES).writeTimeout(1, TimeUnit.MINUTES).readTimeout(1, TimeUnit.MINUTES).sslSocketFactory(AppController.getInstance().getSslSocketFactory(), OkhttpUtils.getDefaultTrustManager()).followRedirects(true).followSslRedirects(true).build();
            Request request = new Request.Builder().url(URL).build();
            client.newCall(request).enqueue(new Callback() {
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        UiHelper.dismissSafely(progressDialog);
                        UiHelper.showAlert(ActivityScreenerResult.this, "Error: " + e.getMessage());
                    });
                }

                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            InputStream inputStream = response.body().byteStream();
                            // getUriExportFile builds the Uri from a plain path, so toString gives
                            // that path back; each export overwrites the same cache file, which
                            // onActivityResult later copies from.
                            exportFile = new File(uriExportFile.toString());
                            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(exportFile));
                            // Copies the body in 1024-byte chunks until read returns -1 at end of
                            // stream.
                            byte[] fileReader = new byte[1024];
                            while (true) {
                                int downLen = inputStream.read(fileReader);
                                if (downLen == -1) {
                                    break;
                                }
                                bufferedOutputStream.write(fileReader, 0, downLen);
                            }
                            bufferedOutputStream.flush();
                            bufferedOutputStream.close();
                            inputStream.close();
                            runOnUiThread(new Runnable() {

                                public void run() {
                                    showSaveDialog(exportFile);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            // Write errors go through the same failure path, so the dialog is
                            // dismissed and an alert shown on the UI thread.
                            onFailure(call, new IOException(ex.getMessage(), ex));
                        }
                        return;
                    } else {
                        // A non-2xx reply is closed here and reported with the response's
                        // description in the alert.
                        response.close();
                        onFailure(call, new IOException("Unexpected code: " + response));
                    }
                }
            });
        }

    }

    private Uri getUriExportFile() {
        String outName = getCacheDir().toString() + "/export_screener.xls";
        return Uri.parse(outName);
    }

    /**
     * Rebuilds filteredResults from allResults for the selected spinner entry, sets the result
     * count as the toolbar subtitle, sorts, redraws, and refreshes the menu so its items show or
     * hide with the row count. A watchlist or index with no codes gives an empty list and "No
     * result".
     */
    private void applyFilter() {
        filteredResults.clear();
        // The adapter holds filteredResults, so it is told at once that the list was emptied.
        adapter.notifyDataSetChanged();

        SpinObj spinObj = spinItems.get(selectedSpinIndex);
        if (selectedSpinIndex == 0) { // All stocks
            filteredResults.addAll(allResults);
        } else {
            List<String> codes = spinObj.getCompanyCodeList();
            if (codes != null && codes.size() > 0) {
                for (ListObject result : allResults) {
                    if (codes.contains(result.getCode())) {
                        filteredResults.add(result);
                    }
                }
            }
        }
        if (filteredResults.size() > 0) {
            // For example, 12 matching rows give the subtitle "12 result".
            getSupportActionBar().setSubtitle(filteredResults.size() + " result");
        } else {
            getSupportActionBar().setSubtitle("No result");
        }
        sortList();
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    private void refreshData() {
        loadResults();
    }

    /**
     * Reads the sort dialog when OK is pressed: the checked radio picks the criterion and its own
     * switch the direction. A checked switch stores 1, so by the comparator's rule it sorts
     * descending. The choice is saved as JSON in preferences before the list is resorted. If no
     * radio is checked, the previous values are saved again.
     */
    private void applySortSelection() {
        if (radioSortCode.isChecked()) {
            sortBy = 101;
            sortAscending = switchSortCode.isChecked() ? 1 : 0;
        } else if (radioSortMarket.isChecked()) {
            sortBy = 103;
            sortAscending = switchSortMarket.isChecked() ? 1 : 0;
        } else if (radioSortChange.isChecked()) {
            sortBy = 104;
            sortAscending = switchSortChange.isChecked() ? 1 : 0;
        } else if (radioSortChangePercent.isChecked()) {
            sortBy = 105;
            sortAscending = switchSortChangePercent.isChecked() ? 1 : 0;
        } else if (radioSortPrice.isChecked()) {
            sortBy = 106;
            sortAscending = switchSortPrice.isChecked() ? 1 : 0;
        } else if (radioSortVolume.isChecked()) {
            sortBy = 107;
            sortAscending = switchSortVolume.isChecked() ? 1 : 0;
        }
        SortingObject sortingObject = new SortingObject(sortBy, sortAscending);
        saveSortingPref(this, sortingObject);
        sortList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Looks up one stock when a row is tapped and opens its detail screen with the returned JSON.
     * The dialog is cancellable and the request carries tag, so onStop also cancels it.
     */
    private void loadQuote(String code) {
        String message = getResources().getString(R.string.please_wait);
        progressDialog = UiHelper.showCancellableProgressDialog(this, message, tag);
        String method = AppConstants.emptyText;
        String text = "/quote/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion +
                "&machine_id=" + CommonUtils.getDefaultImei(this);
        String text2 = method + text + "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&code=" + code;
        OkhttpUtils.getInstance2(this).get(text2, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object obj) {
                UiHelper.dismissSafely(progressDialog);
                UiHelper.showAlert(ActivityScreenerResult.this, getResources().getString(R.string.network_problem));
            }

            @Override
            public void onSuccess(Object obj) {
                String jsonString = (String) obj;
                CommonUtils.openQuoteDetail(ActivityScreenerResult.this, jsonString);
                UiHelper.dismissSafely(progressDialog);
                AppLogger.debug(tag, "Dialog telolet Dismisssedddddddd");
            }
        });
    }

    /**
     * Joins the codes of the visible rows, for example rows AAA and BBB give "AAA,BBB"; an empty
     * list gives "".
     */
    private String getCodesCsv() {
        if (filteredResults.size() == 0) {
            return "";
        }
        List<String> resultItems = new ArrayList<>();
        for (ListObject obj : filteredResults) {
            resultItems.add(obj.getCode());
        }
        return TextUtils.join(",", resultItems);
    }

    /**
     * Fetches the screener result for tqlQuery. The query is URL-encoded as UTF-8, which the
     * platform always supports, so the catch leaves an empty query only in theory. While loading,
     * the top progress bar shows and the menu is hidden via setLoading.
     */
    private void loadResults() {
        if (tqlQuery.length() < 3) return;
        String encodedQuery = "";
        try {
            encodedQuery = URLEncoder.encode(tqlQuery, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            AppLogger.error(tag, e.toString());
        }
        setLoading(true);
        progressTop.setVisibility(View.VISIBLE);
        String baseUrl = AppConstants.emptyText + "/toplist/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion +
                "&machine_id=" + CommonUtils.getDefaultImei(this);
        String url = baseUrl + "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&q=filter&tql=" + encodedQuery;
        OkhttpUtils.getInstance2(this).get(url, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object obj) {
                setLoading(false);
                progressTop.setVisibility(View.GONE);
                // On failure the refresh lock and countdown are still started, so auto-refresh
                // keeps trying; on success parseResults starts them instead.
                startRefreshTimer();
                startCountDown();
            }

            @Override
            public void onSuccess(Object obj) {
                String jsonString = (String) obj;
                String msg = "onSuccess: " + jsonString;
                parseResults(jsonString);
                setLoading(false);
                // The spinner row is shown only after the first successful load.
                rel_cat.setVisibility(View.VISIBLE);
                progressTop.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Depth-first search, so buttons come back in layout order; bindRadioGroup depends on this
     * order matching findSwitches.
     */
    private List<RadioButton> findRadioButtons(ViewGroup parent) {
        List<RadioButton> radioButtons = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof RadioButton) {
                radioButtons.add((RadioButton) child);
            } else if (child instanceof ViewGroup) {
                radioButtons.addAll(findRadioButtons((ViewGroup) child));
            }
        }
        return radioButtons;
    }

    /**
     * Returns null when no sort preference has been saved; restoreSort then keeps the field
     * defaults of 103 and 1.
     */
    private SortingObject loadSortingPref(Context context) {
        com.google.gson.Gson gson = new com.google.gson.Gson();
        String prefKey = "com.jsxpro.dalriro.screener.sorting";
        String prefValue = CommonUtils.getPreference(context, prefKey, null);
        SortingObject sortingObject = null;
        if (prefValue != null) {
            sortingObject = gson.fromJson(prefValue, SortingObject.class);
        }
        return sortingObject;
    }

    /**
     * Builds the spinner entries. For each name in indexNames, every cached StockIndexObject whose
     * index text contains that name adds a company, so a stock listed under several indexes shows
     * up under each. Index entries get ids 1 to 4; watchlist entries use their pid as id and are
     * labelled "Watchlist: " plus the category.
     */
    private ArrayList<SpinObj> buildSpinItems() {
        ArrayList<SpinObj> items = new ArrayList<>();
        items.add(new SpinObj(0, "All Stock", null));
        int position = 1;
        if (AppConstants.stockIndexCache != null && AppConstants.stockIndexCache.size() > 0) {
            for (String indexName : indexNames) {
                ArrayList<CompanyObject> companies = new ArrayList<>();
                for (StockIndexObject idx : AppConstants.stockIndexCache) {
                    if (!idx.getIndex().contains(indexName)) continue;
                    companies.add(new CompanyObject(idx.getCode(), idx.getName()));
                }
                items.add(new SpinObj(position, indexName, companies));
                position++;
            }
        }
        for (WatchlistObject watchlist : watchlists) {
            items.add(new SpinObj(watchlist.getPid(), "Watchlist: " + watchlist.getCategory(), watchlist.getCompanyObjects()));
        }
        return items;
    }

    /**
     * Same walk as findRadioButtons, so the i-th switch found pairs with the i-th radio button.
     */
    private List<SwitchCompat> findSwitches(ViewGroup parent) {
        List<SwitchCompat> switches = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof SwitchCompat) {
                switches.add((SwitchCompat) child);
            } else if (child instanceof ViewGroup) {
                switches.addAll(findSwitches((ViewGroup) child));
            }
        }
        return switches;
    }

    /**
     * Formats whole seconds left with a leading zero below 10: 9500 ms gives 9 and "00:09", 42000
     * ms gives "00:42".
     */
    private String formatCountdown(long millisUntilFinished) {
        long seconds = millisUntilFinished / 1000;
        String formatted = "" + seconds;
        if (seconds < 10) {
            formatted = "0" + seconds;
        }
        return "00:" + formatted;
    }

    /**
     * Loads the saved sort; an unknown criterion falls back to 103, market value, while the saved
     * direction is kept as stored.
     */
    private void restoreSort() {
        SortingObject sortingObject = loadSortingPref(this);
        if (sortingObject != null) {
            sortBy = sortingObject.getBy();
            sortAscending = sortingObject.getAscdesc();
            if (!(sortBy == 101 || sortBy == 103 ||
                    sortBy == 104 || sortBy == 105 || sortBy == 106 ||
                    sortBy == 107)) {
                sortBy = 103;
            }
        }
    }

    /**
     * Restores the dialog to the current sort. performClick runs the listener from bindRadioGroup,
     * which checks the radio, hides the other switches and shows this one; the switch is then set
     * on when sortAscending is non-zero. dialogView is not read.
     */
    private void restoreSortSelection(View dialogView) {
        SwitchCompat switchActive = null;
        boolean checked = true;
        switch (sortBy) {
            case 101:
                radioSortCode.performClick();
                switchActive = switchSortCode;
                if (sortAscending == 0) {
                    checked = false;
                }
                switchActive.setChecked(checked);
                break;
            case 103:
                radioSortMarket.performClick();
                switchActive = switchSortMarket;
                if (sortAscending == 0) {
                    checked = false;
                }
                switchActive.setChecked(checked);
                break;
            case 104:
                radioSortChange.performClick();
                switchActive = switchSortChange;
                if (sortAscending == 0) {
                    checked = false;
                }
                switchActive.setChecked(checked);
                break;
            case 105:
                radioSortChangePercent.performClick();
                switchActive = switchSortChangePercent;
                if (sortAscending == 0) {
                    checked = false;
                }
                switchActive.setChecked(checked);
                break;
            case 106:
                radioSortPrice.performClick();
                switchActive = switchSortPrice;
                if (sortAscending == 0) {
                    checked = false;
                }
                switchActive.setChecked(checked);
                break;
            case 107:
                radioSortVolume.performClick();
                switchActive = switchSortVolume;
                if (sortAscending == 0) {
                    checked = false;
                }
                switchActive.setChecked(checked);
            default:
                break;
        }
    }

    /**
     * The up arrow is handled in onOptionsItemSelected through android.R.id.home, which finishes
     * the activity.
     */
    private void setupToolbar() {
        mToolbar.setTitle("Screener Result");
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Watchlists must be loaded before setupSpinner, because buildSpinItems reads that field to
     * add watchlist entries.
     */
    private void setupRecycler() {
        watchlists = CommonUtils.loadLocalWatchlists(this);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineDividerDecoration(this));
        adapter = new WatchlistAdapter(this, filteredResults);
        adapter.setClickListener(new WatchlistAdapter.WatchlistClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes filteredResults, the same list the adapter draws.
                ListObject selected = filteredResults.get(position);
                loadQuote(selected.getCode());
            }
        });
        recyclerView.setAdapter(adapter);
        setupSpinner();
    }

    private DialogInterface.OnClickListener sortOkListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                applySortSelection();
            }
        };
    }

    /**
     * Replaces both lists with rows from a JSON array. Each row needs code, open, high, low, time,
     * date, volume, prev_close, close and avg_price, or getString and getDouble throw; freq
     * defaults to 0 and name to "". On any failure, rows parsed before it stay in allResults, and
     * the text is parsed again as an object with an "error" field whose message is shown in a
     * dialog that finishes the activity. Null or empty input skips parsing and filtering but still
     * restarts the timers.
     */
    private void parseResults(String jsonString) {
        allResults.clear();
        filteredResults.clear();
        if (jsonString != null && !jsonString.equals("")) {
            try {
                JSONArray json = new JSONArray(jsonString);
                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    ListObject result = new ListObject();
                    result.setCode(obj.getString("code"));
                    result.setOpen(obj.getDouble("open"));
                    result.setHigh(obj.getDouble("high"));
                    result.setLow(obj.getDouble("low"));
                    result.setTime(obj.getString("time"));
                    result.setDate(obj.getString("date"));
                    result.setVolume(obj.getDouble("volume"));
                    result.setFreq(obj.optInt("freq"));
                    result.setPrev_close(obj.getDouble("prev_close"));
                    result.setClose(obj.getDouble("close"));
                    result.setAvg_price(obj.getDouble("avg_price"));
                    result.setName(obj.optString("name"));
                    allResults.add(result);
                }
            } catch (Exception e) {
                AppLogger.error(tag, e.toString());
                try {
                    JSONObject errorObj = new JSONObject(jsonString);
                    String errorMessage = errorObj.getString("error");
                    UiHelper.showConfirmDialog(this, errorMessage, "Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } catch (JSONException e1) {
                    AppLogger.error(tag, e1.toString());
                    UiHelper.showConfirmDialog(this, "Unknown Error", "Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }
            if (allResults.size() > 0) {
                getSupportActionBar().setSubtitle(allResults.size() + " result");
            } else {
                // With no rows the title changes instead of the subtitle; applyFilter below then
                // sets the subtitle to "No result".
                getSupportActionBar().setTitle("Screener: no result");
            }
            applyFilter();
        }
        startRefreshTimer();
        startCountDown();
    }

    /**
     * Sorts filteredResults in place; callers must then call notifyDataSetChanged.
     */
    private void sortList() {
        Collections.sort(filteredResults, new ResultComparator());
    }

    /**
     * The suggested name is the screener title plus a timestamp, for example
     * "Title_20240131_153000.xls" with the pattern yyyyMMdd_HHmmss. Buttons get null listeners
     * here and are wired in createShowListener once the dialog is shown.
     */
    private void showSaveDialog(File file) {
        String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String fileName = ScreenerObject.getTitle() + "_" + dateTime + ".xls";
        UiHelper.dismissSafely(progressDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_save_confirmation, null);
        builder.setView(dialogView);
        TextView tvFilesize = dialogView.findViewById(R.id.tv_filesize);
        // Shows the size of the file just downloaded into the cache.
        tvFilesize.setText("Size: " + CommonUtils.formatBytes(file.length()));
        final EditText etFileName = dialogView.findViewById(R.id.et_filename);
        etFileName.setText(fileName);
        builder.setPositiveButton("Share", null);
        builder.setNegativeButton("Save", null);
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(createShowListener(dialog, file, etFileName));
        dialog.show();
    }

    /**
     * Without storage permission, it asks for it (code 199) on API 23 or later and returns; the
     * user has to press Save again after granting. A name passes when non-empty and ending in
     * ".xls" after trimming, so "list.xls " passes while "list.txt" does not. The copy itself
     * happens in onActivityResult once the picker returns.
     */
    private void onSaveClicked(AlertDialog dialog, File file, String fileName) {
        AppLogger.debug(tag, "fname: " + fileName);
        if (!PermissionUtils.hasStoragePermission(this)) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 199);
            }
            return;
        }
        AppLogger.debug(tag, "saveFile ==> ActivityScoringResult.SaveSync: " + fileName);
        if (fileName.equals("") || !fileName.trim().endsWith(".xls")) {
            UiHelper.showConfirmDialog(this, "Invalid file name", "Close", null);
        } else {
            launchCreateDocument(fileName);
            dialog.dismiss();
        }
    }

    /**
     * Request code 43 ties the picker result to onActivityResult; the picker starts with fileName
     * as the suggested title.
     */
    private void launchCreateDocument(String fileName) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, 43);
    }

    /**
     * Stores the sort as Gson JSON under a fixed key; null stores a null value. The same key is
     * read by loadSortingPref.
     */
    private void saveSortingPref(Context context, SortingObject sortingObject) {
        String key = "com.jsxpro.dalriro.screener.sorting";
        String value = null;
        if (sortingObject != null) {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            value = gson.toJson(sortingObject);
        }
        CommonUtils.putStringPreference(context, key, value);
    }

    /**
     * Redraws the menu so onPrepareOptionsMenu hides every item while loading.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        supportInvalidateOptionsMenu();
    }

    /**
     * Makes the radio buttons act as one group and shows only the switch paired with the clicked
     * radio, pairing by list position. When the clicked radio's tag, parsed as an int, equals the
     * current sortBy, its switch is set from sortAscending; otherwise the switch keeps its state.
     * Each radio must carry a numeric tag, or parseInt throws.
     */
    private void bindRadioGroup(ViewGroup root) {
        final List<RadioButton> radioButtons = findRadioButtons(root);
        final List<SwitchCompat> switches = findSwitches(root);
        for (final RadioButton rb : radioButtons) {
            rb.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    RadioButton selectedRb = (RadioButton) view;
                    selectedRb.setChecked(true);
                    int position = 0;
                    for (RadioButton rb2 : radioButtons) {
                        if (rb2.getId() != selectedRb.getId()) {
                            rb2.setChecked(false);
                            switches.get(position).setVisibility(View.GONE);
                        } else {
                            switches.get(position).setVisibility(View.VISIBLE);
                            if (sortBy == Integer.parseInt(selectedRb.getTag().toString())) {
                                if (sortAscending == 0) {
                                    switches.get(position).setChecked(false);
                                } else {
                                    switches.get(position).setChecked(true);
                                }
                            }
                        }
                        position++;
                    }
                }
            });
        }
    }

    /**
     * A new spinner adapter is built from buildSpinItems; reselecting selectedSpinIndex does not
     * refilter, as spinnerListener ignores the index that is already selected.
     */
    private void setupSpinner() {
        spinItems = buildSpinItems();
        ArrayAdapter adapter = new ArrayAdapter(this, R.layout.spinner_watchlist_item, spinItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_cat.setAdapter(adapter);
        spinner_cat.setOnItemSelectedListener(spinnerListener());
        spinner_cat.setSelection(selectedSpinIndex);
    }

    /**
     * Unlike Save, the name is not trimmed and no permission is checked here: "list.xls" passes
     * but "list.xls " is rejected. ExportFileTask copies the cached file under this name and then
     * opens the share sheet.
     */
    private void onShareClicked(AlertDialog dialog, File file, String fileName) {
        File destination = file;
        if (!fileName.equals("") && fileName.endsWith(".xls")) {
            new ExportFileTask(fileName).execute(destination);
            dialog.dismiss();
        } else {
            UiHelper.showConfirmDialog(this, "Invalid file name", "Close", null);
        }
    }

    /**
     * Shows or hides every item of the menu at once.
     */
    private void setMenuVisible(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(visible);
        }
    }

    /**
     * Builds a new sort dialog each time. bindRadioGroup runs before the fields are looked up, and
     * restoreSortSelection runs after show, so the performClick calls it makes reach listeners
     * that are already attached.
     */
    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_screener_sort, null);
        builder.setView(dialogView);
        LinearLayout linearLayout = dialogView.findViewById(R.id.container_radio);
        bindRadioGroup(linearLayout);
        radioSortCode = dialogView.findViewById(R.id.r_code);
        radioSortMarket = dialogView.findViewById(R.id.r_market);
        radioSortChange = dialogView.findViewById(R.id.r_change);
        radioSortChangePercent = dialogView.findViewById(R.id.r_change_precent);
        radioSortPrice = dialogView.findViewById(R.id.r_price);
        radioSortVolume = dialogView.findViewById(R.id.r_volume);
        switchSortCode = dialogView.findViewById(R.id.sw_code);
        switchSortMarket = dialogView.findViewById(R.id.sw_market);
        switchSortChange = dialogView.findViewById(R.id.sw_change);
        switchSortChangePercent = dialogView.findViewById(R.id.sw_change_percent);
        switchSortPrice = dialogView.findViewById(R.id.sw_price);
        switchSortVolume = dialogView.findViewById(R.id.sw_volume);
        builder.setTitle("Sort Criteria");
        builder.setPositiveButton("OK", sortOkListener());
        builder.setNegativeButton("Close", null);
        builder.create();
        builder.show();
        restoreSortSelection(dialogView);
    }

    /**
     * Refilters only when the picked position differs from the stored one, so the callback the
     * spinner fires on setup for position 0 does nothing.
     */
    private AdapterView.OnItemSelectedListener spinnerListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                AppLogger.debug(tag, "index selected: " + position);
                if (position != selectedSpinIndex) {
                    selectedSpinIndex = position;
                    applyFilter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        };
    }

    /**
     * Sets the lock for 15 seconds; CountDownTimer calls onTick right after start, so the lock is
     * set at once, and onFinish clears it.
     */
    private void startRefreshTimer() {
        refreshTimer = new CountDownTimer(15000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                refreshLocked = true;
            }

            @Override
            public void onFinish() {
                refreshLocked = false;
            }
        }.start();
    }

    /**
     * Runs only in market hours (the timer row is hidden otherwise) and only for premium users.
     * The countingDown flag stops a second timer. The timer counts down
     * AppConstants.refreshIntervalMs, shows the time left each second and reloads on finish; that
     * load calls this method again, so the cycle repeats while the screen stays resumed.
     */
    private void startCountDown() {
        AppLogger.debug(tag, "startCountDown");
        boolean isOpen = CommonUtils.isMarketOpenHours(ActivityScreenerResult.this);
        if (!isOpen) {
            timerContainer.setVisibility(View.GONE);
            return;
        }
        AppLogger.debug(tag, "startCountDown1");
        if (!CommonUtils.isPremiumUser(this)) return;
        if (!countingDown) {
            AppLogger.debug(tag, "startCountDown2");
            countingDown = true;
            timerContainer.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(AppConstants.refreshIntervalMs, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countingDown = true;
                    tvTimer.setText(formatCountdown(millisUntilFinished));
                    // After onPause or onDestroy clear resumed, the next tick cancels the timer,
                    // so no reload fires in the background.
                    if (!resumed) {
                        countingDown = false;
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    timerContainer.setVisibility(View.GONE);
                    countingDown = false;
                    refreshData();
                }
            }.start();
            // From now on onResume restarts the countdown.
            countDownNotStarted = false;
        }
    }

    /**
     * Clears countingDown even when no timer exists, so the next startCountDown can start a new
     * one.
     */
    private void stopCountDown() {
        AppLogger.debug(tag, "stopCountDown");
        countingDown = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Finishes the Save flow: with code 43 and a chosen document, the cached export file is copied
     * into it. Copy errors are only logged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 43 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            String msg = "Uri: " + uri.toString();
            String msg1 = "onActivityResult: uri.getPath(): " + uri.getPath();
            try {
                CommonUtils.copyFileToUri(this, exportFile, uri);
            } catch (IOException e) {
                Log.e(tag, "onActivityResult: " + e.toString());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tql_result);
        ButterKnife.bind(this);
        if (getIntent().getExtras() != null) {
            // Both extras are left null when the intent has no extras.
            tqlQuery = getIntent().getExtras().getString("tql");
            ScreenerObject = getIntent().getExtras().getParcelable("object");
        }
        setupToolbar();
        setupRecycler();
        // The first load is posted 200 ms later on the main looper, so it runs after onCreate
        // returns and restoreSort has set the sort that parseResults relies on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadResults();
            }
        }, 200);
        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay_dark));
        restoreSort();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_sceener_result, menu);
        return true;
    }

    protected void onDestroy() {
        resumed = false;
        stopCountDown();
        super.onDestroy();
    }

    /**
     * Refresh reloads at once unless the 15-second lock is on, in which case RefreshDelayTask only
     * shows the progress bar for a second and no request is made. Export asks for storage
     * permission first and does not resume by itself once it is granted. Every case falls through
     * to the superclass, whose result is returned.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_refresh:
                timerContainer.setVisibility(View.GONE);
                if (!refreshLocked) {
                    stopCountDown();
                    countingDown = false;
                    refreshData();
                } else {
                    new RefreshDelayTask().execute();
                }
                break;
            case R.id.action_sorting:
                showSortDialog();
                break;
            case R.id.action_export:
                if (!PermissionUtils.hasStoragePermission(this)) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 199);
                    }
                } else {
                    exportScreener("");
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clearing resumed also stops a countdown that is mid-tick.
     */
    protected void onPause() {
        resumed = false;
        stopCountDown();
        super.onPause();
    }

    /**
     * Every item is shown only when no load is running, exportAllowed is set and at least one row
     * is visible; otherwise all are hidden.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!loading && exportAllowed && filteredResults.size() > 0) {
            setMenuVisible(menu, true);
        } else {
            setMenuVisible(menu, false);
        }
        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 199) {
            AppLogger.debug(tag, "All request permission result");
            // A value other than 0, PackageManager.PERMISSION_GRANTED, in the first slot counts as
            // denied; on grant nothing is retried.
            if (grantResults.length > 0 && grantResults[0] != 0) {
                Toast.makeText(this, "Write external storage permission is denied", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Restarts the countdown only if one was started by an earlier load; before the first load the
     * timers wait for parseResults or loadResults.
     */
    protected void onResume() {
        AppLogger.debug(tag, "onResume");
        super.onResume();
        resumed = true;
        if (!countDownNotStarted) {
            startCountDown();
        }
    }

    /**
     * Cancels pending requests tagged with this screen, and the refresh lock with its timer. Either
     * timer is null until first started; the catch absorbs the resulting exception.
     */
    protected void onStop() {
        super.onStop();
        try {
            OkhttpUtils.getInstance2(this).cancelByTag(tag);
            refreshTimer.cancel();
            refreshLocked = false;
            countDownTimer.cancel();
        } catch (Exception ex) {

        }
    }

    /**
     * Copies the cached export into the public Downloads folder under the chosen name, then opens
     * a share chooser for that copy. onPreExecute puts a progress dialog into the shared field,
     * which onPostExecute cancels.
     */
    class ExportFileTask extends AsyncTask<File, Void, File> {
        String fileName;

        public ExportFileTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected File doInBackground(File... files) {
            // files[0] is the cached export passed to execute.
            File outputFile = files[0];
            File destination = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File destinationFile = new File(destination, this.fileName);
            try {
                CommonUtils.copyFile(outputFile, destinationFile);
                return destinationFile;
            } catch (IOException e) {
            }
            // Any IOException while copying returns null, which onPostExecute reports with a
            // toast.
            return null;
        }

        @Override
        protected void onPostExecute(File destinationFile) {
            super.onPostExecute(destinationFile);
            progressDialog.cancel();
            if (destinationFile != null) {
                // The authority is the package name plus ".provider", which has to match the
                // FileProvider declared for the app.
                Uri uri = FileProvider.getUriForFile(ActivityScreenerResult.this, getApplicationContext().getPackageName() + ".provider", destinationFile);
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("*/*");
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Screener Export");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
                intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share"));
            } else {
                Toast.makeText(ActivityScreenerResult.this, "Unknown problem...", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = UiHelper.showProgressDialog(ActivityScreenerResult.this, "Preparing...");
        }
    }

    /**
     * Orders rows by the sortBy criterion, reading sortAscending at each comparison; the two
     * operands are swapped for a non-zero value, which gives descending order. An unknown
     * criterion falls back to code order A to Z whatever the direction.
     */
    class ResultComparator implements Comparator<ListObject> {
        @Override
        public int compare(ListObject a, ListObject b) {
            if (sortBy == 101) { // code
                if (sortAscending == 0) {
                    return a.getCode().compareToIgnoreCase(b.getCode());
                } else {
                    return b.getCode().compareToIgnoreCase(a.getCode());
                }
            } else if (sortBy == 103) { // market value
                // Market value is average price times volume, for example 500 x 1000 = 500000.
                double mValA = a.getAvg_price() * a.getVolume();
                double mValB = b.getAvg_price() * b.getVolume();
                Double volumeA = new Double(mValA);
                Double volumeB = new Double(mValB);
                if (sortAscending == 0) {
                    return volumeA.compareTo(volumeB);
                } else {
                    return volumeB.compareTo(volumeA);
                }
            } else if (sortBy == 104) { // change
                double changeA = (a.getClose() - a.getPrev_close());
                double changeB = (b.getClose() - b.getPrev_close());
                Double changeAVal = new Double(changeA);
                Double changeBVal = new Double(changeB);
                if (sortAscending == 0) {
                    return changeAVal.compareTo(changeBVal);
                } else {
                    return changeBVal.compareTo(changeAVal);
                }
            } else if (sortBy == 105) { // percent change
                // For example close 110 and prev_close 100 give (10 x 100) / 100 = 10. A
                // prev_close of 0 gives infinity or NaN, and Double.compareTo orders NaN after
                // every other value.
                double percentA = ((a.getClose() - a.getPrev_close()) * 100 / a.getPrev_close());
                double percentB = ((b.getClose() - b.getPrev_close()) * 100 / b.getPrev_close());
                Double percentAValue = new Double(percentA);
                Double percentBValue = new Double(percentB);
                if (sortAscending == 0) {
                    return percentAValue.compareTo(percentBValue);
                } else {
                    return percentBValue.compareTo(percentAValue);
                }
            } else if (sortBy == 106) { // price
                double priceA = a.getClose();
                double priceB = b.getClose();
                Double priceAValue = new Double(priceA);
                Double priceBValue = new Double(priceB);
                if (sortAscending == 0) {
                    return priceAValue.compareTo(priceBValue);
                } else {
                    return priceBValue.compareTo(priceAValue);
                }
            } else if (sortBy == 107) { // volume
                double volumeA = a.getVolume();
                double volumeB = b.getVolume();
                Double volumeAValue = new Double(volumeA);
                Double volumeBValue = new Double(volumeB);
                if (sortAscending == 0) {
                    return volumeAValue.compareTo(volumeBValue);
                } else {
                    return volumeBValue.compareTo(volumeAValue);
                }
            }
            // Reached only for a sortBy value without a branch above.
            return a.getCode().compareToIgnoreCase(b.getCode());
        }
    }

    /**
     * Used when refresh is pressed while the lock is on: it shows the loading state for one second
     * and hides it, without loading anything.
     */
    class RefreshDelayTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // setLoading hides the menu during that second, so refresh cannot be pressed again
            // until it ends.
            setLoading(true);
            progressTop.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setLoading(false);
            progressTop.setVisibility(View.GONE);
        }
    }
}
