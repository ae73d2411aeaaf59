/*
 * Shows one commodity, passed in the "data" extra, as a coloured header above a ViewPager with
 * Overview and Technical tabs. onCreate saves the fragment manager in a static field and sets up
 * the toolbar before bindHeader, because bindHeader recolours the toolbar. It builds the pager 100
 * ms later. The header colour and arrow follow the sign of the one-day price change. Selecting a
 * page calls refresh on a fragment that implements Refreshable, and getCommodity exposes the shown
 * commodity.
 */
package com.dalriro.jsxpro.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.CommodityDataObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.views.CommoditiesDetailOverview;
import com.dalriro.jsxpro.views.CommodityTechnicalFragment;
import com.dalriro.jsxpro.views.Refreshable;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class ActivityCommoditiesDetailContainer extends AppCompatActivity {

    /**
     * Set once in onCreate from the "data" extra; bindHeader dereferences it, so it must be
     * non-null.
     */
    private CommodityDataObject commodity;
    private Context context;

    /**
     * Static, and reassigned in every onCreate. DetailTabsAdapter.removeAllFragments uses it, so
     * it refers to the manager of the most recently created instance until that one is destroyed.
     */
    private static FragmentManager fragmentManager;

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, which is
     * the main thread here; it posts the delayed pager setup.
     */
    private Handler handler = new Handler();
    private Toolbar toolbar;
    private ViewPager viewPager;

    private TabLayout tabLayout;
    private RelativeLayout companyContainer;
    private String from;
    private TextView codeView, nameView, priceView, priceDeltaView;
    private ImageView arrowView;

    /**
     * Passes the same commodity on under the "data" key to the chart screen.
     */
    private void openCandleChart() {
        Intent intent = new Intent(this, ActivityCommoditiesChart.class);
        intent.putExtra("data", commodity);
        startActivity(intent);
    }

    /**
     * Requires setupToolbar to have run first, because every branch below recolours the toolbar.
     */
    private void bindHeader() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        findViewById(R.id.main_content);
        codeView = (TextView) findViewById(R.id.code);
        nameView = (TextView) findViewById(R.id.name);

        // Concatenating with an empty string always yields a non-null text; a null code shows as
        // "null".
        codeView.setText("" + commodity.getCode());
        nameView.setText("" + commodity.getLongName());

        priceView = (TextView) findViewById(R.id.price);
        priceDeltaView = (TextView) findViewById(R.id.price_delta);
        arrowView = (ImageView) findViewById(R.id.arrow_up_down);

        priceView.setText(CommonUtils.formatTwoDecimals(commodity.getClose()));
        String delta = CommonUtils.formatTwoDecimals(commodity.getPriceChange1Day());
        String percent = CommonUtils.formatTwoDecimals(commodity.getPercentChange1Day());
        companyContainer = (RelativeLayout) findViewById(R.id.company_container);
        String deltaText;

        // A NaN change fails both comparisons and lands in the neutral branch. Negative values
        // carry their own minus sign from the formatted number. Positive values get explicit plus
        // signs, so delta "1.50" and percent "0.80" give "+1.50 (+0.80%)".
        if (commodity.getPriceChange1Day() < 0.0f) {
            deltaText = delta + " (" + percent + "%)";
            arrowView.setImageResource(R.drawable.icn_arrow_down_white);
            toolbar.setBackgroundColor(getResources().getColor(R.color.red_down));
            companyContainer.setBackgroundColor(getResources().getColor(R.color.red_down));
            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.red_down_dark));
        } else if (commodity.getPriceChange1Day() > 0.0f) {
            deltaText = "+" + delta + " (+" + percent + "%)";
            arrowView.setImageResource(R.drawable.icn_arrow_white);
            toolbar.setBackgroundColor(getResources().getColor(R.color.green_up));
            companyContainer.setBackgroundColor(getResources().getColor(R.color.green_up));
            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_up_dark));
        } else {
            // The zero branch shows the delta without a sign, e.g. "0.00 (0.00%)".
            deltaText = delta + " (" + percent + "%)";
            arrowView.setImageResource(R.drawable.icn_equal_white);
            toolbar.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
            companyContainer.setBackgroundColor(getResources().getColor(R.color.yellow_stay));
            CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yellow_stay_dark));
        }
        priceDeltaView.setText(deltaText);
    }

    private void setupViewPager() {
        // Clear if it has been set
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Removing the old adapter's fragments goes through the static fragmentManager, which is
        // non-null only between onCreate and onDestroy.
        DetailTabsAdapter adapter = (DetailTabsAdapter) viewPager.getAdapter();
        if (adapter != null)
            adapter.removeAllFragments();

        if (viewPager != null)
            setupPages(viewPager);
        // Runs after the adapter is installed so the tabs take their titles from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // Zero elevation removes the toolbar shadow above the header container, which bindHeader
        // gives the same colour.
        getSupportActionBar().setElevation(0);
        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Adds the two pages in tab order. An offscreen limit of 2 keeps both fragments alive on
     * either side of the current page.
     */
    private void setupPages(ViewPager vp) {
        DetailTabsAdapter adapter = new DetailTabsAdapter(getSupportFragmentManager());
        adapter.addFragment(new CommoditiesDetailOverview(), "Overview");
        adapter.addFragment(new CommodityTechnicalFragment(), "Technical");

        vp.setAdapter(adapter);
        vp.setOffscreenPageLimit(2);
        vp.addOnPageChangeListener(pageChangeListener);
        vp.setCurrentItem(0);
    }

    /**
     * On FragmentPagerAdapter, instantiateItem returns the fragment already attached for that
     * position, or creates it. Calling refresh on that object therefore reaches the live page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            AppLogger.debug("ActivityCommoditiesDetailContainer", "onPageSelected => " + position);
            Fragment fragmentToShow = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);
            if (fragmentToShow instanceof Refreshable) {
                ((Refreshable) fragmentToShow).refresh();
            }
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commodities_container);
        context = this;

        // Assigned on every creation, before the pager exists, so removeAllFragments always sees
        // the latest instance's manager.
        fragmentManager = getSupportFragmentManager();

        // Assumes the extras bundle is present; a null bundle throws here.
        commodity = (CommodityDataObject) getIntent().getExtras().get("data");
        from = getIntent().getExtras().getString("from");

        setupToolbar();
        bindHeader();
        UiHelper.resetLayout(this, (RelativeLayout) findViewById(R.id.ads_container));

        // The pager is built 100 ms after creation, so the header is bound first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setupViewPager();
            }
        }, 100);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail_commodities, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every item, known or not, returns true without reaching the superclass handler.
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            case R.id.action_show_candle:
                openCandleChart();
                break;
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        // Clears the static only if it still belongs to this instance, so a newer instance created
        // before this one is destroyed keeps its manager.
        if (fragmentManager == getSupportFragmentManager())
            fragmentManager = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the commodity and "from" under the same keys the launching intent uses.
        outState.putSerializable("data", commodity);
        outState.putString("from", from);
    }

    /**
     * Returns the commodity read in onCreate, or null before that.
     */
    public CommodityDataObject getCommodity() {
        if (commodity == null)
            return null;
        return commodity;
    }

    /**
     * The fragments and titles lists grow together in addFragment, so index i of each describes
     * the same tab; getCount follows the fragment list.
     */
    static class DetailTabsAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public DetailTabsAdapter(FragmentManager fm) {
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
         * Commits one transaction per fragment on the shared static manager, then empties the
         * fragment list so getCount drops to zero.
         */
        public void removeAllFragments() {
            Fragment fragment;
            FragmentTransaction ft;
            for (int i = 0; i < fragments.size(); i++) {
                fragment = fragments.get(i);
                ft = fragmentManager.beginTransaction();
                ft.remove(fragment);
                ft.commit();
            }

            fragments.clear();
        }
    }
}
