/*
 * Exercises the Fundamental, Technical, Bandarmology and Related News tabs of the stock detail
 * screen for BBCA, opened for a stored user. Before each test, DetailSupport.open fetches the
 * quote, routes it, launches the screen and waits for its five pager pages. Each test then selects
 * a tab by index and waits for that tab's fragment to be visible before reading its views.
 * Expected values come from the quote the screen itself holds or from the server's replies, not
 * from fixed literals, so the checks follow whatever data is served.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.NewsObject;
import com.dalriro.jsxpro.screen.ActivityDetailReport;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.views.BandarmologyFragment2;
import com.dalriro.jsxpro.views.MarketFundamentalFragment;
import com.dalriro.jsxpro.views.RelatedNewsFragment;
import com.dalriro.jsxpro.views.TechnicalFragment;

import com.github.mikephil.charting.charts.CombinedChart;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Fundamental, Technical, Bandarmology and Related News tabs (a non-premium user). */
@RunWith(RobolectricTestRunner.class)
public class DetailTabsTest {
    /**
     * The detail screen opened before each test. q is the quote object the screen holds, so
     * expectations use the same data the screen renders.
     */
    private ActivityMarketDetailContainer a;
    private BloombergDataObject q;

    @Before
    public void openDetail() throws Exception {
        // The user must be stored before open(), so the screen finds it when it starts.
        storeUser("detail-tabs");
        a = open("BBCA");
        q = a.getStockData();
    }

    /**
     * Tab indices as used below: 1 Fundamental, 2 Technical, 3 Bandarmology, 4 Related News.
     * settle advances the main looper, so fragments added in delayed steps still appear; its false
     * result is not checked here.
     */
    private View select(int tab, Class<? extends androidx.fragment.app.Fragment> cls) throws Exception {
        ((TabLayout) a.findViewById(R.id.tabs)).getTabAt(tab).select();
        settle(() -> fragment(a, cls).isVisible());
        return fragment(a, cls).getView();
    }

    @Test
    public void fundamentalTableAndDetailReport() throws Exception {
        View fundamental = select(1, MarketFundamentalFragment.class);
        // Each fundamental entry is one table row, so the row count must equal the array length. A
        // row string is split on '|' with any whitespace around it, and field 1 must be shown:
        // "PER | 25.1" gives ["PER", "25.1"], so "25.1" is looked for.
        JSONArray rows = new JSONArray(q.getFundamental());
        ViewGroup table = fundamental.findViewById(R.id.fund_table);
        assertEquals(rows.length(), table.getChildCount());
        assertTrue(visibleTexts(table).contains(rows.getString(1).split("\\s*\\|\\s*")[1]));

        fundamental.findViewById(R.id.tv_detail_report).performClick();
        // The report link starts ActivityDetailReport carrying the stock code as the "code" extra.
        // The test launches that intent itself and waits through settle for the web view's first
        // load.
        Intent report = nextStarted();
        assertEquals("BBCA", report.getStringExtra("code"));
        ActivityDetailReport screen = launch(report);
        assertEquals("Detail Report: BBCA", screen.getSupportActionBar().getTitle().toString());
        WebView web = screen.findViewById(R.id.webview);
        assertTrue(settle(() -> shadowOf(web).getLastLoadedUrl() != null));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/PerformanceSummary/BBCA.pdf"));
    }

    @Test
    public void technicalMovingAveragesAndIndicators() throws Exception {
        View technical = select(2, TechnicalFragment.class);
        // Weekly switches the table to the 1-week arrays. s5 shows element 0 of the SMA array to
        // two decimals, a newline, then element 0 of the recommendation array.
        technical.findViewById(R.id.weekly).performClick();
        JSONArray sma = new JSONArray(q.getSma_1w());
        JSONArray rec = new JSONArray(q.getSma_1w_rec());
        TextView s5 = technical.findViewById(R.id.s5);
        String expected = CommonUtils.formatTwoDecimals(sma.getDouble(0)) + "\n" + rec.getString(0);
        assertTrue(settle(() -> expected.equals(s5.getText().toString())));
        ViewGroup indicators = technical.findViewById(R.id.ti_table);
        // The indicator table has one more child than there are weekly indicator entries.
        assertEquals(new JSONArray(q.getInd_1w()).length() + 1, indicators.getChildCount());
    }

    @Test
    public void bandarmologySummaryWithoutChartsForNonPremium() throws Exception {
        View bandar = select(3, BandarmologyFragment2.class);
        bandar.findViewById(R.id.daily).performClick();
        // Broker rows are ';'-separated. v1 shows field 1 and field 2 joined by a newline, e.g.
        // "A;B;C" is shown as "B\nC".
        String[] first = new JSONArray(q.getBroker_1d()).getString(0).split(";");
        TextView v1 = bandar.findViewById(R.id.v1);
        assertTrue(settle(() -> (first[1] + "\n" + first[2]).equals(v1.getText().toString())));
        // The broker chart stays without data for this user even after the summary has been
        // filled.
        assertNull(((CombinedChart) bandar.findViewById(R.id.stockchart_broker)).getData());
    }

    @Test
    public void relatedNewsListOpensAnArticle() throws Exception {
        View news = select(4, RelatedNewsFragment.class);
        // The expected count is read from the same /news/ reply the tab uses. It must be non-zero
        // so that a row at position 0 exists to tap.
        int expected = new JSONArray(get(AppConstants.emptyText + "/news/?code=BBCA")).length();
        assertTrue(expected > 0);
        RecyclerView list = news.findViewById(R.id.recyclerview);
        // Waits for the item count and for row 0 to be laid out, since
        // findViewHolderForAdapterPosition returns null for rows not yet bound.
        assertTrue(settle(() -> list.getAdapter().getItemCount() == expected && list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent article = nextStarted();
        // Tapping a row starts the news detail screen with the NewsObject under "data". Its
        // headline must equal item 0 of a fresh /news/ reply.
        assertEquals("com.dalriro.jsxpro.screen.ActivityNewsDetail", article.getComponent().getClassName());
        assertEquals(new JSONArray(get(AppConstants.emptyText + "/news/?code=BBCA")).getJSONObject(0).getString("headline"),
                ((NewsObject) article.getSerializableExtra("data")).getHeadline());
    }
}
