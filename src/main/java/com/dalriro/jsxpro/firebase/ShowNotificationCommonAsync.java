/*
 * Builds and posts a general notification from a NotificationObject, using AsyncTask only to delay
 * the work and run it on the main thread. doInBackground stores the object in a field and sleeps
 * 100 ms. onPostExecute then reads that field to build the notification and its tap intent and, on
 * Android O and later, the matching channel. The notification type picks the channel:
 * "upgrade_alert" uses the channel ID from resources, and any other type uses "notif_common". The
 * builder and the channel are chosen by the same test so that their IDs stay paired.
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
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.screen.ActivityNotificationLoading;
import com.dalriro.jsxpro.utils.AppLogger;

public class ShowNotificationCommonAsync extends AsyncTask<NotificationObject, Void, Bitmap> {
    private String tag = "NotificationCommon";
    private Context context;
    /**
     * Written by doInBackground before onPostExecute reads it. execute must be given at least one
     * object, because only params[0] is used and an empty call throws in the background step.
     */
    private NotificationObject notification;

    public ShowNotificationCommonAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(NotificationObject... params) {
        notification = params[0];
        try {
            // An interrupted sleep is ignored. Both paths return null, so onPostExecute never
            // receives a bitmap from this task.
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // Any exception below is caught and logged, including a null notification or a null type
        // reaching equals. In that case nothing is posted and the caller is not told.
        try {
            AppLogger.debug(tag, "onPostExecute");
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, "notif_common")
                            .setSmallIcon(R.drawable.ic_stat_notif)
                            .setAutoCancel(true);
            // Rebuilds the builder for upgrade alerts so it targets the channel ID from resources.
            // The same type test further down creates that channel on Android O and later.
            if (notification.getType().equals("upgrade_alert")) {
                notificationBuilder =
                        new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id))
                                .setSmallIcon(R.drawable.ic_stat_notif)
                                .setAutoCancel(true);
            }


            Intent homeIntent = new Intent(context, MainActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This is the only intent placed in the PendingIntent. It carries the action key and
            // the whole notification object as extras.
            Intent notifIntent = new Intent(context, ActivityNotificationLoading.class);
            notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            notifIntent.putExtra("action", AppConstants.notificationChannel);
            AppLogger.info(tag, "showPriceAlertNotification Code: " + notification.getCode());
            // putExtra accepts the object only because NotificationObject is Serializable or
            // Parcelable, so changing that type can break this call.
            notifIntent.putExtra("notif", notification);

            // Time-based request code so each notification gets its own PendingIntent
            int id = (int) (System.currentTimeMillis() & 0xfffffff);

            // Masking with 0xfffffff keeps the low 28 bits of the clock, so the request code is
            // never negative; for example, low bits of 0x1234567 give 19088743.
            // FLAG_UPDATE_CURRENT replaces the extras only when an existing PendingIntent has the
            // same request code and a matching intent.
            PendingIntent pendingIntent = PendingIntent.getActivities(
                    context,
                    id,
                    new Intent[]{notifIntent},
                    PendingIntent.FLAG_UPDATE_CURRENT
            );


            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            // Concatenating with "" turns a null title or description into the text "null" rather
            // than passing null to the builder.
            notificationBuilder.setContentTitle("" + notification.getTitle());
            notificationBuilder.setContentText("" + notification.getDesc());
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText("" + notification.getDesc());
            bigTextStyle.setBigContentTitle("" + notification.getTitle());
            notificationBuilder.setStyle(bigTextStyle);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O. There the sound and lights are set on the
            // channel; before O the sound is set on the builder instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                NotificationChannel notificationChannel =
                        new NotificationChannel("notif_common", "" + notification.getTitle(), NotificationManager.IMPORTANCE_DEFAULT);
                if (notification.getType().equals("upgrade_alert")) {
                    notificationChannel =
                            new NotificationChannel(context.getString(R.string.default_notification_channel_id), "" + notification.getTitle(), NotificationManager.IMPORTANCE_DEFAULT);
                }

                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                notificationManager.createNotificationChannel(notificationChannel);

            } else {
                notificationBuilder.setSound(defaultSoundUri);
            }
            // Posts under the object's own ID, so a later notification with the same ID replaces
            // this one instead of adding a new entry.
            notificationManager.notify(notification.getId(), notificationBuilder.build());

        } catch (Exception e) {
            AppLogger.error(tag, "Error at onPostExecute: " + e.toString());
        }
    }
}
