/*
 * Shows the transaction history and running totals for one saved portfolio position, which arrives
 * as the "data" extra when the screen is opened. bindViews replays the position's transactions in
 * order using average-cost accounting and fills the header with holding, cost, market value,
 * realized and unrealized figures. It then hands the list to PortfolioTrxAdapter. Adding, editing
 * or deleting a transaction goes through another screen or a server call, then reloadPortfolio
 * fetches the detail again and parseTrxList replaces the transactions and calls bindViews to
 * recompute everything. Every request is tagged with logTag so that onStop can cancel whatever is
 * still pending.
 */
package com.dalriro.jsxpro.screen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.PortfolioTrxAdapter;
import com.dalriro.jsxpro.object.PortfolioBloombergObject;
import com.dalriro.jsxpro.object.PortfolioSavedObject;
import com.dalriro.jsxpro.object.PortfolioTrxSavedObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityPortfolioHistory extends AppCompatActivity implements View.OnClickListener {
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    private LinearLayout headerContainer;
    private TextView codeNameText;
    private TextView marketValueText;
    private TextView lastPriceText;
    private TextView avePriceText;
    private TextView holdingText;
    private TextView costText;
    private TextView realizedText;
    private TextView unrealizedText;
    private RecyclerView recyclerView;
    private PortfolioTrxAdapter trxAdapter;
    private FloatingActionButton fab;
    private Context context;
    /**
     * Both request codes lead to the same reload in onActivityResult; they only tell the two
     * launch paths apart.
     */
    private int requestAddCode = 111;
    private int requestEditCode = 112;
    /**
     * Also used as the OkhttpUtils tag for every request here, which is what cancelByTag in onStop
     * matches on.
     */
    public static String logTag = "ActivityPortfolioHistory";


    /**
     * Shared state for the whole screen: bindViews reads its transactions, parseTrxList replaces
     * them, and it is passed on to the add and edit screens.
     */
    private PortfolioSavedObject portfolio;
    private ArrayList <PortfolioTrxSavedObject> listData = new ArrayList <>();

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(logTag, "ON CREATE DETECTEDDDDDDDDDD");
        context = this;
        setContentView(R.layout.activity_portfolio_history);
        CoordinatorLayout mSlidingUpPanelLayout = (CoordinatorLayout) findViewById(R.id.main_content);
        // The activity must be started with extras holding a "data" entry, or this line fails
        // before any view is bound.
        portfolio = (PortfolioSavedObject) getIntent().getExtras().get("data");

        initToolbar();
        bindViews();
        RelativeLayout adContainer = (RelativeLayout) findViewById(R.id.ads_container);
        UiHelper.resetLayout(this, adContainer);

    }

    private void initToolbar () {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        progressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Runs on create and again after each reload, so it looks up the views again, re-attaches
     * listeners and builds a new adapter every time rather than updating the old one.
     */
    private void bindViews () {
        headerContainer = (LinearLayout) findViewById(R.id.header_container);
        headerContainer.setOnClickListener(this);
        codeNameText = (TextView) findViewById(R.id.code_name);
        marketValueText = (TextView) findViewById(R.id.tv_marketvalue);
        holdingText = (TextView) findViewById(R.id.tv_holding);
        realizedText = (TextView) findViewById(R.id.tv_realized);
        unrealizedText = (TextView) findViewById(R.id.tv_unrealized);
        lastPriceText = (TextView) findViewById(R.id.tv_last);
        costText = (TextView) findViewById(R.id.tv_cost);
        avePriceText = (TextView) findViewById(R.id.tv_ave_price);
        ImageView arrowUpDown = (ImageView) findViewById(R.id.arrow_up_down);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        AppLogger.debug(logTag, "sebelum string");
        fab = findViewById(R.id.fab);
        fab.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#cc0080ff")));
        fab.setOnClickListener(this);
        // A long press opens ActivityPortfolioTrxAdd, while a normal tap (see onClick) opens
        // ActivityPortfolioAdd; both use requestAddCode, so either triggers a reload on RESULT_OK.
        fab.setOnLongClickListener(v -> { startActivityForResult(new Intent(context, ActivityPortfolioTrxAdd.class).putExtra("data", portfolio), requestAddCode); return true; });

        PortfolioBloombergObject lastData = portfolio.getPortfolioBloombergObject();
        double lastNav;
        // With no price data the last price counts as 0, so market value becomes 0 and the
        // unrealized result equals minus the cost of the holding.
        if (lastData!=null)
            lastNav = lastData.getPrice();
        else
           lastNav = 0;
        double marketValue,ave_price,cost,unrealized, unrealizedPercent;
        ArrayList <PortfolioTrxSavedObject> trxList = portfolio.getPortfolioTrxSavedObjects();
        double profit = 0, profitTotal = 0;
        int holding = 0,lembar;
        // ave_price is a running total cost of the units still held, and cost is that total
        // divided by holding, i.e. the average price per unit.
        ave_price = cost = unrealized = unrealizedPercent = 0;
        // Average-cost accounting: buys raise the average price, sells realize profit against it
        for (int i = 0; i < trxList.size(); i++){
            PortfolioTrxSavedObject tmp = trxList.get(i);
            // Each transaction's quantity is multiplied by 100 to give lembar, the unit count used
            // in all the sums; holding is later divided by 100 again for display.
            lembar = tmp.getQuantity() * 100;
            if (tmp.getBuySell() == 1){
                // Buy brokerage is added to the price. Example: 2 at 100 with brokerage 0.15 gives
                // lembar 200 and adds 100 * 1.0015 * 200 = 20030 to the running total.
                ave_price = (((tmp.getPrice() * (1 + tmp.getBrokerage()/100))) * lembar) + ave_price;
                holding = lembar + holding;
                // Continuing the example, 20030 / 200 gives an average cost of 100.15. Each buy
                // row stores the average as it stands after that buy.
                cost = (ave_price / holding);
                AppLogger.debug(logTag, "telolet buy avg_price: " + cost);
                tmp.setPrice_ave(cost);
            }else{
                // Sell brokerage is taken off the price, and profit is measured against the
                // current average. Example: selling 1 at 110 with brokerage 0.25 gives 110 *
                // 0.9975 * 100 - 100 * 100.15 = 957.5.
                profit = ((tmp.getPrice() * (1 - tmp.getBrokerage()/100)) * lembar) - (lembar * cost);
                holding = holding - lembar;
                // Removing lembar * cost keeps the average unchanged after a sell: 20030 - 10015 =
                // 10015 for the remaining 100 units, still 100.15 each.
                ave_price = ave_price - (lembar * cost);
                profitTotal = profitTotal +  profit;
                AppLogger.debug(logTag, "telolet profit: " + profit);
                tmp.setPrice_ave(cost);
                // Each sell row stores the cumulative realized profit up to that point, next to
                // its own profit from setProfit.
                tmp.setRealizedProfit(profitTotal);
                tmp.setProfit(profit);
                // Once the position is fully sold (or oversold), the running total and average
                // reset so the next buy starts a fresh average.
                if (holding <= 0){
                    ave_price = cost = 0;
                }
                AppLogger.debug(logTag, "telolet sell avg_price: " + cost);
            }
        }
        // With 100 units at average 100.15 and a last price of 105, market value is 10500,
        // unrealized is 100 * 4.85 = 485, and the percentage works out to about 4.84.
        marketValue = holding * lastNav;
        // ave_price is reused here as holding times average cost; it fills the cost field, while
        // cost itself fills the average-price field.
        ave_price = holding * cost;
        unrealized = holding * (lastNav - cost);
        // A zero average, which is what remains after no buys or a full sell, yields a 0
        // percentage instead of dividing by zero.
        if (cost == 0)
            unrealizedPercent = 0;
        else
            unrealizedPercent = ((lastNav - cost) / cost) * 100;
        // Writes the computed holding and the rows now stamped with averages and profits back into
        // portfolio before the adapter is built from it.
        portfolio.setHolding(holding);
        portfolio.setPortfolioTrxSavedObjects(trxList);
        trxAdapter = new PortfolioTrxAdapter(this, portfolio, 0.0);
        trxAdapter.setActionListener(trxActionListener);
        recyclerView.setAdapter(trxAdapter);
        codeNameText.setText(portfolio.getCode()+" - "+ portfolio.getName());
        marketValueText.setText(""+CommonUtils.formatTwoDecimals(marketValue));
        holdingText.setText(""+ holding / 100);
        avePriceText.setText(""+CommonUtils.formatTwoDecimals(cost));
        costText.setText(""+CommonUtils.formatTwoDecimals(ave_price));

        String lastStr, unrealizedStr;
        // Without price data the last-price field keeps whatever text and colour it already had.
        if (lastData != null) {
            if (lastData.getPriceChange1Day() < 0) {
                lastStr = CommonUtils.formatTwoDecimals(lastData.getPrice()) + " (" + CommonUtils.formatTwoDecimals(lastData.getPriceChange1Day()) + ")";
                lastPriceText.setBackgroundColor(getResources().getColor(R.color.red_down));
            }
            else
            if (lastData.getPriceChange1Day() > 0) {
                lastStr = CommonUtils.formatTwoDecimals(lastData.getPrice()) + " (+" + CommonUtils.formatTwoDecimals(lastData.getPriceChange1Day()) + ")";
                lastPriceText.setBackgroundColor(getResources().getColor(R.color.green_up));
            }
            else
            {
                lastStr = CommonUtils.formatTwoDecimals(lastData.getPrice()) + " (" + CommonUtils.formatTwoDecimals(lastData.getPriceChange1Day()) + ")";
                lastPriceText.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
            }
            lastPriceText.setText(lastStr);
        }

        // Red marks a loss and green a gain. A result of exactly zero gets yellow and is still
        // shown with a "+" sign.
        if (unrealized < 0){
            unrealizedStr = CommonUtils.formatTwoDecimals(unrealized) + " (" + CommonUtils.formatTwoDecimals(unrealizedPercent) + "%)";
            unrealizedText.setBackgroundColor(getResources().getColor(R.color.red_down));
        }else if  (unrealized > 0){
            unrealizedStr = "+" + CommonUtils.formatTwoDecimals(unrealized) + " (+" + CommonUtils.formatTwoDecimals(unrealizedPercent) + "%)";
            unrealizedText.setBackgroundColor(getResources().getColor(R.color.green_up));
        }else{
            unrealizedStr = "+" + CommonUtils.formatTwoDecimals(unrealized) + " (+" + CommonUtils.formatTwoDecimals(unrealizedPercent) + "%)";
            unrealizedText.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
        }
        unrealizedText.setText(unrealizedStr);

        // Only the background colour of the realized field depends on the sign of profitTotal; the
        // text set below is the plain formatted total.
        if (profitTotal < 0){
            unrealizedStr = CommonUtils.formatTwoDecimals(unrealized) + " (" + CommonUtils.formatTwoDecimals(unrealizedPercent) + "%)";
            realizedText.setBackgroundColor(getResources().getColor(R.color.red_down));
        }else if  (profitTotal > 0){
            unrealizedStr = "+" + CommonUtils.formatTwoDecimals(unrealized) + " (+" + CommonUtils.formatTwoDecimals(unrealizedPercent) + "%)";
            realizedText.setBackgroundColor(getResources().getColor(R.color.green_up));
        }else{
            unrealizedStr = "+" + CommonUtils.formatTwoDecimals(unrealized) + " (+" + CommonUtils.formatTwoDecimals(unrealizedPercent) + "%)";
            realizedText.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
        }
        realizedText.setText(""+CommonUtils.formatTwoDecimals(profitTotal));
    }

    /**
     * Edit reopens ActivityPortfolioAdd with both the portfolio and the chosen transaction, under
     * requestEditCode; delete asks for confirmation first.
     */
    private PortfolioTrxAdapter.TrxActionListener trxActionListener = new PortfolioTrxAdapter.TrxActionListener() {
        @Override
        public void onEdit (Object data, int position) {
            Intent intent = new Intent(context, ActivityPortfolioAdd.class);
            intent.putExtra("data", portfolio);
            intent.putExtra("datatrx", (PortfolioTrxSavedObject) data);
            startActivityForResult(intent, requestEditCode);
        }

        @Override
        public void onDelete (Object data, int position) {
            confirmDelete((PortfolioTrxSavedObject) data, position);
        }
    };

    /**
     * Only the DELETE button has a listener that runs deleteTrx; CLOSE is given null.
     */
    private void confirmDelete (final PortfolioTrxSavedObject object, final int position) {
        DialogInterface.OnClickListener clickListener1 = new DialogInterface.OnClickListener() {
            @Override
            public void onClick (DialogInterface dialog, int which) {
                deleteTrx(object, position);
            }
        };
        DialogInterface.OnClickListener clickListener2 = null;
        UiHelper.showTwoButtonDialog(this, getResources().getString(R.string.portfoliotrx_delete_confirmation), "DELETE", "CLOSE", clickListener1, clickListener2);
    }

    /**
     * Sends the delete request for this transaction id under the current user. The dialog closes
     * on any reply.
     */
    private void deleteTrx (PortfolioTrxSavedObject object, final int position) {
        progressDialog = UiHelper.showProgressDialog(this, "Please wait...");
        String url = AppConstants.defaultSearch + "/jpv1";
        url = url + "/api.php?q=portfoliotrxdel";
        url = url + "&userid=" + CommonUtils.getCurrentUser(this).getUserid();
        url = url + "&trxid=" + object.getId();
        OkhttpUtils.getInstance2(this).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess (Object message) {
                String resp = (String) message;
                progressDialog.cancel();
                // Only a body of exactly "1" leads to a reload; any other reply closes the dialog
                // and leaves the list as it was.
                if (resp.equals("1")) {
                    reloadPortfolio();
                }
            }

            @Override
            public void onFailure (Object message) {
                progressDialog.cancel();
                Snackbar.make(recyclerView, getResources().getString(R.string.network_problem), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Fetches the portfolio detail for this pid. A failure only hides the toolbar progress bar and
     * keeps the screen as it is.
     */
    private void reloadPortfolio () {
        progressBar.setVisibility(View.VISIBLE);
        String url = AppConstants.defaultSearch + "/jpv1";
        url = url + "/api.php?q=portfoliodetail";
        url = url + "&userid=" + CommonUtils.getCurrentUser(this).getUserid();
        url = url + "&pid=" + portfolio.getPid();
        OkhttpUtils.getInstance2(this).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess (Object message) {
                String resp = (String) message;
                progressBar.setVisibility(View.INVISIBLE);
                parseTrxList(resp);
            }

            @Override
            public void onFailure (Object message) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Started by tapping the header. The raw response is handed unparsed to
     * CommonUtils.openQuoteDetail, and a failure shows an alert instead of a snackbar.
     */
    private void fetchQuote (String code) {
        progressDialog = UiHelper.showCancellableProgressDialog(this, getResources().getString(R.string.please_wait), logTag);
        String url = AppConstants.emptyText + "/quote/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils.getDefaultImei(this);
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&code=" + code;
        // The logged URL has the serial value replaced by "***", so the rest of the query appears
        // in the log as sent.
        AppLogger.debug(logTag, "URL: " + url.replace("&serial=" + AppConstants.clientSecret, "&serial=***"));
        OkhttpUtils.getInstance2(this).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onSuccess (Object message) {
                String resp = (String) message;
                progressDialog.cancel();
                CommonUtils.openQuoteDetail(ActivityPortfolioHistory.this, resp);
            }

            @Override
            public void onFailure (Object message) {
                progressDialog.cancel();
                UiHelper.showAlert(ActivityPortfolioHistory.this, getResources().getString(R.string.network_problem));
            }
        });
    }

    /**
     * Any parse error, such as a missing key or a non-numeric field, is caught and logged after
     * the first bad row, so the portfolio keeps its previous transactions and the views are not
     * rebuilt.
     */
    private void parseTrxList (String resp) {
        if (portfolio != null) {
            try {
                JSONObject jsonObject = new JSONObject(resp);
                JSONArray dataArray = jsonObject.getJSONArray("trx");
                ArrayList <PortfolioTrxSavedObject> listData = new ArrayList <>();
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject object = dataArray.getJSONObject(i);
                    PortfolioTrxSavedObject data = new PortfolioTrxSavedObject();
                    data.setId(object.getInt("trxid"));
                    // The "tgl" value is multiplied by 1000, treating it as seconds and giving
                    // milliseconds.
                    double created = object.getDouble("tgl") * 1000.0;
                    // offset time
                    int offset = TimeZone.getDefault().getRawOffset();
                    // The zone's raw offset, which leaves out daylight saving, is subtracted. For
                    // example a +7 hour zone takes 25200000 ms off each timestamp.
                    created = created - (double) offset;
                    data.setCreated(created);
                    data.setBuySell(object.getInt("buysell"));
                    data.setQuantity(object.getInt("quantity"));
                    data.setPrice(object.getDouble("price"));
                    data.setBrokerage(object.getDouble("brokerage"));
                    data.setAmount(object.getDouble("amount"));
                    data.setNote(object.getString("note"));

                    listData.add(data);
                }
                // The parsed list replaces the portfolio's transactions in full, and bindViews
                // then recomputes all totals from it.
                portfolio.setPortfolioTrxSavedObjects(listData);
                bindViews();
            } catch (Exception e) {
                AppLogger.error(logTag, e.toString());
            }
        }
    }

    /**
     * Any other request code, or a result other than RESULT_OK such as backing out of the add
     * screen, leaves the screen as it is.
     */
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestAddCode || requestCode == requestEditCode) {
            if (resultCode == Activity.RESULT_OK) {
                reloadPortfolio();
            }
        }
    }

    /**
     * Views are matched by identity. The fab opens the add screen and the header opens a quote for
     * the portfolio code.
     */
    @Override
    public void onClick (View v) {
        if (v == fab) {
            Intent intent = new Intent(context, ActivityPortfolioAdd.class);
            intent.putExtra("data", portfolio);
            startActivityForResult(intent, requestAddCode);
        }
        if (v == headerContainer) {
            fetchQuote(portfolio.getCode());
        }
    }

    /**
     * The toolbar's up arrow, enabled in initToolbar, simply closes this screen.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onPause () {
        AppLogger.debug(logTag, "onPause");
        super.onPause();
    }

    /**
     * Cancels every pending request tagged with logTag, which covers the delete, reload and quote
     * calls, once the screen is no longer visible.
     */
    @Override
    protected void onStop () {
        super.onStop();
        OkhttpUtils.getInstance2(this).cancelByTag(logTag);
    }
}
