/*
 * A started service that takes a notification object from the "object" extra and hands it to the
 * task that shows it: upgrade alerts to one task, any other NotificationObject to the price alert
 * task, and a NotificationFBAObject to its own. onBind returns null, so it can be started but not
 * bound.
 */
package com.dalriro.jsxpro.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dalriro.jsxpro.object.NotificationFBAObject;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.utils.AppLogger;

public class NotifService extends Service {
    private String tag = "NotifService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Used below API 26 in place of NotifJobService, with the same dispatch by object class.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug(tag, "onStartCommand");
        // A restart with no intent, or an intent without extras, starts nothing.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle.getSerializable("object") instanceof NotificationObject) {
                // equals is called on the object's type, so a NotificationObject sent here must
                // carry a non-null type.
                if (((NotificationObject) bundle.getSerializable("object")).getType().equals("upgrade_alert")) {
                    new ShowNotificationCommonAsync(getApplicationContext()).execute((NotificationObject) bundle.getSerializable("object"));
                } else {
                    new PriceAlertNotificationTask(getApplicationContext()).execute((NotificationObject) bundle.getSerializable("object"));
                }
            } else if (bundle.getSerializable("object") instanceof NotificationFBAObject) {
                new ShowNotificationFbaAsync(getApplicationContext()).execute((NotificationFBAObject) bundle.getSerializable("object"));
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
