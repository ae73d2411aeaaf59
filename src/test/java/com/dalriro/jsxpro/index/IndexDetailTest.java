/*
 * Tests the index detail screen, reached through a shared /code/ link, through the home screen's
 * index list, or built directly from the link's intent with an ActivityController. The static
 * helpers openLink, linkIntent, pageTitles, page and points are reused by the chart and
 * world/commodity tests. Page titles are joined with '|' so a whole tab set compares as one
 * string, and page finds a fragment by the end of its title. The socket tests register this
 * instance on the default EventBus to record outgoing SockSendData, post SockRecvDataTrade as
 * incoming trades, and restore the static notificationsEnabled flag afterwards.
 */
package com.dalriro.jsxpro.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.SockRecvDataTrade;
import com.dalriro.jsxpro.object.SockSendData;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.screen.ActivityDynamicLinkLoading;
import com.dalriro.jsxpro.screen.ActivityIndexDetailContainer;
import com.dalriro.jsxpro.screen.ActivityPortfolioAdd;
import com.dalriro.jsxpro.stub.StubServer;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.views.IndexDetailOverview;
import com.dalriro.jsxpro.views.IndexDetailStocks;
import com.github.mikephil.charting.charts.LineChart;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Index detail: header, tabs and their data, menu, socket follow. */
@RunWith(RobolectricTestRunner.class)
public class IndexDetailTest {
    /**
     * Server from setUp, used for expected values from its market data and to read back the saved
     * watchlist.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    /** Follows a shared https://.../code/CODE link and starts the detail screen the app opens for it. */
    static <T extends Activity> T openLink(String code) throws Exception {
        // Launches the intent that linkIntent waited for.
        return AppTestSupport.launch(linkIntent(code));
    }

