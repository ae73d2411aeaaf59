/*
 * Builds and posts a notification from a NotificationFBAObject, with its text built from the
 * object's enter and leave lists. doInBackground only stores the object and sleeps 100 ms;
 * onPostExecute then builds and posts the notification on the main thread. Tapping the
 * notification starts two activities as a stack, the main menu beneath the notification loading
 * screen. The object's ID is passed to the loading screen as a string extra. The builder and the
 * channel both use the ID "fba_notif", and the channel is created only on Android O and later.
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
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NotificationFBAObject;
import com.dalriro.jsxpro.screen.ActivityNotificationLoading;
import com.dalriro.jsxpro.utils.AppLogger;

public class ShowNotificationFbaAsync extends AsyncTask<NotificationFBAObject, Void, Bitmap> {
    private String tag = "ShowNotificationFBAAsync";
    private Context context;
    /**
     * Set by doInBackground and read by onPostExecute, so execute needs at least one argument;
     * only params[0] is used.
     */
    private NotificationFBAObject notification;

    public ShowNotificationFbaAsync(Context context) {
        this.context = context;
    }

    @Override
    protected Bitmap doInBackground(NotificationFBAObject... params) {
        notification = params[0];
        try {
            // An interrupted sleep is ignored, and null is returned on every path, so the result
            // is never used as an icon.
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // Any exception is logged and not rethrown; a null list or a null object ends the method
        // with nothing posted.
        try {
            AppLogger.debug(tag, "onPostExecute");
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(context, "fba_notif")
                            .setSmallIcon(R.drawable.ic_notif_fba)
                            .setAutoCancel(true);


            Intent homeIntent = new Intent(context, MainMenuActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Intent notifIntent = new Intent(context, ActivityNotificationLoading.class);
            notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The action extra differs from the other notification tasks, and it tells the loading
            // screen which kind of notification it received.
            notifIntent.putExtra("action", AppConstants.formulaAlertChannel);
            AppLogger.info(tag, "showPriceAlertNotification Code: " + notification.getCode() + "|id:" + notification.getId());

            // The ID travels twice, as a string under "data" and inside the object under "notif".
            notifIntent.putExtra("data", "" + notification.getId());

            notifIntent.putExtra("notif", notification);

            // Time-based request code so each notification gets its own PendingIntent
            int id = (int) (System.currentTimeMillis() & 0xfffffff);

            // With two intents the system starts them as a back stack. Leaving the loading screen
            // therefore returns to the main menu rather than ending the task.
            PendingIntent pendingIntent = PendingIntent.getActivities(
                    context,
                    id,
                    new Intent[]{homeIntent, notifIntent},
                    PendingIntent.FLAG_UPDATE_CURRENT
            );


            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));
            notificationBuilder.setContentTitle("" + notification.getTitle());


            // A list counts only when it is longer than three characters. For example, enter
            // "ABCD" with leave "" gives "Enter: ABCD", both long enough gives two lines, and
            // neither gives an empty message.
            String message = "";
            if (notification.getEnter_list().length() > 3) {
                message = "Enter: " + notification.getEnter_list();
            }
            if (notification.getLeave_list().length() > 3) {
                // The leave list gets its own line only when enter text already exists, so the
                // message never starts with a newline.
                if (message.equals("")) {
                    message = "Leave: " + notification.getLeave_list();
                } else {
                    message += "\nLeave: " + notification.getLeave_list();
                }
            }
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText("" + message);
            notificationBuilder.setStyle(bigTextStyle);

            // The same message feeds both the expanded style and the collapsed text, so an empty
            // message leaves only the title.
            notificationBuilder.setContentText("" + message);


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();
                // The channel name comes from the notification title, so it reflects whichever
                // notification created the channel.
                NotificationChannel notificationChannel =
                        new NotificationChannel("fba_notif", "" + notification.getTitle(), NotificationManager.IMPORTANCE_DEFAULT);

                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);
                notificationChannel.setSound(defaultSoundUri, audioAttributes);
                notificationManager.createNotificationChannel(notificationChannel);

            } else {
                notificationBuilder.setSound(defaultSoundUri);
            }
            // Posting under the object's ID makes a later notification with the same ID replace
            // this one.
            notificationManager.notify(notification.getId(), notificationBuilder.build());
        } catch (Exception e) {
            AppLogger.error(tag, "Error at onPostExecute: " + e.toString());
        }
    }
}
