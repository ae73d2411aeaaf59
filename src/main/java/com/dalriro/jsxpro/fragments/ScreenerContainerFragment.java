/*
 * Hosts two tabs, "Basic" and "ADVANCED", in a ViewPager linked to a TabLayout. The two child
 * fragments are created once in onCreate, and their count listeners write static totals. Each
 * onStart builds a fresh ScreenerPagerAdapter on the child fragment manager, adds the same two
 * fragment instances and reselects the last page the user chose. Shared static state covers
 * basicCount and advanceCount, read through getTotalCount, and fragmentManager, which the static
 * adapter's clearPages uses to remove page fragments.
 */
package com.dalriro.jsxpro.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class ScreenerContainerFragment extends Fragment {
    @BindView(R.id.tabs)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.main_content)
    CoordinatorLayout coordinatorLayout;

    /**
     * Public static flag that onResume resets to false.
     */
    public static boolean refreshPending;
    /**
     * Static because ScreenerPagerAdapter is a static nested class whose clearPages reaches the
     * manager through this field; set in initPagerAdapter.
     */
    private static FragmentManager fragmentManager;


    private ScreenerPagerAdapter pagerAdapter;
    private UserObject user;
    private Context context;


    private ScreenerBasicFragment basicFragment;
    private ScreenerAdvanceFragment advanceFragment;
    private String tag = "ScreenerContainerFragment";
    /**
     * Updated by onPageSelected and reapplied in setupViewPager, so rebuilding the pager on each
     * onStart keeps the selected tab.
     */
    private int currentPage = 0;
    private ViewPager.OnPageChangeListener pageChangeListener;


    public ScreenerContainerFragment() {
        // Required empty public constructor
    }

    /**
     * Static so getTotalCount works without an instance; written by the count listeners set in
     * onCreate.
     */
    private static int basicCount;
    private static int advanceCount;

    /**
     * Sums both tabs, so 2 active basic and 3 active advanced screeners give 5; it stays 0 until a
     * listener has fired.
     */
    public static int getTotalCount() {
        return basicCount + advanceCount;
    }

    /**
     * Function to setup view pager proses
     */
    private void setupViewPager() {
        coordinatorLayout.setVisibility(View.VISIBLE);
        pagerAdapter.clearPages();
        // With autoRefresh set to true the TabLayout follows the adapter, so its tabs fill in once
        // pages are added below.
        tabLayout.setupWithViewPager(viewPager, true);
        viewPager.setAdapter(pagerAdapter);
        if (viewPager != null) {
            setupPages(viewPager);
        }
        // Restores the page recorded by onPageSelected; on first start it is 0, the Basic tab.
        viewPager.setCurrentItem(currentPage);
        pagerAdapter.notifyDataSetChanged();
    }

    private void initPagerAdapter() {
        fragmentManager = getChildFragmentManager();
        pagerAdapter = new ScreenerPagerAdapter(fragmentManager);
    }

    /**
     * Keeps fragments and titles as parallel lists, so index i gives a page and its tab title.
     */
    static class ScreenerPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        public ScreenerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * POSITION_NONE makes every notifyDataSetChanged drop and recreate the pages through
         * getItem.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        /**
         * Adds to both lists together so they keep the same length.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        // Removes the current page fragments from the fragment manager before forgetting them.
        public void clearPages() {
            for (int i = 0; i < fragments.size(); i++) {
                // Each removal is committed in its own transaction.
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragments.get(i));
                ft.commit();
            }
            fragments.clear();
            titles.clear();
        }

    }

    /**
     * The user is stored with putSerializable and read back in onCreate; param2 is stored under
     * ARG_PARAM2.
     */
    public static ScreenerContainerFragment newInstance(UserObject user, String param2) {
        ScreenerContainerFragment fragment = new ScreenerContainerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, user);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Basic is index 0 and ADVANCED index 1, matching the values currentPage takes.
     */
    private void setupPages(ViewPager viewPager) {

        pagerAdapter.addPage(basicFragment, "Basic");
        pagerAdapter.addPage(advanceFragment, "ADVANCED");


        // Removes the previous listener so repeated onStart calls don't stack one listener per
        // call.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                AppLogger.info(tag, "onPageScrollStateChanged state: " + state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                AppLogger.info(tag, "onPageSelected posisi: " + position);
                currentPage = position;

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
    }


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (UserObject) getArguments().getSerializable(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        // The null checks keep the same two child instances for the life of this fragment object,
        // and each onStart re-adds them.
        if (basicFragment == null) {
            basicFragment = ScreenerBasicFragment.newInstance("yes", "yes", this);
            basicFragment.setOnCountListener(new ScreenerBasicFragment.OnCountListener() {
                @Override
                public void onCount(int count) {
                    basicCount = count;
                    String s = "onCounted ScreenerBasicFragment: " + count;
                }
            });
        }
        if (advanceFragment == null) {
            advanceFragment = ScreenerAdvanceFragment.newInstance(user, "yes");
            // The advance tab reuses ScreenerBasicFragment's listener type, so both tabs report
            // counts the same way.
            advanceFragment.setCountListener(new ScreenerBasicFragment.OnCountListener() {
                @Override
                public void onCount(int count) {
                    advanceCount = count;
                    String s = "onCounted ScreenerAdvanceFragment: " + count;
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screener_container_layout, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels requests under "ScreenerContainerFragment"; context is assigned in onStart.
        OkhttpUtils.getInstance2(context).cancelByTag(tag);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (refreshPending) {
            refreshPending = false;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        context = getContext();
        // Order matters: initPagerAdapter creates pagerAdapter, which setupViewPager then uses.
        initPagerAdapter();
        setupViewPager();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs 200 ms later with the user read from the arguments, which is null if no arguments
        // were set.
        new Handler().postDelayed(() -> CommonUtils.fetchProfile(context, user), 200);
    }
}
