/*
 * Shows the detail screen for one world index: a header whose arrow and colours follow the sign of
 * the one-day price change, an ad area, and a two-tab pager (Overview and Technical). The index
 * object arrives as the "data" intent extra, is kept in indexData, is exposed through getIndexData
 * and is forwarded to ActivityWorldIndexChart by the candle-chart menu action. onCreate must run
 * setupToolbar before bindHeader, because bindHeader recolours the toolbar, and the tabs are built
 * 100 ms later through the shared handler. Whenever a tab is selected, its fragment is refreshed
 * if it implements Refreshable.
 */
package com.dalriro.jsxpro.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.views.Refreshable;
import com.dalriro.jsxpro.views.UiHelper;
import com.dalriro.jsxpro.views.WorldIndexDetailOverview;
import com.dalriro.jsxpro.views.WorldIndexTechnicalFragment;

import java.util.ArrayList;
import java.util.List;

public class ActivityWorldIndexDetailContainer extends androidx.appcompat.app.AppCompatActivity {
	private Context context;
	/**
	 * Holds the support fragment manager of this activity instance.
	 */
	private FragmentManager fragmentManager;
	private Toolbar toolbar;
	private TabLayout tabLayout;
	private ViewPager viewPager;

	private IndexDataObject indexData;
	private String from;

	private TextView priceView;

	private TextView priceDeltaView;

	private TextView codeView;
	private TextView nameView;

	private ImageView arrowView;

	private RelativeLayout companyContainer;

	/**
	 * Pager adapter backed by two parallel lists, so a fragment and its title share an index;
	 * addFragment keeps the lists aligned, and getCount comes from the fragment list alone.
	 */
	static class TabPagerAdapter extends FragmentPagerAdapter {
		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();
		private final FragmentManager fragmentManager;

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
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
		 * Removes each held fragment from the fragment manager, with one committed transaction per
		 * fragment, and then empties the fragment list.
		 */
		public void clearFragments() {
			for (int i = 0; i < fragments.size(); i++) {
				FragmentTransaction trans = fragmentManager.beginTransaction();
				trans.remove(fragments.get(i));
				trans.commit();
			}
			fragments.clear();
		}
	}

	/**
	 * Passes the same index object to the candle chart screen under the "data" key, the same key
	 * onCreate reads.
	 */
	private void openCandleChart() {
		Intent intent = new Intent(this, ActivityWorldIndexChart.class);
		intent.putExtra("data", indexData);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_world_index_container);

		context = this;
		fragmentManager = getSupportFragmentManager();

		// Requires the starting intent to carry extras with an IndexDataObject under "data",
		// because bindHeader dereferences it straight away.
		indexData = (IndexDataObject) getIntent().getExtras().get("data");
		from = getIntent().getExtras().getString("from");
		// setupToolbar must come first because bindHeader recolours the toolbar field that
		// setupToolbar assigns.
		setupToolbar();
		bindHeader();

		UiHelper.showAds(this, (RelativeLayout) findViewById(R.id.ads_container));

