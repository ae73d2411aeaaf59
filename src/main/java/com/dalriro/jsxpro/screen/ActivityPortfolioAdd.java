/*
 * Lets the user record a stock trade (buy or sell, quantity, price, brokerage, note and timestamp)
 * and posts it to a server. onCreate reads up to three optional intent extras: a saved portfolio,
 * one of its transactions, and quote data. It then titles the toolbar, wires the listeners and
 * prefills the form. With no portfolio, tapping the code field opens a stock picker, and the
 * chosen company triggers a quote request that fills the price. A shared TextWatcher and the
 * buy/sell buttons keep the amount recomputed. The save menu item validates the form and posts
 * either a new-portfolio or a transaction request, depending on whether a portfolio was passed in.
 */
package com.dalriro.jsxpro.screen;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.fragments.BottomSheetStockSinglePicker;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.PortfolioSavedObject;
import com.dalriro.jsxpro.object.PortfolioTrxSavedObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPortfolioAdd extends BaseActivity implements View.OnClickListener {

    public static String TAG = "ActivityPortfolioAdd";

    @BindView(R.id.et_code)
    EditText et_code;

    @BindView(R.id.et_price)
    EditText et_price;

    @BindView(R.id.et_quantity)
    EditText edQuantity;

    @BindView(R.id.et_brokerage)
    EditText edBrokerage;

    @BindView(R.id.et_amount)
    EditText edAmount;

    @BindView(R.id.et_note)
    EditText edNote;

    @BindView(R.id.rb_buy)
    RadioButton rb_buy;

    @BindView(R.id.rb_sell)
    RadioButton rb_sell;

    @BindView(R.id.et_time)
    EditText etTime;

    @BindView(R.id.et_date)
    EditText etDate;

    /**
     * Both formats are re-created in setupListeners. showDatePicker splits the "yyyy-MM-dd" text
     * on "-", and showTimePicker splits the "HH:mm" text on ":", so the date and time fields must
     * keep these layouts.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()), timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * Set only from the "data" extra. When non-null the screen adds a transaction to an existing
     * portfolio instead of creating one, and the stock picker stays closed.
     */
    private PortfolioSavedObject portfolio;
    /**
     * Set from the "datatrx" extra. With a portfolio present it prefills the form for editing, and
     * savePortfolio appends its id as trxid.
     */
    private PortfolioTrxSavedObject portfolioTrx;

    private UserObject user;
    private Context context;
    private ProgressDialog progressDialog;
    private Toolbar toolbar;
    /**
     * Quote data from the "datastock" extra or from fetchQuote. savePortfolio reads its name when
     * no portfolio was passed in, so that path needs it set before saving.
     */
    private BloombergDataObject bloombergData;

    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    // Recalculates the amount whenever price, quantity or brokerage changes
    private TextWatcher amountWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // One watcher instance is shared by price, quantity and brokerage, so any edit reruns
            // the whole calculation. Programmatic setText calls on those fields fire it too.
            AppLogger.debug(TAG, "textListenerPrice====>afterTextChanged");
            updateAmount();
        }
    };

    /**
     * Writes 0 unless quantity, price and brokerage are all non-empty. Example: quantity 2, price
     * 1500 and brokerage 0.15 give 2 * 100 * 1500 = 300000. Adding 0.15 * 300000 / 100 = 450
     * yields 300450.00. The amount field itself is not watched, so writing it does not retrigger
     * this method.
     */
    private void updateAmount() {

        double amount = 0;
        if (!edQuantity.getText().toString().equals("") && !et_price.getText().toString().equals("") && !edBrokerage.getText().toString().equals("")) {
            double quantity = CommonUtils.parseDoubleOrDefault(edQuantity.getText().toString());
            double price = CommonUtils.parseDoubleOrDefault(et_price.getText().toString());
            double brokerage = CommonUtils.parseDoubleOrDefault(edBrokerage.getText().toString());
            // Gross value of quantity * 100 * price, plus brokerage as a percentage of it
            amount = quantity * 100 * price;
            amount = amount + ((brokerage * amount) / 100);
            AppLogger.debug(TAG, "changeAmountEditText Total amount: " + amount);
        }
        edAmount.setText("" + CommonUtils.formatTwoDecimals(amount));
    }

    /**
     * Called from setupListeners only when portfolio is non-null. The price first comes from the
     * portfolio's quote, and a transaction then overrides it and the other fields. Checking a
     * radio button fires its listener, which resets brokerage to the default rate. The later
     * brokerage and quantity setText calls fire the watcher, so the amount shown ends up
     * recomputed from the fields rather than left at the saved amount.
     */
    private void fillForm() {

        et_code.setText(portfolio.getCode());
        double price = portfolio.getPortfolioBloombergObject().getPrice();
        et_price.setText(CommonUtils.formatInteger(price));

        if (portfolioTrx != null) {
            // Any buySell value other than 1 is shown as a sell.
            RadioButton active = rb_sell;
            if (portfolioTrx.getBuySell() == 1) {
                active = rb_buy;
            }
            active.setChecked(true);

            et_price.setText("" + CommonUtils.formatInteger(portfolioTrx.getPrice()));
            edAmount.setText("" + CommonUtils.formatTwoDecimals(portfolioTrx.getAmount()));
            edBrokerage.setText("" + CommonUtils.formatTwoDecimals(portfolioTrx.getBrokerage()));
            edQuantity.setText("" + portfolioTrx.getQuantity());
            edNote.setText("" + portfolioTrx.getNote());
            // getCreated is read as epoch milliseconds, and the same instant fills both the date
            // and the time fields.
            etDate.setText(dateFormat.format(new Date((long) portfolioTrx.getCreated())));
            etTime.setText(timeFormat.format(new Date((long) portfolioTrx.getCreated())));

        }

    }

    /**
     * RESULT_OK is set only when a portfolio was passed in. Otherwise the caller receives the
     * default cancelled result.
     */
    private void finishWithResult() {
        if (portfolio != null) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @OnClick(R.id.et_code)
    void codeClick() {
        // The picker opens only when no portfolio was passed in, so the stock code cannot change
        // while adding to an existing portfolio.
        if (portfolio == null) {
            BottomSheetStockSinglePicker bsStock = BottomSheetStockSinglePicker.newInstance("picker", user);
            bsStock.setOnCompanySelectedListener(new BottomSheetStockSinglePicker.CompanySelectedListener() {
                @Override
                public void onCompanySelected(CompanyObject company) {

                    et_code.setText(company.getCode());
                    // The code is written immediately, and the price arrives later, when the quote
                    // request completes.
                    fetchQuote(company);
                }
            });
            bsStock.show(getSupportFragmentManager(), "BSStockPicker");
        }
    }

    private void fetchQuote(CompanyObject c) {

        // The dialog is tagged with TAG, and the request uses the same tag, so onDestroy can
        // cancel it.
        progressDialog = UiHelper.showCancellableProgressDialog(this, getResources().getString(R.string.please_wait), TAG);

        String url = AppConstants.emptyText + "/quote/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion;
        url = url + "&machine_id=" + CommonUtils.getDefaultImei(this);
        url = url + "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret;
        url = url + "&code=" + c.getCode();

        AppLogger.debug(TAG, "URL: " + url);

        // The GET is tagged with TAG so that onDestroy can cancel it along with any save in
        // flight.
        OkhttpUtils.getInstance2(this).get(url, TAG, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object json) {

                UiHelper.dismissSafely(progressDialog);
                UiHelper.showAlert(ActivityPortfolioAdd.this, getResources().getString(R.string.network_problem));
            }

            @Override
            public void onSuccess(Object json) {

                String str = (String) json;
                // The response is parsed before the dialog is dismissed. processBloombergData
                // catches its own errors, so the dialog is dismissed even when parsing fails.
                processBloombergData(str);
                UiHelper.dismissSafely(progressDialog);
                AppLogger.debug(TAG, "Dialog telolet Dismisssedddddddd");

            }
        });

    }

    /**
     * The title keeps the layout default with no portfolio. It becomes "Add Transaction" with a
     * portfolio, and "Edit Transaction" when a transaction is also present.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (portfolio != null) {
            getSupportActionBar().setTitle("Add Transaction");
            if (portfolioTrx != null) {
                getSupportActionBar().setTitle("Edit Transaction");
            }
        }
    }

    /**
     * The watchers are attached before the date, quote and transaction prefills run, so each
     * prefill setText also recomputes the amount. fillForm runs last so that an edited transaction
     * overrides the defaults and the quote extra.
     */
    private void setupListeners() {
        rb_buy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged: rb_buy " + isChecked);
                // Only the newly checked button acts. A call with isChecked false is ignored.
                if (isChecked) {
                    // Buying defaults brokerage to 0.15 percent and selling to 0.20. The setText
                    // already fires the watcher, so the following updateAmount recomputes the same
                    // value.
                    edBrokerage.setText("0.15");
                    updateAmount();
                }
            }
        });
        rb_sell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d(TAG, "onCheckedChanged: rb_sell " + isChecked);
                if (isChecked) {
                    edBrokerage.setText("0.20");
                    updateAmount();
                }
            }
        });
        edBrokerage.addTextChangedListener(amountWatcher);
        et_price.addTextChangedListener(amountWatcher);
        edQuantity.addTextChangedListener(amountWatcher);

        etDate.setOnClickListener(this);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Calendar c = Calendar.getInstance();
        // The date and time fields default to now. fillForm overwrites them for an edited
        // transaction.
        etDate.setText(dateFormat.format(c.getTime()));
        etTime.setText(timeFormat.format(c.getTime()));
        etTime.setOnClickListener(this);

        if (bloombergData != null) {
            et_code.setText(bloombergData.getCode());
            // The price is truncated to an int here, while fillForm formats it with formatInteger.
            et_price.setText("" + (int) bloombergData.getPrice());
        }

        if (portfolio != null) {
            fillForm();
        }
    }

    private void showSavedMessage() {

        // The dialog's only button finishes the screen through finishWithResult.
        UiHelper.showTwoButtonDialog(this, "Portfolio data saved...", "OK", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishWithResult();
            }
        }, null);

    }

    /**
     * Parses the current field text, which must be yyyy-MM-dd. The text month is 1-based while
     * DatePickerDialog uses 0-based months, so a text month of 3 opens the dialog at index 2.
     */
    private void showDatePicker() {
        String dateStr = etDate.getText().toString();
        String[] dateVal = TextUtils.split(dateStr, "-");

        datePickerDialog = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        // Calendar.getInstance carries the current time of day, but only the
                        // formatted date is written back.
                        newDate.set(year, monthOfYear, dayOfMonth);
                        etDate.setText(dateFormat.format(newDate.getTime()));
                    }

                }, Integer.parseInt(dateVal[0]), Integer.parseInt(dateVal[1]) - 1, Integer.parseInt(dateVal[2]));
        datePickerDialog.show();
    }

    /**
     * Expects the time field as HH:mm. The dialog opens in 24-hour mode, matching that format.
     */
    private void showTimePicker() {
        String timeStr = etTime.getText().toString();
        String[] timeVal = TextUtils.split(timeStr, ":");
        timePickerDialog =
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Hour and minute are padded to two digits so the text stays HH:mm for the
                        // next parse and for saving. For example, 9 and 5 become "09:05".
                        String min = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
                        String sec = minute < 10 ? "0" + minute : "" + minute;
                        etTime.setText(min + ":" + sec);
                    }
                }, Integer.parseInt(timeVal[0]), Integer.parseInt(timeVal[1]), true);

        timePickerDialog.show();
    }

    @Override
    public void onClick(View v) {

        // Views are compared by identity, and the two checks are independent.
        if (v == etDate) {
            AppLogger.info(TAG, "ETdate clicked");
            showDatePicker();
        }

        if (v == etTime) {
            AppLogger.info(TAG, "etTime clicked");
            showTimePicker();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.debug(TAG, "ON CREATE DETECTEDDDDDDDDDD");

        context = this;
        setContentView(R.layout.activity_portfolio_add);
        ButterKnife.bind(this);

        // Each extra is optional. Their combination decides between creating a portfolio, adding a
        // transaction and editing one.
        if (getIntent().hasExtra("data")) {
            portfolio = (PortfolioSavedObject) getIntent().getExtras().get("data");
        }

        if (getIntent().hasExtra("datatrx")) {
            portfolioTrx = (PortfolioTrxSavedObject) getIntent().getExtras().get("datatrx");
        }

        if (getIntent().hasExtra("datastock")) {
            bloombergData = getIntent().getExtras().getParcelable("datastock");
        }

        // The user is needed by the stock picker and for the userid sent on save.
        user = CommonUtils.getCurrentUser(this);

        // Both calls run after the extras are read, because they branch on portfolio, portfolioTrx
        // and bloombergData.
        setupToolbar();
        setupListeners();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_option_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Both branches fall through to the superclass's return value. Home finishes
                // without setting a result.
                savePortfolio();
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Expects a JSON array and uses only its first element. On any exception, such as an empty
     * array or malformed JSON, the error is logged and the price field is left unchanged.
     */
    private void processBloombergData(String str) {

        try {

            JSONArray jsonArray = new JSONArray(str);
            JSONObject jsonobjectRes = jsonArray.getJSONObject(0);

            bloombergData = CommonUtils.parseBloombergObject(jsonobjectRes);

            Log.d(TAG, "processBloombergData: price " + bloombergData.getPrice());

            et_price.setText("" + (int) bloombergData.getPrice());

        } catch (Exception e) {
            AppLogger.error(TAG, "processBloombergData===" + e.toString());
        }
    }

    private void savePortfolio() {

        // The code must be at least three characters. The empty check is covered by the length
        // test.
        if (et_code.getText().toString().equals("") || et_code.getText().toString().length() < 3) {
            UiHelper.showConfirmDialog(this, "Stock value error", "Close", null);
            return;
        }
        // Quantity must be an integer other than zero. It is later sent as a double string, so 5
        // becomes "5.0".
        if (edQuantity.getText().toString().equals("") || Integer.parseInt(edQuantity.getText().toString()) == 0) {
            UiHelper.showConfirmDialog(this, "Quantity value error", "Close", null);
            return;
        }

        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            String url = AppConstants.defaultSearch + "/jpv1";
            // Without a portfolio this posts portfolioadd with the stock name. Otherwise it posts
            // portfoliotrxadd keyed by pid, adding trxid when editing.
            if (portfolio == null) {
                url = url + "/api.php?q=portfolioadd";
                params.put("name", "" + bloombergData.getName());
            } else {
                params.put("pid", "" + portfolio.getPid());
                url = url + "/api.php?q=portfoliotrxadd";
                if (portfolioTrx != null) {
                    url = url + "&trxid=" + portfolioTrx.getId();
                }

            }

            Log.d(TAG, "savePortfolio: " + url);

            params.put("androidid", "" + CommonUtils.getDefaultImei(context));
            params.put("imsi", "" + CommonUtils.getDefaultImei(context));
            params.put("ua", "" + CommonUtils.getUserAgent(context));
            params.put("userid", "" + user.getUserid());
            params.put("code", "" + et_code.getText().toString());
            params.put("type", "shm");
            // Buy is sent as 1 and sell as 2, matching the buySell value that fillForm reads.
            params.put("buysell", "" + (rb_buy.isChecked() ? 1 : 2));
            params.put("quantity", "" + CommonUtils.parseDoubleOrDefault(edQuantity.getText().toString()));
            params.put("price", "" + CommonUtils.parseDoubleOrDefault(et_price.getText().toString()));
            params.put("brokerage", "" + CommonUtils.parseDoubleOrDefault(edBrokerage.getText().toString()));
            params.put("amount", "" + CommonUtils.parseDoubleOrDefault(edAmount.getText().toString()));
            params.put("note", "" + edNote.getText().toString());
            // Date and time are joined with seconds set to 00, so "14:30" is sent as "...
            // 14:30:00". The local raw offset is sent separately in milliseconds. getRawOffset
            // excludes daylight saving.
            params.put("date", etDate.getText().toString() + " " + etTime.getText().toString() + ":00");
            params.put("tzoffset", "" + TimeZone.getDefault().getRawOffset());


            progressDialog = UiHelper.showProgressDialog(this, "Saving portfolio...");

            OkhttpUtils.getInstance2(this).postRequest(url, params, TAG, new OkhttpUtils.Callback() {
                @Override
                public void onFailure(Object json) {
                    progressDialog.cancel();
                    Snackbar.make(toolbar, "Saving data error, please try again later...", Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object json) {
                    String str = (String) json;
                    progressDialog.cancel();
                    AppLogger.debug(TAG, "Response post data: " + str);
                    // The server reply "1" means saved and "0" means the entry already exists. Any
                    // other reply is treated as an error.
                    if (str.equals("1")) {
                        showSavedMessage();
                    } else if (str.equals("0")) {
                        UiHelper.showConfirmDialog(context, "This data already in your Portfolio", "CLOSE", null);
                    } else {
                        Snackbar.make(toolbar, "Saving data error, please try again later...", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            Log.d(TAG, "savePortfolio: " + e.toString());
            Snackbar.make(toolbar, "Saving data error, please try again later...", Snackbar.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag covers both kinds of request because fetchQuote and savePortfolio use
        // the same TAG.
        super.onDestroy();

        // Cancels every request tagged TAG, both the quote fetch and the save. A save still in
        // flight while the screen is only stopped is left to report back.
        OkhttpUtils.getInstance2(this).cancelByTag(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
