/*
 * Runs as a WorkManager job that reschedules itself: each run checks market hours and the weekday,
 * starts or stops the socket service, may fetch the COMPOSITE index and post a notification, and
 * then enqueues the next one-time run. The instance field delayMillis carries the next delay from
 * doHeartbeat through handleResponse and showIndexNotification to scheduleWork. That often happens
 * inside an HTTP callback after doWork has already returned success. Static timestamps shared by
 * every instance in the process limit how often the index fetch and the remote-config and
 * FCM-token refresh run.
 */
package com.dalriro.jsxpro.wm;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.firebase.iid.FirebaseInstanceId;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.ListObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.service.AppOpenService;
import com.dalriro.jsxpro.service.SocketService;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneTimeWork extends Worker {

    private Context context;
    public static String TAG = OneTimeWork.class.getSimpleName();
    //a unique tag for your workRequest
    public static String WORK_TAG = "com.dalriro.jsxpro.wm.tag_worker";

    /**
     * Next run delay in milliseconds, five minutes by default; each heartbeat run overwrites it
     * before it reaches scheduleWork.
     */
    private int delayMillis = 5 * 60000;
    /**
     * Reloaded from shared preferences on every heartbeat, so a change to the setting takes effect
     * on the next run.
     */
    private boolean notifEnabled = true;

    // timestamp of last heartbeat request sent
    private static long lastHeartbeatMillis = 0L;
    /**
     * Set when a watchlist request finishes, whether it succeeds or fails; the initial zero makes
     * isUpdateRecent false on the first run in a process.
     */
    private static long lastUpdateMillis = 0L;

    public OneTimeWork(Context appContext, WorkerParameters params) {
        super(appContext, params);
        this.context = appContext;
    }

    @Override
    public Result doWork() {
        AppLogger.debug(TAG, "doWork======");
        doHeartbeat();
        return Result.success();
    }


    // ============================
    // Helpers
    // ============================
    private void handleResponse(final String response) {
        // default is 5 minutes
        delayMillis = 300000;
        if (response != null && !response.equals("")) {
            try {
                // Only the first element of the array is used; a missing required key makes
                // getString or getDouble throw, which is logged below, while the opt* fields fall
                // back to defaults.
                JSONArray jsonArr = new JSONArray(response);
                JSONObject obj = jsonArr.getJSONObject(0);
                ListObject tmp = new ListObject();
                tmp.setCode(obj.getString("code"));
                tmp.setOpen(obj.getDouble("open"));
                tmp.setHigh(obj.getDouble("high"));
                tmp.setLow(obj.getDouble("low"));
                tmp.setTime(obj.getString("time"));
                tmp.setDate(obj.getString("date"));
                tmp.setVolume(obj.getDouble("volume"));
                tmp.setFreq(obj.optInt("freq"));
                tmp.setPrev_close(obj.getDouble("prev_close"));
                tmp.setClose(obj.getDouble("close"));
                tmp.setAvg_price(obj.optDouble("avg_price"));
                tmp.setName(obj.optString("name"));

                showIndexNotification(tmp);

            } catch (Exception e) {
                AppLogger.error(TAG, e.toString());
            }

        }
    }

    public static void scheduleWork(final long delayInMillis) {

        AppLogger.debug(TAG, "rescheduleWorker: " + delayInMillis);
        //cancel existing work with tag first
        WorkManager.getInstance().cancelAllWorkByTag(WORK_TAG);
        Constraints constraints = new Constraints.Builder().build();

        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(OneTimeWork.class)
                .addTag(WORK_TAG)
                .setConstraints(constraints)
                .setInitialDelay(delayInMillis, TimeUnit.MILLISECONDS)
                .build();

        WorkManager.getInstance()
                .enqueueUniqueWork(WORK_TAG, ExistingWorkPolicy.REPLACE, workRequest);
    }

    private void doHeartbeat() {
        AppLogger.debug(TAG, "heartBeat " + new Date());
        UserObject user = CommonUtils.getCurrentUser(context);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        notifEnabled = sp.getBoolean("com.dalriro.jsxpro.screen.ActivitySetting_IDXNOTIF", true);

        // The socket and index logic runs only during market hours on weekdays; any other time
        // goes to the shutdown branch below.
        if (CommonUtils.isMarketOpenHours(context) && !isWeekend()) {
            // splashDelayMs becomes the next delay unless a failed service start or the fetch
            // callbacks replace it.
            delayMillis = AppConstants.splashDelayMs;
            if (!CommonUtils.isServiceRunning(SocketService.class, getApplicationContext())) {
                Intent socketIntent = new Intent(context, SocketService.class);
                // On Android O and later with notifications enabled, the service is started as a
                // foreground service; otherwise a plain start is tried, and if it throws, the next
                // run is pushed back to five minutes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifEnabled) {
                    context.startForegroundService(socketIntent);
                } else {
                    try {
                        context.startService(socketIntent);
                    } catch (Exception e) {
                        // catch exception and reschedule service
                        delayMillis = 5 * 60000;
                        AppLogger.error(TAG, "Exception: " + e.getMessage());
                    }
                }
            }

            // This check runs after the start attempt, so a service that was just started is
            // stopped again when sockets are not allowed.
            if (!CommonUtils.isSocketAllowed(context)) {
                stopSocketService();
            }

            // A fetch happens only when the last update is older than syncIntervalMs. When
            // notifications are enabled, the next run is scheduled from the fetch callbacks
            // instead of here.
            if (!isUpdateRecent()) {
                // fetch idx index data if notif enabled
                if (notifEnabled) {
                    fetchWatchlist();
                } else {
                    cancelNotification();
                    scheduleWork(delayMillis);
                }
            } else {
                scheduleWork(delayMillis);
            }

            // start the service when app is in foreground
            if (CommonUtils.isAppActive(context) && !CommonUtils.isServiceRunning(AppOpenService.class, getApplicationContext()))
                getApplicationContext().startService(new Intent(getApplicationContext(), AppOpenService.class));

        } else {
            // Outside market hours, the socket service is stopped and the index notification and
            // its channel are removed.
            stopSocketService();
            cancelNotification();

            // reschedule every 5 mins when outside market hours
            scheduleWork(5 * 60000);
        }

        // The heartbeat timestamp is set before the remote-config and token calls, so a run
        // starting within the next 15 minutes skips them even if they are still in progress.
        if (!isHeartbeatRecent()) {
            setHeartbeatSent(true);
            CommonUtils.fetchRemoteConfig(getApplicationContext(), null);
            if (user != null) {
                registerFcmToken(user);
            }
        }
    }

    private static synchronized boolean isHeartbeatRecent() {
        // For example, if the last heartbeat was sent 10 minutes ago, its timestamp is later than
        // now minus 15 minutes, so this returns true; after 16 minutes it returns false.
        return lastHeartbeatMillis > System.currentTimeMillis() - 15 * 60 * 1000;
    }

    private static synchronized void setHeartbeatSent(final boolean fetch) {
        lastHeartbeatMillis = fetch ? System.currentTimeMillis() : 0L;
    }

    private static synchronized boolean isUpdateRecent() {
        // The same comparison as isHeartbeatRecent, with the window set to
        // AppConstants.syncIntervalMs.
        return lastUpdateMillis > (System.currentTimeMillis() - AppConstants.syncIntervalMs);
    }

    private static synchronized void setUpdated(final boolean updated) {
        lastUpdateMillis = updated ? System.currentTimeMillis() : 0L;
    }

    private void stopSocketService() {
        if (CommonUtils.isServiceRunning(SocketService.class, getApplicationContext())) {
            try {
                Intent stopSocket = new Intent(context, SocketService.class);
                // The stop is sent as an action on a start intent, so it reaches the running
                // service through its normal start handling rather than through stopService.
                stopSocket.setAction("com.jsxpro.dalriro.socketservice.action.stopforeground");
                getApplicationContext().startService(stopSocket);
            } catch (Exception e) {
                AppLogger.error(TAG, "stopSocketService: " + e.toString());
            }
        }
    }

    private void registerFcmToken(final UserObject user) {

        if (user != null) {
            // The token arrives asynchronously, possibly after this worker has finished, and is
            // saved with the user id from the user captured at call time.
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(task -> {
                String regToken = task.getToken();
                AppLogger.debug(TAG, "addOnSuccessListener FirebaseInstanceId token: " + regToken);
                CommonUtils.saveFcmToken(AppController.getInstance(), user.getUserid(), regToken);
            });
        }
    }

    private void showIndexNotification(final ListObject data) {
        //only show if data is current
        if (!isToday(data.getDate())) {
            delayMillis = 5 * 60000;
            return;
        }
        // Fresh data lets the next run wait the full sync interval.
        delayMillis = AppConstants.syncIntervalMs;
        String currentTime = "";
        // A one-character date or time yields an empty timestamp; otherwise, for example, date
        // "YYYYMMDD" and time "HHMMSS" become "YYYY/MM/DD HH:MM:SS".
        if (data.getDate().length() == 1 || data.getTime().length() == 1) {
            currentTime = "";
        } else {
            currentTime = data.getDate().substring(0, 4) + "/" + data.getDate().substring(4, 6) + "/" + data.getDate()
                    .substring(6, 8) + " " + data.getTime()
                    .substring(0, 2) + ":" + data.getTime()
                    .substring(2, 4) + ":" + data.getTime()
                    .substring(4, 6);
        }
        double changeInNumber = data.getClose() - data.getPrev_close();
        // For example, close 105 and prev_close 100 give a change of 5 and a percentage of 5, so
        // the trend is UP with the green colour and the up icon.
        double changeInPercent = (changeInNumber * 100) / data.getPrev_close();
        String trend;
        int color, bigIcon;

        if (changeInNumber > 0) {
            bigIcon = R.drawable.ic_notif_trending_up;
            color = ContextCompat.getColor(getApplicationContext(), R.color.green_up);
            trend = "UP";
        } else if (changeInNumber < 0) {
            color = ContextCompat.getColor(getApplicationContext(), R.color.red_down);
            bigIcon = R.drawable.ic_notif_trending_down;
            trend = "DOWN";
        } else {
            //neutral
            bigIcon = R.drawable.ic_notif_trending_neutral;
            color = ContextCompat.getColor(getApplicationContext(), R.color.yellow_stay);
            trend = "-";
        }

        // A zero change keeps the literal "0"; positive values get an explicit "+", and negative
        // values carry their own minus sign from formatting.
        String change = "0";
        if (changeInNumber > 0) {
            change = "+" + CommonUtils.formatTwoDecimals(changeInNumber);
        } else if (changeInNumber < 0) {
            change = "" + CommonUtils.formatTwoDecimals(changeInNumber);
        }

        String contentTitle = "IDX " + currentTime;
        String contentText = "COMPOSITE " + CommonUtils.formatTwoDecimals(data.getClose()) + " " + trend + " " + change + " (" + CommonUtils
                .formatTwoDecimals(changeInPercent) + "%)";
        AppLogger.debug(TAG, contentText);
        Intent notification = new Intent(context, MainActivity.class);
        notification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Masking the current milliseconds to 28 bits keeps the request code non-negative after
        // the cast while still varying between runs.
        int uniqueInt = (int) (System.currentTimeMillis() & 0xfffffff);
        PendingIntent pendingIntent = PendingIntent.getActivities(context, uniqueInt, new Intent[]{notification}, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, SocketService.notifChannelId)
                .setContentTitle(contentTitle)
                .setTicker(contentText)
                .setContentText(contentText)
                .setSmallIcon(bigIcon)
                .setContentIntent(pendingIntent)
                .setSound(null)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setColor(color)
                .setWhen(System.currentTimeMillis());

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel may have been deleted by cancelNotification, so it is recreated before
            // posting.
            if (notificationManager.getNotificationChannel(SocketService.notifChannelId) == null) {
                // no channel was found
                AppLogger.debug(TAG, "Channel is null");
                createNotificationChannel(notificationManager);
            }
        }
        // The same fixed id 1201 is cancelled in cancelNotification, so each new post replaces the
        // previous index notification.
        notificationManager.notify(1201, notificationBuilder.build());
    }

    private void cancelNotification() {
        AppLogger.debug(TAG, "cancelNotification ==");
        // cancel IDX Notif if exists
        try {
            NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (nMgr != null) {
                nMgr.cancel(1201);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is deleted as well as the notification, which is why
                    // showIndexNotification has to check for the channel and recreate it.
                    nMgr.deleteNotificationChannel(SocketService.notifChannelId);
                }
            }
        } catch (Exception e) {
            AppLogger.error(TAG, "cancelNotification => " + e.toString());
        }
    }

    @TargetApi(26)
    private void createNotificationChannel(NotificationManager notificationManager) {
        String name = "DATA READY";
        String desc = "Data Connection";

        // A default-importance channel with its sound set to null, matching the null sound on the
        // notification builder.
        NotificationChannel notifChannel = new NotificationChannel(SocketService.notifChannelId, name, NotificationManager.IMPORTANCE_DEFAULT);
        notifChannel.setDescription(desc);
        notifChannel.setSound(null, null);
        notificationManager.createNotificationChannel(notifChannel);
    }

    private void fetchWatchlist() {

        String veriqUrl = AppConstants.emptyText + "/watchlist/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils
                .getDefaultImei(context) + "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&q=COMPOSITE";
        // the query carries account data, so only the path is logged
        AppLogger.debug(TAG, "URL: " + AppConstants.emptyText + "/watchlist/");

        // Both callbacks set the update timestamp, so during market hours a failed fetch is not
        // repeated until syncIntervalMs has passed, even though the worker runs again after five
        // minutes.
        OkhttpUtils.getInstance2(context).get(veriqUrl, TAG, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object result) {
                setUpdated(true);
                delayMillis = 5 * 60000;
                scheduleWork(delayMillis);
            }

            @Override
            public void onSuccess(Object result) {
                final String resp = (String) result;
                AppLogger.debug(TAG, "response: " + resp);
                // handleResponse and showIndexNotification decide delayMillis before it is passed
                // to scheduleWork here.
                handleResponse(resp);
                setUpdated(true);
                scheduleWork(delayMillis);
            }

        });
    }

    private boolean isToday(final String date) {
        // check if it is today's data
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Today's date is computed in the fixed GMT+07:00 zone, whatever the device's zone is.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+0700"));
        AppLogger.debug(TAG, "date data: " + date);
        final Date dateObj = new Date();
        AppLogger.debug(TAG, "date obj: " + dateObj.toString());
        final String dateNow = sdf.format(dateObj);
        AppLogger.debug(TAG, "date now: " + dateNow);
        return dateNow.equals(date);
    }

    private boolean isWeekend() {
        // The weekday comes from the device's default time zone, unlike isToday, which uses a
        // fixed zone.
        Calendar currRez = Calendar.getInstance();
        if (currRez.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || currRez.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            AppLogger.debug(TAG, "is weekend");
            return true;
        }
        AppLogger.debug(TAG, "is NOT weekend");
        return false;
    }

}
