/*
 * Shows the detail screen for one market index, received as an IndexDataObject in the launching
 * intent. A header shows the index's code, name, close and one-day change, and is coloured red,
 * green or yellow by the change's sign. Below it, a tabbed ViewPager holds an overview page, an
 * optional list of member stocks, a technical page and a bandarmology page. While the screen is
 * resumed, it registers on the event bus and sends FOLLOW for the index code over the socket;
 * incoming TRADE messages for that code update indexData in place and repaint the header. The
 * options menu adds the index to a local watchlist, opens a chart, or starts adding it to a
 * portfolio after a server check.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.object.SockRecvDataTrade;
import com.dalriro.jsxpro.object.StockIndexObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.service.SocketService;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.BandarmologyFragment;
import com.dalriro.jsxpro.views.IndexDetailOverview;
import com.dalriro.jsxpro.views.IndexDetailStocks;
import com.dalriro.jsxpro.views.IndexTechnicalFragment;
import com.dalriro.jsxpro.views.Refreshable;
import com.dalriro.jsxpro.views.UiHelper;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivityIndexDetailContainer extends AppCompatActivity {

    private TextView priceText;
    private TextView priceDeltaText;
    private ImageView arrowImage;
    /**
     * Read from the intent in onCreate and never replaced, so trade updates mutate this same
     * object, which the chart and portfolio screens then receive.
     */
    private IndexDataObject indexData;
    /**
     * Read from the "from" extra; in the shown code it is only written back in
     * onSaveInstanceState.
     */
    private String source;
    private Context context;
    private IndexPagerAdapter adapter;
    /**
     * Static so the static IndexPagerAdapter can reach it in removeAllFragments; each onCreate
     * overwrites it with the current activity's manager.
     */
    private static FragmentManager fragmentManager;
    private View mainContent;
    private Toolbar toolbar;
    private TextView codeText;
    private TextView nameText;
    private RelativeLayout companyContainer;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; onCreate
     * uses it for the delayed pager setup.
     */
    private Handler handler = new Handler();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Stays null until filterStocksForIndex runs; setupFragments adds it only if it already exists
     * by then.
     */
    private IndexDetailStocks stocksFragment;
    private ProgressDialog progressDialog;
    /**
     * Member stocks of this index, rebuilt by filterStocksForIndex from the shared
     * AppConstants.stockIndexes cache.
     */
    private ArrayList<StockIndexObject> stocks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_container);
        context = this;
        fragmentManager = getSupportFragmentManager();
        // The intent must carry extras with an IndexDataObject under "data"; without extras
        // getExtras() returns null and this line throws.
        indexData = (IndexDataObject) getIntent().getExtras().get("data");
        source = getIntent().getExtras().getString("from");
        // Toolbar and views must be bound before refreshPriceHeader, which writes to both.
        setupToolbar();
        bindViews();
        refreshPriceHeader();
        // ads
        UiHelper.resetLayout(this, (RelativeLayout) findViewById(R.id.ads_container));

        // The pager is built 100 ms later, so a cached stock list filtered by the synchronous
        // loadIndexStocks below is ready first and goes in as the "Stocks List" page.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViewPager();
            }
        }, 100);

        // With an empty cache this starts a request whose result may arrive after the pager
        // exists; filterStocksForIndex then appends the list as a later page.
        loadIndexStocks();
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Index");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void bindViews() {
        tabLayout = findViewById(R.id.tabs);
        mainContent = findViewById(R.id.main_content);
        codeText = findViewById(R.id.code);
        nameText = findViewById(R.id.name);
        priceText = findViewById(R.id.price);
        priceDeltaText = findViewById(R.id.price_delta);
        arrowImage = findViewById(R.id.arrow_up_down);
        companyContainer = findViewById(R.id.company_container);

    }

    private void setupViewPager() {
        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.viewpager);
        // On the first call the pager has no adapter yet, so nothing is removed; on a later call
        // the old adapter's fragments are taken out of the fragment manager before new ones are
        // added.
        IndexPagerAdapter adapter1 = (IndexPagerAdapter) viewPager.getAdapter();
        if (adapter1 != null) adapter1.removeAllFragments();
        if (viewPager != null) {
            setupFragments(viewPager);
        }
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onPause() {

        AppLogger.info("ActivityIndexDetailContainer", "onPause");
        // Runs before super.onPause so UNFOLLOW goes out and the event bus registration ends while
        // the activity is still fully alive.
        unsubscribeRealtime();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLogger.info("ActivityIndexDetailContainer", "onResume");

        // Paired with onPause, so the socket follows the index only while the screen is in the
        // foreground.
        subscribeRealtime();
    }

    public void onStockPricesReceived(ArrayList<HargaSahamObject> priceObjects) {
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the same keys that onCreate reads from the intent extras.
        savedInstanceState.putSerializable("data", indexData);
        savedInstanceState.putString("from", source);
    }

    public IndexDataObject getIndexData() {
        // Returns the activity's own instance, the same object that trade events update, so
        // callers see live values.
        return indexData == null ? null : indexData;
    }

    /**
     * Writes code, name, close and the signed change into the header; each sign selects the arrow
     * icon, the toolbar and company container colour, and a darker status bar colour.
     */
    private void refreshPriceHeader() {
        // update UI
        codeText.setText("" + indexData.getCode());
        nameText.setText("" + indexData.getName());

        priceText.setText(CommonUtils.formatTwoDecimals(indexData.getClose() ));
        String priceChangeText = CommonUtils.formatTwoDecimals(indexData.getPriceChange1Day());
        String percentChangeText = CommonUtils.formatTwoDecimals(indexData.getPercentChange1Day());

        // A negative change already carries its minus sign from the formatted number, so no sign
        // is added here.
        if (indexData.getPriceChange1Day() < 0) {
            priceChangeText = priceChangeText + " (" + percentChangeText + "%)";
            int textColor = getResources().getColor(R.color.red_down);
            arrowImage.setImageResource(R.drawable.icn_arrow_down_white);
            toolbar.setBackgroundColor(textColor);
            companyContainer.setBackgroundColor(textColor);
            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(context, R.color.red_down_dark));
        } else if (indexData.getPriceChange1Day() > 0) {
            // For a change of 10 and a percentage of 10, the text becomes "+" and the formatted
            // change, then " (+", the formatted percentage and "%)". An exact zero falls to the
            // yellow branch with the equal icon.
            priceChangeText = "+" + priceChangeText + " (+" + percentChangeText + "%)";
            int textColor = getResources().getColor(R.color.green_up);
            arrowImage.setImageResource(R.drawable.icn_arrow_white);
            toolbar.setBackgroundColor(textColor);
            companyContainer.setBackgroundColor(textColor);
            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(context, R.color.green_up_dark));
        } else {
            priceChangeText = priceChangeText + " (" + percentChangeText + "%)";
            int textColor = getResources().getColor(R.color.yellow_stay);
            arrowImage.setImageResource(R.drawable.icn_equal_white);
            toolbar.setBackgroundColor(textColor);
            companyContainer.setBackgroundColor(textColor);
            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(context, R.color.yellow_stay_dark));
        }
        priceDeltaText.setText(priceChangeText);

    }

    private void subscribeRealtime(){
        // When notifications are disabled, the activity neither registers on the event bus nor
        // follows the code, so it gets no trade updates or socket-connected events.
        if (AppConstants.notificationsEnabled == false) return;
        // subscribe price
        CommonUtils.registerEventBus(this, this);
        // The socket command is the word FOLLOW, a space and the index code; unsubscribeRealtime
        // sends the matching UNFOLLOW.
        String eventData = "FOLLOW " + indexData.getCode();
        CommonUtils.sendSocketData(this, eventData);
    }

    private void unsubscribeRealtime(){
        if (AppConstants.notificationsEnabled == false) return;
        //unsubscribe price
        String eventData = "UNFOLLOW " + indexData.getCode();
        CommonUtils.sendSocketData(this, eventData);
        CommonUtils.unregisterEventBus(this);
    }

    /**
     * Subscribe with no thread mode runs on the thread that posts the event, which is why
     * processTradeEvent hands UI work to runOnUiThread.
     */
    @Subscribe
    public void onMessageEvent(SockRecvDataTrade event) {
        if (event == null || event.equals("null")) {
            //do nothing
        } else {
            processTradeEvent(event.getData());
        }
    }

    /**
     * Handles only messages whose upper-cased text starts with TRADE, so the prefix check ignores
     * case; all other socket data is ignored.
     */
    private void processTradeEvent(String data) {
        if (data.toUpperCase().startsWith("TRADE")) {

            try {
                // Comma-separated fields: index 1 is the code, 3 the time, 4 the last price and 5
                // the volume. The length check guards only the code, so a shorter message throws
                // inside the try and is only logged.
                String[] splitData = data.split("\\,");
                if (splitData.length > 1) {
                    String code = splitData[1];

                    // Trades for other codes arrive on the same bus and are skipped here.
                    if (indexData.getCode().equals(code)) {
                        indexData.setClose(Double.parseDouble(splitData[4]));
                        indexData.setTime(Long.parseLong(splitData[3]));
                        indexData.setVolume(Double.parseDouble(splitData[5]));

                        // The change and the percentage are both measured against the previous
                        // close. For example, prev close 100 and last 110 give change 10 and
                        // 10 / 100 * 100 = 10 percent.
                        double changeP = Double.parseDouble(splitData[4]) - indexData.getPrevClose();
                        double changePP = changeP / indexData.getPrevClose() * 100.0;
                        indexData.setPriceChange1Day(changeP);
                        indexData.setPercentChange1Day(changePP);

                        // The header views must be touched on the UI thread, while this handler
                        // may run on the socket's posting thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshPriceHeader();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any parse failure leaves indexData with the fields set before the failing field,
                // and the header is not repainted.
                AppLogger.error("ActivityIndexDetailContainer", "processEventData: " + e.getMessage());
            }
        }
    }

    /**
     * While registered, a reconnect resends FOLLOW, because otherwise the subscription is sent
     * only from onResume.
     */
    @Subscribe
    public void onMessageEvent(SocketService.SocketConnectedEvent event) {
        if (event.getConnected()) {
            AppLogger.info("ActivityIndexDetailContainer", "onMessageEvent ==> SocketConnected true");
            subscribeRealtime();
        } else {
            AppLogger.info("ActivityIndexDetailContainer", "onMessageEvent ==> SocketConnected false");
        }
    }

    //Load stock list
    private void loadIndexStocks() {
        // The composite index has no member stock list, so stocksFragment stays null and
        // setupFragments leaves out that page.
        if (indexData.getCode().equals("COMPOSITE")) return;
        // stocks list
        if (AppConstants.stockIndexes.size() > 0) {
            stocks.clear();
            stocks.addAll(AppConstants.stockIndexes);
            filterStocksForIndex();
            return;
        }
        // The request query is built from login and app values held in AppConstants plus the
        // device id, with q=code asking for the code list.
        String url = AppConstants.emptyText + "/code/?company=" + AppConstants.loginPassword
                + "&ver=" + AppConstants.appVersion
                + "&device_id=" + CommonUtils.getDefaultImei(this)
                + "&email=" + AppConstants.loginEmail
                + "&serial=" + AppConstants.clientSecret
                + "&q=code";

        OkhttpUtils httpUtils = OkhttpUtils.getInstance2(this);
        // The response string goes to parseIndexList; a failure is only logged, so no stock list
        // page is added.
        httpUtils.get(url, "ActivityIndexDetailContainer", new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                parseIndexList(response);
            }

            @Override
            public void onFailure(Object error) {
                AppLogger.info("ActivityIndexDetailContainer", "onFailure => " + (String) error);
            }
        });
    }

    /**
     * Rebuilds the shared cache from a text response with one stock per line and pipe-separated
     * fields, then filters it for this index.
     */
    private void parseIndexList(String response) {
        // Cleared first so repeated loads do not duplicate entries in the list shared across
        // screens.
        AppConstants.stockIndexes.clear();

        // Accepts CRLF, LF or CR line endings.
        String[] lines = response.split("\\r\\n|\\n|\\r");
        AppLogger.info("ActivityIndexDetailContainer", "Total line: " + lines.length);

        // The bound stops one short of the line count, so the last line of the response is never
        // parsed.
        for (int i = 0; i < lines.length - 1; i++) {
            String line = lines[i];
            // Each parsed line must have at least seven pipe-separated fields; field 0 is the
            // code, 1 the loc value and 6 the index value. A shorter line throws here, and nothing
            // in this method catches it.
            String[] split = TextUtils.split(line, "\\|");
            String code = split[0];
            String loc = split[1];
            String index = split[6];
            //create object

            if (!code.equals("COMPOSITE") && !index.equals("") && !index.equals("INDEX") && index.length() >= 3) {

                // Kept only when the code is not COMPOSITE and the index value is at least three
                // characters and not the literal INDEX. For example, an index value of "AB" is
                // dropped.
                StockIndexObject stockIndex = new StockIndexObject(code, loc, index);
                AppConstants.stockIndexes.add(stockIndex);
            }
        }

        // Runs on whatever thread delivered the HTTP callback.
        filterStocksForIndex();

    }

    /**
     * Picks the cached stocks whose index value contains this index's code, then wraps them in a
     * new stocks fragment.
     */
    private void filterStocksForIndex() {
        AppLogger.info("ActivityIndexDetailContainer", "size: " + AppConstants.stockIndexes.size());
        AppLogger.info("ActivityIndexDetailContainer", "indexDataObject.getCode(): " + indexData.getCode());

        stocks.clear();
        // create new list
        for (StockIndexObject object : AppConstants.stockIndexes) {
            // This is a substring test, so a stock whose index value is "AAA BBB" is kept for code
            // "BBB", and also for any code that appears inside the value.
            if (object.getIndex().contains(indexData.getCode())){
                stocks.add(object);
                AppLogger.info("ActivityIndexDetailContainer", " -> "+ object.getCode()+"|"+object.getIndex());
            }
        }
        // Replaced on every call; setupFragments uses whichever instance exists when the pager is
        // built.
        stocksFragment = IndexDetailStocks.newInstance(stocks, null);
        // only add when fewer than 4 pages
        if (adapter != null && adapter.getCount() < 4) {
            // The pager has three pages without the stock list and four with it, so a count below
            // four means the list is missing. It is appended last under the title "List".
            adapter.addFragment(stocksFragment, "List");
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps fragments and titles in parallel lists; a page's position is its index in both.
     */
    static class IndexPagerAdapter extends FragmentPagerAdapter {

        /**
         * Position in this list is the page position the ViewPager asks for in getItem.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public IndexPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }


        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        /**
         * Commits one removal transaction per fragment through the outer class's static manager,
         * then empties the fragment list.
         */
        public void removeAllFragments() {
            for (int i = 0; i < fragments.size(); i++) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragments.get(i));
                ft.commit();
            }
            fragments.clear();
        }

    }

    /**
     * Builds the pages in order: Overview, then the stock list when it is ready and the index is
     * not COMPOSITE, then Technical and Bandarmology.
     */
    private void setupFragments(ViewPager viewPager) {
        adapter = new IndexPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new IndexDetailOverview(), "Overview");
        if (!indexData.getCode().equals("COMPOSITE") && stocksFragment != null) {
            adapter.addFragment(stocksFragment, "Stocks List");
        }
        adapter.addFragment(new IndexTechnicalFragment(), "Technical");
        adapter.addFragment(new BandarmologyFragment(), "Bandarmology");


        viewPager.setAdapter(adapter);
        // A limit of 4 covers every page this adapter can hold, so the pager keeps all pages alive
        // instead of destroying them on swipe.
        viewPager.setOffscreenPageLimit(4);
        // Only page selection is handled; the scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // refresh the selected page if it supports it
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);
                // For FragmentPagerAdapter, instantiateItem returns the fragment already attached
                // at that position, so a page that implements Refreshable reloads on each
                // selection.
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //Watchlist option
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_index, menu);
        return true;
    }

    /**
     * Runs each time the menu is shown, so the add item disappears once the index is saved to any
     * watchlist.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // hide "Add to Watchlist" when the index is already in a watchlist

        boolean checkWatchlist = isInWatchlist();
        // The visibility is set in both branches, because the same menu item persists between
        // calls.
        if (checkWatchlist) {
            menu.findItem(R.id.action_add_to_watchlist).setVisible(false);
        } else {
            menu.findItem(R.id.action_add_to_watchlist).setVisible(true);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, handled or not, returns true below, so no selection passes on to the
        // superclass.
        switch (item.getItemId()) {

            case R.id.action_add_to_watchlist:
                showWatchlistDialog();
                break;
            case R.id.action_show_candle:
                openChart();
                break;

            case R.id.action_add_to_portfolio:
                addToPortfolio();
                break;
            // The toolbar's up arrow closes this screen instead of navigating to a parent.
            case android.R.id.home:
                finish();

        }

        return true;
    }

    /**
     * Check apakah indeks ada di Watchlist atau tidak ?
     *
     */
    private boolean isInWatchlist() {

        // Searches every locally stored watchlist for a company whose code equals this index's
        // code.
        boolean exists = false;
        // check ada/ tidak indeks di Watchlist
        ArrayList<WatchlistObject> watchlists = null;
        watchlists = CommonUtils.loadLocalWatchlists(this);
        if (watchlists != null && watchlists.size() > 0) {
            for (WatchlistObject watchlist : watchlists) {
                ArrayList<CompanyObject> companies = watchlist.getCompanyObjects();
                if (companies != null && companies.size() != 0) {
                    for (CompanyObject company : companies) {
                        if (company.getCode().equals(indexData.getCode())) {
                            exists = true;
                            // The break leaves only the inner loop; the outer loop keeps scanning
                            // other watchlists, but exists stays true once set.
                            break;
                        }
                    }
                }
            }
        }
        return exists;
    }

    /**
     * Show Watchlist dialog
     *
     */
    private void showWatchlistDialog() {

        ArrayList<WatchlistObject> watchlists = null;
        watchlists = CommonUtils.loadLocalWatchlists(this);
        // The dialog shows one row per locally stored watchlist, using the adapter's default text
        // for each object.
        final ArrayAdapter<WatchlistObject> arrayAdapter =
                new ArrayAdapter<WatchlistObject>(
                        this,
                        android.R.layout.simple_list_item_1,
                        watchlists
                );

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Watchlist");
        final ArrayList<WatchlistObject> finalWatchlists = watchlists;
        builder.setAdapter(arrayAdapter,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {

                        // "which" is the tapped row position, which is also the index of that
                        // watchlist in the loaded list.
                        ArrayList<CompanyObject> companies = finalWatchlists.get(which).getCompanyObjects();
                        boolean exists = false;
                        if (companies != null && companies.size() > 0) {
                            for (CompanyObject company : companies) {
                                if (company.getCode().equals(indexData.getCode())) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (!exists) {
                                CompanyObject newCompany = new CompanyObject(indexData.getCode(), indexData.getName());
                                companies.add(newCompany);
                            }
                        } else if (companies != null) {
                            CompanyObject newCompany = new CompanyObject(indexData.getCode(), indexData.getName());
                            companies.add(newCompany);
                        }

                        // The edited list belongs to the loaded watchlists, so saving
                        // finalWatchlists below stores the new company with it.
                        finalWatchlists.get(which).setCompanyObjects(companies);

                        // The local and server saves run only when a company was actually added; a
                        // duplicate only triggers a snackbar.
                        if (!exists) {
                            CommonUtils.saveWatchlistLocally(ActivityIndexDetailContainer.this, finalWatchlists);
                            CommonUtils.saveWatchlistToServerWithCallback(ActivityIndexDetailContainer.this, finalWatchlists, null);

                            Snackbar.make(mainContent, "Added to Watchlist", Snackbar.LENGTH_SHORT).show();
                        } else {
                            Snackbar.make(mainContent, "Already in Watchlist", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                });
        builder.show();
    }

    private void openChart() {
        Intent intent = new Intent(this, ActivityIndexChart.class);
        // The chart screen receives the IndexDataObject under "data", including any prices updated
        // from trades.
        intent.putExtra("data", indexData);
        startActivity(intent);
    }

    //End watchlist option

    private void addToPortfolio() {
        // Adding to a portfolio needs a logged-in user; without one an alert is shown and no
        // request is sent.
        UserObject currentUser = CommonUtils.getCurrentUser(this);
        if (currentUser == null) {
            UiHelper.showAlert(this, getResources().getString(R.string.login_warning));
            return;
        }
        // Kept in a field so both HTTP callbacks can cancel it.
        progressDialog = UiHelper.showProgressDialog(this, getResources().getString(R.string.please_wait));

        // Asks the server whether this user's portfolio already holds the index code.
        String url = AppConstants.defaultSearch + "/jpv1" +
                "/api.php?q=portfoliocheck";
        url += "&userid=" + currentUser.getUserid();
        url += "&code=" + indexData.getCode();

        OkhttpUtils httpUtils = OkhttpUtils.getInstance2(this);
        httpUtils.get(url, "ActivityIndexDetailContainer", new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object result) {

                String response = (String) result;
                // Only the exact body "1" means it is already held; any other body, including an
                // empty one, opens the add screen.
                if (response.equals("1")) {
                    UiHelper.showAlert(context, getResources().getString(R.string.portfolio_already_in));
                } else {
                    openPortfolioAdd();
                }
                // Cancelled after the alert or the screen launch on success, and also on failure,
                // so the dialog closes on both paths.
                progressDialog.cancel();
            }

            @Override
            public void onFailure(Object error) {
                progressDialog.cancel();
            }
        });
    }

    private void openPortfolioAdd() {
        // The user is checked again here, because this method can also be reached directly.
        UserObject currentUser = CommonUtils.getCurrentUser(this);
        if (currentUser == null) {
            UiHelper.showAlert(this, getResources().getString(R.string.login_warning));
            return;
        }

        // The add screen reads "datastock" as a BloombergDataObject: the index's code, name and last price
        BloombergDataObject stock = new BloombergDataObject();
        // Close is passed as the price, so a price updated by trade events since the screen opened
        // is the one used.
        stock.setCode(indexData.getCode());
        stock.setName(indexData.getName());
        stock.setPrice(indexData.getClose());
        Intent intent = new Intent(this, ActivityPortfolioAdd.class);
        intent.putExtra("datastock", stock);
        startActivity(intent);
    }
}
