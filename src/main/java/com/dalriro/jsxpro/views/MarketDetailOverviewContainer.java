/*
 * Hosts the stock detail overview as a row of six tab labels and swaps a new child fragment into
 * the activity's fragment_container for the chosen tab. onCreate reads the stock data and the
 * premium flag, onCreateView binds the labels, and onActivityCreated wires clicks and posts a
 * delayed selection of the daily chart. selectTab repaints the labels, then loadSelectedFragment
 * builds the child from the stock data and the premium flag. refreshData pulls fresh stock data
 * from the host activity and passes it to the children.
 */
package com.dalriro.jsxpro.views;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

public class MarketDetailOverviewContainer extends Fragment implements View.OnClickListener {

    @BindView(R.id.t_daily_chart)
    TextView tDaily;
    @BindView(R.id.t_intraday_chart)
    TextView tIntraday;
    @BindView(R.id.t_bid_offer)
    TextView tBidOffer;
    @BindView(R.id.t_trade_book)
    TextView tTradeBook;
    @BindView(R.id.t_broker_summary)
    TextView tBrokerSummary;
    @BindView(R.id.t_net_broker_summary)
    TextView tNetBrokerSummary;

    //state
    private BloombergDataObject data;
    /**
     * Host activity, cast in onCreate and again in onActivityCreated; refreshData reads fresh
     * stock data from it.
     */
    private ActivityMarketDetailContainer activity;
    private View rootView;
    private String tag = "MarketDetailOverviewContainer";
    /**
     * Resource id of the chosen tab label; it is 0 until onCreate sets the daily chart.
     */
    private int selectedTabId = 0;

    /**
     * Last child built for each tab; a new one replaces the field every time its tab is selected.
     */
    private MarketDetailOverviewDailyChart dailyChartFragment;
    private MarketDetailOverviewIntradayChart intradayChartFragment;
    private MarketDetailOverviewBidOffer bidOfferFragment;
    private MarketDetailOverviewTradeBook tradeBookFragment;
    private MarketDetailOverviewBrokerSummary brokerSummaryFragment;
    private MarketDetailOverviewNetBrokerSummary netBrokerSummaryFragment;
    /**
     * True for premium users. It shows the net broker tab and is passed to every child as its
     * second argument, which the broker summary reads as show all brokers.
     */
    private boolean netBrokerVisible;

    private Handler handler;
    /**
     * Kept as one instance so onDestroyView can remove the same callback it posted.
     */
    private final Runnable selectFirstTab = () -> selectTab(R.id.t_daily_chart);

    private void initViews( View view ) {
        tDaily.setOnClickListener(this);
        tIntraday.setOnClickListener(this);
        tBidOffer.setOnClickListener(this);
        tTradeBook.setOnClickListener(this);
        tBrokerSummary.setOnClickListener(this);
        tNetBrokerSummary.setOnClickListener(this);
        tNetBrokerSummary.setVisibility(netBrokerVisible? View.VISIBLE : View.GONE);
        handler = new Handler();
        // Selects the daily chart 200 ms later on the main thread; onDestroyView cancels it if the
        // view goes away first.
        handler.postDelayed(selectFirstTab, 200);
    }

    public MarketDetailOverviewContainer() {
        // Required empty public constructor
    }

    public static MarketDetailOverviewContainer newInstance( BloombergDataObject dataObject ) {
        MarketDetailOverviewContainer fragment = new MarketDetailOverviewContainer();
        Bundle args = new Bundle();
        args.putParcelable("param1", dataObject);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces whatever is in fragment_container through the activity's fragment manager, not a
     * child manager, under the given tag. commit schedules the change rather than running it at
     * once.
     */
    private void showFragment( Fragment mFocusedFragment, String fragmentId ) {
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, mFocusedFragment, fragmentId);
        fragmentTransaction.commit();
    }