    static Intent linkIntent(String code) throws Exception {
        // Sets up the link-loading screen with a VIEW intent for the /code/ path, then waits for
        // the screen it starts. The one-slot array lets the lambda keep the intent it polled.
        Robolectric.buildActivity(ActivityDynamicLinkLoading.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/code/" + code))).setup();
        Intent[] next = new Intent[1];
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null));
        // Returns the intent without launching it, so callers can drive the target's lifecycle
        // through an ActivityController.
        return next[0];
    }

    /** Opens an index from the Market tab's index list of the home screen (signed in, behind the licence check). */
    static ActivityIndexDetailContainer openFromMarket(String code) throws Exception {
        // Stores the user before MainMenuActivity is set up, so the home screen starts signed in.
        AppTestSupport.storeUser("idx-market");
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(AppTestSupport.waitFor(() -> (list[0] = home.findViewById(R.id.indices_recyclerview)) != null && list[0].getChildCount() > 0));
        // Only rows currently attached to the list are searched, so the code must be among the
        // laid-out rows. If none matches, nothing starts and the waitFor below fails.
        for (int i = 0; i < list[0].getChildCount(); i++) {
            if (((TextView) list[0].getChildAt(i).findViewById(R.id.code)).getText().toString().equals(code)) {
                list[0].getChildAt(i).performClick();
            }
        }
        Intent[] next = new Intent[1];
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null));
        return AppTestSupport.launch(next[0]);
    }

    static String pageTitles(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        StringBuilder sb = new StringBuilder();
        // Yields an empty string until the pager has an adapter, e.g.
        // "Overview|Technical|Bandarmology|" once three pages exist.
        for (int i = 0; pager.getAdapter() != null && i < pager.getAdapter().getCount(); i++) {
            sb.append(pager.getAdapter().getPageTitle(i)).append('|');
        }
        return sb.toString();
    }

    static Fragment page(Activity activity, String title) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by title ending and returns the first match, or null when no title ends with
            // the given text.
            if (adapter.getPageTitle(i).toString().endsWith(title)) return adapter.getItem(i);
        }
        return null;
    }

    static int points(Fragment page, int chartId) {
        LineChart chart = page.getView().findViewById(chartId);
        // Entry count of the line chart's data, or 0 before any data is set.
        return chart.getData() == null ? 0 : chart.getData().getEntryCount();
    }

    @Test
    public void indexShowsOverviewMembersTechnicalAndBandarmology() throws Exception {
        ActivityIndexDetailContainer activity = openFromMarket("LQ45");
        assertEquals("LQ45", ((TextView) activity.findViewById(R.id.code)).getText().toString());
        // Waits for four pages. The pattern then requires Overview first and Technical directly
        // followed by Bandarmology, with the fourth page anywhere else.
        assertTrue(AppTestSupport.waitFor(() -> pageTitles(activity).split("\\|").length == 4));
        assertTrue(pageTitles(activity), pageTitles(activity).matches("Overview\\|.*Technical\\|Bandarmology\\|.*"));
        int members = 0;
        // The expected member count is the number of server stocks whose "indexes" record contains
        // "LQ45".
        for (com.dalriro.jsxpro.stub.MarketData.Instrument in : server.market().ofType("stock")) {
            if (in.rec.get("indexes").contains("LQ45")) members++;
        }
        final int expected = members;
        IndexDetailStocks stocks = (IndexDetailStocks) page(activity, "List");
        assertTrue(AppTestSupport.waitFor(() -> stocks.items.size() == expected));
        // Both the overview chart and the broker chart must reach exactly 30 points.
        assertTrue(AppTestSupport.waitFor(() -> points(page(activity, "Overview"), R.id.stock_chart) == 30));
        // No overview request logged under this tag may carry a company parameter.
        assertTrue(ShadowLog.getLogsForTag("IndexDetailOverview").stream().noneMatch(log -> log.msg.contains("company=")));
        assertTrue(AppTestSupport.waitFor(() -> points(page(activity, "Bandarmology"), R.id.stockchart_broker) == 30));
        // technical: daily SMA5 of the quote
        TextView sma5 = page(activity, "Technical").getView().findViewById(R.id.s5);
        // The Technical page must show some SMA5 text; its value is not compared.
        assertFalse(sma5.getText().toString().isEmpty());
    }

    @Test
    public void compositeHasNoMembersPage() throws Exception {
        Activity activity = openLink("COMPOSITE");
        assertTrue(AppTestSupport.waitFor(() -> pageTitles(activity).length() > 0));
        // COMPOSITE gets only three pages, with no member list between Overview and Technical.
        assertEquals("Overview|Technical|Bandarmology|", pageTitles(activity));
    }

    @Test
    public void addToWatchlistSavesLocallyAndOnServer() throws Exception {
        AppTestSupport.storeUser("idx-w");
        ArrayList<WatchlistObject> lists = new ArrayList<>();
        // One local watchlist holding BBCA, so the added code is expected at company index 1 of
        // that list.
        lists.add(new WatchlistObject(1, 0, new ArrayList<>(List.of(new CompanyObject("BBCA", "Bank"))), "Main"));
        CommonUtils.saveWatchlistLocally(RuntimeEnvironment.getApplication(), lists);
        Activity activity = openLink("IDX30");
        shadowOf(activity).clickMenuItem(R.id.action_add_to_watchlist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView rows = ((androidx.appcompat.app.AlertDialog) dialog).getListView();
        // Row 0 of the dialog is the only stored list, "Main".
        shadowOf(rows).performItemClick(0);
        assertEquals("IDX30", CommonUtils.loadLocalWatchlists(activity).get(0).getCompanyObjects().get(1).getCode());
        // Polls the server's watchlist_load reply for the user until it mentions IDX30. A failed
        // read counts as not yet saved.
        assertTrue(AppTestSupport.waitFor(() -> {
            try {
                return new String(new URL(server.url() + "/jpv1/api.php?q=watchlist_load&userid=idx-w")
                        .openStream().readAllBytes()).contains("IDX30");
            } catch (Exception e) {
                return false;
            }
        }));
    }

    @Test
    public void addToPortfolioOpensPortfolioAddWhenNotHeld() throws Exception {
        AppTestSupport.storeUser("idx-p");
        // No portfolio is stored for this user, so the menu item leads to the add screen.
        Activity activity = openLink("IDX30");
        shadowOf(activity).clickMenuItem(R.id.action_add_to_portfolio);
        Intent[] next = new Intent[1];
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null));
        assertEquals(ActivityPortfolioAdd.class.getName(), next[0].getComponent().getClassName());
        Activity add = AppTestSupport.launch(next[0]);
        assertEquals("IDX30", ((EditText) add.findViewById(R.id.et_code)).getText().toString());
        // The price field holds the last bar's close cast to int, which drops the fraction: 512.8
        // is expected as "512".
        assertEquals("" + (int) server.market().get("IDX30").last().close,
                ((EditText) add.findViewById(R.id.et_price)).getText().toString());
    }

    /**
     * Data strings of every SockSendData posted while this instance is registered on the bus.
     */
    private final List<String> sent = new ArrayList<>();

    @Subscribe
    public void onSend(SockSendData data) {
        sent.add(data.getData());
    }

    @Test
    public void followsTradesWhileShownWhenNotificationsOn() throws Exception {
        // notificationsEnabled is static and shared by tests, so its old value is put back in
        // finally.
        boolean enabled = AppConstants.notificationsEnabled;
        AppConstants.notificationsEnabled = true;
        EventBus.getDefault().register(this);
        try {
            ActivityController<ActivityIndexDetailContainer> controller =
                    Robolectric.buildActivity(ActivityIndexDetailContainer.class, linkIntent("ISSI")).setup();
            ActivityIndexDetailContainer activity = controller.get();
            // The FOLLOW message must already have been sent by the time setup() returns.
            assertTrue(sent.contains("FOLLOW ISSI"));
            double prev = activity.getIndexData().getPrevClose();
            // Trade fields are comma-separated, with the price fifth. Previous close + 2 must make
            // the header change start with "+2.00".
            EventBus.getDefault().post(new SockRecvDataTrade("TRADE,ISSI,x,143000," + (prev + 2) + ",1000"));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(((TextView) activity.findViewById(R.id.price_delta)).getText().toString().startsWith("+2.00"));
            // Pausing alone must send UNFOLLOW for the same code.
            controller.pause();
            assertTrue(sent.contains("UNFOLLOW ISSI"));
        } finally {
            EventBus.getDefault().unregister(this);
            AppConstants.notificationsEnabled = enabled;
        }
    }

    /** Opens ISSI with notifications on, hands in one trade at prevClose * factor, returns the header's change text. */
    private static String headerAfterTrade(double factor) throws Exception {
        // Posts without registering this class, so nothing is recorded here. Only the flag is
        // saved and restored.
        boolean enabled = AppConstants.notificationsEnabled;
        AppConstants.notificationsEnabled = true;
        try {
            ActivityIndexDetailContainer activity =
                    Robolectric.buildActivity(ActivityIndexDetailContainer.class, linkIntent("ISSI")).setup().get();
            // With factor 1.1 the change is 10% of the previous close; with 1 it is zero.
            double last = activity.getIndexData().getPrevClose() * factor;
            EventBus.getDefault().post(new SockRecvDataTrade("TRADE,ISSI,x,143000," + last + ",1000"));
            shadowOf(Looper.getMainLooper()).idle();
            return ((TextView) activity.findViewById(R.id.price_delta)).getText().toString();
        } finally {
            AppConstants.notificationsEnabled = enabled;
        }
    }

    @Test
    public void tradePercentIsMeasuredAgainstPreviousClose() throws Exception {
        String shown = headerAfterTrade(1.1);
        // Only the percentage ending is checked, since prevClose * 1.1 need not give an exact
        // absolute change.
        assertTrue(shown, shown.endsWith(" (+10.00%)"));
    }

    @Test
    public void unchangedIndexShowsNoMinusSign() throws Exception {
        // A zero change must read "0.00 (0.00%)" exactly, with no sign in either part.
        assertEquals("0.00 (0.00%)", headerAfterTrade(1));
    }

    @Test
    public void technicalPageLeftWithinItsFirstMomentsDoesNotCrash() throws Exception {
        ActivityController<ActivityIndexDetailContainer> controller =
                Robolectric.buildActivity(ActivityIndexDetailContainer.class, linkIntent("COMPOSITE")).setup();
        assertTrue(AppTestSupport.waitFor(() -> pageTitles(controller.get()).length() > 0 && page(controller.get(), "Technical").isAdded()));
        // Destroys the screen once the Technical page is added, then advances 300 ms so delayed
        // steps run after destruction. The test passes if nothing throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void memberTappedThenLeftBeforeItsQuoteFailsDoesNotCrash() throws Exception {
        ActivityController<ActivityIndexDetailContainer> controller =
                Robolectric.buildActivity(ActivityIndexDetailContainer.class, linkIntent("LQ45")).setup();
        assertTrue(AppTestSupport.waitFor(() -> pageTitles(controller.get()).length() > 0));
        RecyclerView members = page(controller.get(), "List").getView().findViewById(R.id.recyclerview);
        assertTrue(AppTestSupport.waitFor(() -> members.getChildCount() > 0));
        // Going offline before the tap makes the member's quote request fail after the screen is
        // gone.
        AppTestSupport.offline();
        members.getChildAt(0).performClick();
        controller.pause().stop().destroy();
        // No ProgressDialog may still be showing once the failure has come through.
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));
    }

    @Test
    public void overviewKeepsOneDayPerPointAfterRotation() throws Exception {
        ActivityController<ActivityIndexDetailContainer> controller =
                Robolectric.buildActivity(ActivityIndexDetailContainer.class, linkIntent("ISSI")).setup();
        assertTrue(AppTestSupport.waitFor(() -> pageTitles(controller.get()).length() > 0
                && points(page(controller.get(), "Overview"), R.id.stock_chart) == 30));
        // recreate replaces the fragments, so the overview is looked up again, keeping only an
        // instance whose view exists.
        controller.recreate();
        Fragment[] overview = new Fragment[1];
        assertTrue(AppTestSupport.waitFor(() -> {
            for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof IndexDetailOverview && f.getView() != null) overview[0] = f;
            }
            return overview[0] != null && points(overview[0], R.id.stock_chart) > 0;
        }));
        // After rotation the chart must again hold 30 points, not a different count.
        assertEquals(30, points(overview[0], R.id.stock_chart));
    }
}
