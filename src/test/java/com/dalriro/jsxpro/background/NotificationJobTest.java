/*
 * Checks that a notification scheduled through UiHelper is carried out by NotifJobService and
 * posted with the expected channel, text and tap target. Each test schedules one object, runs job
 * 1 through Jobs.run, and then looks up the posted notification by the id the object carried (7 or
 * 42). The saved intents of the notification's content PendingIntent form the tap back stack:
 * index 0 is the root activity and index 1 carries the "action" and "data" extras that route the
 * tap.
 */
package com.dalriro.jsxpro.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.firebase.NotifJobService;
import com.dalriro.jsxpro.object.NotificationFBAObject;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.screen.ActivityNotificationLoading;
import com.dalriro.jsxpro.views.UiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** UiHelper.schedule*Notification -> NotifJobService (job 1) -> the notification task of the object's kind. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void priceAlertPostsOnItsChannelAndOpensTheQuote() throws Exception {
        // The first argument, 7, becomes the notification id read back below, and the last
        // argument is the kind the job dispatches on.
        UiHelper.scheduleNotification(ctx, new NotificationObject(7, "BBCA", "BBCA - Bank Central Asia", "New Price: 9,900.00 (price >= 9,800.00)", null, "price_alert"));
        NotifJobService job = Jobs.run(ctx, 1, NotifJobService.class);

        // The lookup uses the object's id, so the id given when scheduling must match the
        // notification id.
        Notification n = Jobs.notification(ctx, 7);
        // The job has to report itself finished, or the shadow still counts it as running.
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals("pricealert_notif", n.getChannelId());
        // The body text is the object's fourth string argument, passed through unchanged.
        assertEquals("New Price: 9,900.00 (price >= 9,800.00)", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // getSavedIntents returns the PendingIntent's intents in order, so index 0 is the stack
        // root and index 1 is the screen opened on tap.
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), tap[0].getComponent().getClassName());
        assertEquals(ActivityNotificationLoading.class.getName(), tap[1].getComponent().getClassName());
        assertEquals(AppConstants.priceAlertChannel, tap[1].getStringExtra("action"));
        // For a price alert the data extra is the stock code, the object's second argument, not
        // its id.
        assertEquals("BBCA", tap[1].getStringExtra("data"));
    }

    @Test
    public void screenerAlertListsEnteringAndLeavingStocks() throws Exception {
        NotificationFBAObject fba = new NotificationFBAObject();
        fba.setId(42);
        fba.setTitle("Breakout screener");
        fba.setCode("idx");
        fba.setEnter_list("ASII,BBCA");
        fba.setLeave_list("TLKM");
        fba.setScreener("advance");
        // This uses a different scheduling entry point from the price alert, yet the same job id 1
        // runs it.
        UiHelper.scheduleFbaNotification(ctx, fba);
        NotifJobService job = Jobs.run(ctx, 1, NotifJobService.class);

        // The id 42 from setId becomes the notification id.
        Notification n = Jobs.notification(ctx, 42);
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals("fba_notif", n.getChannelId());
        // The big text puts the enter list and the leave list on separate lines, and each list
        // keeps its comma-separated form.
        assertEquals("Enter: ASII,BBCA\nLeave: TLKM", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
        // Unlike the price alert, this tap stack has MainMenuActivity as its root.
        assertEquals(MainMenuActivity.class.getName(), tap[0].getComponent().getClassName());
        assertEquals(AppConstants.formulaAlertChannel, tap[1].getStringExtra("action"));
        // Here the data extra is the object id written as a string, where the price alert put the
        // code.
        assertEquals("42", tap[1].getStringExtra("data"));
    }
}