    /**
     * Resets all six labels to the dark color, lights only the chosen one, then loads its
     * fragment. An id that matches no case leaves every label dark, and loadSelectedFragment
     * returns without change.
     */
    private void selectTab( int id) {
        AppLogger.debug(tag, "switchCurrentPosition");
        selectedTabId = id;
        tDaily.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_dark));
        tIntraday.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_dark));
        tBidOffer.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_dark));
        tTradeBook.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_dark));
        tBrokerSummary.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_dark));
        tNetBrokerSummary.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_dark));
        switch (selectedTabId) {
            case R.id.t_daily_chart:
                tDaily.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_light));
                break;
            case R.id.t_intraday_chart:
                tIntraday.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_light));
                break;
            case R.id.t_bid_offer:
                tBidOffer.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_light));
                break;
            case R.id.t_trade_book:
                tTradeBook.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_light));
                break;
            case R.id.t_broker_summary:
                tBrokerSummary.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_light));
                break;
            case R.id.t_net_broker_summary:
                tNetBrokerSummary.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.button_material_light));
                break;
        }

        // Selection comes from a click or the handler, both on the main thread, so this runs the
        // load at once.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadSelectedFragment();
            }
        });
    }

    /**
     * Builds a fresh child each time, even when the same tab is chosen again, so no child state
     * carries over between selections.
     */
    private void loadSelectedFragment() {
        Fragment showFragment = null;
        String fragmentTag;
        switch (selectedTabId) {
            case R.id.t_daily_chart:
                dailyChartFragment = MarketDetailOverviewDailyChart.newInstance(data,netBrokerVisible);
                showFragment = dailyChartFragment;
                fragmentTag = "daily_chart";
                break;
            case R.id.t_intraday_chart:
                intradayChartFragment = MarketDetailOverviewIntradayChart.newInstance(data,netBrokerVisible);
                showFragment = intradayChartFragment;
                fragmentTag = "intraday_chart";
                break;
            case R.id.t_bid_offer:
                bidOfferFragment = MarketDetailOverviewBidOffer.newInstance(data,netBrokerVisible);
                showFragment = bidOfferFragment;
                fragmentTag = "bidoffer";
                break;
            case R.id.t_trade_book:
                tradeBookFragment = MarketDetailOverviewTradeBook.newInstance(data,netBrokerVisible);
                showFragment = tradeBookFragment;
                fragmentTag = "tradebook";
                break;
            case R.id.t_broker_summary:
                brokerSummaryFragment = MarketDetailOverviewBrokerSummary.newInstance(data,netBrokerVisible);
                showFragment = brokerSummaryFragment;
                fragmentTag = "brokersummary";
                break;
            case R.id.t_net_broker_summary:
                netBrokerSummaryFragment = MarketDetailOverviewNetBrokerSummary.newInstance(data,netBrokerVisible);
                showFragment = netBrokerSummaryFragment;
                fragmentTag = "netbrokersummary";
                break;
            // Any other id returns before fragmentTag is used, so showFragment never receives an
            // unset tag.
            default:
                return;
        }
        showFragment(showFragment, fragmentTag);
    }

    /**
     * The log shows the code of the data held before the swap, because it runs before data is
     * reassigned. The daily chart is refreshed without a visibility check; the other five only
     * when they exist and are visible, and the bid-offer child takes the data through updateData.
     */
    public void refreshData() {
        AppLogger.debug(tag, "refreshData" + data.getCode());
        data = activity.getStockData();
        if(intradayChartFragment != null && intradayChartFragment.isVisible()){
            intradayChartFragment.refreshData(data);
        }
        dailyChartFragment.refreshData(data);
        if(bidOfferFragment != null && bidOfferFragment.isVisible()){
            bidOfferFragment.updateData(data);
        }
        if(brokerSummaryFragment != null && brokerSummaryFragment.isVisible()){
            brokerSummaryFragment.refreshData(data);
        }
        if(netBrokerSummaryFragment != null && netBrokerSummaryFragment.isVisible()){
            netBrokerSummaryFragment.refreshData(data);
        }
        if(tradeBookFragment != null && tradeBookFragment.isVisible()){
            tradeBookFragment.refreshData(data);
        }
    }

    //region lifecycle

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated(savedInstanceState);
        AppLogger.debug(tag, "onActivityCreated");
        // Cast to the host activity type; any other host activity makes this cast throw.
        activity = (ActivityMarketDetailContainer) getActivity();
        if (getActivity() == null) {
            AppLogger.debug(tag, "getActivity() is null");
        } else {
            AppLogger.debug(tag, "getActivity() : not null");
        }
        // Falls back to a saved "data" entry only when the field is still empty.
        if (data == null && savedInstanceState != null) {
            data = savedInstanceState.getParcelable("data");
        }
        // Runs after onCreateView, so the bound labels exist when listeners are set.
        initViews(rootView);
    }

    @Override
    public void onClick( View v ) {
        // -1 stands for no tab; a view other than the six labels returns without selecting
        // anything.
        int newTab = -1;
        if (v == tDaily)        newTab = R.id.t_daily_chart;
        else if (v == tIntraday)    newTab = R.id.t_intraday_chart;
        else if (v == tBidOffer)    newTab = R.id.t_bid_offer;
        else if (v == tTradeBook)    newTab = R.id.t_trade_book;
        else if (v == tBrokerSummary)    newTab = R.id.t_broker_summary;
        else if (v == tNetBrokerSummary)    newTab = R.id.t_net_broker_summary;
        else {
            return;
        }

        selectTab(newTab);
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // With a retained instance, onCreate runs once for the fragment, so data and
        // netBrokerVisible are set only on first creation; activity is also set in onActivityCreated.
        setRetainInstance(true);
        AppLogger.debug(tag, "onCreate");
        setHasOptionsMenu(true);
        activity = (ActivityMarketDetailContainer) getActivity();
        data = getArguments().getParcelable("param1");
        netBrokerVisible = CommonUtils.isPremiumUser(getActivity());
        selectedTabId = R.id.t_daily_chart;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_market_overview_container, container, false);
        ButterKnife.bind(this, view);
        AppLogger.debug(tag, "onCreateView");
        // Kept for initViews, which runs later in onActivityCreated.
        rootView = view;
        return view;
    }

    /**
     * Removes the pending first-tab selection so it cannot run against the labels of a destroyed
     * view.
     */
    @Override
    public void onDestroyView() {
        if (handler != null) {
            handler.removeCallbacks(selectFirstTab);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(tag, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onPause() {
        AppLogger.debug(tag, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug(tag, "onResume");
        if (getActivity() == null) {
            AppLogger.debug(tag, "getActivity() is null");
        } else {
            AppLogger.debug(tag, "getActivity() : not null");
        }

    }
    //endregion
}
