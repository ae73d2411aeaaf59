/*
 * Lets the user pick several brokers from a list and hands the flagged ones back to the caller.
 * onCreate reads an optional "init" string of codes and builds the list. After 200 ms, loadBrokers
 * either copies the process-wide AppConstants.brokers cache or fetches the list from the server
 * and parses it. Both paths then run markChecked and sortByChecked, so preselected brokers come
 * first, and notify the adapter. The save menu item returns every flagged entry under "data" with
 * RESULT_OK; onStop cancels the pending request by TAG, and onRestart loads again while the list
 * is still empty.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.BrokerPickerAdapter;
import com.dalriro.jsxpro.object.BrokerObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityBrokerMultiplePicker extends AppCompatActivity
        implements SearchView.OnQueryTextListener {

    /**
     * Serves both as the log tag and as the request tag that onStop cancels, so the request in
     * loadBrokers and the cancel must keep using the same value.
     */
    public static String TAG = "ActivityBrokerMultiplePicker";

    /**
     * Bound to the main looper in the constructor so onCreate can post the delayed load; onDestroy
     * removes everything posted to it.
     */
    private Handler handler;
    private BrokerPickerAdapter adapter;
    private SearchView searchView;

    private RecyclerView recyclerView;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * The adapter is constructed with this same list object, so the code clears and refills it in
     * place instead of assigning a new list.
     */
    private ArrayList<BrokerObject> brokerObjects = new ArrayList<>();
    /**
     * Rebuilt from scratch on every save, so only the flags present at that moment are returned.
     */
    private ArrayList<BrokerObject> checkedBrokers = new ArrayList<BrokerObject>();

    /**
     * The raw "init" extra; it stays null when the extra is absent, and then markChecked unchecks
     * every broker.
     */
    private String initialCodes = null;

    public ActivityBrokerMultiplePicker() {
        handler = new Handler(Looper.getMainLooper());
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));
        toolbar.setBackgroundResource(R.color.green_up);
        getSupportActionBar().setTitle("Broker Picker");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        adapter = new BrokerPickerAdapter(this, brokerObjects);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineDividerDecoration(this));
        searchView = (SearchView) findViewById(R.id.searchview);
        searchView.setOnQueryTextListener(this);

        adapter.setListener(new BrokerPickerAdapter.BrokerClickListener() {
            @Override
            public void onItemClick(View v, int position) {
            }
        });
    }

    /**
     * Expects a JSON array of objects, each with "code" and "name", and turns each one into an
     * unchecked broker in the shared cache. On any exception the loop stops but the entries read
     * so far stay. For example, if the third object lacks "name", the cache and the list hold two
     * brokers.
     */
    private void parseBrokers(String respons) {
        // The cache is emptied before parsing, so a failed parse leaves it partial or empty. An
        // empty cache makes the next loadBrokers call fetch again.
        AppConstants.brokers.clear();
        brokerObjects.clear();
        try {
            JSONArray array = new JSONArray(respons);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject object = array.getJSONObject(i);
                BrokerObject brokerObject = new BrokerObject(
                        object.getString("code"),
                        object.getString("name"),
                        false);
                AppConstants.brokers.add(brokerObject);
            }
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
        brokerObjects.addAll(AppConstants.brokers);
        markChecked();
        sortByChecked();
        adapter.notifyDataSetChanged();
    }

    /**
     * Resets every flag on each call, so flags left in the shared cache from an earlier picker
     * never carry over. A code matches only as a whole token, bounded by non-alphanumeric
     * characters or the ends of init. A null init unchecks everything.
     */
    private void markChecked() {

        for (BrokerObject data : brokerObjects) {
            if (initialCodes != null && containsCode(initialCodes, data.getCode()))
                data.setChecked(true);
            else
                data.setChecked(false);
        }

    }

    /**
     * Wraps the quoted code in a boundary of start, end or any non-alphanumeric character, so
     * regex symbols in a code are taken literally. With codes "AB,CD", code "AB" matches. Code "A"
     * does not, because the next character 'B' is alphanumeric. A new Pattern is compiled for each
     * broker on each call.
     */
    private static boolean containsCode(String codes, String code) {
        return Pattern.compile("(^|[^A-Za-z0-9])" + Pattern.quote(code) + "($|[^A-Za-z0-9])")
                .matcher(codes).find();
    }

    private void sortByChecked() {
        Collections.sort(brokerObjects, new Comparator<BrokerObject>() {
            @Override
            public int compare(BrokerObject o1, BrokerObject o2) {
                // Reversing the arguments puts true before false, so checked brokers come first.
                // Collections.sort is stable, so each group keeps its previous order.
                return Boolean.compare(o2.isChecked(), o1.isChecked());
            }
        });
    }

    /**
     * Collects every entry whose flag is set and returns them to the caller before finishing. The
     * ArrayList goes through putExtra's Serializable overload, so each BrokerObject must be
     * serializable when the extra is written.
     */
    private void saveSelection() {
        BrokerObject brokerObject;
        checkedBrokers = new ArrayList<>();
        for (int i = 0; i < brokerObjects.size(); i++) {
            brokerObject = brokerObjects.get(i);
            if (brokerObject.isChecked()) {
                checkedBrokers.add(brokerObject);
            }
        }
        // Reuses the launching intent, so the result also carries back whatever extras the caller
        // sent, such as "init".
        Intent intent = getIntent();
        intent.putExtra("data", checkedBrokers);
        setResult(RESULT_OK, intent);
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    private void loadBrokers() {
        brokerObjects.clear();

        // A non-empty cache skips the network for the rest of the process. markChecked resets the
        // flags, since the cached objects are shared with earlier pickers.
        if (AppConstants.brokers.size() > 0) {
            brokerObjects.addAll(AppConstants.brokers);
            AppLogger.debug(TAG, "brokerObjects: " + brokerObjects.size() + "|Constant.searchBrokerCheckList" + AppConstants.brokers.size());
            markChecked();
            sortByChecked();
            adapter.notifyDataSetChanged();
            return;
        }
        progressDialog = UiHelper.showProgressDialog(this, "Loading...");
        // The request parameters are appended as plain strings taken from the AppConstants login
        // values and the device id.
        String url = AppConstants.baseServerUrl + "/client/api/?company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        url += "&device_id=" + CommonUtils.getDefaultImei(this);
        url += "&email=" + AppConstants.loginEmail;
        url += "&serial=" + AppConstants.clientSecret;
        url += "&q=broker-list";

        // On success the response is cast to String and parsed before the dialog is dismissed. On
        // failure the list stays empty, which lets onRestart try again.
        OkhttpUtils.getInstance2(this).get(url, TAG, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object respons) {
                String hasil = (String) respons;
                AppLogger.debug(TAG, hasil);
                parseBrokers(hasil);
                UiHelper.dismissSafely(progressDialog);
            }

            @Override
            public void onFailure(Object respons) {
                UiHelper.dismissSafely(progressDialog);
                UiHelper.showAlert(ActivityBrokerMultiplePicker.this, getResources().getString(R.string.network_problem));
            }
        });
    }

    // SearchView search interface
    @Override
    public boolean onQueryTextChange(String query) {
        AppLogger.debug(TAG, " ===> " + query);
        // Filtering runs on every keystroke; returning true tells the SearchView the change was
        // handled.
        adapter.filter(query);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Submitting adds nothing, since the list already follows each text change.
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_multiple);
        ButterKnife.bind(this);
        setupToolbar();

        // initialCodes is set only when extras exist and "init" is non-null; otherwise nothing is
        // preselected.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getString("init") != null) {

                initialCodes = getIntent().getExtras().getString("init");
            }
        }
        setupViews();
        UiHelper.resetLayout(this, (RelativeLayout) findViewById(R.id.ads_container));
        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_up_dark));

        // The load is posted rather than called directly. onDestroy clears this handler, so the
        // post never runs on a destroyed activity.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadBrokers();
            }
        }, 200);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search_multiple, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        UiHelper.dismissSafely(progressDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            // After saving, the code breaks out instead of returning and falls through to the
            // superclass call, which supplies the return value.
            case R.id.action_save:
                saveSelection();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads only when nothing was loaded, for example after onStop cancelled the first
        // request. Any dialog left from that request is dismissed first.
        if (brokerObjects.isEmpty()) {
            UiHelper.dismissSafely(progressDialog);
            loadBrokers();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A request cancelled here is sent again from onRestart while the list is still empty.
        OkhttpUtils.getInstance2(this).cancelByTag(TAG);
    }
}
