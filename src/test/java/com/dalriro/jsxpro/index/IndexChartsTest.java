/*
 * Checks the candle chart screens reached from the index, world index and commodity detail menus.
 * checkChart opens a chart, compares its bar count for the daily and weekly periods with the bars
 * the server's market data holds, and checks that ticking MA20 is refused with the premium dialog.
 * tickMa5WithoutBars goes offline after the detail opens, so the chart's requests fail. It then
 * ticks MA5 to show the chart stays empty and no request with a company parameter is logged.
 */
package com.dalriro.jsxpro.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.stub.MarketData;
import com.dalriro.jsxpro.stub.StubServer;
import com.github.mikephil.charting.charts.CombinedChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The candle charts of the three details: periods from the server, MA10 and up refused to non-premium users. */
@RunWith(RobolectricTestRunner.class)
public class IndexChartsTest {
    /**
     * Server from setUp, used to compute each expected bar count from its market data.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
        AppTestSupport.storeUser("idx-chart");
    }

    /**
     * Counts bars as the highest x value plus one, with x counted from 0: xMax 499 gives 500 bars.
     * A chart with no data counts as 0.
     */
    private static int bars(Activity chart) {
        CombinedChart c = chart.findViewById(R.id.stock_chart);
        return c.getData() == null ? 0 : Math.round(c.getData().getXMax()) + 1;
    }

    /** Opens the chart from the detail's menu, checks daily and weekly bars and the MA20 refusal. */
    private void checkChart(Activity detail, String code, String chartClass) throws Exception {
        shadowOf(detail).clickMenuItem(R.id.action_show_candle);
        Activity chart = AppTestSupport.launch(AppTestSupport.nextStarted());
        assertEquals(chartClass, chart.getClass().getSimpleName());
        MarketData.Instrument in = server.market().get(code);
        // 86400 s is the daily period, and at most 500 daily bars are shown: 620 server bars give
        // 500, 120 give 120. The weekly period, 604800 s, is compared without a cap.
        assertTrue(AppTestSupport.waitFor(() -> bars(chart) == Math.min(500, server.market().bars(in, 86400).size())));
        chart.findViewById(R.id.bt1w).performClick();
        assertTrue(AppTestSupport.waitFor(() -> bars(chart) == server.market().bars(in, 604800).size()));

        CheckBox ma20 = chart.findViewById(R.id.toggle_ma20);
        ma20.performClick();
        // The refused toggle must end unchecked, and the latest dialog must carry the
        // premium_required text.
        assertFalse(ma20.isChecked());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(chart.getString(R.string.premium_required),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    /** Opens the chart while offline and ticks MA5, which every user has, before any bars have come in. */
    private void tickMa5WithoutBars(String code) throws Exception {
        Activity detail = IndexDetailTest.openLink(code);
        // Goes offline only after the detail has loaded, so only the chart's own requests fail.
        AppTestSupport.offline();
        shadowOf(detail).clickMenuItem(R.id.action_show_candle);
        Activity chart = AppTestSupport.launch(AppTestSupport.nextStarted());
        // An OkhttpUtils log entry shows the chart has attempted its request, so MA5 is ticked
        // after that attempt and with no bars.
        assertTrue(AppTestSupport.waitFor(() -> !ShadowLog.getLogsForTag("OkhttpUtils").isEmpty()));
        CheckBox ma5 = chart.findViewById(R.id.toggle_ma5);
        ma5.performClick();
        assertEquals(0, bars(chart));
        assertTrue(ShadowLog.getLogsForTag("OkhttpUtils").stream().noneMatch(log -> log.msg.contains("company=")));
        // Calls server() again, as setUp does, before a later call in the same test opens another
        // detail.
        AppTestSupport.server();
    }

    @Test
    public void maTickedBeforeAnyBarsCameIn() throws Exception {
        // Runs for an index and a world index in one test, relying on the server() call at the end
        // of each run.
        tickMa5WithoutBars("KOMPAS100");
        tickMa5WithoutBars("HSI");
    }

    @Test
    public void indexChart() throws Exception {
        checkChart(IndexDetailTest.openLink("KOMPAS100"), "KOMPAS100", "ActivityIndexChart");
    }

    @Test
    public void worldIndexChart() throws Exception {
        checkChart(IndexDetailTest.openLink("HSI"), "HSI", "ActivityWorldIndexChart");
    }

    @Test
    public void commodityChart() throws Exception {
        checkChart(IndexDetailTest.openLink("CPO"), "CPO", "ActivityCommoditiesChart");
    }
}
