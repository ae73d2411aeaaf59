/*
 * Starts search and picker screens from MainMenuActivity's options menu and checks their filtering
 * and the results they return. setUp clears AppConstants' static company, watched, selected and
 * broker collections so no list carries over from another test in the same JVM. startFromMenu taps
 * a menu item, drops intents until one in the .screen. package, then launches it as a running
 * activity. search types into the screen's SearchView and idles the looper so the filter applies.
 * Results are read from the activity shadow's result code and result intent.
 */
package com.dalriro.jsxpro.watchlist;

import static com.dalriro.jsxpro.AppTestSupport.launch;
import static com.dalriro.jsxpro.AppTestSupport.nextStarted;
import static com.dalriro.jsxpro.AppTestSupport.server;
import static com.dalriro.jsxpro.AppTestSupport.storeUser;
import static com.dalriro.jsxpro.watchlist.WatchlistTabTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BrokerObject;
import com.dalriro.jsxpro.object.CompanyCheckObject;
import com.dalriro.jsxpro.object.CompanyObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The search screens and pickers, started from MainMenuActivity's options menu. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

    @Before
    public void setUp() throws Exception {
        server();
        storeUser("search-user");
        AppConstants.companies.clear();
        AppConstants.companyCodes.clear();
        AppConstants.watchedCompanies.clear();
        AppConstants.selectedCompanies.clear();
        AppConstants.brokers.clear();
    }

    /** Picks the menu item on the home screen and starts the screen it asks for. */
    private Activity startFromMenu(int itemId) throws Exception {
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        assertTrue(shadowOf(home).clickMenuItem(itemId));
        Intent intent;
        // Intents outside the .screen. package, which the home screen starts on its own, are
        // discarded. The loop stops at the first screen intent or when none is left.
        while ((intent = nextStarted()) != null && !intent.getComponent().getClassName().contains(".screen.")) {
            // skips what the home screen itself started
        }
        return launch(intent);
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerview);
    }

    private static void search(Activity a, String query) {
        ((SearchView) a.findViewById(R.id.searchview)).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchFiltersAndATapOpensTheQuoteAndReturnsTheCompany() throws Exception {
        Activity a = startFromMenu(R.id.action_search_home);
        // More than 10 rows means the full list has loaded before any filtering.
        assertTrue(until(() -> list(a).getAdapter().getItemCount() > 10));
        search(a, "composite");
        assertEquals(1, list(a).getAdapter().getItemCount());
        search(a, "telkom");
        assertEquals(1, list(a).getAdapter().getItemCount());
        // The single remaining row is tapped. It must finish the screen with RESULT_OK and a
        // CompanyObject under "data", and separately start the market detail screen.
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("TLKM", ((CompanyObject) shadowOf(a).getResultIntent().getSerializableExtra("data")).getCode());
        // A one-element array lets the lambda keep the intent it found. The detail start is
        // awaited with until because it can come only after the looper runs.
        Intent[] detail = {null};
        assertTrue(until(() -> (detail[0] = nextStarted()) != null));
        assertEquals("com.dalriro.jsxpro.screen.ActivityMarketDetailContainer", detail[0].getComponent().getClassName());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void multiplePickerListsStocksOnlyAndReturnsTheTicked() throws Exception {
        Activity a = startFromMenu(R.id.action_search_multiple);
        assertTrue(until(() -> list(a).getAdapter().getItemCount() > 0));
        search(a, "composite");
        // The stock-only picker must list nothing for a query that matched one row on the search
        // screen.
        assertEquals(0, list(a).getAdapter().getItemCount());
        search(a, "astra");
        // After filtering, child 0 is the one laid-out match. Ticking its checkbox and choosing
        // action_save returns the ticked list.
        list(a).getChildAt(0).findViewById(R.id.cbox).performClick();
        shadowOf(a).clickMenuItem(R.id.action_save);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<CompanyCheckObject> data = (ArrayList<CompanyCheckObject>) shadowOf(a).getResultIntent().getSerializableExtra("data");
        assertEquals(1, data.size());
        assertEquals("ASII", data.get(0).getCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void watchlistPickerAlsoListsIndices() throws Exception {
        // The watchlist variant of the picker must also list LQ45 and return it when ticked.
        Activity a = startFromMenu(R.id.action_search_multiple_watchlist);
        assertTrue(until(() -> list(a).getAdapter().getItemCount() > 0));
        search(a, "LQ45");
        list(a).getChildAt(0).findViewById(R.id.cbox).performClick();
        shadowOf(a).clickMenuItem(R.id.action_save);

        ArrayList<CompanyCheckObject> data = (ArrayList<CompanyCheckObject>) shadowOf(a).getResultIntent().getSerializableExtra("data");
        assertEquals("LQ45", data.get(0).getCode());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void brokerPickerReturnsTheTickedBrokers() throws Exception {
        Activity a = startFromMenu(R.id.action_broker_picker);
        // Exactly 12 brokers must load before filtering.
        assertTrue(until(() -> list(a).getAdapter().getItemCount() == 12));
        search(a, "mandiri");
        list(a).getChildAt(0).findViewById(R.id.cbox).performClick();
        // The query is cleared before saving, so the tick must survive the filter change and the
        // result must still hold only the one ticked broker.
        search(a, "");
        shadowOf(a).clickMenuItem(R.id.action_save);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        ArrayList<BrokerObject> data = (ArrayList<BrokerObject>) shadowOf(a).getResultIntent().getSerializableExtra("data");
        assertEquals(1, data.size());
        assertEquals("CC", data.get(0).getCode());
    }
}
