/*
 * Opens a world index (NIKKEI) and a commodity (GOLD) through IndexDetailTest.openLink and checks
 * that each is routed to its own container. shownPrevClose is the check shared by all tests. It
 * waits for the pages, requires exactly Overview and Technical, waits for 30 overview chart points
 * and a non-empty SMA5, then returns the overview's previous-close text. Expected figures come
 * from the server's market data, formatted as the app does with formatTwoDecimals.
 */
package com.dalriro.jsxpro.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.screen.ActivityCommoditiesDetailContainer;
import com.dalriro.jsxpro.screen.ActivityWorldIndexDetailContainer;
import com.dalriro.jsxpro.stub.StubServer;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** World index and commodity details, opened from a shared /code/ link as the app routes its quote. */
@RunWith(RobolectricTestRunner.class)
public class WorldCommodityDetailTest {
    /**
     * Server from setUp, the source of each expected name, previous close and indicator row.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    private String shownPrevClose(Activity activity) throws Exception {
        // The world index and commodity details have only two pages, and no member or Bandarmology
        // page.
        assertTrue(AppTestSupport.waitFor(() -> IndexDetailTest.pageTitles(activity).length() > 0));
        assertEquals("Overview|Technical|", IndexDetailTest.pageTitles(activity));
        assertTrue(AppTestSupport.waitFor(() -> IndexDetailTest.points(IndexDetailTest.page(activity, "Overview"), R.id.stock_chart) == 30));
        View technical = IndexDetailTest.page(activity, "Technical").getView();
        assertTrue(((TextView) technical.findViewById(R.id.s5)).getText().length() > 0);
        return ((TextView) IndexDetailTest.page(activity, "Overview").getView().findViewById(R.id.tv_previous_close)).getText().toString();
    }

    @Test
    public void worldIndexShowsOverviewAndTechnical() throws Exception {
        Activity activity = IndexDetailTest.openLink("NIKKEI");
        assertTrue(activity instanceof ActivityWorldIndexDetailContainer);
        // The ads container must be hidden on the world index detail.
        assertEquals(View.GONE, activity.findViewById(R.id.ads_container).getVisibility());
        assertEquals(CommonUtils.formatTwoDecimals(server.market().get("NIKKEI").prevClose()), shownPrevClose(activity));
    }

    @Test
    public void commodityShowsOverviewAndTechnical() throws Exception {
        Activity activity = IndexDetailTest.openLink("GOLD");
        assertTrue(activity instanceof ActivityCommoditiesDetailContainer);
        // The header name must equal the "name" field of GOLD's market record.
        assertEquals(server.market().get("GOLD").rec.get("name"), ((TextView) activity.findViewById(R.id.name)).getText().toString());
        assertEquals(CommonUtils.formatTwoDecimals(server.market().get("GOLD").prevClose()), shownPrevClose(activity));
        // No commodity overview request logged under this tag may carry a company parameter.
        assertTrue(ShadowLog.getLogsForTag("CommoditiesDetailOverview").stream().noneMatch(log -> log.msg.contains("company=")));
    }

    @Test
    public void commodityMinuteTimeframesShowTheirOwnIndicators() throws Exception {
        Activity activity = IndexDetailTest.openLink("GOLD");
        // Called for its waits only, so the Technical page has a view before the timeframe buttons
        // are tapped.
        shownPrevClose(activity);
        View technical = IndexDetailTest.page(activity, "Technical").getView();
        // The quote JSON as the server serves it for GOLD, read for its per-timeframe indicator
        // arrays.
        JsonObject quote = server.market().quote(server.market().get("GOLD"));
        TableLayout indicators = technical.findViewById(R.id.ti_table);
        technical.findViewById(R.id.min5).performClick();
        // Child 1 of the table must show entry 0 of the timeframe's indicator array, with ';'
        // turned into newlines and a final newline: "RSI;55.2;BUY" is expected as
        // "RSI\n55.2\nBUY\n".
        assertEquals(quote.getAsJsonArray("5_INDICATORS").get(0).getAsString().replace(';', '\n') + "\n", AppTestSupport.visibleTexts(indicators.getChildAt(1)));
        technical.findViewById(R.id.min15).performClick();
        // The same row must change to the 15-minute array's entry after min15 is tapped.
        assertEquals(quote.getAsJsonArray("15_INDICATORS").get(0).getAsString().replace(';', '\n') + "\n", AppTestSupport.visibleTexts(indicators.getChildAt(1)));
    }
}
