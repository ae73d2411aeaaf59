/*
 * Runs OneTimeWork.doWork directly with hand-built WorkerParameters and checks the outcome for
 * whichever market state the real clock gives. During market hours the worker must post
 * notification 1201 with an index title and composite text. Outside them 1201 must be absent and
 * one new work item must be enqueued under the same tag. The enqueued helper snapshots the
 * enqueued ids before the run, so the new item can be told apart from older ones.
 */
package com.dalriro.jsxpro.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.wm.OneTimeWork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The heartbeat worker, run as WorkManager runs it: market hours decide its branch (the clock can't be set). */
@RunWith(RobolectricTestRunner.class)
public class OneTimeWorkTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Blocks on the future from getWorkInfosByTag and keeps only ENQUEUED items; items that
     * already ran or were cancelled are left out.
     */
    private static Set<UUID> enqueued() throws Exception {
        Set<UUID> ids = new HashSet<>();
        for (WorkInfo w : WorkManager.getInstance().getWorkInfosByTag(OneTimeWork.WORK_TAG).get()) {
            if (w.getState() == WorkInfo.State.ENQUEUED) ids.add(w.getId());
        }
        return ids;
    }

    @Test
    public void heartbeatShowsCompositeInMarketHoursElseClearsItAndReschedules() throws Exception {
        AppTestSupport.server();
        AppTestSupport.storeUser("bg-work");
        // This is taken before doWork, so a reschedule shows up as an id not in this set.
        Set<UUID> before = enqueued();
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The arguments are run attempt 1 and generation 0, with one single-thread executor
        // serving as both the background and the task executor. The two trailing nulls are the
        // progress and foreground updaters, which this worker is not given.
        WorkerParameters params = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.singletonList(OneTimeWork.WORK_TAG),
                new WorkerParameters.RuntimeExtras(), 1, 0, executor, new WorkManagerTaskExecutor(executor),
                WorkerFactory.getDefaultWorkerFactory(), null, null);

        // doWork must return success on both branches; which branch ran is judged afterwards.
        assertEquals(ListenableWorker.Result.success(), new OneTimeWork(ctx, params).doWork());

        // The branch to expect is chosen with the same market-hours check, since the test cannot
        // move the clock.
        if (CommonUtils.isMarketOpenHours(ctx)) {
            // 1201 is the notification id that the heartbeat posts in one branch and must not
            // leave in the other.
            Notification n = Jobs.notification(ctx, 1201);
            assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith("IDX "));
            assertTrue(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).startsWith("COMPOSITE "));
        } else {
            // The reschedule may be enqueued asynchronously, so this polls until exactly one
            // enqueued item exists that was not there before. An exception while querying counts
            // as not yet.
            assertTrue(AppTestSupport.waitFor(() -> {
                try {
                    Set<UUID> now = enqueued();
                    return now.size() == 1 && !before.containsAll(now);
                } catch (Exception e) {
                    return false;
                }
            }));
            NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // Outside market hours the heartbeat notification must be gone, not merely left stale.
            assertNull(shadowOf(nm).getNotification(1201));
        }
        // Stops the thread of the executor made for this run.
        executor.shutdown();
    }
}
