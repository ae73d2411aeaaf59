/*
 * Service started directly on versions below API 26; it shows the NotificationObject passed in the
 * intent extras under "object" by handing it to ShowNotificationInfoAsync.
 */
package com.dalriro.jsxpro.firebase;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.utils.AppLogger;

public class Notif2Service extends Service {
    private String tag = "Notif2Service";

    @Override
    public IBinder onBind(Intent intent) {
        // This is a start-only service, so binding returns no interface.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.debug(tag, "onStartCommand");
        // A restarted service can receive a null intent, so both the intent and its extras are
        // checked before reading the object.
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            new ShowNotificationInfoAsync(getApplicationContext()).execute((NotificationObject) bundle.getSerializable("object"));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
