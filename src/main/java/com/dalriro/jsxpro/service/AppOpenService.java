/*
 * Keeps a heartbeat loop running on the main-thread handler, firing every 30 s once onStartCommand
 * has started it. While the app counts as active, each beat starts or stops SocketService
 * according to whether sockets are allowed, and refreshes remote config when five minutes have
 * passed since the last fetch. When the app is no longer active, the beat stops SocketService,
 * cancels its notification and stops this service. The running flag ensures the loop is scheduled
 * only once.
 */
package com.dalriro.jsxpro.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

import java.util.Date;

public class AppOpenService extends Service { 
	private String tag = "AppOpenService"; 
	private Handler handler = new Handler();
	private long heartbeatInterval = 30 * 1000 ;
	private boolean running = false;
	private long lastActiveTime = 0;  
	/**
	 * 300000 ms between remote-config fetches; because lastActiveTime starts at 0, the first
	 * active heartbeat always fetches.
	 */
	private long idleTimeout = 5 * 60 * 1000;

	@Override
	public void onCreate() {
		super.onCreate();
	 
		PreferenceManager.getDefaultSharedPreferences(
				getApplicationContext()).getBoolean(
				"com.dalriro.jsxpro.screen.ActivitySetting_IDXNOTIF", true);
	}
	
	@Override
	public void onDestroy() {
		AppLogger.info(tag, "onDestroy");
		running = false;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
 
	}  	
 
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		AppLogger.debug(tag, "onStartCommand");

		// The first heartbeat waits one full interval. running turns true as soon as it is scheduled.
		if (!running) {
			running = true;
			handler.postDelayed(heartbeatRunnable, heartbeatInterval);
		}

		// START_STICKY asks the system to recreate the service after it is killed; the new
		// instance starts with running false, so the loop is scheduled again.
		return Service.START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw null;
	}

	/**
	 * Deletes SocketService's channel and cancels notification 1201. Any exception is swallowed,
	 * so shutdown carries on.
	 */
	private void cancelForegroundNotification() {
		try {

			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				// Notification channels exist only from Android O, so older versions only cancel
				// the notification.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					nm.deleteNotificationChannel(SocketService.notifChannelId);
				}
				nm.cancel(1201);
			}

		} catch (Exception ex) {

		}
	}

	// Runs the heartbeat periodically until the service is stopped
	Runnable heartbeatRunnable = new Runnable() {
		public void run() {
			running = true;

			heartBeat();

			// Reposting this same runnable is what makes the loop; it happens after heartBeat
			// returns.
			handler.postDelayed(this, heartbeatInterval);
		}
	};

	private void heartBeat() {
		AppLogger.debug(tag, "heartBeat " + new Date());
		if (CommonUtils.isAppActive(this)) {
			if (CommonUtils.isSocketAllowed(this)) {
				Intent intent = new Intent(getApplicationContext(), SocketService.class);
				intent.setAction("com.jsxpro.dalriro.socketservice.action.startforeground");

				// ContextCompat.startForegroundService uses startForegroundService on Android O
				// and later for a service that is not yet running; a running one just receives the
				// new action through startService.
				if (!CommonUtils.isServiceRunning(
						SocketService.class, getApplicationContext())) {
					androidx.core.content.ContextCompat.startForegroundService(getApplicationContext(),
							intent);
				} else {
					startService(intent);
				}
			} else {
				if (CommonUtils.isServiceRunning(
						SocketService.class, getApplicationContext())) {
					Intent intent = new Intent(getApplicationContext(), SocketService.class);
					intent.setAction("com.jsxpro.dalriro.socketservice.action.stopforeground");
					startService(intent);
				}
			}

			// For example, after a fetch at time t, the next fetch happens on the first heartbeat
			// more than 300000 ms later, roughly the eleventh beat at 30 s spacing.
			if (isIdleTimedOut()) { 
				setActiveTime(true);  
				CommonUtils.fetchRemoteConfig(getApplicationContext(), null); 
			}

		} else {
			if (CommonUtils.isServiceRunning(
					SocketService.class, getApplicationContext())) {
				Intent intent = new Intent(AppOpenService.this,
						SocketService.class);
				intent.setAction("com.jsxpro.dalriro.socketservice.action.stopforeground");
				startService(intent);
			}

			cancelForegroundNotification();

			// The repost in heartbeatRunnable.run comes after heartBeat returns, so the
			// removeCallbacksAndMessages in onDestroy, which follows stopSelf, is what clears that
			// repost.
			handler.removeCallbacksAndMessages(null);
			stopSelf();
		}
	} 

	
	/**
	 * True when more than idleTimeout ms have passed since lastActiveTime; with lastActiveTime at
	 * 0 this always holds.
	 */
	private synchronized boolean isIdleTimedOut() {
		return lastActiveTime < (System.currentTimeMillis() - idleTimeout);
	}

	private synchronized void setActiveTime(boolean withoutCheck) {
		lastActiveTime = (withoutCheck) ? System.currentTimeMillis() : 0;
	}
}
