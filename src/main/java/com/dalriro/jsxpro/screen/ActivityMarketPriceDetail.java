/*
 * Shows one bid or offer price entry for a quote, with the orders at that price listed below it.
 * onCreate gets the quote object, the semicolon-separated price string and the side, either from
 * the intent or from saved state. showDetails fills the header and binds the table, then loadData
 * requests the orders and populateBoq draws them. The raw response is kept in dataAll and saved
 * with the other inputs, so a recreated screen can redraw without a new request. The
 * progressDialog field doubles as a liveness flag: onDestroy nulls it, and the request callbacks
 * skip all work when it is null.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import org.json.JSONArray;
import org.json.JSONException;

public class ActivityMarketPriceDetail extends AppCompatActivity {

    private Toolbar toolbar;
    private BloombergDataObject dataObject;
    private TextView codeView;
    private TextView nameView;
    private TextView priceView;
    private TextView priceDeltaView;
    private TextView firstInfoView;
    private TextView secondInfoView;
    private TextView thirdInfoView;
    private ImageView arrowView;
    private LinearLayout companyContainer;
    private ProgressDialog progressDialog;
    /**
     * Price entry as "price;lot;count", read from the intent extra "priceAll" and saved under the
     * same key.
     */
    private String priceAll;
    /**
     * Side of the entry: exactly "bid" selects the bid labels, and any other value selects the
     * offer labels; showDetails dereferences it, so it must be non-null there.
     */
    private String type;
    /**
     * priceAll split on ";"; index 0 is the price sent with the request, and indexes 1 and 2 are
     * shown as lot and count.
     */
    private String[] priceParts;
    /**
     * Last raw JSON response, stored before parsing so that onSaveInstanceState keeps it even if
     * parsing stops part way.
     */
    private String dataAll;
    private TableLayout boqTable;
    /**
     * Reused for every row built in populateBoq; each iteration replaces it with a new TableRow
     * before adding it to the table.
     */
    private TableRow row;

    /**
     * Runs the delayed first load; onDestroy clears its queue so a pending load cannot start after
     * the screen is gone.
     */
    private Handler handler = new Handler();

    private void refresh() {
        loadData();
    }

    /**
     * Requests the orders for this quote at this price and hands the response string to
     * populateBoq on success.
     */
    private void loadData() {
        // priceParts is only set when showDetails accepted priceAll; without it there is no price
        // for the query.
        if (this.priceParts == null) {
            return;
        }
        // Opened before the request, because the callbacks treat a null dialog as a sign that the
        // screen was destroyed.
        progressDialog = UiHelper.showCancellableProgressDialog(this, "Loading data...", "ActivityMarketPriceDetail");
        // The query carries the AppConstants client fields, the app version, the device id from
        // CommonUtils, q=order_detail, the quote code and priceParts[0] as the price.
        String url = AppConstants.emptyText + "/client/api/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils.getDefaultImei(this);
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&q=order_detail&code=" + this.dataObject.getCode() + "&price=" + this.priceParts[0];
        OkhttpUtils.getInstance2(this).get(url, "ActivityMarketPriceDetail", new OkhttpUtils.Callback() {

            @Override
            public void onFailure(Object object) {
                // A null dialog means onDestroy already ran, so there is nothing to close.
                if (ActivityMarketPriceDetail.this.progressDialog == null) {
                    return;
                }
                ActivityMarketPriceDetail.this.progressDialog.cancel();
            }

            @Override
            public void onSuccess(Object object) {
                // Skips populateBoq after onDestroy, so no views are touched on a destroyed
                // activity.
                if (ActivityMarketPriceDetail.this.progressDialog == null) {
                    return;
                }
                // The table is filled before the dialog is cancelled, so the rows are already in
                // place when the dialog goes away.
                ActivityMarketPriceDetail.this.populateBoq((String) object);
                ActivityMarketPriceDetail.this.progressDialog.cancel();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar2 = findViewById(R.id.tool_bar);
        this.toolbar = toolbar2;
        setSupportActionBar(toolbar2);
        getSupportActionBar().setElevation(0.0f);
        getSupportActionBar().setTitle("Price Detail");
        this.toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Fills the header from dataObject and priceParts and binds boqTable; it does nothing unless
     * priceAll is longer than three characters, which leaves boqTable null and makes populateBoq a
     * no-op.
     */
    private void showDetails() {
        if (this.priceAll != null && this.priceAll.length() > 3) {
            // For example, "1250;300;4" gives price 1250, lot 300 and count 4; indexes 0 to 2 are
            // read below, so fewer than three parts throws.
            this.priceParts = this.priceAll.split(";");
            // priceParts is already assigned at this point, so a later loadData still sees a price
            // even though the header stays empty.
            if (this.dataObject == null) {
                AppLogger.debug("ActivityMarketPriceDetail", "bloombergDataObject is null");
                return;
            }
            findViewById(R.id.main_content);
            this.codeView = findViewById(R.id.code);
            this.nameView = findViewById(R.id.name);
            this.codeView.setText("" + this.dataObject.getCode());
            this.nameView.setText("" + this.dataObject.getName());
            this.priceView = findViewById(R.id.price);
            this.priceDeltaView = findViewById(R.id.price_delta);

            this.arrowView = findViewById(R.id.arrow_up_down);
            this.priceView.setText(CommonUtils.formatGrouped(this.dataObject.getPrice()));
            String strPriceChange1Day = CommonUtils.formatTwoDecimals(this.dataObject.getPriceChange1Day());
            String strPercentChange1Day = CommonUtils.formatTwoDecimals(this.dataObject.getPercentChange1Day());

            String displayText = "";
             this.companyContainer = findViewById(R.id.company_container);
            // The sign of the one-day change picks the arrow icon, toolbar colour, header colour
            // and darker status-bar colour: red for below zero, green for above zero, yellow for
            // exactly zero.
            if (this.dataObject.getPriceChange1Day() < 0.0d) {
                displayText = strPriceChange1Day + " (" + strPercentChange1Day + "%)";
                this.arrowView.setImageResource(R.drawable.icn_arrow_down_white);

                this.toolbar.setBackgroundColor(getResources().getColor(R.color.red_down));
                this.companyContainer.setBackgroundColor(getResources().getColor(R.color.red_down));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.red_down_dark));
            } else if (this.dataObject.getPriceChange1Day() > 0.0d) {
                // Only the rising case adds an explicit "+", to both the change and the
                // percentage; for example, 25 and 2.04 show as "+25.00 (+2.04%)" if
                // formatTwoDecimals gives two decimals.
                displayText = "+" + strPriceChange1Day + " (+" + strPercentChange1Day + "%)";
                this.arrowView.setImageResource(R.drawable.icn_arrow_white);

                this.toolbar.setBackgroundColor(getResources().getColor(R.color.green_up));
                this.companyContainer.setBackgroundColor(getResources().getColor(R.color.green_up));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_up_dark));
            } else {
                displayText = strPriceChange1Day + " (" + strPercentChange1Day + "%)";
                this.arrowView.setImageResource(R.drawable.icn_equal_white);

                this.toolbar.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
                this.companyContainer.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
                CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay_dark));
            }
            this.priceDeltaView.setText(displayText);

            this.firstInfoView = findViewById(R.id.tv_1);
            this.secondInfoView = findViewById(R.id.tv_2);
            this.thirdInfoView = findViewById(R.id.tv_3);
            // For "bid" the three labels read count, lot, price from left to right; the offer
            // branch reverses them to price, lot, count. Lot and price must parse as doubles.
            if (this.type.equals("bid")) {
                this.firstInfoView.setText("Count: " + this.priceParts[2]);
                this.secondInfoView.setText("BLot: " + CommonUtils.formatGrouped(Double.parseDouble(this.priceParts[1])));
                this.thirdInfoView.setText("Bid: " + CommonUtils.formatGrouped(Double.parseDouble(this.priceParts[0])));
            } else {
                this.thirdInfoView.setText("Count: " + this.priceParts[2]);
                this.secondInfoView.setText("OLot: " + CommonUtils.formatGrouped(Double.parseDouble(this.priceParts[1])));
                this.firstInfoView.setText("Offer: " + CommonUtils.formatGrouped(Double.parseDouble(this.priceParts[0])));
            }
            // Bound last, and only on this successful path; populateBoq returns early while this
            // is null.
            this.boqTable = findViewById(R.id.boq_table);
        }
    }

    /**
     * Rebuilds the order table from a JSON array of strings. Each string is split on ";" into at
     * least nine fields, with an optional tenth. Portrait and landscape read the same fields in
     * different layouts.
     */
    private void populateBoq(String strAll) {
        if (this.boqTable == null) {
            return;
        }
        // Clears earlier rows so that a refresh or a redraw replaces the table instead of
        // appending to it.
        this.boqTable.removeAllViews();
        int orientation = getResources().getConfiguration().orientation;
        this.dataAll = strAll;
        int pad = CommonUtils.dpToPixels(this, 5);
        try {
            JSONArray ja = new JSONArray(strAll);
            for (int i = 0; i < ja.length(); i++) {
                this.row = new TableRow(this);
                // Row ids start at 100, so the third row (i = 2) gets id 102.
                this.row.setId(i + 100);
                this.row.setPadding(0, pad, 0, pad);
                this.row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                // Odd indexes get the highlight colour, so rows 1, 3, 5 and so on are shaded for
                // striping.
                if (i % 2 != 0) {
                    this.row.setBackgroundColor(getResources().getColor(R.color.item_highligh));
                }
                String itemValue = ja.getString(i);
                AppLogger.debug("ActivityMarketPriceDetail", itemValue);
                // Fields 0 to 8 are indexed directly and field 9 is optional, shown as "-" when
                // the string has fewer than ten parts.
                String[] itemParts = itemValue.split(";");
                TableRow.LayoutParams tableRowParam;
                int textColor;
                String hv;
                // Portrait packs the fields into three stacked columns, landscape gives each field its own column
                if (orientation == 1) {
                    LinearLayout layoutTime = new LinearLayout(this);
                    layoutTime.setOrientation(LinearLayout.VERTICAL);
                    // Width 0 with weight 1 lets the weight decide the width; this single params
                    // object is shared by all three portrait columns, so each takes one third of
                    // the row.
                    tableRowParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam.weight = 1.0f;
                    tableRowParam.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutTime.setLayoutParams(tableRowParam);
                    TextView tvTime = new TextView(this);
                    tvTime.setTextColor(getResources().getColor(R.color.white_title));
                    tvTime.setGravity(Gravity.CENTER_HORIZONTAL);
                    tvTime.setTextSize(2, 12.0f);
                    // First portrait column stacks field 1, field 0 and field 9 (or "-") on three
                    // lines. Text size unit 2 is scaled pixels.
                    String buyer = itemParts.length > 9 ? itemParts[9] : "-";
                    tvTime.setText(itemParts[1] + "\n" + itemParts[0] + "\n" + buyer);
                    layoutTime.addView(tvTime);
                    this.row.addView(layoutTime);

                    // Second column stacks field 3, then field 4 shown as "-" when it is exactly
                    // the string "0", then field 5; all three must parse as doubles.
                    LinearLayout layoutLot = new LinearLayout(this);
                    layoutLot.setOrientation(LinearLayout.VERTICAL);
                    tableRowParam.weight = 1.0f;
                    tableRowParam.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutLot.setLayoutParams(tableRowParam);
                    TextView tvLot = new TextView(this);
                    tvLot.setTextColor(getResources().getColor(R.color.white_title));
                    tvLot.setGravity(Gravity.CENTER_HORIZONTAL);
                    tvLot.setTextSize(2, 12.0f);
                    String highlow = "";
                    // Only the exact text "0" becomes "-"; a value such as "0.0" still goes
                    // through formatGrouped.
                    if (itemParts[4].equals("0")) {
                        highlow = "-";
                    } else {
                        highlow = CommonUtils.formatGrouped(Double.parseDouble(itemParts[4]));
                    }
                    tvLot.setText(CommonUtils.formatGrouped(Double.parseDouble(itemParts[3])) + "\n" + highlow + "\n" + CommonUtils.formatGrouped(Double.parseDouble(itemParts[5])));
                    layoutLot.addView(tvLot);
                    this.row.addView(layoutLot);
                    // Third column stacks field 6 in yellow (or a white "-" when empty), the type
                    // letter from field 7, and field 8 as plain text.
                    LinearLayout layoutBrdr = new LinearLayout(this);
                    layoutBrdr.setOrientation(LinearLayout.VERTICAL);
                    tableRowParam.weight = 1.0f;
                    tableRowParam.gravity = Gravity.CENTER_HORIZONTAL;
                    layoutBrdr.setLayoutParams(tableRowParam);
                    TextView tvBbrdr = new TextView(this);
                    if (itemParts[6].equals("")) {
                        tvBbrdr.setTextColor(getResources().getColor(R.color.white_title));
                        tvBbrdr.setText("-");
                    } else {
                        tvBbrdr.setTextColor(getResources().getColor(R.color.yellow_stay));
                        tvBbrdr.setText(itemParts[6]);
                    }
                    tvBbrdr.setGravity(Gravity.CENTER_HORIZONTAL);
                    tvBbrdr.setTextSize(2, 12.0f);
                    layoutBrdr.addView(tvBbrdr);

                    TextView tvType = new TextView(this);
                    tvType.setTextColor(getResources().getColor(R.color.white_title));

                    // The type letter is matched case-insensitively: D is shown in blue, F in
                    // yellow, and any other value as a white "-".
                    if (itemParts[7].equalsIgnoreCase("D")) {
                        hv = itemParts[7];
                        textColor = getResources().getColor(R.color.blue_text);
                        tvType.setTextColor(textColor);
                    } else if (itemParts[7].equalsIgnoreCase("F")) {
                        textColor = getResources().getColor(R.color.yellow_stay);
                        hv = itemParts[7];
                        tvType.setTextColor(textColor);
                    } else {
                        hv = "-";
                    }
                    tvType.setGravity(Gravity.CENTER_HORIZONTAL);
                    tvType.setTextSize(2, 12.0f);
                    tvType.setText(hv);
                    layoutBrdr.addView(tvType);

                    TextView tvd = new TextView(this);
                    tvd.setTextColor(getResources().getColor(R.color.white_title));
                    tvd.setGravity(Gravity.CENTER_HORIZONTAL);
                    tvd.setTextSize(2, 12.0f);
                    tvd.setText(itemParts[8]);
                    layoutBrdr.addView(tvd);
                    this.row.addView(layoutBrdr);
                } else {
                    // Landscape gives nine columns with weights 3,3,3,2,2,2,2,1,3, a total of 21;
                    // a weight-3 column takes 3/21, or one seventh, of the width. Each column gets
                    // its own params object.
                    tableRowParam = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam.weight = 3.0f;
                    TextView brokerName = new TextView(this);
                    brokerName.setTextColor(getResources().getColor(R.color.white_title));
                    brokerName.setGravity(Gravity.CENTER_HORIZONTAL);
                    brokerName.setText(itemParts[1]);
                    brokerName.setLayoutParams(tableRowParam);
                    brokerName.setTextSize(2, 12.0f);
                    this.row.addView(brokerName);
                    TableRow.LayoutParams tableRowParam2 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam2.weight = 3.0f;
                    TextView lotTextview = new TextView(this);
                    lotTextview.setTextColor(getResources().getColor(R.color.white_title));
                    lotTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                    lotTextview.setText(itemParts[0]);
                    lotTextview.setLayoutParams(tableRowParam2);
                    lotTextview.setTextSize(2, 12.0f);
                    this.row.addView(lotTextview);
                    TableRow.LayoutParams tableRowParam3 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam3.weight = 3.0f;
                    TextView codeTextview = new TextView(this);
                    codeTextview.setTextColor(getResources().getColor(R.color.white_title));
                    codeTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                    // The third landscape column shows field 9, or "-" when the row has fewer than
                    // ten fields.
                    codeTextview.setText(itemParts.length < 10 ? "-" : itemParts[9]);
                    codeTextview.setLayoutParams(tableRowParam3);
                    codeTextview.setTextSize(2, 12.0f);
                    this.row.addView(codeTextview);
                    String hvjr;
                    TableRow.LayoutParams tableRowParam4 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam4.weight = 2.0f;
                    TextView highTextview = new TextView(this);
                    highTextview.setTextColor(getResources().getColor(R.color.white_title));
                    highTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                    highTextview.setText(CommonUtils.formatGrouped(Double.parseDouble(itemParts[3])));
                    highTextview.setLayoutParams(tableRowParam4);
                    highTextview.setTextSize(2, 12.0f);
                    this.row.addView(highTextview);
                    TableRow.LayoutParams tableRowParam5 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam5.weight = 2.0f;
                    TextView lowTextview = new TextView(this);
                    lowTextview.setTextColor(getResources().getColor(R.color.white_title));
                    lowTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Same rule as in portrait: an exact "0" in field 4 becomes "-", and anything
                    // else is parsed and grouped.
                    if (itemParts[4].equals("0")) {
                        hvjr = "-";
                    } else {
                        hvjr = CommonUtils.formatGrouped(Double.parseDouble(itemParts[4]));
                    }
                    lowTextview.setText(hvjr);
                    lowTextview.setLayoutParams(tableRowParam5);
                    lowTextview.setTextSize(2, 12.0f);
                    this.row.addView(lowTextview);
                    TableRow.LayoutParams tableRowParam6 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam6.weight = 2.0f;
                    TextView volumTextview = new TextView(this);
                    volumTextview.setTextColor(getResources().getColor(R.color.white_title));
                    volumTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                    volumTextview.setText(CommonUtils.formatGrouped(Double.parseDouble(itemParts[5])));
                    volumTextview.setLayoutParams(tableRowParam6);
                    volumTextview.setTextSize(2, 12.0f);
                    this.row.addView(volumTextview);
                    TableRow.LayoutParams tableRowParam7 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam7.weight = 2.0f;
                    TextView brdrTextView = new TextView(this);
                    brdrTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                    brdrTextView.setLayoutParams(tableRowParam7);
                    brdrTextView.setTextSize(2, 12.0f);
                    if (itemParts[6].equals("")) {
                        brdrTextView.setTextColor(getResources().getColor(R.color.white_title));
                        brdrTextView.setText("-");
                    } else {
                        brdrTextView.setTextColor(getResources().getColor(R.color.yellow_stay));
                        brdrTextView.setText(itemParts[6]);
                    }
                    this.row.addView(brdrTextView);
                    TableRow.LayoutParams tableRowParam8 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam8.weight = 1.0f;
                    TextView typeTextview = new TextView(this);
                    typeTextview.setTextColor(getResources().getColor(R.color.white_title));
                    typeTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                    typeTextview.setLayoutParams(tableRowParam8);
                    typeTextview.setTextSize(2, 12.0f);

                    typeTextview.setTextColor(getResources().getColor(R.color.white_title));
                    // The colour was already set to white above; only D (blue) and F (yellow)
                    // override it.
                    if (itemParts[7].equalsIgnoreCase("D")) {
                        hv = itemParts[7];
                        textColor = getResources().getColor(R.color.blue_text);
                        typeTextview.setTextColor(textColor);
                    } else if (itemParts[7].equalsIgnoreCase("F")) {
                        hv = itemParts[7];
                        textColor = getResources().getColor(R.color.yellow_stay);
                        typeTextview.setTextColor(textColor);
                    } else {
                        hv = "-";
                    }
                    typeTextview.setText(hv);
                    this.row.addView(typeTextview);
                    TableRow.LayoutParams tableRowParam9 = new TableRow.LayoutParams(0, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
                    tableRowParam9.weight = 3.0f;
                    TextView dateTextview = new TextView(this);
                    dateTextview.setTextColor(getResources().getColor(R.color.white_title));
                    dateTextview.setGravity(Gravity.CENTER_HORIZONTAL);
                    dateTextview.setText(itemParts[8]);
                    dateTextview.setLayoutParams(tableRowParam9);
                    // The last column, field 8, uses 10 sp instead of the 12 sp used elsewhere.
                    dateTextview.setTextSize(2, 10.0f);
                    this.row.addView(dateTextview);
                }
                // Each row is added as soon as it is built, so a JSONException on a later element
                // leaves the earlier rows showing.
                this.boqTable.addView(this.row);
            }
        } catch (JSONException e) {
            // Only JSON errors are caught here; the table keeps whatever rows were added before
            // the failure.
            AppLogger.error("ActivityMarketPriceDetail", e.toString());
        }
    }

    /**
     * Sets up the screen, then either restores saved state or reads the intent extras. On the
     * intent path, getExtras() is dereferenced directly, so the screen must be started with
     * extras.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_price_detail);
        AppLogger.debug("ActivityMarketPriceDetail", "onCreate ===================");
        setupToolbar();
        UiHelper.resetLayout(this, (RelativeLayout) findViewById(R.id.ads_container));
        // On recreation the table is redrawn from the saved response when there is one;
        // otherwise the orders are requested again.
        // showDetails must run first because it assigns boqTable.
        if (savedInstanceState != null) {
            this.dataAll = savedInstanceState.getString("dataall");
            this.dataObject = savedInstanceState.getParcelable("data");
            this.priceAll = savedInstanceState.getString("priceAll");
            this.type = savedInstanceState.getString("type");
            showDetails();
            if (this.dataAll != null) {
                populateBoq(this.dataAll);
            } else if (this.dataObject != null) {
                loadData();
            }
        } else {
            // Reads the same three inputs that are saved under "data", "priceAll" and "type" in
            // onSaveInstanceState.
            this.dataObject = (BloombergDataObject) getIntent().getExtras().getParcelable("data");
            this.priceAll = getIntent().getExtras().getString("priceAll");
            this.type = getIntent().getExtras().getString("type");
            showDetails();
            if (this.dataObject != null) {
                // The first load is posted 200 ms later through handler instead of running inline;
                // onDestroy removes it if it is still pending.
                this.handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ActivityMarketPriceDetail.this.loadData();
                    }
                }, 200);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }

    /**
     * Up navigation closes the screen and the refresh action reloads the orders; every item is
     * reported as handled, unknown ids included.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id != R.id.action_refresh) {
            return true;
        } else {
            refresh();
            return true;
        }
    }

    @Override
    protected void onPause() {
        AppLogger.debug("ActivityMarketPriceDetail", "onPause");
        super.onPause();
    }

    /**
     * Clears pending posts first, then dismisses and nulls the dialog; the null is what makes any
     * late request callback return without drawing.
     */
    @Override
    protected void onDestroy() {
        this.handler.removeCallbacksAndMessages(null);
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Runs after onCreate and reassigns the same four fields from the same keys; it redraws
     * nothing, since onCreate has already handled the saved bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        this.dataAll = savedInstanceState.getString("dataall");
        this.dataObject = savedInstanceState.getParcelable("data");
        this.priceAll = savedInstanceState.getString("priceAll");
        this.type = savedInstanceState.getString("type");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Keys must match those read in onCreate and onRestoreInstanceState; saving dataAll lets a
     * recreated screen rebuild the table without a network call.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("dataall", this.dataAll);
        outState.putParcelable("data", this.dataObject);
        outState.putString("priceAll", this.priceAll);
        outState.putString("type", this.type);
    }
}
