package com.dalriro.jsxpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.fragments.MarketContainerFragment;
import com.dalriro.jsxpro.fragments.WatchlistContainerFragment;
import com.dalriro.jsxpro.fragments.WatchlistFragment;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.screen.ActivityBrokerMultiplePicker;
import com.dalriro.jsxpro.screen.ActivitySearch;
import com.dalriro.jsxpro.screen.ActivitySearchMultiple;
import com.dalriro.jsxpro.screen.ActivitySearchMultipleWatchlist;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the toolbar, the tabs Market, Watchlist, Portfolio, Screener and Account, and
 * the options menu that starts the screens no tab opens.
 *
 * Only the selected tab is in the view tree: the Market and Watchlist containers add
 * their pages through the activity's fragment manager into a ViewPager with the id viewpager,
 * which the manager finds by id in the whole activity, so two containers must never be shown at
 * once.
 */
public class MainMenuActivity extends AppCompatActivity {

    private String logTag = "MainMenuActivity";
    private List<String> tabTitles = new ArrayList<>();
    private List<TabFactory> tabFactories = new ArrayList<>();
    private int selectedTab = 0;

    private interface TabFactory {
        Fragment create();
    }

    private void addTab(String title, TabFactory factory) {
        tabTitles.add(title);
        tabFactories.add(factory);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        UserObject user = CommonUtils.getCurrentUser(this);

        // The tabs in their order, one line each. Account stays the last one.
        addTab("Market", () -> MarketContainerFragment.newInstance("", ""));

        addTab("Watchlist", () -> WatchlistContainerFragment.newInstance(user, ""));

        addTab("Portfolio", () -> com.dalriro.jsxpro.fragments.PortfolioFragment.newInstance(user, ""));

        addTab("Screener", () -> com.dalriro.jsxpro.fragments.ScreenerContainerFragment.newInstance(user, ""));

        addTab("Account", () -> com.dalriro.jsxpro.fragments.AccountFragment.newInstance("", ""));

        if (savedInstanceState != null) {
            selectedTab = savedInstanceState.getInt("tab");
        } else if ("upgrade_alert".equals(getIntent().getStringExtra("action"))) {
            // The upgrade notification asks to view the membership status: the Account tab.
            selectedTab = tabTitles.size() - 1;
        }
        AppLogger.debug(logTag, "onCreate tab: " + selectedTab);

        TabLayout tabLayout = findViewById(R.id.main_tabs);
        for (String title : tabTitles) {
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        tabLayout.getTabAt(selectedTab).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        if (savedInstanceState == null) {
            showTab(selectedTab);
        }
    }

    private void showTab(int position) {
        AppLogger.debug(logTag, "showTab: " + tabTitles.get(position));
        selectedTab = position;
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, tabFactories.get(position).create())
                .commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tab", selectedTab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The starters of the screens no tab opens are the items of menu_main.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // watchlist and search starters
        if (id == R.id.action_search_home) { startActivity(new Intent(this, ActivitySearch.class)); return true; }
        if (id == R.id.action_search_multiple) { pickStocks(ActivitySearchMultiple.class); return true; }
        if (id == R.id.action_search_multiple_watchlist) { pickStocks(ActivitySearchMultipleWatchlist.class); return true; }
        if (id == R.id.action_broker_picker) { startActivity(new Intent(this, ActivityBrokerMultiplePicker.class)); return true; }

        // screener and formula starters
        if (id == R.id.action_formula_evaluator) {
            startActivity(new android.content.Intent(this, com.dalriro.jsxpro.screen.ActivityFormulaEvaluator.class));
        } else if (id == R.id.action_screener_help) {
            startActivity(new android.content.Intent(this, com.dalriro.jsxpro.screen.ActivityScreenerHelp.class));
        }

        return super.onOptionsItemSelected(item);
    }

    /** A stock picker for the watchlist on screen, whose page takes the ticked stocks; elsewhere the picker alone. */
    private void pickStocks(Class<?> picker) {
        ViewPager pager = findViewById(R.id.viewpager);
        Object page = pager == null || pager.getAdapter() == null ? null : pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        if (page instanceof WatchlistFragment) ((WatchlistFragment) page).pickStocks(picker, pager.getCurrentItem());
        else startActivity(new Intent(this, picker));
    }
}
