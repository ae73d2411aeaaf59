/*
 * Provides a form for adding a share transaction to a portfolio, or editing one when a transaction
 * is passed in, and posts it to a server endpoint. onCreate reads the portfolio and the optional
 * transaction from the intent, then setupToolbar and setupViews build the form. Text watchers on
 * quantity, price and brokerage call updateAmount, so the read-only amount field follows the
 * inputs, and picking Buy or Sell swaps in that side's default brokerage rate. The date and time
 * fields open pickers. The submit button checks sell quantities against the holding and checks the
 * required values before submitTransaction sends the form, and a reply of "1" shows a dialog that
 * finishes with RESULT_OK.
 */
package com.dalriro.jsxpro.screen;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;

import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.AppConstants;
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
import java.util.TimeZone;

public class ActivityPortfolioTrxAdd extends AppCompatActivity implements View.OnClickListener {

    /**
     * Used as the log tag and also as the request tag that onStop cancels by.
     */
    public static String TAG = "ActivityPortfolioTrxAdd";

    private Context context;
    private Toolbar toolbar;
    /**
     * Required: setupViews reads it unconditionally for the code and default price, so callers
     * must pass the "data" extra.
     */
    private PortfolioSavedObject portfolio;
    /**
     * Null means add mode; non-null switches the title, prefills the form and adds trxid to the
     * request URL.
     */
    private PortfolioTrxSavedObject portfolioTrx;

    private Spinner typeSpinner;
    private EditText codeEdit;
    private EditText quantityEdit;
    private EditText priceEdit;
    private EditText brokerageEdit;
    private EditText amountEdit;
    private EditText noteEdit;
    private Button submitButton;
    private ProgressDialog progressDialog;
    /**
     * Spinner positions are used as codes throughout: 0 is Buy and 1 is Sell, and the server value
     * is position + 1.
     */
    private String[] tradeTypes = new String[]{"Buy", "Sell"};

    private EditText dateEdit;
    private EditText timeEdit;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat timeFormat;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    /**
     * Percentages of the trade value: with a 0.25 rate, a trade worth 200000 carries 500
     * brokerage.
     */
    private double sellBrokerageRate = 0.25;
    private double buyBrokerageRate = 0.15;
    /**
     * Starts at -1 so that it matches no position and the first selection always writes a default
     * rate.
     */
    private int lastTypePosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(TAG, "ON CREATE DETECTEDDDDDDDDDD");
        context = this;

