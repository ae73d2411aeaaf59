/*
 * Drives the link-loading and shortcut screens under Robolectric and checks which screen each one
 * hands off to. Every case goes through open, which attaches the intent to the given activity
 * class and runs it to setup. It then waits for the screen to finish and takes the next started
 * intent, so a null result means the screen closed without starting anything. Before each test,
 * setUp obtains the shared stub server from AppTestSupport.
 */
package com.dalriro.jsxpro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.screen.ActivityDynamicLinkLoading;
import com.dalriro.jsxpro.screen.ActivityDynamicShortcut;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.screen.ActivityScreenerResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Links the system hands to the app (VIEW https .../code/.., .../fba/..) and the stock shortcut. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Before
    public void setUp() throws Exception {
        // The returned server is discarded; the call is made before each test so the server exists
        // before any screen is built.
        AppTestSupport.server();
    }

    private Intent open(Class<? extends Activity> cls, Intent intent) throws Exception {
        // setClass overwrites any component on the passed intent, so callers only supply action
        // and data; setup() runs create, start and resume, so the screen begins routing before the
        // wait starts.
        Activity screen = Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
        // Routing may finish asynchronously, so the screen is polled until it is finishing rather
        // than checked right after setup; a false result fails the test here.
        assertTrue(AppTestSupport.waitFor(screen::isFinishing));
        // Whatever was started after the screen closed; callers treat null as no screen started.
        return AppTestSupport.nextStarted();
    }

    @Test
    public void codeLinkOpensTheStock() throws Exception {
        // The segment after /code/ is expected to arrive unchanged as the code of the detail
        // screen's data extra.
        Intent next = open(ActivityDynamicLinkLoading.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.app.example/code/TLKM")));
        assertEquals(ActivityMarketDetailContainer.class.getName(), next.getComponent().getClassName());
        assertEquals("TLKM", ((BloombergDataObject) next.getParcelableExtra("data")).getCode());
    }

    @Test
    public void fbaLinkOfAScreenerOpensItsResult() throws Exception {
        // This link runs with a stored user in place; the number after /fba/ picks the screener
        // whose formula must come back as the tql extra.
        AppTestSupport.storeUser("dl-1");
        Intent next = open(ActivityDynamicLinkLoading.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.app.example/fba/10000002")));
        assertEquals(ActivityScreenerResult.class.getName(), next.getComponent().getClassName());
        assertEquals("MA5 > MA20 AND prev MA5 <= prev MA20", next.getStringExtra("tql"));
    }

    @Test
    public void linkWithoutItsCodeClosesTheScreen() throws Exception {
        // The path stops at /code with no segment after it, so the loading screen must finish
        // without starting another screen.
        assertNull(open(ActivityDynamicLinkLoading.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.app.example/code"))));
    }

    @Test
    public void shortcutOpensItsStockElseHome() throws Exception {
        // Shortcut intents carry their target in the action string: the prefix constant followed
        // by a code.
        Intent stock = open(ActivityDynamicShortcut.class, new Intent(AppConstants.shortcutCodePrefix + "BBRI"));
        assertEquals(ActivityMarketDetailContainer.class.getName(), stock.getComponent().getClassName());
        assertEquals("deeplink", stock.getStringExtra("from"));
        // COMPOSITE after the same prefix must lead to MainActivity instead of a stock screen, so
        // that code takes a separate branch from ordinary stock codes.
        Intent index = open(ActivityDynamicShortcut.class, new Intent(AppConstants.shortcutCodePrefix + "COMPOSITE"));
        assertEquals(MainActivity.class.getName(), index.getComponent().getClassName());
    }
}