		// The tabs are built 100 ms after onCreate by the handler field, which exists from
		// construction and posts to the thread that created the activity.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setupTabs();
			}
		}, 100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_detail_world_index, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.action_show_candle:
			openCandleChart();
			return true;
		}
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the index and its origin under the same keys that the intent extras use.
		outState.putSerializable("data", indexData);
		outState.putString("from", from);
	}

	private void bindHeader() {
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		findViewById(R.id.main_content);

		codeView = (TextView) findViewById(R.id.code);
		nameView = (TextView) findViewById(R.id.name);

		codeView.setText(indexData.getCode() + "");
		nameView.setText(indexData.getName() + "");
		
		priceView = (TextView) findViewById(R.id.price);
		priceDeltaView = (TextView) findViewById(R.id.price_delta);
		arrowView = (ImageView) findViewById(R.id.arrow_up_down);
		priceView.setText(CommonUtils.formatTwoDecimals(indexData.getClose()));

		String priceDelta = CommonUtils.formatTwoDecimals(indexData.getPriceChange1Day());
		String percentDelta = CommonUtils.formatTwoDecimals(indexData.getPercentChange1Day());
		String text = "";

		companyContainer = (RelativeLayout) findViewById(R.id.company_container);
		
		// The sign of the one-day change picks the arrow and palette. For example, a change of
		// -1.5 gives the down arrow and red, while +2.25 gives the up arrow, green and a "+"
		// before both the price delta and the percent delta.
		if (indexData.getPriceChange1Day() < 0) {
			text = priceDelta + " (" + percentDelta + "%)";
			arrowView.setImageResource(R.drawable.icn_arrow_down_white);
			toolbar.setBackgroundColor(getResources().getColor(
					R.color.red_down));
			companyContainer.setBackgroundColor(getResources().getColor(
					R.color.red_down));
			CommonUtils.setStatusBarColor(this,
					androidx.core.content.ContextCompat
							.getColor(context, R.color.red_down_dark));
			
		} else if (indexData.getPriceChange1Day() > 0) {
			text = "+" + priceDelta + " (+" + percentDelta + "%)";
			arrowView.setImageResource(R.drawable.icn_arrow_white);
			toolbar.setBackgroundColor(getResources().getColor(
					R.color.green_up));
			companyContainer.setBackgroundColor(getResources().getColor(
					R.color.green_up));
			CommonUtils.setStatusBarColor(this,
					androidx.core.content.ContextCompat
							.getColor(context, R.color.green_up_dark));
		} else {
			// A change of exactly zero shows without a sign, together with the equal icon and
			// yellow colours.
			text = priceDelta + " (" + percentDelta + "%)";
			arrowView.setImageResource(R.drawable.icn_equal_white);
			toolbar.setBackgroundColor(getResources().getColor(
					R.color.yellow_stay));
			companyContainer.setBackgroundColor(getResources().getColor(
					R.color.yellow_stay));
			CommonUtils.setStatusBarColor(this,
					androidx.core.content.ContextCompat
							.getColor(context, R.color.yellow_stay_dark));
		}

		priceDeltaView.setText(text);

	}

	/**
	 * Clears the fragments of any adapter already on the pager before installing a fresh adapter,
	 * then binds the tab strip so that its labels come from getPageTitle.
	 */
	private void setupTabs() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		TabPagerAdapter pageAdapter = (TabPagerAdapter) viewPager.getAdapter();
		if(pageAdapter!=null){
			pageAdapter.clearFragments();
		}
		 
		if (viewPager != null) {
			setupViewPager(viewPager);
		}
		tabLayout.setupWithViewPager(viewPager);
	}

	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setElevation(0f);
		toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void setupViewPager(final ViewPager viewPager) {
		TabPagerAdapter pageAdapter = new TabPagerAdapter(
				getSupportFragmentManager());

		pageAdapter.addFragment(new WorldIndexDetailOverview(), "Overview");
		pageAdapter.addFragment(new WorldIndexTechnicalFragment(), "Technical");

		viewPager.setAdapter(pageAdapter);
		// A limit of 2 with only two pages keeps both fragments alive while either one is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			AppLogger.debug("ActivityWorldIndexDetailContainer",
					"onPageSelected => " + position);
			// instantiateItem returns the fragment the adapter has already added for that
			// position, or builds one through getItem, so refresh reaches the live page.
			Fragment fragment = (Fragment) viewPager.getAdapter().instantiateItem(viewPager, position);
			if (fragment instanceof Refreshable) {
				Refreshable refreshable = (Refreshable) fragment;
				refreshable.refresh();
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int position) {
		}
	};

	private Handler handler = new Handler();

	/**
	 * Returns the index read from the intent in onCreate, which is null before onCreate runs.
	 */
	public IndexDataObject getIndexData() {
		return indexData == null ? null : indexData;
	}
}
