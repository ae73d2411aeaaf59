/*
 * Tests the Market tab's paged lists: the twelve tab titles, the stock cache filled from index
 * members, the index list, a member list sorted by code, a percentage gainer list sorted in
 * descending order, and the detail screens that rows open. It also checks the error dialog shown
 * when the server cannot be reached. setUp clears the shared cache, starts the home activity and
 * waits until the pager holds three pages whose lists have rows. page moves the pager and returns
 * the list of the page actually on screen, and started stores the next launched intent in next for
 * the test to inspect.
 */
package com.dalriro.jsxpro.market;

import static com.dalriro.jsxpro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.object.StockIndexObject;
import com.dalriro.jsxpro.screen.ActivityIndexDetailContainer;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.stub.StubServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The Market tab of the home screen, started behind the licence check with a stored user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MarketTabTest {
    private MainMenuActivity home;
    /**
     * One-element holder so the lambda in started can store the intent it saw and the test can
     * read its extras afterwards.
     */
    private final Intent[] next = new Intent[1];

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
        AppTestSupport.storeUser("u-market");
        // The cache is static and outlives each test, so clearing it lets the cache assertion see
        // only what this activity loaded.
        AppConstants.stockIndexCache.clear();
        home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Twelve matches the tab titles listed in the first test.
        assertTrue(waitFor(() -> tabs().getTabCount() == 12));
        // the first pages have loaded (a page left before its load posts would have no activity)
        ViewPager pager = home.findViewById(R.id.viewpager);
        assertTrue(waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                // Page 0 holds the index list under its own id, and the other pages hold a list
                // under the generic recyclerview id.
                RecyclerView list = pager.getChildAt(i).findViewById(i == 0 ? R.id.indices_recyclerview : R.id.recyclerview);
                if (list == null || list.getAdapter().getItemCount() == 0) {
                    return false;
                }
            }
            // The wait succeeds only when exactly three pages are attached and each of their lists
            // has items.
            return pager.getChildCount() == 3;
        }));
    }

    private TabLayout tabs() {
        return home.findViewById(R.id.tabs);
    }

    /** Shows one page of the Market tab and returns its list once it has rows. */
    private RecyclerView page(int position, int listId) throws InterruptedException {
        ViewPager pager = home.findViewById(R.id.viewpager);
        // Passing false turns off the scroll animation, so the page lands at once.
        pager.setCurrentItem(position, false);
        RecyclerView[] list = new RecyclerView[1];
        assertTrue(waitFor(() -> {
            // Several pages are attached at a time, so the list is taken from the child aligned
            // with the pager's scroll position; a lookup by id alone could match a neighbouring
            // page.
            list[0] = pager.getChildCount() == 0 ? null : findShown(pager, listId);
            // Adapter items show the data arrived, and child views show the rows were laid out and
            // can be clicked.
            return list[0] != null && list[0].getAdapter().getItemCount() > 0 && list[0].getChildCount() > 0;
        }));
        return list[0];
    }

    private static RecyclerView findShown(ViewPager pager, int listId) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the one whose left edge equals the scroll offset: with 1080-pixel
            // pages at position 2, the scroll is 2160 and that child's left is 2160.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(listId);
            }
        }
        return null;
    }

    private static List<String> codes(RecyclerView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are read, so this returns the visible rows rather than every
            // adapter item; the tall screen qualifier keeps more of them on screen.
            codes.add(((TextView) list.getChildAt(i).findViewById(R.id.code)).getText().toString());
        }
        return codes;
    }

    private boolean started(Class<?> cls) throws InterruptedException {
        // The assignment inside the lambda keeps the intent for callers; the result is false both
        // on timeout and when a different class was launched.
        return waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null)
                && next[0].getComponent().getClassName().equals(cls.getName());
    }

    @Test
    public void containerCachesIndexMembersAndShowsIndexAndTopListTabs() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs().getTabCount(); i++) {
            titles.add(tabs().getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Index", "LQ45", "KOMPAS100", "ISSI", "DALRIRO", "Top Value", "Top Gainer (%)",
                "Top Loser (%)", "Top Gainer", "Top Loser", "Top Volume", "Top Frequency"), titles);
        List<String> cached = new ArrayList<>();
        for (StockIndexObject stock : AppConstants.stockIndexCache) {
            cached.add(stock.getCode());
        }
        // stocks only (no index lines), each in one of the four index filters
        assertEquals(Arrays.asList("BBCA", "BBRI", "TLKM", "ASII", "UNVR", "ANTM", "GOTO", "ADRO", "ICBP", "SIDO"), cached);
    }

    @Test
    public void indexRowOpensIndexDetailWithItsQuote() throws Exception {
        RecyclerView list = page(0, R.id.indices_recyclerview);
        // the IDX indices only: each row opens the index detail
        assertEquals(Arrays.asList("COMPOSITE", "LQ45", "KOMPAS100", "ISSI", "IDX30"), codes(list));
        // Row 1 is the second code in the list just checked, so the detail screen must carry that
        // code.
        list.getChildAt(1).performClick();
        assertTrue(started(ActivityIndexDetailContainer.class));
        // The index detail takes its data as a Serializable extra, while the stock detail below
        // takes a Parcelable one.
        assertEquals("LQ45", ((IndexDataObject) next[0].getSerializableExtra("data")).getCode());
    }

    @Test
    public void indexMemberListIsSortedByCodeAndRowOpensStockDetail() throws Exception {
        // Position 4 is the fifth tab title in the first test's list.
        RecyclerView list = page(4, R.id.recyclerview);
        // DALRIRO members arrive in the code list's order BBRI, TLKM, ANTM, ADRO, SIDO
        assertEquals(Arrays.asList("ADRO", "ANTM", "BBRI", "SIDO", "TLKM"), codes(list));
        // Row 1 of the sorted list is the second code, which the intent must carry.
        list.getChildAt(1).performClick();
        assertTrue(started(ActivityMarketDetailContainer.class));
        assertEquals("ANTM", ((BloombergDataObject) next[0].getParcelableExtra("data")).getCode());
    }

    @Test
    public void topGainerPercentListIsSortedAndRowOpensStockDetail() throws Exception {
        RecyclerView list = page(6, R.id.recyclerview);
        // Starting at the largest double lets the first row pass, and then each row must be no
        // greater than the one above it, giving descending order.
        double previous = Double.MAX_VALUE;
        for (int i = 0; i < list.getChildCount(); i++) {
            String delta = ((TextView) list.getChildAt(i).findViewById(R.id.price_delta)).getText().toString();
            // Every row of a gainer list is expected to show a plus sign.
            assertTrue(delta, delta.startsWith("+"));
            // Keeps what lies between (+ and %) at the end and drops thousands commas: a text of
            // +120 (+1,234.50%) gives 1234.50.
            double percent = Double.parseDouble(delta.replaceAll(".*\\(\\+(.*)%\\)", "$1").replace(",", ""));
            assertTrue(delta, percent <= previous);
            previous = percent;
        }
        String first = codes(list).get(0);
        list.getChildAt(0).performClick();
        assertTrue(started(ActivityMarketDetailContainer.class));
        // The from extra names the list the row came from.
        assertEquals("ActivityTopStock", next[0].getStringExtra("from"));
        BloombergDataObject data = next[0].getParcelableExtra("data");
        assertNotNull(data);
        assertEquals(first, data.getCode());
    }

    @Test
    public void memberRowWithServerGoneReportsNetworkProblem() throws Exception {
        RecyclerView list = page(1, R.id.recyclerview);
        // Starting a server on port 0 and stopping it at once gives a URL whose port nothing
        // listens on, so requests to it fail to connect.
        StubServer gone = StubServer.start(0);
        gone.stop();
        // Switched after the page has loaded, so only the click's request goes to the closed port.
        AppConstants.setServerRoot(gone.url());
        list.getChildAt(0).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(home.getString(R.string.network_problem), message.getText().toString());
        // No screen may have been started when the request failed.
        assertNull(AppTestSupport.nextStarted());
    }
}
