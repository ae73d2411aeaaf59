/*
 * Calls MyFirebaseMessagingService directly: message builds a RemoteMessage from a sender and
 * key/value pairs, and onMessageReceived runs on a freshly created service. The outcome is checked
 * through pending jobs, posted notifications, stored preferences or requests reaching a stub
 * server. Scheduled jobs are started by hand with Jobs.run, since nothing drives JobScheduler in
 * the test. Refused messages are recognised by the absence of a pending job under the expected id.
 * The token and sync cases start their own stub server, point the app at it and stop it in
 * finally.
 */
package com.dalriro.jsxpro.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.firebase.MyFirebaseMessagingService;
import com.dalriro.jsxpro.firebase.Notif2JobService;
import com.dalriro.jsxpro.firebase.SyncJobService;
import com.dalriro.jsxpro.firebase.SyncTokenService;
import com.dalriro.jsxpro.screen.ActivityNotificationLoading;
import com.dalriro.jsxpro.stub.StubServer;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** FCM: a RemoteMessage as Firebase delivers it, routed by topic and type; a new token. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    /**
     * The Application of the current test run, read once per test instance.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * keyValues alternate key and value, and an odd count throws ArrayIndexOutOfBoundsException at
     * the last key; for example ("code","X","name","Y") puts code=X and name=Y next to from.
     */
    private static RemoteMessage message(String from, String... keyValues) {
        Bundle b = new Bundle();
        b.putString("from", from);
        for (int i = 0; i < keyValues.length; i += 2) b.putString(keyValues[i], keyValues[i + 1]);
        // RemoteMessage reads the sender from the from entry, so topic names and sender ids are
        // passed as that first argument.
        return new RemoteMessage(b);
    }

    private static MyFirebaseMessagingService service() {
        // A new service per call, created but never bound; only its callbacks are invoked.
        return Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @Test
    public void sahamTopicPostsStockNotificationThatOpensTheQuote() throws Exception {
        service().onMessageReceived(message("/topics/saham", "code", "BBCA", "name", "BBCA breaks out", "desc", "Volume spike"));
        // The message leaves job 11 pending for Notif2JobService; running it is what produces the
        // notification.
        Jobs.run(ctx, 11, Notif2JobService.class);

        // posted as 1002 plus the current second
        Notification n = Jobs.notificationOn(ctx, "saham_notif");
        assertEquals("BBCA breaks out", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        // getSavedIntents gives the stack the tap starts: MainActivity first, then the router with
        // the stock alert action and the code from the message.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
        assertEquals(ActivityNotificationLoading.class.getName(), tap[1].getComponent().getClassName());
        assertEquals(AppConstants.stockAlertChannel, tap[1].getStringExtra("action"));
        assertEquals("BBCA", tap[1].getStringExtra("code"));
    }

    @Test
    public void premiumNewsIsNotShownToUserWithoutPremium() {
        AppTestSupport.storeUser("bg-news");
        service().onMessageReceived(message("/topics/newsurl", "type", "premium", "url", "https://news.example/p", "title", "Premium", "desc", "d"));
        // No pending job 11 shows the message was dropped before anything was scheduled for this
        // user.
        assertNull(Jobs.pending(ctx, 11));
    }

    @Test
    public void priceAlertPushIsRefusedForUserWithoutPremium() {
        AppTestSupport.storeUser("bg-alert");
        // Sent from the app's default sender id instead of a topic, with type price_alert, a
        // current timestamp and an id.
        service().onMessageReceived(message(ctx.getString(R.string.gcm_defaultSenderId), "type", "price_alert",
                "timestamp", String.valueOf(System.currentTimeMillis()), "id", "7", "code", "BBCA", "title", "BBCA", "desc", "above"));
        // Job id 1 is the one checked for price alerts; null means nothing was scheduled.
        assertNull(Jobs.pending(ctx, 1));
    }

    @Test
    public void newTokenIsStoredAndSentToTheServer() throws Exception {
        // Port 0 lets the system choose a free port, which url() then reports.
        StubServer server = StubServer.start(0);
        try {
            // Points the app at this server for the rest of the test.
            AppConstants.setServerRoot(server.url());
            // The handler may run off the test thread, so a thread-safe list collects what it
            // sees.
            List<String> saved = new CopyOnWriteArrayList<>();
            // Each token_save request is recorded as userid|token and answered with 1.
            server.onJp("token_save", req -> {
                saved.add(req.param("userid") + "|" + req.param("token"));
                return "1";
            });
            AppTestSupport.storeUser("bg-token");

            service().onNewToken("tok-123");

            // The stored token is checked at once, while the upload to the server is awaited
            // below.
            assertEquals("tok-123", CommonUtils.getPreference(ctx, "com.jsxpro.dalriro.FCM_TOKEN_KEY", null));
            // User bg-token with token tok-123 must arrive as bg-token|tok-123.
            assertTrue(AppTestSupport.waitFor(() -> saved.contains("bg-token|tok-123")));
        } finally {
            server.stop();
        }
    }

    @Test
    public void syncTopicReportsTheUnpaidBillingStateForTheUser() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            AppConstants.setServerRoot(server.url());
            List<String> reports = new CopyOnWriteArrayList<>();
            server.onJp("premium_update", req -> {
                reports.add(req.param("userid") + "|" + req.param("premium"));
                return "1";
            });
            AppTestSupport.storeUser("bg-sync");

            // A sync message carries nothing but its sender topic.
            service().onMessageReceived(message("/topics/sync"));
            // Job id 11 is used here too, but this time it must belong to SyncJobService.
            Jobs.run(ctx, 11, SyncJobService.class);
            // the work SyncJobService enqueued, run as JobIntentService runs it
            SyncTokenService sync = Robolectric.buildService(SyncTokenService.class).create().get();
            // onHandleWork is called through reflection with an empty intent, as the test has no
            // queue to deliver the work.
            ReflectionHelpers.callInstanceMethod(sync, "onHandleWork", ClassParameter.from(Intent.class, new Intent()));

            // The expected report is bg-sync with premium 0, the unpaid state named in the test.
            assertTrue(AppTestSupport.waitFor(() -> reports.contains("bg-sync|0")));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running for later
            // tests.
            server.stop();
        }
    }
}
