/*
 * Shows a user's watchlists as swipeable tabs, with one page per watchlist category. Loading
 * starts from a delayed loadWatchlist call, which fetches the server list; a non-empty result is
 * shown through displayWatchlists and setupViewPager. An empty result triggers
 * fetchDefaultWatchlist, which turns the returned code/name text into a single DEFAULT watchlist,
 * saves it when a user is set, and loads again. The static fragmentManager and the pager adapter
 * are set up in onCreate, views are bound in onCreateView, and context is set in onStart, and
 * loadWatchlist relies on all three. The static reloadPending flag lets other code ask for a
 * reload on the next resume.
 */
package com.dalriro.jsxpro.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.listeners.ResultListener;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.Refreshable;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;
import java.util.List;

public class WatchlistContainerFragment extends Fragment {

    /**
     * Also used as the request tag, so onDetach can cancel requests started with it.
     */
    private String logTag = WatchlistContainerFragment.class.getSimpleName();
    @BindView(R.id.viewpager) ViewPager viewPager;
    @BindView(R.id.tabs) TabLayout tabLayout;
    @BindView(R.id.main_content) CoordinatorLayout coordinatorLayout;

    /**
     * Static, so it is shared by every instance and can be read by the static adapter class in
     * removeAllFragments; it is assigned from the activity in onCreate.
     */
    private static FragmentManager fragmentManager;
    private WatchlistPagerAdapter pagerAdapter;
    private Context context;
    private ProgressDialog progressDialog;
    /**
     * Public static flag; onResume clears it and schedules one reload.
     */
    public static boolean reloadPending;

    private ArrayList<WatchlistObject> watchlists = new ArrayList<>();
    /**
     * Holds the single DEFAULT watchlist built from featuredStocks; once it is non-empty,
     * buildDefaultWatchlist leaves it as it is.
     */
    private ArrayList<WatchlistObject> defaultWatchlists = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener;

    private UserObject user;

    public WatchlistContainerFragment() {
        // Required empty public constructor
    }

    public static WatchlistContainerFragment newInstance(UserObject userObject, String companyCode) {
        WatchlistContainerFragment fragment = new WatchlistContainerFragment();
        Bundle args = new Bundle();
        // The user is stored serializable under "param1" and read back with the same key in
        // onCreate.
        args.putSerializable("param1", userObject);
        args.putString("param2", companyCode);
        fragment.setArguments(args);
        return fragment;
    }

    private void saveWatchlistCodes(String watch) {

        // Each CRLF, LF or CR becomes a literal "|" (in the replacement, "\\|" yields "|"), and
        // CRLF is matched first so it gives one pipe; e.g. "AAA\nAlpha\nBBB\nBeta" becomes
        // "AAA|Alpha|BBB|Beta", stored in AppConstants.featuredStocks for buildDefaultWatchlist.
        String tmp = AppConstants.featuredStocks = watch.replaceAll("\\r\\n|\\n|\\r", "\\|");
        AppLogger.debug(logTag, tmp);
    }


