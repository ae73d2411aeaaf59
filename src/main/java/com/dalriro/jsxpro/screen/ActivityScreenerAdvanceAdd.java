/*
 * Lets the user create or edit a stock screener: a formula, name, description, target set
 * (spinner) and alert interval (radio buttons). The formula can be tested against the server and
 * then saved. Saving goes from the menu through validateAndSubmit, which checks the fields and
 * calls testCriteria, then createValidationListener and handleValidationForSave, and only then
 * saveScreener posts the data. The Run button sends the same test request against all stocks and
 * can open the matching list. Every request shows the shared progressDialog, which its callback
 * cancels. Requests are tagged with logTag so onStop can cancel them, and spinner positions must
 * line up with applyToOptions indexes.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.fragments.ScreenerAdvanceFragment;
import com.dalriro.jsxpro.fragments.ScreenerContainerFragment;
import com.dalriro.jsxpro.listeners.ResultListener;
import com.dalriro.jsxpro.object.ApplyToObject;
import com.dalriro.jsxpro.object.FormulaObject;
import com.dalriro.jsxpro.object.ScreenerObjectJp;
import com.dalriro.jsxpro.object.ScreenerTemplateObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.utils.PremiumUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityScreenerAdvanceAdd extends AppCompatActivity {

    @BindView(R.id.tool_bar)
    Toolbar mToolbar;
    @BindView(R.id.et_tql)
    EditText et_tql;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_desc)
    EditText et_desc;
    @BindView(R.id.spinner_type)
    Spinner spinnerApplyTo;
    @BindView(R.id.radiogroup)
    RadioGroup radioGroup;
    @BindView(R.id.r_0)
    RadioButton r0;
    @BindView(R.id.r_1)
    RadioButton r1;
    @BindView(R.id.r_2)
    RadioButton r2;
    @BindView(R.id.r_3)
    RadioButton r3;
    @BindView(R.id.r_4)
    RadioButton r4;
    @BindView(R.id.r_5)
    RadioButton r5;
    @BindView(R.id.tv_active_count)
    TextView tv_active_count;
    /**
     * Reassigned by each request, so a callback cancels whichever dialog was shown last.
     */
    private ProgressDialog progressDialog;
    /**
     * Also serves as the network tag that onStop uses to cancel pending requests.
     */
    private String logTag = "ScreenerAdd";
    private UserObject user;

    /**
     * Filled from local storage by buildApplyToOptions; each watchlist becomes one spinner entry.
     */
    private ArrayList<WatchlistObject> watchlists;
    /**
     * Backs the spinner adapter, so a spinner position is also an index here. Index 0 is always
     * "All Stock", indexes 1 to 4 are the fixed index codes, and watchlists follow.
     */
    private ArrayList<ApplyToObject> applyToOptions = new ArrayList<ApplyToObject>();

    /**
     * Non-null only when the activity was started with a "data" extra. It switches the screen to
     * edit mode: the title, prefilled fields, restored spinner selection and the "editid"
     * parameter on save.
     */
    private ScreenerObjectJp screener;
    /**
     * Set once in onCreate; it decides whether the result list opens and whether saving shows a
     * warning first.
     */
    private boolean isProUser = false;

    /**
     * A JSON array response means the server accepted the formula, so the current text is saved.
     * Otherwise the response is read as an object carrying an "error" string. A null or empty
     * response shows nothing at all.
     */
    private void handleValidationForSave(String response) {
        if (response != null && !response.equals("")) {
            boolean valid = true;

            try {
                // Parsed only as a check; the array itself is discarded.
                new JSONArray(response);
                saveScreener(et_tql.getText().toString());
            } catch (Exception e) {
                AppLogger.error(logTag, e.toString());
                valid = false;
            }

            if (!valid) {
                String error = null;
                try {
                    // For example, {"error":"unknown field"} becomes "Formula is not
                    // valid:\nunknown field". Text that is not a JSON object falls back to the
                    // generic message.
                    JSONObject object = new JSONObject(response);
                    error = object.getString("error");
                    error = "Formula is not valid:\n" + error;
                } catch (JSONException e1) {
                    AppLogger.error(logTag, e1.toString());
                    error = "Unknown Error, try again later";
                }

                String okString = "Close";
                UiHelper.showConfirmDialog(ActivityScreenerAdvanceAdd.this, error, okString, null);
            }
        }
    }

    /**
     * Handles the Run result with the same array-or-error convention. A valid response opens a
     * dialog whose first button passes the raw response on to the result list.
     */
    private void showCriteriaResult(String response) {
        AppLogger.info(logTag, "Response: " + response);

        if (response != null && !response.equals("")) {
            boolean valid = true;

            try {
                new JSONArray(response);
                String msg, buttonText1, buttonText2;
                msg = "Criteria is valid";
                buttonText1 = "Show List";
                buttonText2 = "Close";
                UiHelper.showTwoButtonDialog(this, msg, buttonText1, buttonText2, createResultDialogListener(response), null);
            } catch (Exception e) {
                AppLogger.error(logTag, e.toString());
                valid = false;
            }

            if (!valid) {
                String error = null;
                try {
                    JSONObject object = new JSONObject(response);
                    error = object.getString("error");
                    error = "Criteria is not valid:\n" + error;
                } catch (JSONException e1) {
                    AppLogger.error(logTag, e1.toString());
                    error = "Unknown Error, try again later";
                }

                String okString = "Close";
                UiHelper.showConfirmDialog(ActivityScreenerAdvanceAdd.this, error, okString, null);
            }
        }
    }

    /**
     * Unlike Run, this scopes the test to the target chosen in the spinner.
     */
    private void testCriteria(String tql, OkhttpUtils.Callback callback) {
        sendTestRequest(tql, callback, false);
    }

    /**
     * Builds a GET request to the "toplist" filter endpoint. The progress dialog is shown before
     * the length check, so the early return must cancel it. A formula shorter than 3 characters
     * returns without calling the callback or showing a message.
     */
    private void sendTestRequest(String tql, OkhttpUtils.Callback callback, boolean applyToAll) {
        progressDialog = UiHelper.showCancellableProgressDialog(this, "Testing criteria.\nPlease wait...", logTag);
        if (tql.length() < 3) {
            progressDialog.cancel();
            return;
        }

        String urlTql;
        try {
            // Encoding keeps spaces, parentheses and operators in the formula from breaking the
            // query string.
            urlTql = URLEncoder.encode(tql, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            AppLogger.error(logTag, e.toString());
            UiHelper.dismissSafely(progressDialog);
            return;
        }

        String urlName = "toplist";
        String urlVersion = AppConstants.appVersion;
        String deviceId = CommonUtils.getDefaultImei(this);
        // user must already be loaded by onCreate, or getUserid fails here.
        String url = AppConstants.emptyText +"/"+urlName+"/?company=" + AppConstants.loginPassword + "&ver=" + urlVersion
                + "&machine_id=" + deviceId + "&email="+AppConstants.loginEmail+"&serial="+AppConstants.clientSecret + "&userid=" + user.getUserid() + "&q=filter"
                + "&tql=" + urlTql;
        // 4 is the same id the "All Stock" entry carries.
        if (applyToAll) {
            url += "&applyto=4";
        } else {
            int currentType = spinnerApplyTo.getSelectedItemPosition();
            ApplyToObject item = applyToOptions.get(currentType);
            int id = item.getId();

            // Position 0 ("All Stock") adds no target, leaving the scope to the server's default.
            // For example, "LQ45" at position 1 gives "&applyto=5&code=LQ45", and a watchlist
            // entry (id 1) sends its pid as watchlist_id.
            if (currentType > 0) {
                url += "&applyto=" + id;
                url += id == 1 ? "&watchlist_id=" + item.getId_ext() : "&code=" + item.getName_ext();
            }
        }

        // Both callback factories cancel progressDialog before handling the response.
        OkhttpUtils.getInstance2(this).get(url, logTag, callback);
    }

    /**
     * Always tests against all stocks, whatever the spinner shows; an empty formula only shows an
     * alert.
     */
    @OnClick(R.id.tv_run)
    public void runClicked() {
        CommonUtils.toggleKeyboard(this);

        if (et_tql.getText() != null && !et_tql.getText().toString().equals("")) {
            sendTestRequest(et_tql.getText().toString(), createRunListener(), true);
        } else {
            String msg = getString(R.string.tql_alert_empty);
            String okString = "Close";
            UiHelper.showConfirmDialog(this, msg, okString, null);
        }
    }

    private void closeScreen() {
        finish();
    }

    @OnClick(R.id.tv_help)
    public void helpClicked() {
        String url = "https://www.screener-help.example/advanced-screener";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Request code 2006 is matched in onActivityResult, which hands the pick to
     * applyTemplateResult.
     */
    @OnClick(R.id.tv_template)
    public void getTemplate(TextView tv) {
        CommonUtils.toggleKeyboard(this);

        Intent intent = new Intent(this, ActivityScreenerTemplate.class);
        startActivityForResult(intent, 2006);
    }

    @OnClick(R.id.tv_composer)
    public void composerClicked() {
        Intent intent = new Intent(this, ActivityScreenerComposer.class).putExtra("type", "arithmatic");
        // 2007 must match the case in onActivityResult.
        startActivityForResult(intent, 2007);
    }

    /**
     * Results are acted on only for RESULT_OK, so a cancelled picker leaves the fields untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.info(logTag, "onActivityResult=====================" + requestCode);

        switch (requestCode) {
            case 2006:
                if (resultCode == RESULT_OK) {
                    AppLogger.info(logTag, "TEMPLATE_PICK");
                    applyTemplateResult(data);
                }
                break;
            case 2007:
                if (resultCode == RESULT_OK) {
                    // The composer returns its piece of the formula as "data".
                    et_tql.setText((et_tql.getText() + " " + data.getStringExtra("data")).trim());
                }
                break;
        }
    }

    /**
     * The order matters. screener must be read before setupToolbar picks the title,
     * populateApplyToSpinner restores the selection and populateFields fills the inputs. user must
     * be set before any request builds its URL.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screener_advance_add);

        ButterKnife.bind(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (getIntent().hasExtra("data")) {
                screener = bundle.getParcelable("data");
            }
        }

        user = CommonUtils.getCurrentUser(this);
        isProUser = PremiumUtils.isPremiumActive(user);

        setupToolbar();
        populateApplyToSpinner();
        populateFields();

        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay_dark));

        // Keeps the keyboard closed when the screen opens, even though it starts with text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Reuses the price-alert menu; only its save item is handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_price_alert, menu);
        return true;
    }

    /**
     * Returns true for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_save) {
            // Non-pro users see a warning, but "Save Anyway" still runs the full validation and
            // save path.
            if (!isProUser) {
                String msg = getString(R.string.pro_plus_feature_screener_save), buttonText1 = "Save Anyway", buttonText2 = "Close";
                UiHelper.showTwoButtonDialog(this, msg, buttonText1, buttonText2, (dialog, which) -> validateAndSubmit(),
                        null);
            } else {
                validateAndSubmit();
            }
        }

        return true;
    }

    /**
     * Cancelling by tag stops pending test or save requests once the screen is no longer visible.
     */
    @Override
    protected void onStop() {
        super.onStop();
        OkhttpUtils.getInstance2(this).cancelByTag(logTag);
    }

    /**
     * Builds five fixed entries plus one per local watchlist. Id 4 means all stocks, id 5 is an
     * index whose code is in name_ext, and id 1 is a watchlist whose pid is in id_ext. When there
     * are no local watchlists, a server fetch starts, but this call still returns only the five
     * fixed entries.
     */
    private ArrayList<ApplyToObject> buildApplyToOptions() {
        watchlists = CommonUtils.loadLocalWatchlists(this);
        if (watchlists.size() == 0) {
            // Only the error callback rebuilds the spinner, and only when the server has
            // watchlists: an empty answer ends the fetching and keeps the list built below.
            CommonUtils.fetchWatchlistFromServer(this, CommonUtils.getCurrentUser(this), new ResultListener() {

                @Override
                public void onResult(Object object) {
                }

                @Override
                public void onError(Object object) {
                    // The error result is treated as a list; rebuilding reloads local watchlists
                    // through buildApplyToOptions.
                    if (!((ArrayList<?>) object).isEmpty()) populateApplyToSpinner();
                }
            });
        }

        ArrayList<ApplyToObject> arr = new ArrayList<>();

        ApplyToObject applyToObjectAll = new ApplyToObject(4, "All Stock", 0, null);
        ApplyToObject applyToLQ45 = new ApplyToObject(5, "LQ45", 0, "LQ45");
        ApplyToObject applyToKOMPAS100 = new ApplyToObject(5, "KOMPAS100", 0, "KOMPAS100");
        ApplyToObject applyToISSI = new ApplyToObject(5, "ISSI", 0, "ISSI");
        ApplyToObject applyToDALRIRO = new ApplyToObject(5, "DALRIRO", 0, "DALRIRO");

        arr.add(applyToObjectAll);
        arr.add(applyToLQ45);
        arr.add(applyToKOMPAS100);
        arr.add(applyToISSI);
        arr.add(applyToDALRIRO);
        // Appended after the fixed entries, so the first watchlist sits at position 5.
        for (WatchlistObject item : watchlists) {
            String code = "Watchlist: " + item.getCategory();
            ApplyToObject applyToObject = new ApplyToObject(1, code, item.getPid(), null);
            arr.add(applyToObject);
        }

        return arr;
    }

    /**
     * Replaces the adapter and, in edit mode, restores the saved target. It can run again from the
     * fetch callback, which restores the selection once watchlists arrive.
     */
    private void populateApplyToSpinner() {
        applyToOptions = buildApplyToOptions();
        if (applyToOptions.size() > 0) {
            ArrayAdapter<ApplyToObject> dataAdapter = new ArrayAdapter<ApplyToObject>(this,
                    android.R.layout.simple_spinner_dropdown_item, applyToOptions);

            // attaching data adapter to spinner
            spinnerApplyTo.setAdapter(dataAdapter);

            if (screener != null) {
                if (screener.getApplyTo() == 1) {
                    // Starts at 1 because index 0 is "All Stock"; with no match, the new adapter's
                    // default position 0 stays selected.
                    for (int i = 1; i < applyToOptions.size(); i++) {
                        if (applyToOptions.get(i).getId() == 1
                                && applyToOptions.get(i).getId_ext() == screener.getWatchlistId()) {
                            spinnerApplyTo.setSelection(i);
                            break;
                        }
                    }
                } else if (screener.getApplyTo() == 5) {
                    // Index targets are matched by code; for example, a saved code "ISSI" selects
                    // position 3.
                    for (int i = 1; i < applyToOptions.size(); i++) {
                        if (applyToOptions.get(i).getId() == 5
                                && applyToOptions.get(i).getName_ext().equals(screener.getCode())) {
                            spinnerApplyTo.setSelection(i);
                            break;
                        }
                    }
                } else {
                    // Any other saved target, including 4, falls back to "All Stock".
                    spinnerApplyTo.setSelection(0);
                }
            }
        }
    }

    /**
     * setSupportActionBar runs first, so getSupportActionBar returns this toolbar's bar.
     */
    private void setupToolbar() {
        String toolbarTitle = screener == null ? "Add Screener" : "Edit Screener";
        mToolbar.setTitle(toolbarTitle);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * In edit mode, the saved interval 0 to 5 checks r_0 to r_5; any other value leaves no button
     * checked. A new screener starts at r_0.
     */
    private void populateFields() {
        if (screener != null) {
            etName.setText("" + screener.getTitle());
            et_tql.setText("" + screener.getTql());
            et_desc.setText(screener.getDesc());

            switch (screener.getInterval()) {
                case 0:
                    radioGroup.check(R.id.r_0);
                    break;
                case 1:
                    radioGroup.check(R.id.r_1);
                    break;
                case 2:
                    radioGroup.check(R.id.r_2);
                    break;
                case 3:
                    radioGroup.check(R.id.r_3);
                    break;
                case 4:
                    radioGroup.check(R.id.r_4);
                    break;
                case 5:
                    radioGroup.check(R.id.r_5);
                    break;
            }
        } else {
            radioGroup.check(R.id.r_0);
        }

        // The static count from the list fragment is shown against the limit of 10 that
        // saveScreener enforces.
        tv_active_count.setText(" (" + ScreenerContainerFragment.getTotalCount() + "/10)");
    }

    private void applyTemplateResult(Intent data) {
        /*
         * Action 1 replaces the formula with the picked template, otherwise the template is combined with AND
         */
        ScreenerTemplateObject object = (ScreenerTemplateObject) data.getExtras().getSerializable("data");
        // The picker must return a ScreenerTemplateObject under "data" and an int under "action".
        AppLogger.info(logTag, "GET DATA RETURNED: " + object.getName());

        int action = data.getExtras().getInt("action");
        if (action == 1) {
            et_tql.setText(object.getTql());
            // Only a full replace also copies the template's name.
            etName.setText(object.getName());
        } else {//and
            String currentTql = et_tql.getText().toString();
            // Existing text longer than 3 characters is kept. For example, "RSI < 30" plus
            // template "MA5 > MA20" gives "(RSI < 30) AND (MA5 > MA20)". Shorter text is simply
            // replaced.
            if (!currentTql.equals("") && currentTql.length() > 3) {
                String newTql = "(" + currentTql + ") AND " + "(" + object.getTql() + ")";
                et_tql.setText(newTql);
            } else {
                et_tql.setText(object.getTql());
            }
        }
    }

    /**
     * Checks name, description and formula in that order and reports only the first empty one.
     * Passing all three starts a server test, and saving happens only if that test accepts the
     * formula.
     */
    private void validateAndSubmit() {
        if (etName.getText() == null || etName.getText().length() == 0) {
            String msg = getString(R.string.formula_name_empty);
            String okString = "Close";
            UiHelper.showConfirmDialog(this, msg, okString, null);
        } else if (et_desc.getText() == null || et_desc.getText().length() == 0) {
            String msg = getString(R.string.formula_desc_empty);
            String okString = "Close";
            UiHelper.showConfirmDialog(this, msg, okString, null);
        } else if (et_tql.getText() == null || et_tql.getText().toString().equals("")) {
            String msg = getString(R.string.tql_alert_empty);
            String okString = "Close";
            UiHelper.showConfirmDialog(this, msg, okString, null);
        } else {
            testCriteria(et_tql.getText().toString(), createValidationListener());
        }
    }

    /**
     * Posts the screener using the field values as they are when the test response arrives.
     * "editid" is present only in edit mode, so the same endpoint both adds and updates.
     */
    private void saveScreener(String tql) {

        String url = AppConstants.defaultSearch+"/jpv1/api.php?q=screeneradd";
        androidx.collection.ArrayMap<String, Object> params = new androidx.collection.ArrayMap<>();
        params.put("userid", user.getUserid() + "");
        params.put("tql", tql + "");
        params.put("title", etName.getText().toString() + "");
        params.put("description", et_desc.getText().toString() + "");
        if (screener != null) {
            params.put("editid", screener.getId() + "");
        }

        // Uses the same position-to-entry mapping as sendTestRequest; "All Stock" (id 4) sends
        // only applyto.
        ApplyToObject selectedObject = applyToOptions.get(spinnerApplyTo.getSelectedItemPosition());
        int id = selectedObject.getId();
        params.put("applyto", id);
        if (id == 1) {
            params.put("watchlist_id", selectedObject.getId_ext());
        } else if (id == 5) {
            params.put("code", selectedObject.getName_ext());
        }

        // If no button is checked, the interval stays 0.
        int time = 0;
        if (r0.isChecked()) {
            time = 0;
        } else if (r1.isChecked()) {
            time = 1;
        } else if (r2.isChecked()) {
            time = 2;
        } else if (r3.isChecked()) {
            time = 3;
        } else if (r4.isChecked()) {
            time = 4;
        } else if (r5.isChecked()) {
            time = 5;
        }

        // While the count stands at 10, an edit is blocked only when it turns an interval of 0
        // into a non-zero one. For example, changing 2 to 3 passes, but changing 0 to 1 is
        // refused. A new screener is refused for any non-zero interval.
        if (screener != null) {
            if (screener.getInterval() == 0 && time != 0
                    && ScreenerContainerFragment.getTotalCount() == 10) {
                String msg = "Reach the maximum limit of active alerts";
                String okString = "Close";
                UiHelper.showConfirmDialog(ActivityScreenerAdvanceAdd.this, msg, okString, null);
                return;
            }

        } else {
            if (time != 0 && ScreenerContainerFragment.getTotalCount() == 10) {
                String msg = "Reach the maximum limit of active alerts";
                String okString = "Close";
                UiHelper.showConfirmDialog(ActivityScreenerAdvanceAdd.this, msg, okString, null);
                return;
            }
        }

        params.put("interval", time);

        // This dialog is not the cancellable kind used for tests; only the callbacks close it.
        progressDialog = UiHelper.showProgressDialog(this, "Saving data...");

        OkhttpUtils.getInstance2(this).postRequest(url, params, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object object) {
                String response = (String) object;
                progressDialog.cancel();
                AppLogger.info(logTag, "Response post data: " + response);
                // The server answers "1" on success. The static flag makes the list fragment
                // reload, and the screen then closes.
                if (response.equals("1")) {
                    ScreenerAdvanceFragment.needsRefresh = true;
                    closeScreen();
                } else {
                    String msg = "Saving data error(0), please try again later...";
                    Snackbar.make(mToolbar, msg, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Object object) {
                progressDialog.cancel();
                String msg = "Saving data error, please try again later... ";
                Snackbar.make(mToolbar, msg, Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Captures the raw response for the result screen; the formula text is read at click time.
     */
    private DialogInterface.OnClickListener createResultDialogListener(String response) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isProUser) {
                    Intent intent = new Intent(ActivityScreenerAdvanceAdd.this, ActivityFormulaBasedResult.class);
                    intent.putExtra("list", response);
                    intent.putExtra("tql", et_tql.getText().toString());

                    FormulaObject object = buildFormulaObject();
                    intent.putExtra("object", object);

                    startActivity(intent);
                } else {
                    String msg = getString(R.string.pro_plus_feature);
                    String okString = "Close";
                    UiHelper.showConfirmDialog(ActivityScreenerAdvanceAdd.this, msg, okString,
                            null);
                }
            }
        };
    }

    /**
     * getSelectedItem returns the same entry as applyToOptions at the selected position. The name
     * is fixed because this object describes a test run, not a saved screener.
     */
    private FormulaObject buildFormulaObject() {
        ApplyToObject selectedObject = (ApplyToObject) spinnerApplyTo.getSelectedItem();

        FormulaObject object = new FormulaObject();
        object.setTql(et_tql.getText().toString());
        object.setName("Formula Test Result");
        object.setApplyTo(selectedObject.getId());

        if (selectedObject.getId() == 1) {
            object.setWatchlist_id(selectedObject.getId_ext());
        } else if (selectedObject.getId() == 5) {
            object.setCode(selectedObject.getName_ext());
        }

        return object;
    }

    /**
     * Handles the Run button: the response goes to showCriteriaResult, and a failure shows a
     * connection message.
     */
    private OkhttpUtils.Callback createRunListener() {
        return new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object object) {
                progressDialog.cancel();
                String response = (String) object;
                showCriteriaResult(response);
            }

            @Override
            public void onFailure(Object object) {
                progressDialog.cancel();
                String msg = "Connection problem, try again";
                String okString = "Close";
                UiHelper.showConfirmDialog(ActivityScreenerAdvanceAdd.this, msg, okString, null);
            }
        };
    }

    /**
     * Drives the save path: a successful response goes to handleValidationForSave, which saves
     * only a valid formula.
     */
    private OkhttpUtils.Callback createValidationListener() {
        return new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object object) {
                progressDialog.cancel();
                String response = (String) object;
                handleValidationForSave(response);
            }

            @Override
            public void onFailure(Object object) {
                progressDialog.cancel();
                String msg = "Connection problem, try again";
                String okString = "Close";
                UiHelper.showConfirmDialog(ActivityScreenerAdvanceAdd.this, msg, okString, null);
            }
        };
    }

    /**
     * Only explains the limit of 10 that saveScreener enforces.
     */
    @OnClick(R.id.iv_alert_interval)
    void ivClick() {
        String msg = "Your maximum active alert is 10";
        String okString = "Close";
        UiHelper.showConfirmDialog(this, msg, okString, null);
    }
}
