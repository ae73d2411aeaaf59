/*
 * Job service that posts one of three kinds of notification from the "object" transient extra.
 * Upgrade alerts go to ShowNotificationCommonAsync, other NotificationObjects to
 * PriceAlertNotificationTask, and NotificationFBAObjects to ShowNotificationFbaAsync.
 * scheduleNotifJob queues the job under id 1 to run 1 to 2 seconds later. Each task subclass calls
 * jobFinished from onPostExecute.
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

import com.dalriro.jsxpro.object.NotificationFBAObject;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.utils.AppLogger;

@SuppressLint("NewApi")
public class NotifJobService extends JobService {
    private static String tag = "NotifJobService";

    public static void scheduleNotifJob(Context context, Bundle bundle) {
        AppLogger.debug(tag, "schedule");
        ComponentName serviceName = new ComponentName(context, NotifJobService.class);
        JobInfo.Builder builder =
                new JobInfo.Builder(1, serviceName)
                        .setTransientExtras(bundle)
                        .setMinimumLatency(1 * 1000)
                        .setOverrideDeadline(2 * 1000); //maksimal delay
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(builder.build());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        if (params.getTransientExtras().getSerializable("object") instanceof NotificationObject) {

            // The type string picks the task; any type other than upgrade_alert, including
            // price_alert, goes to PriceAlertNotificationTask.
            if (((NotificationObject) params.getTransientExtras().getSerializable("object")).getType().equals("upgrade_alert")) {
                new ShowNotificationCommonAsync(getApplicationContext()) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // jobFinished with false releases the job without asking for a retry.
                        jobFinished(params, false);
                    }
                }.execute((NotificationObject) params.getTransientExtras().getSerializable("object"));
            } else {
                new PriceAlertNotificationTask(getApplicationContext()) {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        jobFinished(params, false);
                    }
                }.execute((NotificationObject) params.getTransientExtras().getSerializable("object"));
            }
        } else if (params.getTransientExtras().getSerializable("object") instanceof NotificationFBAObject) {
            new ShowNotificationFbaAsync(getApplicationContext()) {
                @Override
                protected void onPostExecute(Bitmap result) {
                    super.onPostExecute(result);
                    jobFinished(params, false);
                }
            }.execute((NotificationFBAObject) params.getTransientExtras().getSerializable("object"));
        }
        // The job stays running until the async task has posted the notification.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returns false so a stopped job is not rescheduled.
        return false;
    }


}