        private void setupViewPager(ViewPager viewPager) {

        // Adds one page per watchlist, titled by its category; an exception while creating or
        // adding a page is logged and the loop goes on, so the remaining tabs still appear.
        for (WatchlistObject watchlistObject : watchlists) {
            String string = watchlistObject.getCategory();
            String log = "setupViewPager: " + string;
            try {
                pagerAdapter.addFragment(WatchlistFragment.newInstance(watchlistObject, string), string);
            } catch (Exception e) {
                Log.e(logTag, "setupViewPager Exception: " + e.toString());
            }
        }


        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        // Removing the previous listener stops reloads from stacking listeners, each of which
        // would refresh the page again on every selection.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {

            // ViewPager gives no onPageSelected call for the initial page, so the first scroll
            // callback with zero offset and zero pixels stands in and selects page 0 once.
            boolean firstScroll = true;

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                if (firstScroll && v == 0 && i1 == 0) {
                    AppLogger.debug(logTag, "onPageScrolled is first");
                    onPageSelected(0);
                    firstScroll = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                AppLogger.debug(logTag, "onPageScrollStateChanged state: " + state);
            }

            @Override
            public void onPageSelected(int posisi) {
                AppLogger.debug(logTag, "onPageSelected posisi: " + posisi);
                String screenname = viewPager.getAdapter().getPageTitle(posisi).toString();
                AppLogger.debug(logTag, "Setting screen name: " + screenname);
                // instantiateItem returns the fragment for this position (the existing one if it
                // is already added), so the shown page is refreshed on each selection when it
                // implements Refreshable.
                Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, posisi);
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).refresh();
                }

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }

    private void fetchDefaultWatchlist() {
        String param = AppConstants.emptyText + "/code/?";
        param += "ver=" + AppConstants.appVersion + "&";
        param = param + "machine_id=" + CommonUtils.getDefaultImei(AppController.getAppContext());
        // Logged form of the request, without the company, e-mail and serial
        final String loggedUrl = param + "&q=initial_watchlist";
        param = param + "&company=" + AppConstants.loginPassword + "&";
        param = param + "email=" + AppConstants.loginEmail + "&";
        param = param + "serial=" + AppConstants.clientSecret + "&";
        param = param + "q=initial_watchlist";
        final String url = param;
        AppLogger.debug(logTag, "getDefaultWatchList: " + loggedUrl);
        OkhttpUtils.getInstance2(context).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object object) {
                // On failure the dialog is closed and the pager stays hidden, since loadWatchlist
                // set it to GONE.
                progressDialog.cancel();
                Toast.makeText(context, "Fail loading data", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object object) {
                String string = (String) object;
                String log = "onSuccess: " + string;
                // The codes must be stored first, because buildDefaultWatchlist reads them back
                // from AppConstants.
                saveWatchlistCodes(string);
                buildDefaultWatchlist();
                progressDialog.cancel();
                // With no user, nothing is saved or reloaded and the pager stays hidden; once the
                // save succeeds, loadWatchlist runs again to show the saved list.
                if (user != null) {
                    CommonUtils.saveWatchlistToServerWithCallback(AppController.getAppContext(), defaultWatchlists, new OkhttpUtils.Callback() {
                        @Override
                        public void onFailure(Object object) {
                            Log.e(logTag, "onFailure: " + object);
                        }

                        @Override
                        public void onSuccess(Object object) {
                            loadWatchlist();
                        }
                    });
                }
            }
        });
    }

    private void buildDefaultWatchlist() {

        // Built only once, so a non-empty defaultWatchlists is reused even if featuredStocks has
        // changed since.
        if (defaultWatchlists == null || defaultWatchlists.size() == 0) {
            defaultWatchlists = new ArrayList<>();
            String code = null, stock = null;
            ArrayList<CompanyObject> stockModels = new ArrayList<>();
            String[] persegi = AppConstants.featuredStocks.split("\\s*\\|\\s*");

            // Even indexes are codes and odd indexes are names; e.g. "AAA | Alpha|BBB|Beta"
            // splits, with the spaces around pipes trimmed, into [AAA, Alpha, BBB, Beta], giving
            // CompanyObject(AAA, Alpha) and CompanyObject(BBB, Beta). A trailing code with no name
            // after it is dropped.
            for (int i = 0; i < persegi.length; i++) {
                if (i % 2 == 0) {
                    //even number list
                    code = persegi[i];
                } else {
                    stock = persegi[i];
                    AppLogger.debug(logTag, code + " -- " + stock);
                    stockModels.add(new CompanyObject(code, stock));
                    code = "";
                }
            }
            WatchlistObject watchlistObject = new WatchlistObject();
            watchlistObject.setCategory("DEFAULT");
            watchlistObject.setCompanyObjects(stockModels);
            defaultWatchlists.add(watchlistObject);
        }

    }

    private void loadWatchlist() {

        // The list is reset and the pager hidden until a result arrives; the dialog shown here is
        // closed on every path except an empty list with no user.
        watchlists = new ArrayList<>();
        coordinatorLayout.setVisibility(View.GONE);
        progressDialog = UiHelper.showCancellableProgressDialog(context, "Loading watchlist...", logTag);
        CommonUtils.fetchWatchlistFromServer(context, user, new ResultListener() {
            @Override
            public void onResult(Object object) {
                Log.e(logTag, "getWatchlist onFailure: " + object);
                progressDialog.cancel();
                Toast.makeText(context, "Problem loading data...", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(Object object) {
                // The delivered object is cast to the watchlist list; a non-empty list is shown,
                // while an empty one goes to the default fetch, which keeps the dialog open until
                // that request ends.
                watchlists = (ArrayList<WatchlistObject>) object;
                if (watchlists.size() > 0) {
                    progressDialog.cancel();
                    displayWatchlists();
                } else {
                    fetchDefaultWatchlist();
                }
            }
        });
    }

    private void displayWatchlists() {
        coordinatorLayout.setVisibility(View.VISIBLE);
        // Old page fragments are removed from the manager and the lists before new pages are
        // added; autoRefresh makes the tabs rebuild when setupViewPager sets the adapter.
        pagerAdapter.removeAllFragments();
        tabLayout.setupWithViewPager(viewPager, true);

        if (viewPager != null) {
            setupViewPager(viewPager);
        }
    }

    private void createPagerAdapter() {
        // The adapter is built on the static fragmentManager, so onCreate must assign it before
        // this call.
        pagerAdapter = new WatchlistPagerAdapter(fragmentManager);
    }

    public void reloadWatchlistDelayed() {

        // new Handler() binds to the calling thread's looper, so the reload runs on that thread
        // after 200 ms.
        new Handler().postDelayed(() -> {
            loadWatchlist();
        }, 200);
    }

    @OnClick(R.id.iv_add)
    void addClick(){
        // Passes the current lists and user; setParentFragment gives the sheet a reference back to
        // this fragment.
        BottomSheetWatchlistCat box = BottomSheetWatchlistCat.newInstance(watchlists, user);
        box.setParentFragment(this);
        box.show(getParentFragmentManager(),"BottomSheetWatchlistCat");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (UserObject) getArguments().getSerializable("param1");
            String companyCode = getArguments().getString("param2");
        }

        fragmentManager = getActivity().getSupportFragmentManager();
        createPagerAdapter();

        // loadWatchlist uses coordinatorLayout and context, which are set only in onCreateView and
        // onStart, so it is posted with a delay instead of being called here.
        new Handler().postDelayed(() -> {
            loadWatchlist();
        },500);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_watchlist_container_layout, container, false);
        ButterKnife.bind(this, rootView);


        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the requests tagged with logTag, such as the default-watchlist fetch, so their
        // callbacks do not run after detach.
        OkhttpUtils.getInstance2(context).cancelByTag(logTag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload is posted, so one request gives one reload.
        if(reloadPending){
            reloadPending = false;
            new Handler().postDelayed(() -> {
                loadWatchlist();
            },500);
        }

    }

    /**
     * Keeps pages and titles in two parallel lists in the order they were added; index i of each
     * belongs to the same tab.
     */
    static class WatchlistPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public WatchlistPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are recreated on every data change
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int posisi) {
            return titles.get(posisi);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        // Adds a fragment together with its tab title.
        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public void removeAllFragments() {
            // Each fragment is removed in its own committed transaction through the shared static
            // fragmentManager; commit is asynchronous, so the removals run later on the main
            // thread.
            for (int i = 0; i < fragments.size(); i++) {

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(fragments.get(i));
                transaction.commit();
            }

            fragments.clear();
            titles.clear();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // context is assigned here, so the progress dialog, toasts and HTTP client only work once
        // onStart has run.
        context = getContext();
    }
}
