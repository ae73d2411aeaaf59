/*
 * Lists screener templates downloaded from a server and returns the one the user picks, together
 * with an action, to the launching activity. onCreate sets up the toolbar, list and ads, then
 * schedules fetchTemplates 200 ms later on the main looper. The request is tagged with TAG so
 * onStop can cancel it. parseTemplates fills the templates list in place, and the adapter shares
 * that list. Tapping a row stores selectedTemplate and opens a context menu. The menu item id (1
 * for replace, 2 for AND) is returned as "action", with the template under "data".
 */
package com.dalriro.jsxpro.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.ScreenerTemplateAdapter;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.object.ScreenerTemplateObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;

import org.json.JSONArray;

public class ActivityScreenerTemplate extends AppCompatActivity
        implements ScreenerTemplateAdapter.TemplateClickListener {

    /**
     * Also used as the network request tag that onStop cancels.
     */
    public static String TAG = "ActivityScreenerTemplate";

    /**
     * The adapter holds this same list object, so it must be cleared and filled in place, never
     * replaced.
     */
    private ArrayList<ScreenerTemplateObject> templates = new ArrayList<>();
    /**
     * Set by onTemplateClick and read by onContextItemSelected.
     */
    private ScreenerTemplateObject selectedTemplate;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private ScreenerTemplateAdapter adapter;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(TAG, "ON CREATE DETECTEDDDDDDDDDD");

        setContentView(R.layout.activity_screener_template);
        setupToolbar();
        setupRecyclerView();
        setupAds();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchTemplates();
            }
        }, 200);

        CommonUtils.setStatusBarColor(
            this,
            ContextCompat.getColor(this, R.color.yellow_stay_dark)
        );
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that may still be showing if the activity is destroyed
        // mid-request.
        UiHelper.dismissSafely(progressDialog);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        OkhttpUtils
            .getInstance2(this)
            .cancelByTag(TAG);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        toolbar.setTitleTextColor(ContextCompat.getColor(this, android.R.color.white));
        toolbar.setBackgroundResource(R.color.yellow_stay);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview);
        adapter = new ScreenerTemplateAdapter(this, templates);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineDividerDecoration(this));

        adapter.setListener(this);
    }

    private void setupAds() {
        UiHelper.resetLayout(this, (RelativeLayout) findViewById(R.id.ads_container));
    }

    private void fetchTemplates() {
        templates.clear();

        progressDialog = UiHelper
            .showProgressDialog(this, "Loading...");

        // Builds the query with company, ver, device_id, email, serial and q=screener_template
        // parameters on the base address held in AppConstants.emptyText.
        String url = AppConstants.emptyText
            + "/code/?company=" + AppConstants.loginPassword;

        url += "&ver=" + AppConstants.appVersion;

        url += "&device_id=" + CommonUtils.getDefaultImei(this);

        url += "&email=" + AppConstants.loginEmail;

        url += "&serial=" + AppConstants.clientSecret;

        url += "&q=screener_template"
            ;

        OkhttpUtils
                .getInstance2(this)
                .get(url, TAG,
                        new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object data) {
                // On failure only the dialog is dismissed, and the list stays empty.
                UiHelper.dismissSafely(progressDialog);
            }

            @Override
            public void onSuccess(Object data) {
                // The success payload is treated as a String containing a JSON array.
                String dataString = (String) data;
                parseTemplates(dataString);
                UiHelper.dismissSafely(progressDialog);
            }
        });
    }

    private void parseTemplates(String json) {
        templates.clear();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String template = array.getString(i);
                if (template != null && !template.equals("")) {
                    // Splits on a pipe and trims the whitespace around it. For example, "7 | High
                    // volume | vol > 1000" gives ["7", "High volume", "vol > 1000"]. An entry with
                    // more or fewer pipes gives a count other than 3 and is skipped.
                    String[] parts = template.split("\\s*\\|\\s*");
                    if (parts.length == 3) {

                        String name = parts[1];
                        String id = parts[0];
                        String criteria = parts[2];

                        templates.add(new ScreenerTemplateObject(name, criteria, criteria));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            AppLogger.error(TAG, e.toString());
        }
    }

    private void closeScreen() {
        finish();
    }

    @Override
    public void onTemplateClick(View v, ScreenerTemplateObject template) {
        selectedTemplate = template;
        AppLogger.debug(TAG, template.getName());
        // Registering, opening and then unregistering shows the menu once for this tap, so a later
        // long press on the row does not open it again.
        registerForContextMenu(v);
        openContextMenu(v);
        unregisterForContextMenu(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Select Action");
        // These item ids (1 and 2) are what onContextItemSelected returns as "action".
        menu.add(0, 1, 1, "1. Replace Criteria");
        menu.add(0, 2, 2, "2. AND Criteria");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        AppLogger.debug(TAG, "position: " + position);

        // Reuses the launching intent as the result. selectedTemplate goes in as an object extra,
        // so ScreenerTemplateObject must be Parcelable or Serializable.
        Intent resIntent = getIntent();
        resIntent.putExtra("data", selectedTemplate);
        resIntent.putExtra("action", position);
        setResult(Activity.RESULT_OK, resIntent);
        closeScreen();

        return super.onContextItemSelected(item);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
