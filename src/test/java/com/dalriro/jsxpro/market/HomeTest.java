package com.dalriro.jsxpro.market;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home screen's tabs as the notification router opens it. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void upgradeAlertOpensTheLastTabAccount() throws Exception {
        AppTestSupport.server();
        AppTestSupport.storeUser("u-home");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainMenuActivity.class).putExtra("action", "upgrade_alert");
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        assertEquals(tabs.getTabCount() - 1, tabs.getSelectedTabPosition());
    }
}
