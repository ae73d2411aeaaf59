/*
 * Builds and posts a news or stock notification from a NotificationObject, optionally showing a
 * picture fetched from the web. doInBackground downloads and rescales the image when the object
 * has an http(s) URL and passes the bitmap, or null, to onPostExecute. onPostExecute falls back to
 * the app logo when it receives null. The object's ID chooses the small icon, the intent extras
 * and the channel: 1001 and 1011 take the news branches, 1002 goes to "saham_notif", and every
 * other ID uses "news_notif". Tapping the notification opens the main activity with the loading
 * screen on top.
 */
package com.dalriro.jsxpro.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.screen.ActivityNotificationLoading;
import com.dalriro.jsxpro.utils.AppLogger;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class ShowNotificationInfoAsync extends AsyncTask<NotificationObject, Void, Bitmap> {
    private String tag = "ShowNotificationInfoAsync";
    private Context context;
    /**
     * Set in doInBackground and read in onPostExecute, which AsyncTask runs after it on the main
     * thread.
     */
    private NotificationObject notification;

    public ShowNotificationInfoAsync(Context context) {
        this.context = context;
    }

    /**
     * Divides the display density by 3, so images keep their size at density 3.0, shrink below it
     * and grow above it. At density 2.0, a 600x300 picture becomes 400x200.
     */
    private float getDensityScale(Resources resource) {
        DisplayMetrics metrics = resource.getDisplayMetrics();
        return metrics.density / 3.0f;
    }

    @Override
    protected Bitmap doInBackground(NotificationObject... params) {
        notification = params[0];
        // startsWith("http") accepts both http and https. A null URL or any other URL skips the
        // download and only waits 100 ms.
        if (notification.getUrlImage() != null && notification.getUrlImage().startsWith("http")) {
            try {
                URL url = new URL(notification.getUrlImage());
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setDoInput(true);
                connection.connect();
                Bitmap myBitmap;
                // try-with-resources closes the stream and finally disconnects, even when decoding
                // throws.
                try (InputStream in = connection.getInputStream()) {
                    myBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                float densityScale = getDensityScale(context.getResources());
                // If decodeStream returns null, getWidth throws. If the scale rounds a side to 0,
                // createScaledBitmap throws; for example, a 2-pixel side at density 1.0 gives
                // 0.67, which the cast turns into 0. Either way the catch returns null and the
                // logo is used.
                int newWidth = (int) (myBitmap.getWidth() * densityScale);
                int newHeight = (int) (myBitmap.getHeight() * densityScale);
                Bitmap bitmapScale = Bitmap.createScaledBitmap(myBitmap, newWidth, newHeight, false);
                return bitmapScale;
            } catch (Exception e) {
                return null;
            }
        } else {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        try {
            AppLogger.debug(tag, "onPostExecute");
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, "news_notif")
                            .setSmallIcon(R.drawable.ic_notif_price_alert)
                            .setAutoCancel(true);
            // The builder and the channel created further down switch to "saham_notif" under the
            // same ID test, which keeps their IDs matched.
            if (notification.getId() == 1002) {
                notificationBuilder.setChannelId("saham_notif");
            }

            // No launch flags are set on this intent; its extras are filled in by the ID branches
            // below.
            Intent notifIntent = new Intent(context, ActivityNotificationLoading.class);

            // IDs 1001 and 1011 differ only in the action extra, and both use the news icon and
            // pass the title. Any other ID keeps the price-alert icon and passes the code instead.
            if (notification.getId() == 1001) {
                notificationBuilder.setSmallIcon(R.drawable.ic_notif_news);
                notifIntent.putExtra("action", AppConstants.newsAlertChannel);
                AppLogger.info(tag, "showNewsNotification Code: " + notification.getCode());
                notifIntent.putExtra("title", "" + notification.getTitle());

                notifIntent.putExtra("notif", notification);
            } else if (notification.getId() == 1011) {
                notificationBuilder.setSmallIcon(R.drawable.ic_notif_news);
                notifIntent.putExtra("action", AppConstants.newsUrlKey);
                AppLogger.info(tag, "showNewsNotification Code: " + notification.getCode());
                notifIntent.putExtra("title", "" + notification.getTitle());

                notifIntent.putExtra("notif", notification);
            } else {
                notifIntent.putExtra("action", AppConstants.stockAlertChannel);
                AppLogger.info(tag, "showSahamNotification Code: " + notification.getCode());
                notifIntent.putExtra("code", "" + notification.getCode());
                notifIntent.putExtra("notif", notification);
            }


            // Time-based request code so each notification gets its own PendingIntent
            int id = (int) (System.currentTimeMillis() & 0xfffffff);

            // FLAG_ACTIVITY_NEW_TASK lets the stack start from a context that is not an activity,
            // and the loading screen is launched above this home activity.
            Intent homeIntent = new Intent(context, MainActivity.class);
            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Passing two intents builds a back stack, so leaving the loading screen returns to
            // the main activity.
            PendingIntent pendingIntent = PendingIntent.getActivities(
                    context,
                    id,
                    new Intent[]{homeIntent, notifIntent},
                    PendingIntent.FLAG_UPDATE_CURRENT
            );

            notificationBuilder.setContentIntent(pendingIntent);
            // A null result means there was no URL, the download failed or the scaling failed.
            if (result == null) {
                notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            } else {
                notificationBuilder.setLargeIcon(result);
            }
            notificationBuilder.setContentTitle("" + notification.getTitle());
            notificationBuilder.setContentText("" + notification.getDesc());
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            // Unlike the content text, these calls take the raw values, so a null description or
            // title is passed through as null rather than as the text "null".
            bigTextStyle.bigText(notification.getDesc());
            bigTextStyle.setBigContentTitle(notification.getTitle());
            notificationBuilder.setStyle(bigTextStyle);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // From Android O, the sound and lights belong to the channel; on older versions the
            // sound is set on the builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                // The channel name is taken from the current title, so it reflects whichever
                // notification created or last re-created the channel.
                NotificationChannel notificationChannel =
                        new NotificationChannel("news_notif", "" + notification.getTitle(), NotificationManager.IMPORTANCE_DEFAULT);

                if (notification.getId() == 1002) {
                    notificationChannel =
                            new NotificationChannel("saham_notif", "" + notification.getTitle(), NotificationManager.IMPORTANCE_DEFAULT);
                }

                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                notificationManager.createNotificationChannel(notificationChannel);

            } else {
                notificationBuilder.setSound(defaultSoundUri);
            }
            Calendar calendar = Calendar.getInstance();
            // Adding the current second (0 to 59) spreads repeated posts across IDs: ID 1001
            // posted at second 42 becomes 1043. Posts made in the same second still replace each
            // other, and different IDs can meet: 1001 at second 10 and 1011 at second 0 both give
            // 1011.
            notificationManager.notify(notification.getId() + calendar.get(Calendar.SECOND), notificationBuilder.build());
        } catch (Exception e) {
            // Any failure while building or posting is only logged, so no notification appears and
            // the caller is not told.
            AppLogger.error(tag, "Error at onPostExecute: " + e.toString());
        }
    }
}
