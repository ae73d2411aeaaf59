/*
 * Drives the candle and stock chart screens reached from the stock detail menu and checks what
 * they plot against the server's own CSV. Each test opens the detail for one code, clicks a menu
 * item, launches the activity it started, and waits with settle until the chart holds as many bars
 * as bars counts. The candle test also checks one moving-average value against the screen's price
 * list, switches between the period buttons, and checks the default and toggled states of the MA
 * check boxes.
 */
package com.dalriro.jsxpro.detail;

import static com.dalriro.jsxpro.AppTestSupport.launch;
import static com.dalriro.jsxpro.AppTestSupport.nextStarted;
import static com.dalriro.jsxpro.AppTestSupport.storeUser;
import static com.dalriro.jsxpro.detail.DetailSupport.get;
import static com.dalriro.jsxpro.detail.DetailSupport.open;
import static com.dalriro.jsxpro.detail.DetailSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.HargaSahamObject;
import com.dalriro.jsxpro.screen.ActivityCandleChart;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.screen.ActivityStockChart;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The full-screen stock charts opened from the stock detail menu (a non-premium user). */
@RunWith(RobolectricTestRunner.class)
public class DetailChartsTest {

    /** Bars in the server's CSV of a route and period (header line left out). */
    private static int bars(String route, int period) throws Exception {
        // Fetches the CSV, trims the trailing newline so no empty last line is counted, and splits
        // on newlines. Subtracting one removes the header, so a header plus 30 rows gives 30.
        return get(AppConstants.emptyText + "/" + route + "/?code=BBCA&size=500&period=" + period).trim().split("\n").length - 1;
    }

    private static boolean shows(CombinedChart chart, int count) {
        // Bars sit at x = 0 to count - 1, so a maximum x of count - 1 means every bar is plotted.
        // Data that is still null while loading counts as not shown.
        return chart.getData() != null && chart.getData().getXMax() == count - 1;
    }

    @Test
    public void candleChartPeriodsAreCachedAndMaTogglesLocked() throws Exception {
        storeUser("detail-chart");
        ActivityMarketDetailContainer detail = open("BBCA");
        shadowOf(detail).clickMenuItem(R.id.action_show_candle);
        ActivityCandleChart a = launch(nextStarted());
        CombinedChart chart = a.findViewById(R.id.stock_chart);
        // Periods are in seconds: 86400 is a day and 3600 an hour. The weekly count uses the daily
        // route with 604800, the seconds in a week.
        int daily = bars("daily", 86400), weekly = bars("daily", 604800), hourly = bars("hourly", 3600);
        assertTrue(settle(() -> shows(chart, daily)));
        // MA5 at the sixth bar averages the closes of bars 1 to 5
        List<HargaSahamObject> prices = ReflectionHelpers.getField(a, "priceList");
        // Sums the closes of list indexes 1 to 5; for closes 10, 20, 30, 40 and 50 the expected
        // value is 30.
        double sum = 0;
        for (int i = 1; i <= 5; i++) sum += prices.get(i).getClose();
        // The MA5 set's entries are read by reflection, and index 5 must match the mean to within
        // 0.01.
        List<Entry> ma5 = ReflectionHelpers.getField(ReflectionHelpers.getField(a, "ma5Set"), "entries");
        assertEquals(sum / 5, ma5.get(5).getY(), 0.01);

        a.findViewById(R.id.bt1w).performClick();
        assertTrue(settle(() -> shows(chart, weekly)));
        a.findViewById(R.id.bt1d).performClick();
        // This is asserted at once without settle, so switching back to daily must show the bars
        // already loaded, with no new request to wait for.
        assertTrue(shows(chart, daily));
        a.findViewById(R.id.bt1h).performClick();
        assertTrue(settle(() -> shows(chart, hourly)));
        // Fetched before the 5m click, so the expected count is known while the chart reloads; 300
        // seconds is five minutes.
        int minutes5 = bars("minutely", 300);
        a.findViewById(R.id.bt5m).performClick();
        assertTrue(settle(() -> shows(chart, minutes5)));

        // After all the period switches only MA5 is checked, and the other five toggles are still
        // off.
        assertTrue(((CheckBox) a.findViewById(R.id.toggle_ma5)).isChecked());
        for (int id : new int[]{R.id.toggle_ma10, R.id.toggle_ma20, R.id.toggle_ma50, R.id.toggle_ma100, R.id.toggle_ma200}) {
            assertFalse(((CheckBox) a.findViewById(id)).isChecked());
        }
        Object ma10 = ReflectionHelpers.getField(a, "ma10Set");
        // An unchecked toggle leaves its data set hidden, read through the set's visible field.
        assertFalse((Boolean) ReflectionHelpers.getField(ma10, "visible"));
        // Clicking MA5 unticks it and hides its set.
        a.findViewById(R.id.toggle_ma5).performClick();
        assertFalse((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(a, "ma5Set"), "visible"));
    }

    @Test
    public void stockChartFromTheDetailMenu() throws Exception {
        storeUser("detail-chart");
        ActivityMarketDetailContainer detail = open("BBCA");
        shadowOf(detail).clickMenuItem(R.id.action_show_chart);
        ActivityStockChart a = launch(nextStarted());
        CandleStickChart chart = a.findViewById(R.id.stock_chart);
        int daily = bars("daily", 86400);
        // The candlestick chart is compared by entry count rather than maximum x, at one entry per
        // daily bar.
        assertTrue(settle(() -> chart.getData() != null && chart.getData().getEntryCount() == daily));
        // The MA10 toggle also starts unchecked on this screen.
        assertFalse(((CheckBox) a.findViewById(R.id.toggle_ma10)).isChecked());
    }
}
