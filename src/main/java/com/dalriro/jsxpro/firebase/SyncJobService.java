/*
 * Job service used on API 26 and up for the sync push. scheduleSyncJob queues job id 11 to run 1
 * to 2 seconds later, and onStartJob hands the work to SyncTokenService as JobIntentService work,
 * so the job itself ends at once.
 */
package com.dalriro.jsxpro.firebase;

import android.annotation.SuppressLint;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalriro.jsxpro.utils.AppLogger;

@SuppressLint("NewApi")
public class SyncJobService extends JobService {
    private static String tag = "SyncJobService";

    public static void scheduleSyncJob(Context context, Bundle bundle) {
        AppLogger.debug(tag, "schedule");
        ComponentName serviceName = new ComponentName(context, SyncJobService.class);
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
        // An empty intent is enough here; SyncTokenService reads nothing from it.
        SyncTokenService.enqueueSyncWork(SyncJobService.this, new Intent());

        // Returning false ends the job now, because the queued work runs under SyncTokenService's
        // own job.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }


}