        setContentView(R.layout.activity_portfolio_trx_add);
        ButterKnife.bind(this);
        // Extras are read before setupToolbar and setupViews, because both branch on portfolioTrx
        // and setupViews also needs portfolio.
        if (getIntent().hasExtra("data")) {
            portfolio = (PortfolioSavedObject) getIntent().getExtras().get("data");

        }
        if (getIntent().hasExtra("datatrx")) {
            portfolioTrx = (PortfolioTrxSavedObject) getIntent().getExtras().get("datatrx");
        }
        setupToolbar();
        setupViews();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Drops any save request still in flight under this screen's tag once the screen is no
        // longer visible.
        OkhttpUtils.getInstance2(this).cancelByTag(TAG);
    }

    /**
     * The three watchers are identical apart from their log text: any edit to quantity, price or
     * brokerage recomputes the amount.
     */
    private TextWatcher quantityWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            AppLogger.debug(TAG, "textListenerQuantity====>afterTextChanged");
            updateAmount();
        }
    };

    private TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            AppLogger.debug(TAG, "textListenerPrice====>afterTextChanged");

            updateAmount();
        }
    };

    private TextWatcher brokerageWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            AppLogger.debug(TAG, "textListenerBrokerage ====>afterTextChanged");
            updateAmount();

        }
    };

    /**
     * Computes the amount as lots × 100 × price, adjusted by brokerage as a percent of that value.
     * It needs all three fields to be non-empty, otherwise it writes 0.
     */
    private void updateAmount() {

        double amount = 0;
        if (!quantityEdit.getText().toString().equals("") && !priceEdit.getText().toString().equals("") && !brokerageEdit.getText().toString().equals("")) {
            // quantity is entered in lots of 100 shares
            double quantity = CommonUtils.parseDoubleOrDefault(quantityEdit.getText().toString());
            // For a sale, this only warns with a toast while typing. The blocking check happens in
            // onClick.
            if (typeSpinner.getSelectedItemPosition() == 1) {
                if (portfolioTrx != null) {
                    if (portfolioTrx.getBuySell() != 1) {
                        // When editing a sell, that transaction's own lots count as available. For
                        // example, a holding of 500 shares plus an edited 3-lot sell allows 800
                        // shares, so 9 lots (900) warns and 8 does not. An edited buy gets no
                        // warning here.
                        int qtyholding = portfolio.getHolding() + (portfolioTrx.getQuantity() * 100);
                        if (quantity * 100 > qtyholding) {
                            String holdingLot = "More than holding lot (" + qtyholding / 100 + ")";
                            Toast.makeText(this, holdingLot, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else {
                    if (quantity * 100 > portfolio.getHolding()) {
                        String holdingLot = "More than holding lot (" + portfolio.getHolding() / 100 + ")";
                        Toast.makeText(this, holdingLot, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            double price = CommonUtils.parseDoubleOrDefault(priceEdit.getText().toString());
            double brokerage = CommonUtils.parseDoubleOrDefault(brokerageEdit.getText().toString());

            // Example: 2 lots at price 1000 with 0.15 brokerage gives a total of 200000 and
            // brokerage of 300.
            double totalAmount = quantity * 100 * price;
            double totalBrokerage = totalAmount * brokerage / 100;

            // Buys add brokerage and sells subtract it, so the example above gives 200300 for Buy
            // and 199700 for Sell.
            if (typeSpinner.getSelectedItemPosition() != 1) {
                amount = totalAmount + totalBrokerage;
            } else {
                amount = totalAmount - totalBrokerage;
            }
            AppLogger.debug(TAG, "changeAmountEditText Total amount: " + amount);

        }
        // Runs even when a field is empty, so clearing any input resets the amount to 0.
        amountEdit.setText("" + CommonUtils.formatTwoDecimals(amount));

    }

    private void closeWithSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The title depends on portfolioTrx, which onCreate must already have set.
        if (portfolioTrx == null) {
            getSupportActionBar().setTitle("Add Transaction");
        } else {
            getSupportActionBar().setTitle("Edit Transaction");
        }

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews() {
        typeSpinner = findViewById(R.id.spinner_type);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, tradeTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // brokerageEdit is found and watched before the spinner listener is attached, because that
        // listener writes into it.
        brokerageEdit = (EditText)findViewById(R.id.et_brokerage);
        brokerageEdit.addTextChangedListener(brokerageWatcher);
        typeSpinner.setAdapter(adapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppLogger.debug(TAG, "setOnItemSelectedListener = " + i);
                // Choosing a side replaces the brokerage with that side's default rate.
                // brokerageWatcher then recalculates the amount.
                // A callback for the side already shown keeps the current brokerage.
                if (i == lastTypePosition) {
                    return;
                }
                // Records the side before writing the rate, so later callbacks for the same
                // position are ignored.
                lastTypePosition = i;
                brokerageEdit.setText("" + (i == 0 ? buyBrokerageRate : sellBrokerageRate));

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        codeEdit = (EditText) findViewById(R.id.et_code);
        codeEdit.setText("" + portfolio.getCode());
        priceEdit = (EditText) findViewById(R.id.et_price);
        // A new transaction defaults to the portfolio's current quoted price.
        priceEdit.setText("" + CommonUtils.formatInteger(portfolio.getPortfolioBloombergObject().getPrice()));
        priceEdit.addTextChangedListener(priceWatcher);

        amountEdit = findViewById(R.id.et_amount);
        // The amount is only computed, so the user cannot type into it.
        amountEdit.setFocusable(false);

        dateEdit = (EditText) findViewById(R.id.et_date);
        dateEdit.setOnClickListener(this);
        timeEdit = (EditText) findViewById(R.id.et_time);
        timeEdit.setOnClickListener(this);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        timeFormat = new SimpleDateFormat("HH:mm");

        quantityEdit = (EditText) findViewById(R.id.et_quantity);
        quantityEdit.addTextChangedListener(quantityWatcher);
        noteEdit = (EditText) findViewById(R.id.et_note);

        // Edit mode: these setText calls fire the watchers already attached. Once quantity is
        // filled, updateAmount replaces the stored amount shown at the next step with a value
        // recomputed from quantity, price and brokerage.
        if (portfolioTrx != null) {
            if (portfolioTrx.getBuySell() == 1) {
                typeSpinner.setSelection(0);
            } else {
                typeSpinner.setSelection(1);
            }
            // Syncs the sentinel to the restored side, so the spinner's selection callback keeps
            // the saved brokerage instead of resetting it to the default rate.
            lastTypePosition = typeSpinner.getSelectedItemPosition();
            priceEdit.setText("" + CommonUtils.formatInteger(portfolioTrx.getPrice()));
            amountEdit.setText("" + CommonUtils.formatTwoDecimals(portfolioTrx.getAmount()));
            brokerageEdit.setText("" + CommonUtils.formatTwoDecimals(portfolioTrx.getBrokerage()));

            quantityEdit.setText("" + portfolioTrx.getQuantity());
            noteEdit.setText("" + portfolioTrx.getNote());


            // The created timestamp is treated as epoch milliseconds and split into the separate
            // date and time fields.
            dateEdit.setText(dateFormat.format(new Date((long) portfolioTrx.getCreated())));
            timeEdit.setText(timeFormat.format(new Date((long) portfolioTrx.getCreated())));

        } else {
            // A new transaction defaults to the current date and time.
            Calendar c = Calendar.getInstance();
            dateEdit.setText(dateFormat.format(c.getTime()));
            timeEdit.setText(timeFormat.format(c.getTime()));

        }

        submitButton = (Button) findViewById(R.id.button_submit);
        submitButton.setOnClickListener(this);

    }

    private void showSavedDialog() {
        // The OK button closes the screen with RESULT_OK.
        UiHelper.showTwoButtonDialog(this, "Portfolio data saved.", "OK", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                closeWithSuccess();
            }

        }, null);

    }

    private void showDatePicker() {

        // The picker opens at the stored transaction date when editing, or today otherwise, and
        // not at whatever dateEdit currently shows.
        Calendar c = Calendar.getInstance();
        if (portfolioTrx != null) {
            c.setTime(new Date((long) portfolioTrx.getCreated()));
        }
        datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, matching the picker's month argument. Only the
                // date part is formatted, so the current time of day left in the calendar has no
                // effect.
                calendar.set(year, month, dayOfMonth);
                dateEdit.setText(dateFormat.format(calendar.getTime()));

            }

        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void showTimePicker() {

        Calendar c = Calendar.getInstance();
        if (portfolioTrx != null) {
            c.setTime(new Date((long) portfolioTrx.getCreated()));
        }
        timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
            @Override
            public void onTimeSet(TimePicker view, int newHour, int newMinute){
                // Pads to two digits so the text matches timeFormat's HH:mm. For example, 9 and 5
                // become "09:05".
                String hourString = "" + newHour;
                if(newHour < 10){
                    hourString = "0" + newHour;
                }
                String minuteString = "" + newMinute;
                if(newMinute < 10){
                    minuteString = "0" + newMinute;
                }
                timeEdit.setText(hourString + ":" + minuteString);
            }
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

        timePickerDialog.show();
    }

    private void submitTransaction() {
        UserObject userObject = CommonUtils.getCurrentUser(this);
        // The same endpoint handles both add and edit, and edit mode differs only by the trxid
        // query parameter.
        String url =  AppConstants.defaultSearch + "/jpv1";
        url = url + "/api.php?q=portfoliotrxadd";
        if(portfolioTrx != null){
            url = url + "&trxid=" + portfolioTrx.getId();
        }

        ArrayMap parameters = new ArrayMap();
        parameters.put("androidid", "" + CommonUtils.getDefaultImei(context));
        parameters.put("imsi", "" + CommonUtils.getDefaultImei(context));
        parameters.put("ua", "" + CommonUtils.getUserAgent(context));
        parameters.put("userid", "" + userObject.getUserid());
        parameters.put("pid", "" + portfolio.getPid());

        parameters.put("type", "shm");
        // Maps Buy (0) to 1 and Sell (1) to 2, the same code setupViews reads back through
        // getBuySell.
        parameters.put("buysell", "" + (typeSpinner.getSelectedItemPosition() + 1));
        parameters.put("quantity", "" + CommonUtils.parseDoubleOrDefault(quantityEdit.getText().toString()));
        parameters.put("price", "" + CommonUtils.parseDoubleOrDefault(priceEdit.getText().toString()));
        parameters.put("brokerage", "" + CommonUtils.parseDoubleOrDefault(brokerageEdit.getText().toString()));
        parameters.put("amount", "" + CommonUtils.parseDoubleOrDefault(amountEdit.getText().toString()));
        parameters.put("note", "" + noteEdit.getText().toString());
        // Combines the two fields into "yyyy-MM-dd HH:mm:00", adding seconds because the time
        // field holds hours and minutes only.
        String datetime = dateEdit.getText().toString() + " " + timeEdit.getText().toString() + ":00";
        parameters.put("date", "" + datetime);
        // The device zone's raw offset from UTC in milliseconds, excluding daylight saving, sent
        // alongside the local datetime.
        parameters.put("tzoffset", "" + TimeZone.getDefault().getRawOffset());

        // Kept in a field so that both callbacks can cancel it.
        progressDialog = UiHelper.showProgressDialog(this, "Saving portfolio...");

        OkhttpUtils.getInstance2(this).postRequest(url, parameters, TAG, new OkhttpUtils.Callback() {

            @Override
            public void onSuccess(Object object) {
                String string = (String) object;
                progressDialog.cancel();
                AppLogger.debug(TAG, "Response post data: " + string);
                // Only the exact body "1" counts as saved. Any other reply shows the same error as
                // a network failure.
                if(string.equals("1")){
                    //success
                    showSavedDialog();
                }else{
                    Snackbar.make(toolbar, "Saving data error, please try again later...", Snackbar.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Object object) {
                progressDialog.cancel();
                Snackbar.make(toolbar, "Saving data error, please try again later...", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == submitButton){
            // Selling: this blocks submission when the lots entered exceed what is held, unlike
            // the toast in updateAmount.
            if(typeSpinner.getSelectedItemPosition() == 1 && !quantityEdit.getText().toString().equals("")){
                if(portfolioTrx != null){
                    if(portfolioTrx.getBuySell() != 1){
                        // Editing a sell counts its own lots back as available, as in
                        // updateAmount.
                        int qtyholding = portfolio.getHolding() + (portfolioTrx.getQuantity()*100);
                        if(Integer.parseInt(quantityEdit.getText().toString()) * 100 > qtyholding){

                            UiHelper.showConfirmDialog(this, "You only holding " + qtyholding / 100 + " lot(s).", "Close", null);
                            return;
                        }
                    }else{
                        // Editing a buy compares against the current holding only.
                        int qtyholding = portfolio.getHolding();
                        if(Integer.parseInt(quantityEdit.getText().toString()) * 100 > qtyholding){

                            UiHelper.showConfirmDialog(this, "You only holding " + qtyholding / 100 + " lot(s).", "Close", null);
                            return;
                        }
                    }
                }else{
                    if(portfolio.getHolding() < Integer.parseInt(quantityEdit.getText().toString()) * 100){

                        UiHelper.showConfirmDialog(this, "You only holding " + portfolio.getHolding() / 100 + " lot(s).", "Close", null);
                        return;
                    }
                }
            }
            // Rejects an empty or zero quantity, amount or price. Brokerage may be empty or zero
            // here.
            if(quantityEdit.getText().toString().equals("") || CommonUtils.parseDoubleOrDefault(quantityEdit.getText().toString()) == 0 || amountEdit.getText().toString().equals("") ||
               CommonUtils.parseDoubleOrDefault(amountEdit.getText().toString()) == 0 || priceEdit.getText().toString().equals("") ||
                    CommonUtils.parseDoubleOrDefault(priceEdit.getText().toString()) == 0){
                UiHelper.showToast(this, "Please fill with the correct value...");
            }else{

                submitTransaction();
            }

        }
        // The date and time fields use this activity as their click listener, so the pickers open
        // from here.
        if(v == dateEdit){
            AppLogger.info(TAG, "ETdate clicked");
            showDatePicker();
        }
        if(v == timeEdit){
            AppLogger.info(TAG, "etTime clicked");
            showTimePicker();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
