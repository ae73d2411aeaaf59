/*
 * Feeds ActivityNotificationLoading the action, data and notif extras a notification would carry,
 * and checks which screen it starts for each channel constant. The route helper builds the intent,
 * runs the router to setup, waits for it to finish and returns the next started intent, so null
 * means it closed without opening anything. Cases that need more than the target then launch that
 * intent and inspect the opened screen, or read shared preferences back to check side effects.
 * setUp keeps the stub server so the news case can point a notification at one of its URLs.
 */
package com.dalriro.jsxpro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.fragments.AccountFragment;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.object.NotificationFBAObject;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.screen.ActivityIndexDetailContainer;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.screen.ActivityNewsAlert;
import com.dalriro.jsxpro.screen.ActivityNewsUrlDetail;
import com.dalriro.jsxpro.screen.ActivityNotificationLoading;
import com.dalriro.jsxpro.screen.ActivityScreenerResult;
import com.dalriro.jsxpro.screen.ActivityWorldIndexDetailContainer;
import com.dalriro.jsxpro.stub.StubServer;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

/** The screen a notification's PendingIntent opens: each action leads to its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotificationRouterTest {
    /**
     * Kept so tests can build URLs on the stub server, as the news alert case does.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    /** Starts the router with the extras a notification task puts in; returns the screen it opens. */
    private Intent route(String action, String data, Serializable notif) throws Exception {
        // The extras put below are the only input the router receives.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNotificationLoading.class);
        intent.putExtra("action", action);
        intent.putExtra("data", data);
        // notif must be Serializable; null is allowed, as the price alert case passes it.
        intent.putExtra("notif", notif);
        ActivityNotificationLoading router = Robolectric.buildActivity(ActivityNotificationLoading.class, intent).setup().get();
        // The router may finish only after asynchronous work, so it is polled for isFinishing, and
        // the test fails if that never happens.
        assertTrue(AppTestSupport.waitFor(router::isFinishing));
        return AppTestSupport.nextStarted();
    }

    @Test
    public void upgradeAlertOpensHomeOnTheAccountTab() throws Exception {
        // Runs with a stored user, so the home screen launched below has an account to show.
        AppTestSupport.storeUser("rt-1");
        // For the general channel with type upgrade_alert, the router must pass that type on as
        // the action extra of the home screen intent.
        Intent next = route(AppConstants.notificationChannel, null,
                new NotificationObject(1, "", "Upgrade", "Extend your membership", null, "upgrade_alert"));
        assertEquals(MainMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("upgrade_alert", next.getStringExtra("action"));
        MainMenuActivity home = AppTestSupport.launch(next);
        boolean account = false;
        // Only the presence of an AccountFragment matters, so fragments are checked by type; |=
        // keeps the flag true once any fragment matches.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) account |= f instanceof AccountFragment;
        assertTrue(account);
    }

    @Test
    public void generalNotificationOfAnotherTypeClosesTheScreen() throws Exception {
        // The same channel with type info has no target screen, so nothing is started.
        assertNull(route(AppConstants.notificationChannel, null,
                new NotificationObject(6, "", "Info", "Market closes early today", null, "info")));
    }

    @Test
    public void priceAlertOpensTheStockOfItsCode() throws Exception {
        // Price alerts carry the stock code in the data extra, with no notification object.
        Intent next = route(AppConstants.priceAlertChannel, "BBCA", null);
        assertEquals(ActivityMarketDetailContainer.class.getName(), next.getComponent().getClassName());
        assertEquals("BBCA", ((BloombergDataObject) next.getParcelableExtra("data")).getCode());
    }

    @Test
    public void stockAlertOpensIndexAndWorldIndexDetails() throws Exception {
        // The second NotificationObject argument carries the index code; LQ45 must reach the local
        // index screen and DJIA the world index screen, so the router tells the two kinds apart by
        // code.
        Intent index = route(AppConstants.stockAlertChannel, null, new NotificationObject(2, "LQ45", "LQ45", "", null, "saham"));
        assertEquals(ActivityIndexDetailContainer.class.getName(), index.getComponent().getClassName());
        assertEquals("LQ45", ((IndexDataObject) index.getSerializableExtra("data")).getCode());
        Intent world = route(AppConstants.stockAlertChannel, null, new NotificationObject(3, "DJIA", "DJIA", "", null, "saham"));
        assertEquals(ActivityWorldIndexDetailContainer.class.getName(), world.getComponent().getClassName());
    }

    @Test
    public void screenerAlertClearsItsDataAndOpensTheResultOfItsFormula() throws Exception {
        AppTestSupport.storeUser("rt-2");
        // The key ends with the same id passed as data below, so the alert is expected to remove
        // the cached entry for that id.
        String key = "com.jsxpro.dalriro.constant.key_fbadata_3";
        // Seeded with an empty JSON object so there is an entry to remove; the last assertion
        // checks it is gone.
        CommonUtils.putStringPreference(RuntimeEnvironment.getApplication(), key, "{}");
        NotificationFBAObject fba = new NotificationFBAObject();
        fba.setScreener("basic");
        // Data "3" selects screener 3, named basic, whose formula must arrive as the tql extra.
        Intent next = route(AppConstants.formulaAlertChannel, "3", fba);
        assertEquals(ActivityScreenerResult.class.getName(), next.getComponent().getClassName());
        assertEquals("volume > 2 * prev volume", next.getStringExtra("tql"));
        assertNull(CommonUtils.getPreference(RuntimeEnvironment.getApplication(), key, null));
    }

    @Test
    public void newsAlertShowsTheArticleItsUrlServes() throws Exception {
        // The notification carries the stub server's URL for news id 103, from which the alert
        // screen loads its article.
        Intent next = route(AppConstants.newsAlertChannel, null,
                new NotificationObject(4, server.url() + "/news/?id=103", "News", "", null, "news"));
        assertEquals(ActivityNewsAlert.class.getName(), next.getComponent().getClassName());
        ActivityNewsAlert news = AppTestSupport.launch(next);
        TextView title = news.findViewById(R.id.tv_title);
        // The title appears only after the article is fetched, so the test polls instead of
        // reading it once.
        assertTrue(AppTestSupport.waitFor(() -> title.getText().toString().equals("TLKM expands data center capacity")));
        // A length above 20 checks that story text was filled in, without pinning the exact
        // wording.
        assertTrue(((TextView) news.findViewById(R.id.textContent)).getText().length() > 20);
    }

    @Test
    public void newsUrlOpensThePageInTheWebView() throws Exception {
        Intent next = route(AppConstants.newsUrlKey, null,
                new NotificationObject(5, "https://news.example/bbca-agm", "Info", "", null, "newsurl"));
        assertEquals(ActivityNewsUrlDetail.class.getName(), next.getComponent().getClassName());
        ActivityNewsUrlDetail page = AppTestSupport.launch(next);
        // Robolectric's WebView shadow records the last URL passed to loadUrl, so the page is
        // checked without any network load.
        assertEquals("https://news.example/bbca-agm", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void withoutActionItClosesAlone() throws Exception {
        ActivityNotificationLoading router = Robolectric.buildActivity(ActivityNotificationLoading.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityNotificationLoading.class).putExtra("title", "x")).setup().get();
        assertTrue(AppTestSupport.waitFor(router::isFinishing));
        assertNull(AppTestSupport.nextStarted());
    }
}
