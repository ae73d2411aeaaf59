/*
 * Fetches a server-side filter result for a query (taken from a FormulaObject or from intent
 * extras) and shows the rows in a RecyclerView. The rows can be narrowed by a category spinner,
 * sorted by a saved sort choice and exported as a spreadsheet to save or share. Data flows
 * fetchTopList → parseResults (fills allObjects) → refreshResultList (filters into visibleObjects)
 * → sortList, and the adapter reads visibleObjects directly. parseResults then starts a 15-second
 * manual-refresh window and, for premium users during market hours, a countdown whose finish calls
 * fetchTopList again, so loads repeat in a cycle. Lifecycle callbacks stop and restart that
 * countdown through the flags timerRunning, resumed and firstTimerPending.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Menu;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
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
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.WatchlistAdapter;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.FormulaObject;
import com.dalriro.jsxpro.object.ListObject;
import com.dalriro.jsxpro.object.SortingObject;
import com.dalriro.jsxpro.object.SpinObj;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.utils.PermissionUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class ActivityFormulaBasedResult extends AppCompatActivity {
    /**
     * Used both as the log tag and as the OkhttpUtils request tag, so onStop's cancelByTag and the
     * cancellable quote dialog can target requests made from this screen.
     */
    private String TAG = "ActivityFormulaBasedResult";
    /**
     * Every row parsed from the latest response, before category filtering.
     */
    private ArrayList<ListObject> allObjects = new ArrayList<>();
    /**
     * The filtered, sorted rows. This same list instance is handed to WatchlistAdapter, so it is
     * only ever cleared and refilled in place and each change is followed by notifyDataSetChanged.
     */
    private ArrayList<ListObject> visibleObjects = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    /**
     * When present, its TQL replaces tql in fetchTopList, its applyTo picks the initial spinner
     * entry and may add an "In Stocks" category, and it enables the export action.
     */
    private FormulaObject formulaObject;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * True from the first tick of refreshTimer until it finishes, a 15-second window after each
     * load; a manual refresh inside that window only shows progress and does not refetch.
     */
    private boolean canRefresh = false;
    private boolean fromDeeplink = false;
    /**
     * onPrepareOptionsMenu hides every menu item whenever this is false.
     */
    boolean refreshPending = true;

    private String listName;
    private String tql;

    /**
     * Guards startCountDown so only one countdown is created at a time; cleared whenever the
     * countdown is stopped, cancels itself or finishes.
     */
    private boolean timerRunning = false;
    /**
     * Tracks whether the screen is in the foreground; a ticking countdown cancels itself once this
     * turns false.
     */
    private boolean resumed = false;
    /**
     * Stays true until startCountDown has created its first countdown, so onResume does not start
     * one before the first load completes.
     */
    private boolean firstTimerPending = true;

    /**
     * refreshTimer drives the canRefresh window, and countDownTimer drives the visible auto-reload
     * countdown.
     */
    private CountDownTimer refreshTimer;
    private CountDownTimer countDownTimer;

    /**
     * Sort key read by ResultComparator: 101 code, 103 avg_price times volume, 104 close minus
     * prev_close, 105 percent change, 106 close, 107 volume. Any other value sorts by code
     * ascending.
     */
    int sortBy = 103;
    /**
     * 0 sorts ascending and any other value sorts descending; the sort dialog's switch on maps to
     * 1.
     */
    private int sortDesc = 1;
    private boolean loading = false;
    private ProgressDialog progressDialog;
    private WatchlistAdapter adapter;


    private ArrayList<WatchlistObject> watchlists = new ArrayList<>();
    private ArrayList<SpinObj> spinItems = new ArrayList<>();
    /**
     * Index into spinItems; 0 shows every row and any larger index filters by that entry's code
     * list.
     */
    private int selectedCategory = 0;

    /**
     * Assigned from a freshly inflated view every time showSortDialog runs, and stay null until
     * the sort dialog is first opened; applySortChoice and syncSortViews rely on them.
     */
    private SwitchCompat codeSwitch, marketSwitch, changeSwitch, changePercentSwitch, priceSwitch, volumeSwitch;

    @BindView(R.id.tool_bar)
    Toolbar mToolbar;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.time_container)
    LinearLayout timerContainer;

    @BindView(R.id.time_refresh)
    TextView tvTimer;

    @BindView(R.id.progressTop)
    ProgressBar progressTop;

    @BindView(R.id.spin_cat)
    Spinner spinner_cat;

    @BindView(R.id.rel_cat)
    LinearLayout rel_cat;

    private RadioButton codeRadio, marketRadio, changeRadio, changePercentRadio, priceRadio, volumeRadio;

    /**
     * When the screen was opened with from=deeplink, MainActivity is launched before the default
     * back handling finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (fromDeeplink) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    /**
     * The extras are read before setupToolbar (title from the formula) and setupRecycler (initial
     * spinner index from the formula). The first fetch is only posted to the main handler, so
     * restoreSortPref has already loaded sortBy and sortDesc by the time the response is sorted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formula_based_result);
        ButterKnife.bind(this);
        fromDeeplink = false;
        // Only the exact value "deeplink" sets the flag; "test", any other value or a missing
        // extra leaves it false.
        if (getIntent().hasExtra("from")) {
            if ("deeplink".equals(getIntent().getExtras().getString("from"))) {
                fromDeeplink = true;
            } else if ("test".equals(getIntent().getExtras().getString("from"))) {
                fromDeeplink = false;
            }
        }

        if (getIntent().hasExtra("object")) {
            formulaObject = getIntent().getParcelableExtra("object");
        }

        // tql is read only when a "list" extra is present; a non-null listName also keeps the
        // export action hidden.
        if (getIntent().hasExtra("list")) {
            listName = getIntent().getExtras().getString("list");
            tql = getIntent().getExtras().getString("tql");
        }

        setupToolbar();
        setupRecycler();

        // Premium users fetch after 100 ms and others through refreshSoon after 200 ms. Both paths
        // end in fetchTopList on the main thread after onCreate has returned.
        if (CommonUtils.isPremiumUser(this)) {
            refreshPending = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchTopList();
                }
            },100);
        } else {
            refreshSoon();
        }

        UiHelper.resetLayout(this, (RelativeLayout) findViewById(R.id.ads_container));
        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay_dark));
        restoreSortPref();

        if (formulaObject != null) {
            AppLogger.debug(TAG, "Formula Oject: " + formulaObject.toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_fba_result, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Marks the screen as not resumed before cancelling, so a tick already queued on the timer
        // also stops itself.
        resumed = false;
        stopCountDown();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch still falls through to super.onOptionsItemSelected, and its return value is
        // what this method returns.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Up navigation behaves like back: from a deeplink it starts MainActivity first,
                // then always finishes.
                if (fromDeeplink) {
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;
            case R.id.action_export:
                // Without storage permission the export action only asks for it with request code
                // 199. onRequestPermissionsResult does not retry, so after granting the user must
                // tap export again.
                if (!PermissionUtils.hasStoragePermission(ActivityFormulaBasedResult.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 199);
                    }
                } else {
                    exportResults("");
                }
                break;
            case R.id.action_refresh:
                // Outside the 15-second window this stops the countdown and refetches at once.
                // Inside it, RefreshTask only shows progress for 800 ms, which limits how often
                // the server is hit.
                timerContainer.setVisibility(View.GONE);
                if (!canRefresh) {
                    stopCountDown();
                    timerRunning = false;
                    reloadList();
                } else {
                    new RefreshTask().execute();
                }
                break;
            case R.id.action_sorting:
                showSortDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        resumed = false;
        stopCountDown();
        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // All items are hidden while a load runs, when refreshPending is false or when no rows are
        // visible; otherwise every item is shown.
        if (loading || !refreshPending || visibleObjects.size() == 0) {
            setMenuVisible(menu, false);
        } else {
            setMenuVisible(menu, true);

            // Export is offered only for a saved formula (formulaObject set) that was not opened
            // in list mode.
            if (formulaObject != null && listName == null) {
                menu.findItem(R.id.action_export).setVisible(true);
            } else {
                menu.findItem(R.id.action_export).setVisible(false);
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Request code 199 is shared by the export action and saveWithName; neither repeats its
        // action here, and a denial only shows a toast.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 199:
                AppLogger.debug(TAG, "All request permission result");
                // Only the first entry of grantResults is checked, and an empty result (request
                // cancelled) shows nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(ActivityFormulaBasedResult.this,
                            "Write external storage permission is denied", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Until the first countdown has been created, the next load starts it instead. After that,
        // returning to the screen restarts the countdown; startCountDown still checks market
        // hours, premium status and timerRunning.
        if (!firstTimerPending) {
            startCountDown();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Stores the formula and the deeplink marker under the same keys used for the launching
        // intent's extras; "from" is written only for the deeplink case.
        super.onSaveInstanceState(savedState);

        savedState.putParcelable("object", formulaObject);
        if (fromDeeplink) {
            savedState.putString("from", "deeplink");
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Cancels any OkhttpUtils request tagged with TAG, such as a pending result fetch or
            // quote request, then ends the refresh window timer.
            OkhttpUtils.getInstance2(ActivityFormulaBasedResult.this).cancelByTag(TAG);
            refreshTimer.cancel();
        } catch (Exception e) {
            // the refresh timer may not have been started yet
        }
    }

    private void stopCountDown() {
        AppLogger.debug(TAG, "stopCountDown");
        // Resetting the flag lets a later startCountDown build a fresh timer; cancel alone would
        // leave it set.
        timerRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

    }

    /**
     * Same delayed fetch as the premium path in onCreate, with a 200 ms delay.
     */
    private void refreshSoon() {
        refreshPending = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchTopList();
            }
        }, 200);
    }

    /**
     * Listeners are attached in onShow because an AlertDialog's buttons exist only once it is
     * shown. Setting the buttons' own click listeners replaces the default dismiss, so the dialog
     * stays open when the typed file name is rejected. The negative button saves and the positive
     * button shares.
     */
    private DialogInterface.OnShowListener saveDialogListener(final AlertDialog dialog, final File tempFile, final EditText etFilename) {
        return new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                Button btnSave = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                Button btnExport = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fname = etFilename.getText().toString();
                        saveWithName(dialog, tempFile, fname);
                    }
                });

                btnExport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String fname = etFilename.getText().toString();
                        exportWithName(dialog, tempFile, fname);
                    }
                });


            }
        };
    }

    /**
     * Downloads the visible codes as an xls file into the cache and then opens the save dialog.
     * The OkHttp callbacks run off the main thread, so every UI step goes through runOnUiThread.
     */
    private void exportResults(final String filename) {
        String code = joinCodes();

        // With no visible rows nothing is requested; a snackbar reports the empty result instead.
        if (code == null || code.equals("")) {
            Snackbar.make(rel_cat,
                    "Empty result",
                    Snackbar.LENGTH_LONG)
                    .show();
            return;
        }

        // This dialog is dismissed in each failure branch, or by showSaveDialog after a successful
        // download.
        progressDialog = UiHelper.showProgressDialog(this, "Loading...");

        //q = filter, fmt = xls
        String url = AppConstants.emptyText + "/toplist/?" +
                "company=" + AppConstants.loginPassword + "&" +
                "ver=" + AppConstants.appVersion + "&" +
                "machine_id=" + CommonUtils.getDefaultImei(ActivityFormulaBasedResult.this) + "&" +
                "email=" + AppConstants.loginEmail + "&" +
                "serial=" + AppConstants.clientSecret + "&" +
                "q=filter&tql=true&fmt=xls&applyto=0&code=" + code;

        // The cache path is fixed, so each export overwrites the previous temporary file before it
        // is copied elsewhere.
        final Uri cacheUri = Uri.parse(getCacheDir().toString() + "/export_fba." + "xls");

        // A separate client with one-minute connect, write and read timeouts and the app's SSL
        // socket factory, used only for this download.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .sslSocketFactory(AppController.getInstance().getSslSocketFactory(), OkhttpUtils.getDefaultTrustManager())
                .followRedirects(true).followSslRedirects(true).build();

        Request request = new Request.Builder()
                .url(url)
                .build();

        final Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UiHelper.dismissSafely(progressDialog);
                        UiHelper.showAlert(ActivityFormulaBasedResult.this, "Error: " + e.getMessage());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the body and shows for example "Unexpected code: 500";
                // no file is written.
                if (!response.isSuccessful()) {
                    final String failure = "Unexpected code: " + response.code();
                    response.body().close();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            UiHelper.dismissSafely(progressDialog);
                            UiHelper.showAlert(ActivityFormulaBasedResult.this, failure);
                        }
                    });
                } else {
                    try {
                        String lengthInfo = "onResponse length: " + response.body().contentLength();

                        InputStream inputStream = response.body().byteStream();
                        File file = new File(cacheUri.toString());

                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                                new FileOutputStream(file)
                        );

                        // Copies the response in 1 KB chunks until read returns -1. The inner
                        // finally closes both streams even if a write throws, and the exception
                        // then reaches the catch below.
                        byte[] buff = new byte[1024];
                        int read = 0;
                        try {
                            while ((read = inputStream.read(buff)) != -1) {
                                bufferedOutputStream.write(buff, 0, read);
                            }
                            bufferedOutputStream.flush();
                        } finally {
                            bufferedOutputStream.close();
                            inputStream.close();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showSaveDialog(file);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                UiHelper.dismissSafely(progressDialog);
                                UiHelper.showAlert(ActivityFormulaBasedResult.this, "Problem on saving file");
                            }
                        });
                    } finally {
                        response.body().close();
                    }

                }
            }
        });
    }

    /**
     * Rebuilds visibleObjects from allObjects for the selected category. For example, category
     * codes [A, B] with parsed rows A, C, B give visible rows A and B, which are then sorted.
     */
    private void refreshResultList() {
        // The list is emptied and the adapter told at once, so the RecyclerView never lays out
        // against a list that changed without notice.
        visibleObjects.clear();
        adapter.notifyDataSetChanged();

        // An index past the end of spinItems, for example after the spinner entries were rebuilt
        // with fewer watchlists, falls back to showing every row.
        if (selectedCategory >= spinItems.size()) {
            selectedCategory = 0;
        }

        if (selectedCategory == 0) {
            visibleObjects.addAll(allObjects);
        } else {
            // Matching is an exact, case-sensitive string comparison of each row's code against
            // the entry's list. A null or empty list shows no rows.
            SpinObj spinObj = spinItems.get(selectedCategory);
            List<String> codes = spinObj.getCompanyCodeList();
            if (codes != null && codes.size() > 0) {
                for (ListObject so : allObjects) {
                    if (codes.contains(so.getCode())) {
                        visibleObjects.add(so);
                    }
                }
            }
        }

        // This replaces the "N result" subtitle set in parseResults, so the subtitle always
        // reflects the filtered count.
        if (visibleObjects.size() > 0) {
            getSupportActionBar().setSubtitle("Result: " + visibleObjects.size());
        } else {
            getSupportActionBar().setSubtitle("No result");
        }

        // Sorting happens after filtering and before the final notify. invalidateOptionsMenu is
        // needed because item visibility depends on whether visibleObjects is empty.
        sortList();
        adapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    private void reloadList() {
        fetchTopList();
    }

    private DialogInterface.OnClickListener sortOkListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int arg1) {
                applySortChoice();
            }
        };
    }

    /**
     * Reads the radio that is checked (the first match in this order wins) and its switch for
     * direction. If no radio is checked, sortBy and sortDesc keep their old values but are still
     * saved and reapplied.
     */
    private void applySortChoice() {
        if (codeRadio.isChecked()) {
            sortBy = 101;
            sortDesc = codeSwitch.isChecked() ? 1 : 0;
        } else if (marketRadio.isChecked()) {
            sortBy = 103;
            sortDesc = marketSwitch.isChecked() ? 1 : 0;
        } else if (changeRadio.isChecked()) {
            sortBy = 104;
            sortDesc = changeSwitch.isChecked() ? 1 : 0;
        } else if (changePercentRadio.isChecked()) {
            sortBy = 105;
            sortDesc = changePercentSwitch.isChecked() ? 1 : 0;
        } else if (priceRadio.isChecked()) {
            sortBy = 106;
            sortDesc = priceSwitch.isChecked() ? 1 : 0;
        } else if (volumeRadio.isChecked()) {
            sortBy = 107;
            sortDesc = volumeSwitch.isChecked() ? 1 : 0;
        }

        SortingObject so = new SortingObject(sortBy, sortDesc);

        // The choice is saved before re-sorting, so restoreSortPref applies it to future visits as
        // well.
        saveSortPref(this, so);
        sortList();
        adapter.notifyDataSetChanged();
    }

    private void fetchQuote(String code) {
        // The progress dialog is cancellable and is given TAG. On success the raw response string
        // goes to openQuoteDetail before the dialog is dismissed.
        progressDialog = UiHelper.showCancellableProgressDialog(this, getResources().getString(R.string.please_wait), TAG);

        String url = AppConstants.emptyText + "/quote/?" +
                "company=" + AppConstants.loginPassword + "&" +
                "ver=" + AppConstants.appVersion + "&" +
                "machine_id=" + CommonUtils.getDefaultImei(this) + "&" +
                "email=" + AppConstants.loginEmail + "&" +
                "serial=" + AppConstants.clientSecret + "&" +
                "code=" + code;

        OkhttpUtils.getInstance2(this).get(url, TAG, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object response) {
                UiHelper.dismissSafely(progressDialog);
                UiHelper.showAlert(ActivityFormulaBasedResult.this, getResources().getString(R.string.network_problem));

            }

            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                CommonUtils.openQuoteDetail(ActivityFormulaBasedResult.this, response);
                UiHelper.dismissSafely(progressDialog);
                AppLogger.debug(TAG, "Dialog telolet Dismisssedddddddd");
            }
        });
    }

    /**
     * Returns the visible codes in their current display order, comma-separated with no spaces,
     * for example "AAA,BBB". The string is not URL-encoded, and an empty list yields "".
     */
    private String joinCodes() {
        if (visibleObjects.size() == 0) {
            return "";
        }

        List<String> list = new ArrayList<>();
        for (ListObject os : visibleObjects) {
            list.add(os.getCode());
        }

        return TextUtils.join(",", list);
    }

    /**
     * Maps the formula's applyTo to a spinner index that must match the entry order in
     * buildSpinItems: 4 → 0 (all), 2 → 1, 3 → 2 and 0 → 3 (the "In Stocks" entry). Without a
     * formula, or for any other applyTo value, the result is 0.
     */
    private int findSelectedIndex() {
        int toReturn = 0;
        if (formulaObject == null) {
            return 0;
        }

        if (formulaObject.getApplyTo() == 4) {
            toReturn = 0;
        } else if (formulaObject.getApplyTo() == 0) {
            toReturn = 3;
        } else if (formulaObject.getApplyTo() == 2) {
            toReturn = 1;
        } else if (formulaObject.getApplyTo() == 3) {
            toReturn = 2;
        } else if (formulaObject.getApplyTo() == 1) {
            // For applyTo 1 no "In Stocks" entry exists, so watchlists start at index 3. If
            // watchlist_id matches the second local watchlist (i = 1), the result is 4. A
            // non-matching id gives 0, except -1, which gives 3.
            int pos = formulaObject.getWatchlist_id() == -1 ? 3 : 0;

            for (int i = 0; i < watchlists.size(); i++) {
                WatchlistObject wo = watchlists.get(i);
                // watchlist entries follow the three fixed spinner items
                if (wo.getPid() == formulaObject.getWatchlist_id()) {
                    pos = 3 + i;
                }
            }
            toReturn = pos;

        }


        return toReturn;
    }

    /**
     * Loads the result list for the current query. It needs a logged-in user, otherwise a dialog
     * asks to log in again and nothing is fetched. The query comes from the formula when present,
     * otherwise from the tql extra, and is URL-encoded; applyto is always 4 here.
     */
    private void fetchTopList() {
        UserObject userObject = CommonUtils.getCurrentUser(this);
        if (userObject == null) {
            UiHelper.showConfirmDialog(this, "Get logged user problem, please relogin", "Close", null);
            return;
        }

        // setLoading hides the menu items until one of the callbacks clears the flag.
        setLoading(true);
        progressTop.setVisibility(View.VISIBLE);

        String tqlq = tql;

        if (formulaObject != null) {
            tqlq = formulaObject.getTql();
        }

        try {
            tqlq = URLEncoder.encode(tqlq, "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            AppLogger.error(TAG, exception.getMessage());
            UiHelper.dismissSafely(progressDialog);

            return;
        }

        String url = AppConstants.emptyText + "/toplist/?" +
                "company=" + AppConstants.loginPassword + "&" +
                "ver=" + AppConstants.appVersion + "&" +
                "machine_id=" + CommonUtils.getDefaultImei(ActivityFormulaBasedResult.this) + "&" +
                "email=" + AppConstants.loginEmail + "&" +
                "serial=" + AppConstants.clientSecret + "&" +
                "userid=" + userObject.getUserid() + "&" +
                "q=filter" + "&" +
                "tql=" + tqlq + "&" +
                "applyto=4";

        // On failure the refresh window and the countdown are started directly, so for premium
        // users during market hours the countdown's finish retries the load. On success
        // parseResults starts them.
        OkhttpUtils.getInstance2(this).get(url, TAG, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object response) {
                setLoading(false);
                progressTop.setVisibility(View.GONE);
                startRefreshTimer();
                startCountDown();
            }

            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                parseResults(response);
                setLoading(false);
                progressTop.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Wraps each string as a CompanyObject with "-" as its second argument, keeping the input
     * order.
     */
    private ArrayList<CompanyObject> toCompanyObjects(List<String> codeList) {
        ArrayList<CompanyObject> objects = new ArrayList<>();

        for (int i = 0; i < codeList.size(); i++) {
            objects.add(new CompanyObject(codeList.get(i), "-"));
        }

        return objects;
    }

    /**
     * Depth-first search in layout order that flattens radios nested inside sub-layouts.
     * bindSortRadios pairs this list with findSwitches by position, so the layout must place each
     * radio and its switch in matching order.
     */
    private List<RadioButton> findRadioButtons(ViewGroup containerView) {
        List<RadioButton> radioButtons = new ArrayList<>();
        for (int i = 0; i < containerView.getChildCount(); i++) {
            View view = containerView.getChildAt(i);
            if (view instanceof RadioButton) {
                radioButtons.add((RadioButton) view);
            } else if (view instanceof ViewGroup) {
                radioButtons.addAll(findRadioButtons((ViewGroup) view));
            }
        }
        return radioButtons;
    }

    /**
     * Same depth-first walk as findRadioButtons, collecting SwitchCompat views in layout order.
     */
    private List<SwitchCompat> findSwitches(ViewGroup containerView) {
        List<SwitchCompat> switches = new ArrayList<>();

        for (int i = 0; i < containerView.getChildCount(); i++) {
            View view = containerView.getChildAt(i);
            if (view instanceof SwitchCompat) {
                switches.add((SwitchCompat) view);
            } else if (view instanceof ViewGroup) {
                switches.addAll(findSwitches((ViewGroup) view));
            }
        }

        return switches;
    }

    /**
     * Shows whole seconds only: 9500 ms becomes 9, padded to "00:09", and 45000 ms gives "00:45".
     * The minute part is always "00", and the full count of seconds goes after the colon.
     */
    private String formatTimer(long millisUntilFinished) {
        long now = millisUntilFinished / 1000;
        String strTime = now + "";

        String s;
        String m = "00";

        if (now < 10) {
            strTime = "0" + now + "";
        }

        s = strTime;

        return m + ":" + s;
    }

    /**
     * A saved sort key outside the known codes, for example 102, is replaced by 103, while the
     * saved direction is kept. Without a saved preference the defaults of 103 descending remain.
     */
    private void restoreSortPref() {
        SortingObject so = loadSortPref(this);
        if (so != null) {
            sortBy = so.getBy();
            sortDesc = so.getAscdesc();

            switch (sortBy) {
                case 101:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:

                    break;
                default:
                    sortBy = 103;
                    break;

            }
        }
    }

    /**
     * performClick runs the listener installed by bindSortRadios, which checks the radio and shows
     * only its switch. The switch is then set from sortDesc. This must run after bindSortRadios
     * and after the radio and switch fields have been assigned.
     */
    private void syncSortViews(View view) {
        switch (sortBy) {
            case 101:
                codeRadio.performClick();
                if (sortDesc == 0) {
                    codeSwitch.setChecked(false);
                } else {
                    codeSwitch.setChecked(true);
                }
                break;
            case 103:
                marketRadio.performClick();
                if (sortDesc == 0) {
                    marketSwitch.setChecked(false);
                } else {
                    marketSwitch.setChecked(true);
                }
                break;
            case 104:
                changeRadio.performClick();
                if (sortDesc == 0) {
                    changeSwitch.setChecked(false);
                } else {
                    changeSwitch.setChecked(true);
                }
                break;
            case 105:
                changePercentRadio.performClick();
                if (sortDesc == 0) {
                    changePercentSwitch.setChecked(false);
                } else {
                    changePercentSwitch.setChecked(true);
                }
                break;
            case 106:
                priceRadio.performClick();
                if (sortDesc == 0) {
                    priceSwitch.setChecked(false);
                } else {
                    priceSwitch.setChecked(true);
                }
                break;
            case 107:
                volumeRadio.performClick();
                if (sortDesc == 0) {
                    volumeSwitch.setChecked(false);
                } else {
                    volumeSwitch.setChecked(true);
                }
                break;
        }
    }

    /**
     * The title depends on formulaObject, so this must run after the intent extras are read.
     */
    private void setupToolbar() {
        if (formulaObject != null) {
            mToolbar.setTitle("FBA: " + formulaObject.getName());
        } else {
            mToolbar.setTitle("FBA Test Result");
        }

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        // The Up arrow is handled as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Local watchlists are loaded first because both findSelectedIndex and buildSpinItems read
     * them. selectedCategory is computed before setupSpinner, so the spinner opens on the right
     * entry.
     */
    private void setupRecycler() {
        watchlists = CommonUtils.loadLocalWatchlists(this);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new LineDividerDecoration(this);
        recyclerView.addItemDecoration(itemDecoration);

        adapter = new WatchlistAdapter(this, visibleObjects);
        adapter.setClickListener(new WatchlistAdapter.WatchlistClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping a row opens that row's quote through fetchQuote.
                ListObject so = visibleObjects.get(position);
                fetchQuote(so.getCode());
            }
        });

        recyclerView.setAdapter(adapter);

        selectedCategory = findSelectedIndex();
        setupSpinner();
    }

    /**
     * Expects a JSON array of row objects. A row missing any required field (code, the prices,
     * time, date or volume) is logged and skipped, while freq and name are optional and default to
     * 0 and "". A body that is not an array is read as an object with an "error" message; either
     * that message or "Unknown Error" is shown in a dialog whose Close finishes the screen. A null
     * or empty body only clears the lists and restarts the timers.
     */
    private void parseResults(String body) {
        allObjects.clear();
        visibleObjects.clear();

        if (body != null && !body.equals("")) {
            try {
                JSONArray array = new JSONArray(body);
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject jo = array.getJSONObject(i);
                        ListObject so = new ListObject();
                        so.setCode(jo.getString("code"));
                        so.setOpen(jo.getDouble("open"));
                        so.setHigh(jo.getDouble("high"));
                        so.setLow(jo.getDouble("low"));
                        so.setTime(jo.getString("time"));
                        so.setDate(jo.getString("date"));
                        so.setVolume(jo.getDouble("volume"));
                        so.setFreq(jo.optInt("freq"));
                        so.setPrev_close(jo.getDouble("prev_close"));
                        so.setClose(jo.getDouble("close"));
                        so.setAvg_price(jo.getDouble("avg_price"));
                        so.setName(jo.optString("name"));
                        allObjects.add(so);
                    } catch (Exception e) {
                        AppLogger.error(TAG, e.getMessage());
                    }
                }
            } catch (Exception e) {
                AppLogger.error(TAG, e.getMessage());
                try {
                    JSONObject jo = new JSONObject(body);
                    UiHelper.showConfirmDialog(this,
                            jo.getString("error"), "Close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                } catch (JSONException e1) {
                    AppLogger.error(TAG, e1.toString());
                    UiHelper.showConfirmDialog(this,
                            "Unknown Error", "Close",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });
                }
            }

            // The adapter is notified after the lists change. A result set hides nothing, and with
            // results the category spinner row is shown; with none the title changes instead.
            adapter.notifyDataSetChanged();
            if (allObjects.size() > 0) {
                getSupportActionBar().setSubtitle(allObjects.size()+" result");
                rel_cat.setVisibility(View.VISIBLE);
            } else {
                getSupportActionBar().setTitle("FBA: no result");
            }
            // Applies the current category filter and sort to the new rows, replacing the subtitle
            // just set.
            refreshResultList();
        }

        // Runs after every parse, even an empty or failed one, so the next refresh window and
        // auto-reload cycle always begin.
        startRefreshTimer();
        startCountDown();
    }

    private void sortList() {
        // The comparator reads sortBy and sortDesc when it runs, so changing them and calling this
        // re-sorts in place.
        Collections.sort(visibleObjects, new ResultComparator());
    }

    /**
     * Builds a default file name, shows the downloaded size and offers Save, Share and Close. For
     * a formula named "Big Vol/2" the name becomes "fba_Big_Vol_2_<stamp>.xls": every character
     * other than a letter, digit, dot or hyphen becomes an underscore.
     */
    private void showSaveDialog(File tempFile) {
        String dateFormat = "yyyyMMdd_HHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.getDefault());
        String now = sdf.format(new Date());

        String outname = "fba_" + now + ".xls";

        if (formulaObject != null) {
            outname = "fba_" + formulaObject.getName();

            String regex = "[^a-zA-Z0-9\\.\\-]";
            outname = outname.replaceAll(regex, "_");
            outname += "_" + now + ".xls";
        }

        // The progress dialog from exportResults is dismissed here once the file is ready.
        UiHelper.dismissSafely(progressDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View promptView = getLayoutInflater().inflate(R.layout.dialog_save_confirmation, null);
        builder.setView(promptView);
        builder.setCancelable(false);

        TextView tvFileSize = (TextView) promptView.findViewById(R.id.tv_filesize);
        tvFileSize.setText("Size: " + CommonUtils.formatBytes(tempFile.length()));

        final EditText etFilename = (EditText) promptView.findViewById(R.id.et_filename);
        etFilename.setText(outname);

        // The Share and Save buttons get null listeners here; saveDialogListener attaches the real
        // ones once the dialog is shown. Close dismisses with the default behaviour.
        builder.setPositiveButton("Share", null);
        builder.setNegativeButton("Save", null);
        builder.setNeutralButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(saveDialogListener(dialog, tempFile, etFilename));

        dialog.show();
    }

    /**
     * Without storage permission this only requests it, and the dialog stays open. A name is
     * accepted only if it is non-empty and, after trimming, ends in ".xls". The dialog is
     * dismissed before SaveFileTask copies the temporary file into Downloads.
     */
    private void saveWithName(AlertDialog dialog, File tempFile, String toFilename) {
        AppLogger.debug(TAG, "fname: " + toFilename);
        if (!PermissionUtils.hasStoragePermission(ActivityFormulaBasedResult.this)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 199);
            }
        } else {
            AppLogger.debug(TAG, "saveFile ==> ActivityScoringResult.SaveSync: " + toFilename);
            if (toFilename.equals("") || !toFilename.trim().endsWith(".xls")) {
                UiHelper.showConfirmDialog(this, "Invalid file name", "Close", null);
            } else {
                dialog.dismiss();
                new SaveFileTask(toFilename).execute(new File[]{tempFile});
            }
        }
    }

    /**
     * Applies the same name rule, except the ".xls" suffix is checked without trimming, and there
     * is no permission check. The copy task is started before the dialog closes.
     */
    private void exportWithName(AlertDialog dialog, File tempFile, String toFilename) {
        if (toFilename.equals("") || !toFilename.endsWith(".xls")) {
            UiHelper.showConfirmDialog(this, "Invalid file name", "Close", null);
        } else {
            new ExportFileTask(toFilename).execute(new File[]{tempFile});
            dialog.dismiss();
        }
    }

    /**
     * Copies the temporary export into the public Downloads directory under the chosen name, off
     * the main thread, then offers it through a share chooser.
     */
    class ExportFileTask extends AsyncTask<File, Void, File> {
        String fileName;

        public ExportFileTask(String toFilename) {
            fileName = toFilename;
        }

        @Override
        protected File doInBackground(File... params) {
            // A failed copy returns null, which onPostExecute reports with a toast.
            File orginFile = params[0];
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File toFile = new File(dir, fileName);

            try {
                CommonUtils.copyFile(orginFile, toFile);
            } catch (IOException e) {
                return null;
            }
            return toFile;
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            // Closes the "Preparing..." dialog that onPreExecute stored in the shared
            // progressDialog field.
            progressDialog.cancel();
            if (file != null) {
                // The authority must equal the package name plus ".provider", matching a
                // FileProvider declared for the app, or getUriForFile throws.
                Uri uri = FileProvider.getUriForFile(ActivityFormulaBasedResult.this,
                        getApplicationContext().getPackageName() + ".provider", file);

                Intent intent2 = new Intent(Intent.ACTION_SEND);

                intent2.setType("*/*");
                intent2.putExtra(android.content.Intent.EXTRA_SUBJECT, "Formula Based Alert Export");
                intent2.putExtra(android.content.Intent.EXTRA_TEXT, "");
                intent2.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent2, "Share"));

            } else {
                Toast.makeText(ActivityFormulaBasedResult.this, "Unknown problem...", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = UiHelper.showProgressDialog(ActivityFormulaBasedResult.this, "Preparing...");
        }
    }

    /**
     * Same copy into Downloads as ExportFileTask. On success it offers to open the saved file
     * instead of sharing it, and a failed copy is logged and shown in a dialog.
     */
    class SaveFileTask extends AsyncTask<File, Void, File> {
        String fileName;

        public SaveFileTask(String toFilename) {
            fileName = toFilename;
            AppLogger.debug(TAG, "SaveSync toFilename => " + toFilename);
        }

        @Override
        protected File doInBackground(File... params) {
            File orginFile = params[0];
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            final File toFile = new File(dir, fileName);

            try {
                CommonUtils.copyFile(orginFile, toFile);
            } catch (IOException e) {
                AppLogger.error(TAG, e.getMessage());
                return null;
            }
            return toFile;
        }

        @Override
        protected void onPostExecute(final File savedFile) {
            super.onPostExecute(savedFile);
            // onPostExecute already runs on the main thread, so runOnUiThread executes this block
            // immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.cancel();
                    if (savedFile == null) {
                        UiHelper.showConfirmDialog(ActivityFormulaBasedResult.this,
                                "Problem on saving file", "Close", null);
                    } else {
                        UiHelper.showTwoButtonDialog(ActivityFormulaBasedResult.this,
                                "Saved at: " + savedFile.getPath(), "Open", "Close",
                                openFileListener(savedFile), null);
                    }
                }
            });
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = UiHelper.showProgressDialog(ActivityFormulaBasedResult.this, "Saving file...");
                }
            });

        }
    }

    /**
     * Opens the saved file with a viewer for the Excel MIME type. The read-URI grant lets the
     * chosen app read the FileProvider content URI, and a missing viewer shows a toast instead of
     * crashing.
     */
    private DialogInterface.OnClickListener openFileListener(final File asFile) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Uri uri = FileProvider.getUriForFile(ActivityFormulaBasedResult.this,
                        getApplicationContext().getPackageName() + ".provider", asFile);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                try {
                    startActivity(Intent.createChooser(intent, "Open"));

                } catch (ActivityNotFoundException e) {
                    Toast.makeText(ActivityFormulaBasedResult.this, "No Application available to view Excel", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Stores the sort choice as Gson JSON in a string preference; a null object stores null. The
     * key must stay identical to the one in loadSortPref.
     */
    private void saveSortPref(Context ctx, SortingObject so) {
        String key = "com.jsxpro.dalriro.fba_list.sorting";
        String val = null;

        if (so != null) {
            val = new com.google.gson.Gson().toJson(so);
        }

        CommonUtils.putStringPreference(ctx, key, val);
    }

    /**
     * Returns null when nothing was saved. Otherwise the Gson-decoded object is returned as is,
     * and restoreSortPref validates its sort key.
     */
    private SortingObject loadSortPref(Context ctx) {
        SortingObject so = null;
        String key = "com.jsxpro.dalriro.fba_list.sorting";
        com.google.gson.Gson gson = new com.google.gson.Gson();

        String val = CommonUtils.getPreference(ctx, key, null);
        if (val != null) {
            so = gson.fromJson(val, SortingObject.class);
        }

        return so;
    }

    /**
     * Makes the radios in the dialog behave as one group: a click checks the clicked radio,
     * unchecks every other one and shows only the switch at the same position. Radios and switches
     * are paired by index, so there must be at least as many switches as radios.
     */
    private void bindSortRadios(ViewGroup radioContainer) {
        final List<RadioButton> radioButtons = findRadioButtons(radioContainer);
        final List<SwitchCompat> switchCompats = findSwitches(radioContainer);

        for (RadioButton rb : radioButtons) {
            rb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    RadioButton target = (RadioButton) view;
                    target.setChecked(true);
                    int index = 0;
                    for (RadioButton rr : radioButtons) {
                        if (rr.getId() != target.getId()) {
                            rr.setChecked(false);
                            switchCompats.get(index).setVisibility(View.GONE);
                        } else {
                            switchCompats.get(index).setVisibility(View.VISIBLE);

                            // Each radio's tag must be its numeric sort code, or parseInt throws.
                            // When the tag equals the current sortBy, the switch shows the saved
                            // direction; other switches keep their own state.
                            if (sortBy == Integer.parseInt(target.getTag().toString())) {
                                if (sortDesc == 0) {
                                    switchCompats.get(index).setChecked(false);
                                } else {
                                    switchCompats.get(index).setChecked(true);
                                }
                            }
                        }

                        index++;
                    }
                }
            });
        }
    }

    /**
     * Spinner reports the selection made by setSelection in setupSpinner. Because selectedCategory
     * already holds that index, the equality check skips a redundant rebuild and only real user
     * changes refilter.
     */
    private AdapterView.OnItemSelectedListener spinnerListener() {
        return new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                AppLogger.debug(TAG, "index selected: " + position);
                if (position != selectedCategory) {
                    selectedCategory = position;
                    refreshResultList();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        };
    }

    /**
     * Builds the category entries in a fixed order that findSelectedIndex depends on. Index 0 is
     * all stocks, with a null code list handled as "no filter" by refreshResultList. Indexes 1 and
     * 2 are the two portfolio entries, then an "In Stocks" entry only when the formula's applyTo
     * is 0, then one entry per local watchlist using its pid.
     */
    private ArrayList<SpinObj> buildSpinItems() {
        ArrayList<SpinObj> spinObjs = new ArrayList<>();
        int index = 0;

        SpinObj spinObj = new SpinObj(1, "All Stock", null);
        spinObjs.add(spinObj);

        index = 2;
        spinObj = new SpinObj(index, "Stock in Portfolio (open position)", toCompanyObjects(AppConstants.sectorNames));
        spinObjs.add(spinObj);

        index = 3;
        spinObj = new SpinObj(index, "Stock in Portfolio (all)", toCompanyObjects(AppConstants.industryNames));
        spinObjs.add(spinObj);


        if (formulaObject != null && formulaObject.getApplyTo() == 0) {
            String codeList = formulaObject.getCode();
            // The split pattern also drops spaces around commas, so "AAA , BBB,CCC" yields AAA,
            // BBB and CCC.
            String[] result = codeList.split("\\s*,\\s*");
            ArrayList<CompanyObject> companyObjects = new ArrayList<>();
            for(int i = 0; i < result.length; i++) {
                companyObjects.add(new CompanyObject(result[i], "-"));
            }

            index = 4;
            spinObj = new SpinObj(index, "In Stocks: " + formulaObject.getCode(), companyObjects);
            spinObjs.add(spinObj);
        }


        for (int i = 0; i < watchlists.size(); i++) {
            WatchlistObject wo = watchlists.get(i);
            index = wo.getPid();
            spinObj = new SpinObj(index, "Stock in watchlist: " + wo.getCategory(), wo.getCompanyObjects());
            spinObjs.add(spinObj);
        }

        return spinObjs;
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu hide or restore the items to match the new
     * flag.
     */
    private void setLoading(boolean loading) {
        this.loading = loading;
        supportInvalidateOptionsMenu();
    }

    private void setupSpinner() {
        spinItems = buildSpinItems();
        AppLogger.debug(TAG, "spinObjs => " + spinItems.size());
        ArrayAdapter<SpinObj> spinnerArrayAdapter = new ArrayAdapter<>(this,
                R.layout.spinner_watchlist_item, spinItems);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_cat.setAdapter(spinnerArrayAdapter);
        spinner_cat.setOnItemSelectedListener(spinnerListener());
        // This is called before any results exist, so selecting the saved index here only records
        // the category; filtering happens later in refreshResultList.
        spinner_cat.setSelection(selectedCategory);
    }

    /**
     * Orders rows by the current sortBy and sortDesc. Each numeric key is compared as a Double, so
     * NaN values (such as a percent change with both close and prev_close at 0) still order
     * consistently.
     */
    class ResultComparator implements Comparator<ListObject> {

        @Override
        public int compare(final ListObject a, final ListObject b) {
            if (sortBy == 101) {
                if (sortDesc == 0) {
                    return a.getCode().compareToIgnoreCase(b.getCode());
                } else {
                    return b.getCode().compareToIgnoreCase(a.getCode());
                }
            } else if (sortBy == 103) {
                // Traded value: avg_price 250 with volume 1000 gives 250000, and 100 with 3000
                // gives 300000, so descending order lists the second row first.
                double val1 = a.getAvg_price() * a.getVolume();
                double val2 = b.getAvg_price() * b.getVolume();

                Double d1 = new Double(val1);
                Double d2 = new Double(val2);

                if (sortDesc == 0) {
                    return d1.compareTo(d2);
                } else {
                    return d2.compareTo(d1);
                }
            } else if (sortBy == 104) {

                double change1 = a.getClose() - a.getPrev_close();
                double change2 = b.getClose() - b.getPrev_close();

                Double d1 = new Double(change1);
                Double d2 = new Double(change2);

                if (sortDesc == 0) {
                    return d1.compareTo(d2);
                } else {
                    return d2.compareTo(d1);
                }
            } else if (sortBy == 105) {
                //(A-B)*100/B
                double percentChange1 = (a.getClose() - a.getPrev_close()) * 100 / a.getPrev_close();
                double percentChange2 = (b.getClose() - b.getPrev_close()) * 100 / b.getPrev_close();

                Double d1 = new Double(percentChange1);
                Double d2 = new Double(percentChange2);

                if (sortDesc == 0) {
                    return d1.compareTo(d2);
                } else {
                    return d2.compareTo(d1);
                }
            } else if (sortBy == 106) {
                double val1 = a.getClose();
                double val2 = b.getClose();

                Double d1 = new Double(val1);
                Double d2 = new Double(val2);

                if (sortDesc == 0) {
                    return d1.compareTo(d2);
                } else {
                    return d2.compareTo(d1);
                }
            } else if (sortBy == 107) {
                double val1 = a.getVolume();
                double val2 = b.getVolume();

                Double d1 = new Double(val1);
                Double d2 = new Double(val2);

                if (sortDesc == 0) {
                    return d1.compareTo(d2);
                } else {
                    return d2.compareTo(d1);
                }
            }

            // An unrecognised sortBy falls back to ascending code order.
            return a.getCode().compareToIgnoreCase(b.getCode());
        }


    }

    /**
     * Gives manual refresh visible feedback without a network call: it marks loading (hiding the
     * menu), waits 800 ms on a background thread, then restores the menu and hides the progress
     * bar.
     */
    class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            setLoading(false);
            progressTop.setVisibility(View.GONE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setLoading(true);
            progressTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets every top-level item to the same visibility; onPrepareOptionsMenu then adjusts export
     * on its own.
     */
    private void setMenuVisible(Menu menu, boolean visible) {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(visible);
        }
    }

    /**
     * Inflates a new sort view on every call and reassigns the radio and switch fields to it, so
     * applySortChoice always reads the dialog currently open. syncSortViews runs after show so the
     * clicks go through the listeners bindSortRadios installed.
     */
    private void showSortDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View promptView = getLayoutInflater().inflate(R.layout.dialog_screener_sort, null);
        builder.setView(promptView);

        LinearLayout radioLayout = (LinearLayout) promptView.findViewById(R.id.container_radio);
        bindSortRadios(radioLayout);

        codeRadio = (RadioButton) promptView.findViewById(R.id.r_code);
        marketRadio = (RadioButton) promptView.findViewById(R.id.r_market);
        changeRadio = (RadioButton) promptView.findViewById(R.id.r_change);
        changePercentRadio = (RadioButton) promptView.findViewById(R.id.r_change_precent);
        priceRadio = (RadioButton) promptView.findViewById(R.id.r_price);
        volumeRadio = (RadioButton) promptView.findViewById(R.id.r_volume);

        codeSwitch = (SwitchCompat) promptView.findViewById(R.id.sw_code);
        marketSwitch = (SwitchCompat) promptView.findViewById(R.id.sw_market);
        changeSwitch = (SwitchCompat) promptView.findViewById(R.id.sw_change);
        changePercentSwitch = (SwitchCompat) promptView.findViewById(R.id.sw_change_percent);
        priceSwitch = (SwitchCompat) promptView.findViewById(R.id.sw_price);
        volumeSwitch = (SwitchCompat) promptView.findViewById(R.id.sw_volume);

        builder.setTitle("Sort Criteria");
        builder.setPositiveButton("OK", sortOkListener());
        builder.setNegativeButton("Close", null);
        builder.create();

        builder.show();
        syncSortViews(promptView);
    }

    /**
     * 15-second window with 1-second ticks. CountDownTimer ticks once right at start, so
     * canRefresh turns true at once and returns to false when the window finishes.
     */
    private void startRefreshTimer() {
        refreshTimer = new CountDownTimer(15 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                AppLogger.debug(TAG, "onTick " + millisUntilFinished);
                canRefresh = true;
            }

            public void onFinish() {
                canRefresh = false;
            }
        };

        refreshTimer.start();
    }

    /**
     * Outside market hours the countdown label is hidden and nothing starts. Otherwise only a
     * premium user with no countdown already running gets one, so non-premium users never
     * auto-reload.
     */
    private void startCountDown() {
        AppLogger.debug(TAG, "startCountDown");
        boolean marketHours = CommonUtils.isMarketOpenHours(this);

        if (!marketHours) {
            timerContainer.setVisibility(View.GONE);
            return;
        }

        AppLogger.debug(TAG, "startCountDown1");

        if (CommonUtils.isPremiumUser(this) && !timerRunning) {
            AppLogger.debug(TAG, "startCountDown2");
            timerRunning = true;
            timerContainer.setVisibility(View.VISIBLE);
            // Runs for AppConstants.alertIntervalMs, updating the label every second. On finish it
            // hides the label and reloads, and that load's parseResults starts the next countdown,
            // giving a continuous refresh cycle while the screen stays open.
            countDownTimer = new CountDownTimer(AppConstants.alertIntervalMs, 1000) {

                public void onTick(long millisUntilFinished) {
                    timerRunning = true;
                    tvTimer.setText(formatTimer(millisUntilFinished));
                    // If the screen left the foreground, the countdown stops itself on its next
                    // tick; onResume starts a new one later.
                    if (!resumed) {
                        timerRunning = false;
                        this.cancel();
                    }
                    AppLogger.debug(TAG, "onTick timer == " + formatTimer(millisUntilFinished));
                }

                public void onFinish() {
                    timerRunning = false;
                    timerContainer.setVisibility(View.GONE);
                    reloadList();
                }
            }.start();

            // Once the first countdown exists, onResume is allowed to restart it.
            firstTimerPending = false;
        }
    }
}
