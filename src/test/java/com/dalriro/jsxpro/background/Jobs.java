package com.dalriro.jsxpro.background;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.PersistableBundle;

import com.dalriro.jsxpro.AppTestSupport;

import org.robolectric.Robolectric;

/** The system's part for the background tests: run a pending job, find a posted notification. */
final class Jobs {
    private Jobs() {
    }

    static JobInfo pending(Context ctx, int id) {
        return ((JobScheduler) ctx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(id);
    }

    /** Starts the pending job with this id in a new instance of its service, as JobScheduler would. */
    static <T extends JobService> T run(Context ctx, int id, Class<T> service) {
        JobInfo job = pending(ctx, id);
        if (job == null || !job.getService().getClassName().equals(service.getName())) {
            throw new AssertionError("no pending job " + id + " for " + service.getSimpleName());
        }
        T s = Robolectric.buildService(service).create().get();
        s.onStartJob(new JobParameters(null, null, id, new PersistableBundle(), job.getTransientExtras(),
                null, 0, false, false, false, null, null, null));
        return s;
    }

    /** Waits (at most 10 s) for the notification with this id. */
    static Notification notification(Context ctx, int id) throws InterruptedException {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] found = new Notification[1];
        AppTestSupport.waitFor(() -> (found[0] = shadowOf(nm).getNotification(id)) != null);
        return found[0];
    }

    /** Waits (at most 10 s) for a notification on this channel (for ids that vary). */
    static Notification notificationOn(Context ctx, String channelId) throws InterruptedException {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] found = new Notification[1];
        AppTestSupport.waitFor(() -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (channelId.equals(n.getChannelId())) found[0] = n;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
