/*
 * Posts a price-alert notification for a NotificationObject. doInBackground only stores the object
 * and waits 100 ms, returning no bitmap. onPostExecute, on the main thread, builds a notification
 * on the "pricealert_notif" channel; tapping it opens MainActivity with
 * ActivityNotificationLoading on top, carrying the alert's code and the object. NotifJobService
 * overrides onPostExecute, calls super first and then finishes its job.
 */
package com.dalriro.jsxpro.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.core.app.NotificationCompat;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.screen.ActivityNotificationLoading;
import com.dalriro.jsxpro.utils.AppLogger;

public class PriceAlertNotificationTask extends AsyncTask<NotificationObject, Void, Bitmap> {

    private String tag = "ShowNotificationAsync";

    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs onPostExecute only after
     * doInBackground returns.
     */
    private NotificationObject notification;
    private Context context;

    public PriceAlertNotificationTask(Context context) {
        this.context = context;
    }


    @Override
    protected Bitmap doInBackground(NotificationObject... notificationObjects) {
        // Only the first argument is used, and null is always passed to onPostExecute as the
        // bitmap.
        notification = notificationObjects[0];
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            // Do Nothing.
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        try {
            AppLogger.debug(tag, "onPostExecute");
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            String channelid = "pricealert_notif";
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelid);

            notificationBuilder.setSmallIcon(R.drawable.ic_notif_price_alert);

            notificationBuilder.setAutoCancel(true);
            Intent homeIntent = new Intent(context, MainActivity.class);
            // homeIntent sits below the alert screen in the back stack, so pressing back from that
            // screen lands in MainActivity.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            Intent newsIntent = new Intent(context, ActivityNotificationLoading.class);
            newsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // "action" tells ActivityNotificationLoading which kind of notification opened it.
            // "data" holds the code as a string, which is "null" when the code is absent, and
            // "notif" holds the whole object.
            newsIntent.putExtra("action", AppConstants.priceAlertChannel);

            AppLogger.info(tag, "showPriceAlertNotification Code: " + notification.getCode());
            newsIntent.putExtra("data", "" + notification.getCode());
            newsIntent.putExtra("notif", notification);

            // The request code is the current time masked to its low 28 bits, which keeps it a
            // non-negative int that changes between alerts, so FLAG_UPDATE_CURRENT does not
            // overwrite the extras of an earlier alert's PendingIntent.
            PendingIntent notifpendingIntent = PendingIntent.getActivities(context, (int) (System.currentTimeMillis() & 0xfffffff), new Intent[]{homeIntent, newsIntent}, PendingIntent.FLAG_UPDATE_CURRENT);
            notificationBuilder.setContentIntent(notifpendingIntent);

            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            notificationBuilder.setContentTitle("" + notification.getTitle());
            notificationBuilder.setContentText("" + notification.getDesc());
            // The big text style shows the full description and title when the notification is
            // expanded.
            NotificationCompat.BigTextStyle bigTextSyle = new NotificationCompat.BigTextStyle();
            bigTextSyle.bigText(notification.getDesc());
            bigTextSyle.setBigContentTitle(notification.getTitle());

            // Change notification style to BigTextStyle.
            notificationBuilder.setStyle(bigTextSyle);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // From API 26, sound and lights are set on the channel, which is created here on every
            // alert and named after the alert's title; older versions take the sound from the
            // builder instead.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                AudioAttributes att = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(channelid, "" + notification.getTitle(), importance);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(defaultSoundUri, att);
                notificationManager.createNotificationChannel(notificationChannel);
            } else {
                notificationBuilder.setSound(defaultSoundUri);
            }
            // The alert's id is used as the notification id, so a later alert with the same id
            // replaces the one shown.
            notificationManager.notify(notification.getId(), notificationBuilder.build());
        } catch (Exception ex) {
            // Any failure while building or posting is logged and swallowed, so an overriding
            // onPostExecute still goes on to call jobFinished.
            AppLogger.error(tag, "Error at onPostExecute: " + ex.toString());
        }
    }
}
