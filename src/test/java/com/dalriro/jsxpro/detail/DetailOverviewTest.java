/*
 * Checks the Overview tab of the stock detail, where each tab button swaps in one fragment whose
 * views are compared with the screen's quote or with the server's order list. openOverview stores
 * a user, opens the detail, keeps the container fragment's view, and waits for the daily chart
 * fragment. The tab helper clicks a button in that view, waits until the named fragment is visible
 * and returns its view. Table row counts are derived from the comma-separated lists in the quote,
 * with the header row left out.
 */
package com.dalriro.jsxpro.detail;

import static com.dalriro.jsxpro.AppTestSupport.launch;
import static com.dalriro.jsxpro.AppTestSupport.nextStarted;
import static com.dalriro.jsxpro.AppTestSupport.storeUser;
import static com.dalriro.jsxpro.AppTestSupport.visibleTexts;
import static com.dalriro.jsxpro.detail.DetailSupport.fragment;
import static com.dalriro.jsxpro.detail.DetailSupport.get;
import static com.dalriro.jsxpro.detail.DetailSupport.open;
import static com.dalriro.jsxpro.detail.DetailSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.screen.ActivityMarketPriceDetail;
import com.dalriro.jsxpro.views.MarketDetailOverviewBidOffer;
import com.dalriro.jsxpro.views.MarketDetailOverviewBrokerSummary;
import com.dalriro.jsxpro.views.MarketDetailOverviewContainer;
import com.dalriro.jsxpro.views.MarketDetailOverviewDailyChart;
import com.dalriro.jsxpro.views.MarketDetailOverviewIntradayChart;
import com.dalriro.jsxpro.views.MarketDetailOverviewTradeBook;

import com.github.mikephil.charting.charts.CombinedChart;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The Overview tab bar of the stock detail and its six views (a non-premium user). */
@RunWith(RobolectricTestRunner.class)
public class DetailOverviewTest {
    /**
     * Set in openOverview before every test and used by the tab helper to look up fragments.
     */
    private ActivityMarketDetailContainer a;
    /**
     * The root view of the Overview container fragment, which holds the tab buttons.
     */
    private View overview;

    @Before
    public void openOverview() throws Exception {
        storeUser("detail-ov");
        a = open("BBCA");
        overview = fragment(a, MarketDetailOverviewContainer.class).getView();
        // Waits for the daily chart fragment, the first one shown, before any test clicks another
        // tab.
        settle(() -> fragment(a, MarketDetailOverviewDailyChart.class) != null);
    }

    /**
     * Clicks the tab, then waits until the fragment of the given class is both attached and
     * visible before returning its root view. If settle gives up, the lookup can yield null and
     * the call fails.
     */
    private View tab(int id, Class<? extends androidx.fragment.app.Fragment> cls) throws Exception {
        overview.findViewById(id).performClick();
        settle(() -> fragment(a, cls) != null && fragment(a, cls).isVisible());
        return fragment(a, cls).getView();
    }

    private static int dataRows(View view) {
        // The child count minus one for the header row, so a header plus 5 order rows gives 5.
        return ((TableLayout) view.findViewById(R.id.boq_table)).getChildCount() - 1;
    }

    @Test
    public void dailyChartWithStatsAndTrends() throws Exception {
        View daily = tab(R.id.t_daily_chart, MarketDetailOverviewDailyChart.class);
        CombinedChart chart = daily.findViewById(R.id.linechart);
        assertTrue(settle(() -> chart.getData() != null));
        // The daily chart plots 30 points, at x from 0 to 29.
        assertEquals(29f, chart.getData().getXMax(), 0f);
        // No log line under that tag may contain "company=", checked through Robolectric's
        // captured logs.
        assertTrue(ShadowLog.getLogsForTag("MarketDetailOverviewDailyChart").stream().noneMatch(log -> log.msg.contains("company=")));
        BloombergDataObject q = a.getStockData();
        // The 5-day range text must begin with the quote's low followed by " (".
        assertTrue(((TextView) daily.findViewById(R.id.tv_5d_range)).getText().toString().startsWith(q.getRr_5D_low() + " ("));
        assertEquals(q.getMid_term_trend(), ((TextView) daily.findViewById(R.id.tv_trend_mid)).getText().toString());
        daily.findViewById(R.id.iv_expand).performClick();
        assertEquals("com.dalriro.jsxpro.screen.ActivityCandleChart", nextStarted().getComponent().getClassName());
    }

