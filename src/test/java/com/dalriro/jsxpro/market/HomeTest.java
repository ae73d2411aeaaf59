/*
 * Drives the home activity under Robolectric with a local test server and a stored user. One test
 * checks which main tab an upgrade-alert launch selects. The other checks that the market index
 * list is rebuilt after switching to another tab and back. Each test builds its own activity;
 * setUp only prepares the server and the user first.
 */
package com.dalriro.jsxpro.market;

import static com.dalriro.jsxpro.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The home screen's tabs, started behind the licence check with a stored user. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void setUp() throws Exception {
        // Called for its effect of having the server running before any activity is built; the
        // returned handle is not kept here.
        AppTestSupport.server();
        AppTestSupport.storeUser("u-home");
    }

    @Test
    public void upgradeAlertOpensTheLastTabAccount() throws Exception {
        // The upgrade_alert action extra is the only difference from the plain launch in the next
        // test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class).putExtra("action", "upgrade_alert");
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        // The expected position is derived from the tab count, so the check holds for any number
        // of tabs: with five tabs it expects position 4.
        assertEquals(tabs.getTabCount() - 1, tabs.getSelectedTabPosition());
    }

    @Test
    public void marketTabLoadsAgainAfterAnotherTab() throws Exception {
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        assertTrue(tabs.getTabCount() > 1);
        // Polled by waitFor, so the list is looked up afresh on each call, because leaving the tab
        // removes it and returning builds a new one.
        BooleanSupplier indexRows = () -> {
            RecyclerView list = home.findViewById(R.id.indices_recyclerview);
            return list != null && list.isShown() && list.getChildCount() > 0;
        };
        assertTrue(waitFor(indexRows));
        tabs.getTabAt(1).select();
        // A null lookup shows the market tab's views were torn down after tab 1 was selected, so
        // the final wait proves a reload rather than the old list still showing.
        assertTrue(waitFor(() -> home.findViewById(R.id.indices_recyclerview) == null));
        tabs.getTabAt(0).select();
        assertTrue(waitFor(indexRows));
    }
}
