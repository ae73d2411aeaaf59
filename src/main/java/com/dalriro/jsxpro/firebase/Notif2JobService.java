/*
 * Shows a NotificationObject through ShowNotificationInfoAsync from a JobScheduler job;
 * MyFirebaseMessagingService uses this path for news items on API 26 and up. scheduleNotif2Job
 * passes the bundle as transient extras, which live only in memory, and asks for the job to run
 * between 1 and 2 seconds later. onStartJob reads the "object" extra back and calls jobFinished
 * once the task's onPostExecute has run.
 */
package com.dalriro.jsxpro.firebase;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.utils.AppLogger;

@SuppressLint("NewApi")
public class Notif2JobService extends JobService {
    private static String tag = "Notif2JobService";

    public static void scheduleNotif2Job(Context context, Bundle bundle) {
        AppLogger.debug(tag, "schedule");
        ComponentName serviceName = new ComponentName(context, Notif2JobService.class);
        // Job id 11 identifies this job to JobScheduler, and scheduling again with the same id
        // replaces a pending job with that id.
        JobInfo.Builder builder =
                new JobInfo.Builder(11, serviceName)
                        .setTransientExtras(bundle)
                        .setMinimumLatency(1 * 1000)
                        .setOverrideDeadline(2 * 1000); //maksimal delay
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The extra is checked with instanceof, so a missing or differently typed object ends the
        // job without doing any work.
        if (params.getTransientExtras().getSerializable("object") instanceof NotificationObject) {
            new ShowNotificationInfoAsync(getApplicationContext()) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    // Passing false means no reschedule; the job is released only after the
                    // notification task completes.
                    jobFinished(params, false);
                }
            }.execute((NotificationObject) params.getTransientExtras().getSerializable("object"));
            // The job stays running until the async task has posted the notification.
            return true;
        }
        // Without a notification object there is nothing to do, so the job is finished here.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returns false so a job stopped by the system is not retried.
        return false;
    }
}
