/*
 * Shows one stock's quote in a colored header with five tabbed fragments below it, keeps the price
 * live from socket trade messages, and offers portfolio, watchlist, chart, shortcut and
 * stock-switch actions. onCreate reads the parceled quote and the "from" source from the intent,
 * sets up the toolbar, then renderContent binds the header and, after a 100 ms post, builds the
 * tabs. A quote fetched over HTTP replaces stockData and calls renderContent(true), which
 * refreshes the existing fragments instead of rebuilding them. onResume registers with the event
 * bus and sends FOLLOW for the current code, and onPause sends UNFOLLOW and unregisters, so trade
 * events arrive only while the screen is in front. stockData is the shared state that the header,
 * tabs, socket messages and menu actions all read.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.fragments.BottomSheetStockSinglePicker;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.object.SockRecvDataTrade;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.service.SocketService;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.utils.ResultCallback;
import com.dalriro.jsxpro.views.BandarmologyFragment2;
import com.dalriro.jsxpro.views.MarketDetailOverviewContainer;
import com.dalriro.jsxpro.views.MarketFundamentalFragment;
import com.dalriro.jsxpro.views.Refreshable;
import com.dalriro.jsxpro.views.RelatedNewsFragment;
import com.dalriro.jsxpro.views.TechnicalFragment;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityMarketDetailContainer extends AppCompatActivity {

    private static final String TAG = "MarketDetailContainer";

    /**
     * Static so the static nested TabAdapter can reach it in removeAllFragments. It is assigned in
     * onCreate, so it holds the manager of the most recently created instance of this activity.
     */
    private static FragmentManager fragmentManager;

    /**
     * Set to this in onCreate, for anonymous callbacks that need the activity as a Context.
     */
    private Context activityContext;

    /**
     * The quote on screen. processBloombergData replaces it whole and processTradeEvent changes it
     * in place.
     */
    private BloombergDataObject stockData;
    private ArrayList<HargaSahamObject> priceHistory;

    private UserObject user;
    /**
     * The "from" intent extra. The value "deeplink" makes Back and Up start MainActivity before
     * this screen closes.
     */
    private String source;

    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private View mainContent;

    private TextView codeText;
    private TextView nameText;

    private TextView priceText;
    private TextView priceDeltaText;
    private ImageView arrowImage;
    private RelativeLayout containerLayout;

    /**
     * Created with the activity on the main thread, so the delayed tab setup runs on the UI
     * thread.
     */
    private Handler handler = new Handler();

    /**
     * Shared by addToPortfolio and fetchQuote. Each call overwrites it, so a callback closes
     * whichever dialog was opened last.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in setupFragments first to new instances and then to what instantiateItem returns, which
     * can be fragments the manager already held. renderContent(true) refreshes these references.
     */
    private MarketDetailOverviewContainer overviewFragment;
    private MarketFundamentalFragment fundamentalFragment;
    private TechnicalFragment technicalFragment;
    private BandarmologyFragment2 bandarmologyFragment;
    private RelatedNewsFragment relatedNewsFragment;


    @Override
    public void onBackPressed() {

        // A deep-linked launch may have no screen behind it, so MainActivity is started first and
        // the default Back handling then closes this one.
        if (source != null && source.equals("deeplink")) {
            // ke main
            startActivity(new Intent(this, MainActivity.class));

        }

        super.onBackPressed();
    }

    /**
     * Passes the current quote under "datastock". It is reached only after the server says the
     * stock is not yet in the user's portfolio.
     */
    private void openPortfolioAdd() {
        Intent intent = new Intent(this, ActivityPortfolioAdd.class);
        intent.putExtra("datastock", stockData);
        startActivity(intent);
    }

    /**
     * Requires a logged-in user. It asks the server with a portfoliocheck GET carrying the user id
     * and stock code, and opens the add screen unless the reply says the stock is already held.
     */
    private void addToPortfolio() {
        if (user == null) {
            UiHelper.showAlert(this, getResources().getString(R.string.login_warning));
            return;
        }

        // Shown before the request. Both callbacks cancel it.
        progressDialog = UiHelper.showProgressDialog(ActivityMarketDetailContainer.this, getResources().getString(R.string.please_wait));
        String urlHead = AppConstants.defaultSearch + "/jpv1";
        String url = urlHead + "/api.php?q=portfoliocheck";
        url += "&userid=" + user.getUserid();
        url += "&code=" + stockData.getCode();

        OkhttpUtils.getInstance2(this)
                .get(url, TAG, new OkhttpUtils.Callback(){
                    @Override
                    public void onFailure(Object arg) {
                        progressDialog.cancel();
                        UiHelper.showAlert(ActivityMarketDetailContainer.this, getResources().getString(R.string.network_problem));

                    }

                    @Override
                    public void onSuccess(Object arg) {
                        String data = (String)arg;
                        AppLogger.debug(TAG, "Hasil volley: " + data);
                        // Only an exact "1" body means already held. Any other body, including an
                        // empty one, leads to the add screen.
                        if (data.equals("1")) {
                            UiHelper.showAlert(activityContext, getResources().getString(R.string.portfolio_already_in));
                        } else {
                            openPortfolioAdd();
                        }

                        // Cancelled after either branch, so the dialog closes whatever the server
                        // answered.
                        progressDialog.cancel();
                    }
                });

    }

    /**
     * Writes code, name, price and the daily change into the header, and colors the toolbar,
     * header container and status bar by the sign of the daily change: red with a down arrow below
     * zero, green with an up arrow above zero, yellow with an equals icon at zero.
     */
    private void bindStockDetail() {
        AppLogger.debug(TAG, "fillDetail: ");
        codeText.setText(stockData.getCode() + "");
        nameText.setText(stockData.getName() + "");
        priceText.setText(CommonUtils.formatInteger(stockData.getPrice()));

        String delta;
        String deltaPercent;
        String prev;

        // Both amount and percent are formatted first. The branches below only add the sign prefix
        // and the parentheses.
        delta = CommonUtils.formatTwoDecimals(stockData.getPriceChange1Day());
        deltaPercent = CommonUtils.formatTwoDecimals(stockData.getPercentChange1Day());
        // For example, a change of 25 and a percent of 1.5 take the middle branch and show "+"
        // before both numbers, as in "+d (+p%)". A negative change gets no prefix, so its text is
        // "d (p%)" with the formatter's own output.
        if (stockData.getPriceChange1Day() < 0) {
            prev = delta;
            delta = prev + " (" + deltaPercent + "%)";
            arrowImage.setImageResource(R.drawable.icn_arrow_down_white);

            toolbar.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.red_down));
            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(activityContext, R.color.red_down_dark));

            containerLayout.setBackgroundColor(getResources().getColor(R.color.red_down));

        } else if (stockData.getPriceChange1Day() > 0) {
            prev = delta;
            // Only the rising case adds explicit plus signs.
            delta = "+" + prev + " (+" + deltaPercent + "%)";
            arrowImage.setImageResource(R.drawable.icn_arrow_white);

            toolbar.setBackgroundColor(getResources().getColor(R.color.green_up));

            containerLayout.setBackgroundColor(getResources().getColor(R.color.green_up));

            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(activityContext, R.color.green_up_dark));

        } else {
            prev = delta;
            delta = prev + " (" + deltaPercent + "%)";
            arrowImage.setImageResource(R.drawable.icn_equal_white);

            toolbar.setBackgroundColor(getResources().getColor(R.color.yellow_stay));

            containerLayout.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(activityContext, R.color.yellow_stay_dark));
        }
        priceDeltaText.setText(delta);
    }

    /**
     * Shows a cancellable dialog tagged with TAG and builds a GET URL from AppConstants fields,
     * the app version, the device id from getDefaultImei and the stock code. A success hands the
     * body to processBloombergData and a failure shows a network alert.
     */
    private void fetchQuote(String code) {
        progressDialog = UiHelper.showCancellableProgressDialog(this,
                getResources().getString(R.string.please_wait), TAG);

        String url = AppConstants.emptyText + "/quote/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils.getDefaultImei(this);
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&code=" + code;


        final String finalUrl = url;
        AppLogger.debug(TAG, "URL: " + finalUrl);

        OkhttpUtils.getInstance2(this)
                .get(finalUrl, TAG, new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object arg) {
                        UiHelper.dismissSafely(progressDialog);
                        UiHelper.showAlert(ActivityMarketDetailContainer.this, getResources().getString(R.string.network_problem));
                    }

                    @Override
                    public void onSuccess(Object arg) {
                        String result = (String) arg;

                        // Parsing and redrawing run before the dismiss, so the dialog stays up
                        // while the header and tabs update.
                        processBloombergData(result);
                        UiHelper.dismissSafely(progressDialog);
                        AppLogger.debug(TAG, "Dialog telolet Dismisssedddddddd");


                    }
                });

    }

    /**
     * Looks up the header views and the tab strip again on every renderContent call, so
     * bindStockDetail and setupTabs always have them.
     */
    private void bindViews() {

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mainContent = findViewById(R.id.main_content);

        codeText = (TextView) findViewById(R.id.code);
        nameText = (TextView) findViewById(R.id.name);
        priceText = (TextView) findViewById(R.id.price);
        priceDeltaText = (TextView) findViewById(R.id.price_delta);
        arrowImage = (ImageView) findViewById(R.id.arrow_up_down);

        containerLayout = (RelativeLayout) findViewById(R.id.company_container);

    }

    /**
     * Does nothing while stockData is null, for example when the intent carried no "data" extra.
     * With isRefresh false it binds the header and schedules a first tab build. With isRefresh
     * true it pushes the new quote into the fragments already built, so setupTabs must have run
     * before any refresh.
     */
    private void renderContent(boolean isRefresh) {

        if (stockData != null) {
            bindViews();
            bindStockDetail();

            Runnable setupTabs = new Runnable() {
                @Override
                public void run() {
                    setupTabs();
                }
            };

            if (!isRefresh) {
                // The tab build is posted 100 ms later on the main handler rather than run at
                // once.
                handler.postDelayed(setupTabs, 100);
            } else {
                AppLogger.debug(TAG, "initDraw isRefresh is true");
                overviewFragment.refreshData();

                // Fundamental and technical tabs are refreshed only while they are visible. The
                // other three are updated whether or not they are shown.
                if (fundamentalFragment != null && fundamentalFragment.isVisible()) {
                    fundamentalFragment.refreshData(stockData);
                }

                if (technicalFragment != null && technicalFragment.isVisible()) {
                    technicalFragment.refreshData(stockData);
                }

                bandarmologyFragment.setData(stockData);

                relatedNewsFragment.refreshData(stockData);
            }

        }

    }

    /**
     * Removes the fragments held by any adapter this pager already has, builds a new adapter with
     * five tabs, and then links the tab strip to the pager.
     */
    private void setupTabs() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        TabAdapter adapter = (TabAdapter) viewPager.getAdapter();
        // Null on the first setup. It is set only when tabs were already built on this pager.
        if (adapter != null) {
            adapter.removeAllFragments();
        }

        if (viewPager != null) {

            setupFragments(viewPager);
        }

        // Run after setupFragments so the tab strip reads the new adapter's titles.
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Must run before bindStockDetail, because that method colors this toolbar. onCreate calls it
     * before renderContent.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("STOCK DETAIL");

        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Scans every locally stored watchlist for a company whose code equals the current stock's
     * code. It returns false when there are no watchlists or all of them are empty.
     * onPrepareOptionsMenu uses it to hide the add-to-watchlist item.
     */
    private boolean isInWatchlist() {
        ArrayList<WatchlistObject> watchlists = CommonUtils.loadLocalWatchlists(this);

        if (watchlists != null && watchlists.size() > 0) {

            for (WatchlistObject watchlistObject : watchlists) {
                ArrayList<CompanyObject> companyObjects = watchlistObject.getCompanyObjects();
                if (companyObjects == null || companyObjects.size() == 0) continue;

                for (CompanyObject companyObject : companyObjects) {
                    if (companyObject.getCode().equals(stockData.getCode())) {
                        return true;
                    }
                }
            }


        }

        return false;

    }

    /**
     * Picking a stock in the sheet fetches that stock's quote, and processBloombergData then
     * switches the whole screen and the socket follow over to it.
     */
    private BottomSheetStockSinglePicker.CompanySelectedListener createStockPickListener() {
        return stock -> refreshByCode(stock.getCode());
    }

    /**
     * Wired to the cont_code view by the generated ViewBinding class. It opens the picker with the
     * current code and user.
     */
    @OnClick(R.id.cont_code)
    void codeClick() {

        BottomSheetStockSinglePicker s = BottomSheetStockSinglePicker.newInstance(stockData.getCode(), user);
        s.setOnCompanySelectedListener(createStockPickListener());
        s.show(getSupportFragmentManager(), "BottomSheetStockSinglePicker");
    }

    /**
     * Lists the local watchlists. When the user picks one, the current stock is added if its code
     * is absent, and the lists are then saved locally and to the server.
     */
    private void showWatchlistDialog() {
        final ArrayList<WatchlistObject> watchlists = CommonUtils.loadLocalWatchlists(this);

        final ArrayAdapter<WatchlistObject> arrayAdapter = new ArrayAdapter<WatchlistObject>(this, android.R.layout.simple_list_item_1, watchlists);

        final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Select Watchlist");

        builderSingle.setAdapter(arrayAdapter, (dialog, which) -> {

            ArrayList<CompanyObject> companyObjects = watchlists.get(which).getCompanyObjects();
            boolean isVerified = false;

            // A non-empty list is scanned for the code first, and an empty list gets the stock
            // added directly. A null list is left as it is.
            if (companyObjects != null && companyObjects.size() > 0) {
                for (CompanyObject companyObject : companyObjects) {
                    if (companyObject.getCode().equals(stockData.getCode())) {
                        isVerified = true;
                        break;
                    }
                }

                if (!isVerified) {
                    CompanyObject companyObject = new CompanyObject(stockData.getCode(), stockData.getName());
                    companyObjects.add(companyObject);
                }
            } else if (companyObjects != null) {
                CompanyObject companyObject = new CompanyObject(stockData.getCode(), stockData.getName());
                companyObjects.add(companyObject);
            }

            watchlists.get(which).setCompanyObjects(companyObjects);
            // isVerified is true only when the code was already present. In that case nothing is
            // saved and the user only gets a message.
            if (!isVerified) {
                CommonUtils.saveWatchlistLocally(this, watchlists);
                CommonUtils.saveWatchlistToServerWithCallback(this, watchlists, null);
                Snackbar.make(mainContent, "Added to Watchlist", Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(mainContent, "Already in Watchlist", Snackbar.LENGTH_SHORT).show();
            }
        });
        builderSingle.show();
    }

    /**
     * Expects a JSON array and parses its first element into a new stockData. A body that is not
     * an array, or an empty array, throws; the exception is logged and the screen keeps its old
     * quote.
     */
    private void processBloombergData(String result) {
        try {

            JSONArray jsonArray = new JSONArray(result);
            JSONObject item = jsonArray.getJSONObject(0);

            // Null on the first load, so no socket switch happens then.
            String oldCode = stockData != null ? stockData.getCode() : null;
            stockData = CommonUtils.parseBloombergObject(item);
            // When the user has switched stocks, the socket stops following the old code and
            // follows the new one, so later TRADE messages match the code on screen.
            if (oldCode != null && !oldCode.equals(stockData.getCode())) {
                CommonUtils.sendSocketData(this, "UNFOLLOW " + oldCode);
                CommonUtils.sendSocketData(this, "FOLLOW " + stockData.getCode());
            }

            renderContent(true);

        } catch (Exception e) {
            AppLogger.error(TAG, "processBloombergData===" + e.toString());
        }
    }

    /**
     * Handles socket messages that start with TRADE, case-insensitively, and ignores trades for
     * any other stock. It updates price, close, time and volume in place, recomputes the daily
     * change from the previous close, and rebinds the header on the UI thread.
     */
    private void processTradeEvent(String message) {

        // fields: [1] code, [3] time, [4] price, [5] volume
        if (message.toUpperCase().startsWith("TRADE")) {
            try {

                String[] parts = message.split(",");

                // This check guards only the code field. A message too short for the time, price
                // or volume fields throws, and the catch below only logs it.
                if (parts.length > 1) {
                    String code = parts[1];
                    if (stockData.getCode().equals(code)) {

                        //if new price: update stock, update UI

                        stockData.setClose(Double.parseDouble(parts[4]));
                        stockData.setPrice(Double.parseDouble(parts[4]));
                        stockData.setTime(Long.parseLong(parts[3]));
                        stockData.setVolume(Double.parseDouble(parts[5]));

                        // For example, a previous close of 1000 and a trade at 1050 give a change
                        // of 50 and 50 / 1000 * 100 = 5.0 percent.
                        double changeRp = Double.parseDouble(parts[4]) - stockData.getPreviousClosingPriceOneTradingDayAgo();
                        // This is double arithmetic, so a previous close of 0 yields Infinity or
                        // NaN rather than an exception.
                        double changePercent = (changeRp / stockData.getPreviousClosingPriceOneTradingDayAgo()) * 100.0;
                        stockData.setPriceChange1Day(changeRp);
                        stockData.setPercentChange1Day(changePercent);

                        // The event may be delivered off the main thread, so the view update is
                        // posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindStockDetail();
                            }
                        });

                    }
                }

            } catch (Exception e) {
                AppLogger.error(TAG, "processEventData: " + e.getMessage());
            }
        }

    }

    private void refreshByCode(String stockCode) {
        String message = "refresh: code: " + stockCode;

        fetchQuote(stockCode);
    }

    /**
     * Registers this activity with the event bus, then asks the socket to FOLLOW the current code.
     * It runs on resume and on every socket-connected event, so a reconnect follows the stock
     * again.
     */
    private void subscribeFollow() {

        CommonUtils.registerEventBus(this, this);

        String message = "FOLLOW " + stockData.getCode();

        CommonUtils.sendSocketData(this, message);

    }

    /**
     * Holds the five tab fragments and their titles in parallel lists; addFragment keeps the two
     * aligned. getItem returns the fragment at a position, getCount the page count, getPageTitle the title.
     */
    static class TabAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Commits one removal transaction per fragment through the static fragmentManager, then
         * empties the fragment list. The adapter itself is then replaced by setupFragments.
         */
        public void removeAllFragments() {

            for (int i = 0; i < fragments.size(); i++) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragments.get(i));
                transaction.commit();
            }

            fragments.clear();
        }
    }

    /**
     * The order of the addFragment calls fixes the tab positions 0 to 4, and the casts below
     * depend on that order.
     */
    private void setupFragments(ViewPager viewPager) {
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());

        overviewFragment = MarketDetailOverviewContainer.newInstance(stockData);
        adapter.addFragment(overviewFragment, "Overview");

        fundamentalFragment = new MarketFundamentalFragment();
        adapter.addFragment(fundamentalFragment, "Fundamental");

        technicalFragment = new TechnicalFragment();
        adapter.addFragment(technicalFragment, "Technical");

        bandarmologyFragment = new BandarmologyFragment2();
        adapter.addFragment(bandarmologyFragment, "Bandarmology");

        relatedNewsFragment = new RelatedNewsFragment();
        adapter.addFragment(relatedNewsFragment, "Related News");

        AppLogger.debug(TAG, "total fragment: " + adapter.getCount());

        viewPager.setAdapter(adapter);
        // startUpdate and finishUpdate bracket the instantiateItem calls, so the adapter commits
        // the transaction it opens for them.
        adapter.startUpdate(viewPager);
        // instantiateItem returns the fragment the manager already holds for that position if
        // there is one, so the fields point at the fragments actually attached rather than at the
        // fresh instances made above.
        overviewFragment = (MarketDetailOverviewContainer) adapter.instantiateItem(viewPager, 0);
        fundamentalFragment = (MarketFundamentalFragment) adapter.instantiateItem(viewPager, 1);
        technicalFragment = (TechnicalFragment) adapter.instantiateItem(viewPager, 2);
        bandarmologyFragment = (BandarmologyFragment2) adapter.instantiateItem(viewPager, 3);
        relatedNewsFragment = (RelatedNewsFragment) adapter.instantiateItem(viewPager, 4);
        adapter.finishUpdate(viewPager);
        // The limit of 6 is above the five pages, so no tab is destroyed when it goes off screen.
        viewPager.setOffscreenPageLimit(6);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // Looks up the fragment at the chosen position, which is already instantiated. It
                // calls refresh only on fragments that implement Refreshable.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }
        });

    }

    private void openCandleChart() {
        Intent intent = new Intent(this, ActivityCandleChart.class);
        intent.putExtra("data", stockData);
        startActivity(intent);
    }

    /**
     * The counterpart of subscribeFollow. It sends UNFOLLOW for the current code and stops event
     * delivery to this activity.
     */
    private void unfollowStock() {
        String message = "UNFOLLOW " + stockData.getCode();
        CommonUtils.sendSocketData(this, message);

        CommonUtils.unregisterEventBus(this);
    }

    /**
     * On Android 7.1 (API 25) and newer, replaces all of the app's dynamic shortcuts with one for
     * this stock. The shortcut's id is the code and its intent action is the shortcut prefix plus
     * the code, so the last stock viewed is the only shortcut.
     */
    private void addDynamicShortcut() {
        String code = stockData.getCode();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            shortcutManager.removeAllDynamicShortcuts();

            Intent shortcutIntent = new Intent(this, ActivityDynamicShortcut.class);
            shortcutIntent.setAction(AppConstants.shortcutCodePrefix + code);

            ShortcutInfo shortcut = new ShortcutInfo.Builder(activityContext, code)
                    .setShortLabel(("View " + code.toUpperCase()))
                    .setLongLabel("View stock " + code.toUpperCase())
                    .setIcon(Icon.createWithResource(activityContext, R.drawable.ish_red))
                    .setIntent(shortcutIntent)
                    .build();

            shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));
        }

    }

    public BloombergDataObject getStockData() {
        return stockData == null ? null : stockData;
    }

    public ArrayList<HargaSahamObject> getPriceHistory() {
        return priceHistory;
    }


    /**
     * Order matters here: views are bound and the user and stockData are loaded before
     * setupToolbar, and the toolbar must exist before renderContent colors it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_container);
        ButterKnife.bind(this);

        AppLogger.debug(TAG, "onCreate 2 telolet ===================");

        activityContext = this;

        user = CommonUtils.getCurrentUser(this);
        // Stored statically so TabAdapter.removeAllFragments can use it.
        fragmentManager = getSupportFragmentManager();

        if (getIntent().getExtras() != null) {

            stockData = getIntent().getExtras().getParcelable("data");
            source = getIntent().getExtras().getString("from");

        }

        setupToolbar();

        renderContent(false);

        // Fetches the remote config 200 ms after creation. Both callbacks ignore the outcome here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonUtils.fetchRemoteConfig(ActivityMarketDetailContainer.this, new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                    }

                    @Override
                    public void onError(String error) {
                    }

                });
            }
        }, 200);

        // Re-runs onPrepareOptionsMenu 300 ms later, so the watchlist item's visibility matches
        // the stored watchlists.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ActivityMarketDetailContainer.this.invalidateOptionsMenu();

            }
        }, 300);

        addDynamicShortcut();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_with_watchlist, menu);
        return true;
    }

    /**
     * Receives trade messages from the socket while this activity is registered on the bus.
     */
    @Subscribe
    public void onMessageEvent(SockRecvDataTrade event) {
        AppLogger.debug(TAG, "onMessageEvent => " + event.getData());

        if (event != null && !event.equals("null")) {
            processTradeEvent(event.getData());
        }
    }

    /**
     * A (re)connection sends FOLLOW again for the current stock. A disconnect is only logged.
     */
    @Subscribe
    public void onMessageEvent(SocketService.SocketConnectedEvent event) {

        if (event.getConnected()) {

            AppLogger.debug(TAG, "onMessageEvent ==> SocketConnected true");
            subscribeFollow();
        } else {
            AppLogger.debug(TAG, "onMessageEvent ==> SocketConnected false");
        }
    }


    /**
     * Returns true for every item id, including ids not handled below.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_refresh:
                // Re-fetches the quote for the current code, which ends in a full header and tab
                // refresh.
                fetchQuote(stockData.getCode());
                break;
            case R.id.action_show_candle:
                openCandleChart();
                break;
            case R.id.action_show_chart:
                startActivity(new Intent(this, ActivityStockChart.class).putExtra("data", stockData));
                break;
            case R.id.action_add_to_portfolio:
                addToPortfolio();
                break;
            case R.id.action_add_to_watchlist:
                showWatchlistDialog();
                break;
            // Up behaves like Back: a deep-linked launch starts MainActivity first, then this
            // screen finishes.
            case android.R.id.home:

                if (source != null && source.equals("deeplink")) {
                    // ke main
                    startActivity(new Intent(this, MainActivity.class));

                }

                ActivityMarketDetailContainer.this.finish();
                break;
        }

        return true;
    }

    /**
     * Stops following before the activity leaves the foreground, so no trade events are handled
     * while it is paused.
     */
    @Override
    protected void onPause() {
        AppLogger.debug(TAG, "onPause");
        unfollowStock();
        super.onPause();
    }


    /**
     * Hides the add-to-watchlist item when any local watchlist already holds this stock.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (isInWatchlist()) {
            menu.findItem(R.id.action_add_to_watchlist).setVisible(false);
        } else {
            menu.findItem(R.id.action_add_to_watchlist).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.debug(TAG, "onResume");
        // Follows again every time the screen returns, pairing with unfollowStock in onPause.
        subscribeFollow();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "data" and "from" keys as the intent extras.
        outState.putParcelable("data", stockData);
        outState.putString("from", source);
    }

}