    @Test
    public void intradayChartWithProfile() throws Exception {
        View intraday = tab(R.id.t_intraday_chart, MarketDetailOverviewIntradayChart.class);
        CombinedChart chart = intraday.findViewById(R.id.linechart);
        assertTrue(settle(() -> chart.getData() != null));
        assertEquals(a.getStockData().getBicsSector(), ((TextView) intraday.findViewById(R.id.tv_sector)).getText().toString());
        assertTrue(visibleTexts(intraday).contains("EARNINGS PER SHARE (IDR) (TTM)"));
    }

    @Test
    public void bidOfferPriceOpensItsOrders() throws Exception {
        View book = tab(R.id.t_bid_offer, MarketDetailOverviewBidOffer.class);
        String[] bids = a.getStockData().getBid().split("\\s*,\\s*");
        // Bid and offer lists can differ in length, so the table has as many rows as the longer
        // one; 8 bids and 10 offers give 10 rows. The split also drops spaces around each comma.
        assertTrue(settle(() -> dataRows(book) == Math.max(bids.length, a.getStockData().getOffer().split("\\s*,\\s*").length)));
        TableRow first = (TableRow) ((TableLayout) book.findViewById(R.id.boq_table)).getChildAt(1);
        // The first row's first cell shows an asterisk.
        assertEquals("*", ((TextView) first.getChildAt(0)).getText().toString());
        // Clicking the first row's price cell opens the order detail for that price.
        first.getChildAt(1).performClick();

        Intent detail = nextStarted();
        // The full bid entry is passed as priceAll, while the request below sends only the part
        // before its first semicolon.
        assertEquals(bids[0], detail.getStringExtra("priceAll"));
        assertEquals("bid", detail.getStringExtra("type"));
        ActivityMarketPriceDetail price = launch(detail);
        String orders = get(AppConstants.emptyText + "/client/api/?q=order_detail&code=BBCA&price=" + bids[0].split(";")[0]);
        int expected = new JSONArray(orders).length();
        assertTrue(expected > 0);
        // This table has no header row, so the child count must equal the number of orders the
        // server returns.
        assertTrue(settle(() -> ((ViewGroup) price.findViewById(R.id.boq_table)).getChildCount() == expected));
        // The seventh semicolon-separated field of the first order must appear somewhere in the
        // table.
        assertTrue(visibleTexts(price.findViewById(R.id.boq_table)).contains(new JSONArray(orders).getString(0).split(";")[6]));
    }

    @Test
    public void tradeBookAndBrokerSummaryWithoutNetBrokerTab() throws Exception {
        View trades = tab(R.id.t_trade_book, MarketDetailOverviewTradeBook.class);
        // The trade book shows one row per entry in the quote's trade book list.
        assertTrue(settle(() -> dataRows(trades) == a.getStockData().getTradebook().split("\\s*,\\s*").length));
        View brokers = tab(R.id.t_broker_summary, MarketDetailOverviewBrokerSummary.class);
        int trx = a.getStockData().getBroker_trx().split("\\s*,\\s*").length;
        // The broker summary shows at most 10 rows, so 14 brokers give 10 and 6 give 6.
        assertTrue(settle(() -> dataRows(brokers) == Math.min(10, trx)));
        // The net broker tab button is gone from the layout, not just disabled.
        assertEquals(View.GONE, overview.findViewById(R.id.t_net_broker_summary).getVisibility());
    }

    @Test
    public void priceOrdersTurnedBeforeTheyArriveLoadAgain() throws Exception {
        String bid = a.getStockData().getBid().split("\\s*,\\s*")[0];
        // Builds the same intent the bid cell sends, carrying the quote, the full bid entry and
        // the type.
        Intent intent = new Intent(a, ActivityMarketPriceDetail.class)
                .putExtra("data", a.getStockData()).putExtra("priceAll", bid).putExtra("type", "bid");
        // the screen is turned before its first request has been sent
        ActivityMarketPriceDetail price = Robolectric.buildActivity(ActivityMarketPriceDetail.class, intent).setup().recreate().get();
        // The order count is fetched only after recreate, as the target the recreated instance
        // must reach.
        String orders = get(AppConstants.emptyText + "/client/api/?q=order_detail&code=BBCA&price=" + bid.split(";")[0]);
        int expected = new JSONArray(orders).length();
        // The rows must appear in the recreated instance, so that instance has to send its request
        // again.
        assertTrue(settle(() -> ((ViewGroup) price.findViewById(R.id.boq_table)).getChildCount() == expected));
    }
}
