/*
 * A form that adds or edits a deposit or withdrawal using an amount, a date and deposit/withdraw
 * radio buttons. A DepositDataObject in the "data" extra switches the form to edit mode: fields
 * are prefilled and the save sends its id as "edid". On submit, separators are stripped from the
 * amount, a minus sign is added for a withdrawal, and the value is checked to parse as a number.
 * It is then posted with device and user fields to the depositadd endpoint. A response body of
 * exactly "1" shows a dialog that closes the screen; any other reply or a failure shows a
 * Snackbar.
 */
package com.dalriro.jsxpro.screen;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.DepositDataObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.utils.ThousandsTextWatcher;
import com.dalriro.jsxpro.views.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityDepositAdd extends BaseActivity

    implements View.OnClickListener {
    private Toolbar toolbar;
    private Context context;
    private Button submitButton;
    /**
     * Also tags the save request passed to OkhttpUtils.
     */
    private String TAG = ActivityDepositAdd.class.getSimpleName();
    private RadioButton withdrawRadio;
    private ProgressDialog progressDialog;
    private EditText amountField, dateField;
    /**
     * The same yyyy-MM-dd pattern formats the displayed date, and the displayed text is sent as
     * the "date" parameter.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Null means add mode; non-null switches the title, the prefilled fields and the "edid"
     * parameter.
     */
    private DepositDataObject deposit;

    private DatePickerDialog datePicker;

    private void closeActivity() {
        finish();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Add Deposit");
        toolbar.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Needs the toolbar, both fields and dateFormat to exist, which onCreate sets up first. The
     * stored time is in seconds: 86400 becomes 86,400,000 ms, one day after the epoch, shown in
     * the device's time zone.
     */
    private void populateForEdit() {
        if (deposit == null) return;
        getSupportActionBar().setTitle("Edit Deposit");
        amountField.setText("" + CommonUtils.formatGrouped(deposit.getJumlah()));
        dateField.setText(dateFormat.format(new Date(deposit.getTime() * 1000L)));
    }

    private void showSaveSuccess() {
        UiHelper.showConfirmDialog(this,
                this.getResources().getString(R.string.save_succesfully),
                "CLOSE",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeActivity();
                    }
                });
    }

    private void saveDeposit(String amount) {
        UserObject userObject = CommonUtils.getCurrentUser(this);
        // Without a logged-in user, only a dialog is shown and no request is sent.
        if (userObject == null) {
            UiHelper.showConfirmDialog(this,
                    "Get logged user problem, please relogin",
                    "Close", null);
            return;
        }

        String url = AppConstants.defaultSearch;
        url += "/jpv1";
        url += "/api.php?q=depositadd";
        // Only edit mode adds the id, which is how the same endpoint handles both add and edit.
        if (deposit != null)
            url += "&edid=" + deposit.getId();

        ArrayMap<String, String> mParams = new ArrayMap<>();
        // "androidid" and "imsi" both carry the same getDefaultImei value.
        mParams.put("androidid", "" + CommonUtils.getDefaultImei(context));
        mParams.put("imsi", "" + CommonUtils.getDefaultImei(context));
        mParams.put("ua", "" + CommonUtils.getUserAgent(context));
        mParams.put("userid", "" + userObject.getUserid());
        // The amount arrives already stripped of separators and signed.
        mParams.put("jumlah", "" + amount);
        mParams.put("date", dateField.getText().toString());

        progressDialog = UiHelper.showProgressDialog(this, "Saving Data...");

        AppLogger.debug(TAG, "POST TO:" + url);

        OkhttpUtils.getInstance2(this).postRequest(url, mParams, TAG, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object respon) {
                String hasil = (String) respon;
                progressDialog.cancel();

                AppLogger.debug(TAG, "Hasil volley: " + hasil);

                // The whole body must equal "1"; "1\n" or " 1" fall into the error branch.
                if (hasil.equals("1")) {
                    showSaveSuccess();
                } else {
                    Snackbar.make(toolbar,
                            "Saving data error, please try again later...",
                            Snackbar.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailure(Object respon) {
                progressDialog.cancel();
                AppLogger.error(TAG, "Error: " + ((String) respon));
                Snackbar.make(toolbar,
                        "Saving data error, please try again later...",
                        Snackbar.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Submit and get all data
            boolean parsable = true;
            // Dropping both commas and dots joins all the digits, so "1,250,000" becomes
            // "1250000".
            String amount = amountField.getText().toString()
                    .replace(",", "")
                    .replace(".", "");

            // A withdrawal of "1250000" becomes "-1250000". An empty withdrawal becomes "-", which
            // fails the parse below.
            if (withdrawRadio.isChecked()) amount = "-" + amount;

            try {
                // Parsing only validates; the string itself is what gets sent.
                Double.parseDouble(amount);
            } catch (NumberFormatException e) {
                parsable = false;
            }

            // An empty deposit amount is caught twice over: it equals "", and parseDouble("")
            // throws NumberFormatException.
            if (amount.equals("") || !parsable)
                UiHelper.showConfirmDialog(this,
                        "Please fill with valid value.",
                        "Close", null);
            else {
                saveDeposit(amount);
            }
        } else if (v == dateField) {
            // Show Date Picker
            AppLogger.info(TAG, "ETdate clicked");
            // The picker opens on today, or on the stored deposit's date in edit mode.
            final Calendar calendar = Calendar.getInstance();
            if (deposit != null) {
                calendar.setTime(new Date(deposit.getTime() * 1000L));
            }
            datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // The picker's month is zero-based, like Calendar's, so it is passed straight
                    // through. The current time of day is kept but dropped by the date-only
                    // format.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    dateField.setText(dateFormat.format(newDate.getTime()));
                }
            }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            datePicker.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_add);
        context = this;

        if (getIntent().getExtras() != null) {
            deposit = (DepositDataObject) getIntent().getExtras().get("data");
        }

        setupToolbar();

        submitButton = (Button) findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);
        amountField = (EditText) findViewById(R.id.et_jumlah);
        amountField.addTextChangedListener(new ThousandsTextWatcher(amountField));
        RadioButton radioDeposit = (RadioButton) findViewById(R.id.rb_deposit);
        withdrawRadio = (RadioButton) findViewById(R.id.rb_withdraw);
        dateField = (EditText) findViewById(R.id.et_date);
        dateField.setOnClickListener(this);
        // Created before populateForEdit and any click on the date field, both of which use it.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        final Calendar calendar = Calendar.getInstance();
        // Today is the default date; populateForEdit overwrites it in edit mode.
        dateField.setText(dateFormat.format(calendar.getTime()));

        // Runs after the fields are bound and the toolbar exists.
        populateForEdit();
        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay_dark));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
