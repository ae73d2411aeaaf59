/*
 * Builds a tabbed market screen in a ViewPager: an index list page, one page per entry of
 * indexFilters listing the cached stocks whose index text contains that filter, and one page per
 * entry of the fixed top-stock JSON. On creation, if the shared AppConstants.stockIndexCache is
 * empty, it first downloads a line-based code list and fills the cache through processCodesData;
 * otherwise it uses the cache as it is. Both paths run after a 200 ms delay and then create the
 * adapter and call setupTabs, which fills the pages, attaches the adapter and listens for page
 * changes. On each page change, the selected page is refreshed if it implements Refreshable. The
 * static fragmentManager is shared with the nested adapter class, which uses it to remove pages.
 */
package com.dalriro.jsxpro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.StockIndexObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.IndexDetailStocks;
import com.dalriro.jsxpro.views.Refreshable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketContainerFragment extends Fragment {

    private String logTag = "WatchlistContainerFragment";
    private MarketPagerAdapter pagerAdapter;
    /**
     * Static so the static nested MarketPagerAdapter can reach it in removeAllFragments; it is set
     * in onCreate and cleared in onDestroy only while it still belongs to this instance.
     */
    private static FragmentManager fragmentManager;
    /**
     * Stays null until onStart runs, and loadPresetWatchlist reads it when building the request.
     */
    private Context context;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    /**
     * Each entry's key goes to MarketTopStockFragment.newInstance with its val, and val is also
     * the tab title, so the seven entries give seven tabs in this order.
     */
    private String topStockRangesJson = "[{\"key\":\"top20_val_rg\",\"val\":\"Top Value\"},{\"key\":\"top20_pct_gain_rg\",\"val\":\"Top Gainer (%)\"},{\"key\":\"top20_pct_lose_rg\",\"val\":\"Top Loser (%)\"},{\"key\":\"top20_gain_rg\",\"val\":\"Top Gainer\"},{\"key\":\"top20_lose_rg\",\"val\":\"Top Loser\"},{\"key\":\"top20_vol_rg\",\"val\":\"Top Volume\"},{\"key\":\"top20_freq_rg\",\"val\":\"Top Frequency\"}]";



    /**
     * This order sets the order of the per-index tabs and the order in which processCodesData
     * tests a stock's index text.
     */
    private List<String> indexFilters = new ArrayList<>(Arrays.asList("LQ45", "KOMPAS100", "ISSI", "DALRIRO"));
    /**
     * Reassigned for each filter in addIndexFragments so that every index page gets its own list;
     * after the loop it holds the last filter's list.
     */
    private ArrayList<StockIndexObject> filteredStocks = new ArrayList<StockIndexObject>();

    private void addTopStockFragments(MarketPagerAdapter adapter) {
        // A parse failure is swallowed, so a bad entry stops the remaining top-stock tabs from
        // being added, while tabs already added stay.
        try {
            JSONArray jsonArray = new JSONArray(topStockRangesJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject temp = jsonArray.getJSONObject(i);
                String topStockKey = temp.getString("key");
                String topStockVal = temp.getString("val");
                adapter.addFragment(MarketTopStockFragment.newInstance(topStockKey, topStockVal), topStockVal);
            }
        } catch (Exception e) {
        }
    }

    private void loadPresetWatchlist() {
        String url = AppConstants.emptyText + "/code/";
        url += "?company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        url += "&device_id=" + CommonUtils.getDefaultImei(context);
        url += "&email=" + AppConstants.loginEmail;
        url += "&serial=" + AppConstants.clientSecret;
        url += "&q=code";


        // The cache must be filled before createPagerAdapter and setupTabs, because
        // addIndexFragments reads it to build the index pages; on failure only a log line is
        // written and no tabs are built.
        OkhttpUtils.getInstance2(context).get(url, logTag, new OkhttpUtils.Callback() {

            @Override
            public void onSuccess(Object res) {
                String response = (String) res;
                processCodesData(response);
                createPagerAdapter();
                setupTabs();
            }

            @Override
            public void onFailure(Object volleyError) {
                Log.e(logTag, "onFailure: " + volleyError);
            }
        });
    }

    /**
     * On a freshly created adapter, removeAllFragments finds nothing to remove. The tab layout
     * follows adapter changes on the pager, so the tabs appear once attachPageChangeListener sets
     * the adapter.
     */
    private void setupTabs() {
        pagerAdapter.removeAllFragments();
        tabLayout.setupWithViewPager(viewPager, true);

        if (viewPager != null) {
            attachPageChangeListener(viewPager);
        }
    }

    private void addIndexFragments() {
        for (String idxName : indexFilters) {

            filteredStocks = new ArrayList<StockIndexObject>();
            for (StockIndexObject stock : AppConstants.stockIndexCache) {
                // A substring test, so a stock whose index text holds both LQ45 and KOMPAS100
                // appears on both of those pages.
                if (stock.getIndex().contains(idxName)) {
                    filteredStocks.add(stock);
                }
            }

            pagerAdapter.addFragment(IndexDetailStocks.newInstance(filteredStocks, idxName), idxName);
        }
    }

    private void createPagerAdapter() {
        pagerAdapter = new MarketPagerAdapter(fragmentManager);
    }

    /**
     * Puts both strings into the argument bundle that onCreate reads back under the same keys.
     */
    public static MarketContainerFragment newInstance(String param1, String param2) {
        MarketContainerFragment fragment = new MarketContainerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keeps fragments and titles as parallel lists that addFragment grows together, so a position
     * indexes both, in insertion order.
     */
    static class MarketPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public MarketPagerAdapter(FragmentManager fm) {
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
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so
            // it rebuilds all pages instead of keeping them by position.
            return POSITION_NONE;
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
         * Removes each fragment in its own committed transaction through the outer static manager,
         * then clears both lists together so that the count and titles stay aligned.
         */
        public void removeAllFragments() {
            for (int i = 0; i < fragments.size(); i++) {
                FragmentTransaction remove = fragmentManager
                        .beginTransaction();
                remove.remove(fragments.get(i));
                remove.commit();
            }
            fragments.clear();
            titles.clear();
        }
    }


    /**
     * Each line is split on "|", with field 0 as code, 1 as company and 6 as index. For example,
     * "AAA|Name|a|b|c|d|LQ45" becomes StockIndexObject("AAA", "Name", "LQ45"). A line with fewer
     * than seven fields throws, and nothing here catches it.
     */
    private void processCodesData(String response) {
        // Cleared first, so the cache holds only this response's entries.
        AppConstants.stockIndexCache.clear();
        String[] lines = response.split("\\r\\n|\\n|\\r");
        // The bound lines.length - 1 leaves the final line unparsed.
        for (int a = 0; a < (lines.length - 1); a++) {
            String[] split = TextUtils.split(lines[a], "\\|");
            String code = split[0];
            String company = split[1];
            String index = split[6];

            if (code.equals("COMPOSITE") || index.equals("") || index.equals("INDEX")) {
                continue;
            }

            if (index.length() < 3) {
                continue;
            }

            // The break caches a stock once even when it matches several filters;
            // addIndexFragments still lists it on every matching page.
            for (String item : indexFilters) {
                if (index.contains(item)) {
                    AppConstants.stockIndexCache.add(new StockIndexObject(code, company, index));
                    break;
                }
            }
        }
    }

    /**
     * Builds the page list in a fixed order: the Index page at position 0, then the four index
     * pages, then the seven top-stock pages, for 1 + 4 + 7 = 12 pages when the JSON parses fully.
     */
    private void attachPageChangeListener(final ViewPager pager) {
        pagerAdapter.addFragment(new MarketIndexFragment(), "Index");

        //add index fragments
        addIndexFragments();

        //add top stock fragment
        addTopStockFragments(pagerAdapter);

        pager.setAdapter(pagerAdapter);
        // Keeps two pages on either side of the current one alive.
        pager.setOffscreenPageLimit(2);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // ViewPager does not call onPageSelected for the page shown at start. The first scroll
            // callback with zero offset therefore calls onPageSelected(0) once, so page 0 is
            // refreshed too.
            boolean firstScroll = true;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (firstScroll) {
                    if (positionOffset == 0 && positionOffsetPixels == 0) {
                        AppLogger.debug(logTag, "onPageScrolled is first");
                        onPageSelected(0);
                        firstScroll = false;
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                AppLogger.debug(logTag, "onPageScrollStateChanged state: " + state);
            }

            @Override
            public void onPageSelected(int position) {
                AppLogger.debug(logTag, "onPageSelected posisi: " + position);
                String screenName = pager.getAdapter().getPageTitle(position).toString();
                AppLogger.debug(logTag, "Setting screen name: " + screenName);

                // instantiateItem returns the fragment the adapter already holds for that
                // position, or creates it, so refresh reaches the page being shown.
                Fragment f = (Fragment) pager.getAdapter().instantiateItem(pager, position);
                if (f instanceof Refreshable) {
                    ((Refreshable) f).refresh();
                }
            }
        });
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    public MarketContainerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString(ARG_PARAM1);
            String mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // The child manager nests the pager's pages under this fragment.
        fragmentManager = getChildFragmentManager();

        if (AppConstants.stockIndexCache.size() == 0) {
            new Handler().postDelayed(() -> {
                loadPresetWatchlist();
            }, 200);
        } else {
            new Handler().postDelayed(() -> {
                createPagerAdapter();
                setupTabs();
            }, 200);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_layout, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        context = getContext();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // The check keeps an older instance being destroyed from clearing a manager that a newer
        // instance has already stored in the shared static field.
        if (fragmentManager == getChildFragmentManager()) {
            fragmentManager = null;
        }
        super.onDestroy();
    }


}
