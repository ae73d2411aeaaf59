/*
 * Holds a long-lived socket connection to a market data server inside an Android service, posts
 * received trade and bid/offer lines to EventBus, and raises price-alert notifications.
 * onStartCommand calls startRun, which starts one heartbeat thread and a connect thread. When the
 * connect succeeds, the callback starts a reader thread, which splits incoming text into lines,
 * and a writer thread, which sends an AUTH line and then drains the shared pendingCommands queue.
 * Other components queue commands by posting SockSendData. The heartbeat counts unanswered PINGs
 * and restarts the socket, and the volatile running flag ends every worker loop.
 */
package com.dalriro.jsxpro.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.object.PriceAlertObject;
import com.dalriro.jsxpro.object.SockRecvDataBidOffer;
import com.dalriro.jsxpro.object.SockRecvDataTrade;
import com.dalriro.jsxpro.object.SockSendData;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SocketService  extends Service {
    /**
     * Shared by createNotificationChannel, createNotificationBuilder and cancelNotification, so
     * the channel that is created, used and deleted is the same one.
     */
    public static  String notifChannelId =  "SOCKET_NOTIF_TAG";
    String channelName = "DATA READY";
    String channelDescription = "Socket Connection";
    /**
     * A SockSendData whose text equals this value stops the service instead of being queued.
     */
    public static String stopMessage = "STOPSOCKET";
    /**
     * Guarded by the class lock through the two static synchronized helpers. The heartbeat uses it
     * to re-read the notification preference at most once per 120 seconds.
     */
    private static long lastHeartbeatTime = 0;
    private String logTag = "SocketService";
    /**
     * Written by the reader (PONG replies), refreshPriceAlerts and onMessageEvent, and read only
     * by the writer. Each successful connect clears it, so commands queued while disconnected are
     * discarded.
     */
    private List<String> pendingCommands = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean running = true;
    /**
     * Null turns price-alert checking off in handlePriceTrade.
     */
    private List<PriceAlertObject> priceAlerts ;
    private boolean notifEnabled;


    /**
     * Posted with true from the connect callback, and only when some subscriber is registered for
     * it.
     */
    public static class SocketConnectedEvent {
        private final boolean connected;
        SocketConnectedEvent(boolean mconnected) {
            this.connected = mconnected;
        }
        public boolean getConnected() {
            return connected;
        }
    }

    private String host;
    private String port;

    private SslClient client;
    private Thread readerThread;
    private Thread writerThread;
    /**
     * The heartbeat raises this once per PING it attempts. The reader resets it on any PONG line,
     * and restartSocket resets it as well.
     */
    private volatile int missedPings = 0;

    /**
     * Loops every 2 seconds for as long as running is true. It is a single field instance, so
     * startRun checks isAlive before starting it.
     */
    private Thread heartbeatThread = new Thread(new Runnable() {
        @Override
        public void run() {
            int i = 0;
            while (running){
                i++;
                // Trace from zero: round 5 raises the count to 1 and sends a PING. With no PONG,
                // round 10 raises it to 2, and round 11 sees a value above 1 and restarts. The
                // count rises even when no client is connected, so a dead connection is retried
                // after about 20 seconds.
                if (missedPings > 1){
                    restartSocket();
                } else {
                    // send a PING every fifth round
                    if (i % 5 == 0) {
                        if (running ){
                            missedPings++;
                            if (client != null && client.isConnected()) {
                                try {
                                    client.writeMessage("PING " + new Date());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                // The stamp starts at 0, so the first round already re-reads the notification
                // preference. Each later re-read comes 120 seconds after the previous one.
                if (!isHeartbeatAlive()) {
                    AppLogger.info(logTag, "isTimerValid: " + new Date());
                    setLastHeartbeat(true);
                    notifEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("com.dalriro.jsxpro.screen.ActivitySetting_IDXNOTIF", true);
                }
            }
        }
    }, "heartbeat");

    /**
     * Runs after the client connects or fails to connect, and drives the start of the reader and
     * writer threads.
     */
    private SslClient.ConnectListener socketCallback = new SslClient.ConnectListener() {
        @Override
        public void onSuccess(Object data) {

            // Cleared before the writer starts, so the writer's first queued send is whatever
            // refreshPriceAlerts adds next.
            pendingCommands.clear();
            AppLogger.info(logTag, "Socket connection onSuccess: localport:" + client.getSocket().getLocalPort() + "|remoteport: " + client.getSocket().getPort());
            createReaderThread();
            readerThread.start();

            createWriterThread();
            writerThread.start();
            // The FOLLOW line lands in the queue, which the writer drains only after its own AUTH
            // write, so the subscription always follows authentication.
            refreshPriceAlerts();
            if (EventBus.getDefault().hasSubscriberForEvent(SocketConnectedEvent.class)) {
                AppLogger.info(logTag, "hasSubscriberForEvent SocketConnected true");
                EventBus.getDefault().post(new SocketConnectedEvent(true));
            } else {
                AppLogger.info(logTag, "hasSubscriberForEvent SocketConnected false");
            }
        }

        @Override
        public void onError(String errorMessage) {
            AppLogger.info(logTag, "Socket connection onFailure: " + errorMessage);
            // The threads may still be null if no connect has ever succeeded; the empty catch
            // absorbs that along with any other exception.
            try {
                readerThread.interrupt();
                writerThread.interrupt();
            } catch (Exception e){
            }

        }
    };

    private void createWriterThread() {
        writerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLogger.info(logTag, "tWriter starting...");
                try {

                    // Written directly rather than queued, so it precedes every queued command on
                    // this connection.
                    client.writeMessage("AUTH appuser app_version device_id user@mail.example YOUR_AUTH_TOKEN\r\n");

                    while (running && client != null && client.isConnected()) {

                        // Locking the list makes the isEmpty check and the removal one step
                        // against concurrent adds, which also lock the synchronized list.
                        synchronized (pendingCommands) {
                            if (!pendingCommands.isEmpty()) {
                                try {
                                    // FIFO, one command per 2-second round, so five queued
                                    // commands take about ten seconds to send.
                                    String data = pendingCommands.remove(0);
                                    AppLogger.info(logTag, "data write: " + data);
                                    client.writeMessage(data);
                                } catch (Exception e) {
                                    AppLogger.error(logTag, "tWriter write failed: " + e.toString());
                                }
                            }
                        }

                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException ex) {
                            // Restores the interrupt status. The loop itself ends only when
                            // running turns false or the client disconnects.
                            Thread.currentThread().interrupt();
                        }

                    }

                } catch (IOException ex) {
                    // An IOException from the AUTH write ends the thread without sending any
                    // queued command.
                    AppLogger.error(logTag, "tWriter IOException: " + ex.toString());
                }
            }
        }, "tWriter");
    }


    /**
     * Only users who are logged in and premium get alerts. Alerts with notif 0 are skipped. For
     * example, alerts AAA (notif 1), BBB (notif 0) and CCC (notif 1) queue "FOLLOW AAA CCC". With
     * no eligible alert, nothing is queued.
     */
    private void refreshPriceAlerts(){
        if (CommonUtils.getCurrentUser(this) != null && CommonUtils.isPremiumUser(this)) {
            priceAlerts = CommonUtils.loadPriceAlerts(this);
            String paramStock = "";
            if (priceAlerts != null)
                for (PriceAlertObject paObj : priceAlerts) {
                    if (paObj.getNotif() == 0) continue;
                    paramStock += " " + paObj.getCode();
                }
            if (!paramStock.equals("")) {
                pendingCommands.add("FOLLOW" + paramStock);
            }
        } else {
            priceAlerts = null;
        }

    }

    /**
     * Notification id 1201 is also used by startRun's notify and by cancelNotification, so all
     * three act on the same notification.
     */
    private void startForegroundNotification() {
        NotificationManager mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        createNotificationChannel(mNotifyMgr);
        startForeground(1201, createNotificationBuilder().build());
    }


    private static synchronized boolean isHeartbeatAlive() {
        // True only when the last stamp is within 120,000 ms (two minutes) of now.
        return (lastHeartbeatTime > System.currentTimeMillis() - 120000);
    }

    /**
     * TRADE lines are checked against price alerts and then posted. BID and OFFER lines are only
     * posted. Any other line is dropped.
     */
    private void dispatchMessage(String input){
        if (input.startsWith("TRADE")) {
            handlePriceTrade(input);
            if (EventBus.getDefault().hasSubscriberForEvent(SockRecvDataTrade.class))
                EventBus.getDefault().post(new SockRecvDataTrade(input));
        }
        else if (input.startsWith("BID") || input.startsWith("OFFER")) {
            if (EventBus.getDefault().hasSubscriberForEvent(SockRecvDataBidOffer.class))
                EventBus.getDefault().post(new SockRecvDataBidOffer(input));
        }
    }

    /**
     * Runs on the heartbeat thread. stopSocket does its work on a thread of its own, so the
     * 3-second sleep gives it time before the new connect. Resetting missedPings keeps the next
     * heartbeat round from restarting again at once.
     */
    private void restartSocket(){
        stopSocket();
        try {
            Thread.sleep(3000);
        } catch (Exception e){
        }
        missedPings = 0;
        startSocket();
    }

    private static synchronized void setLastHeartbeat(boolean reset) {
        // Passing false zeroes the stamp, which makes the next isHeartbeatAlive check false.
        if (reset){
            lastHeartbeatTime = System.currentTimeMillis();
        } else {
            lastHeartbeatTime = 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("com.dalriro.jsxpro.screen.ActivitySetting_IDXNOTIF", true);

        // On Android O and later, the service goes to the foreground as soon as it is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }

        // Host and port are read once per service instance. When the user is not premium, the
        // second host resource replaces the first.
        host = CommonUtils.decryptValue(getResources().getString(R.string.thehost));
        if (!CommonUtils.isPremiumUser(SocketService.this)) {
            host = CommonUtils.decryptValue(getResources().getString(R.string.thehost_free));
        }
        port = CommonUtils.decryptValue(getResources().getString(R.string.theport));
        AppLogger.info(logTag, "Server: " + host + "|Port: " + port);
        // The check avoids registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void startRun(){
        AppLogger.info(logTag, "startRun");
        // An alive heartbeat means a run is already active, so repeated start commands open no
        // extra connection.
        if (heartbeatThread != null && heartbeatThread.isAlive()) return;
        running = true;

        // The foreground notification is posted again only when the user's notification setting is
        // on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notifEnabled) {
            NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            createNotificationChannel(mNotifyMgr);
            mNotifyMgr.notify(1201, createNotificationBuilder().build());
        }
        if (!heartbeatThread.isAlive()) heartbeatThread.start();
        startSocket();
    }

    private void startSocket(){

        // Connects off the caller's thread. A bad port number or a failed connect is caught and
        // logged here; it is not reported through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLogger.error(logTag, "startSocket on RUN");
                try {
                    client = new SslClient(getApplicationContext(), host, Integer.parseInt(port));
                    client.connect(socketCallback);
                } catch (Exception e) {
                    AppLogger.error(logTag, "startSocket: " + e.toString());

                }
                // keep this thread alive while the client stays connected
                try {
                    // Polls once a second until running clears or the connection drops.
                    while (running && client != null && client.isConnected()) {
                        Thread.sleep(1000);
                    }
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }

            }
        }, "StartSocket").start();
    }

    /**
     * Returns at once; the interrupts and the close happen on a separate thread. An exception from
     * that work, including from a thread that was never created, is logged.
     */
    private void stopSocket(){
        AppLogger.info(logTag, "stopSocket");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (readerThread.isAlive()) {
                        AppLogger.info(logTag, "tReader interrupt()");
                        readerThread.interrupt();
                    }
                    if (writerThread.isAlive()) {
                        AppLogger.info(logTag, "tWriter interrupt()");
                        writerThread.interrupt();
                    }
                    if (client != null && client.isConnected()) {

                        client.close();
                        // Setting client to null ends any loop that checks client != null.
                        client = null;
                    }
                } catch (Exception e) {
                    AppLogger.info(logTag, "stopSocket: " + e.toString());
                }
            }
        }, "stopSocket").start();
    }


    @Override
    public void onDestroy() {

        AppLogger.error(logTag, "onDestroy");
        // Cleared before stopSocket so that every loop sees the stop.
        running = false;
        stopSocket();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onMessageEvent(SockSendData event) {
        AppLogger.info(logTag, "onMessageEvent => " + event.getData());
        if (stopMessage.equals(event.getData())){
            running = false;
            stopSocket();
            stopSelf();
        } else {
            // Both null and the literal text "null" are ignored.
            if (event.getData() != null && !event.getData().equals("null")) {
                this.pendingCommands.add(event.getData());
                // After UNFOLLOW ALL is queued, refreshPriceAlerts queues a fresh FOLLOW behind
                // it, so the alert subscriptions are restored in order.
                if (event.getData().equals("UNFOLLOW ALL")) {
                    refreshPriceAlerts();
                }

            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.info(logTag, "onStartCommand");
        // A null intent is what the system passes when it restarts a START_STICKY service; the
        // service returns to the foreground and startRun runs.
        if (intent == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
            }
        } else {
            // A missing action or the start action both fall through to startRun. The other
            // actions return before reaching it.
            if (intent.getAction() == null || intent.getAction().equals("com.jsxpro.dalriro.socketservice.action.startforeground")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundNotification();
                }

            } else if (intent.getAction().equals("com.jsxpro.dalriro.socketservice.action.stopforeground")) {
                running = false;
                stopSocket();
                // Outside market hours, the notification and its channel are removed as well.
                if (!CommonUtils.isMarketOpenHours(this)){
                    stopForeground(true);
                    cancelNotification(this, 1201 );
                }
                stopSelf();
                return START_STICKY;
            } else if (intent.getAction().equals("com.jsxpro.dalriro.socketservice.action.notif_stopforeground")){
                // Leaves the foreground state but keeps the connection running.
                stopForeground(true);
                return START_STICKY;
            } else {
                return START_STICKY;
            }

        }
        startRun();
        return START_STICKY;
    }

    /**
     * Also deletes the channel on Android O and later. Failures are logged, not rethrown.
     */
    private void cancelNotification(Context context, int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) context.getSystemService(ns);
        if(nMgr != null) {
            try {
                nMgr.cancel(notifyId);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    nMgr.deleteNotificationChannel(notifChannelId);
                }
            } catch (Exception e) {
                AppLogger.error(logTag, "cancelNotification => " + e.toString());
            }
        }
    }

    /**
     * Splits a comma-separated line: field 1 is the code and field 4 is the close. For example,
     * "TRADE,AAA,x,y,105.5" with an above alert at 100 schedules "New Price: 105.50 (price >=
     * 100.00)". Every qualifying line schedules a notification.
     */
    private void handlePriceTrade(String s){
        if (priceAlerts == null) return;
        String [] sarray = s.split("\\,");
        String code = "";
        double close = 0;
        // A line with one field leaves the code empty and the close at 0. A line with two to four
        // fields throws at field 4, and the reader loop catches and logs that.
        if (sarray.length > 1) {
            code = sarray[1];
            close  = Double.parseDouble(sarray[4]);
        }

        for (PriceAlertObject paObj : priceAlerts) {
            if (paObj.getCode().equals(code) && paObj.getNotif() == 1) {
                AppLogger.debug(logTag, "Code: " +code + "|close:" + close + "-" + paObj.getValue() + "|abovebelow:" + paObj.getType());
                // Type 1 means the close must be at or above the alert value. Any other type means
                // at or below.
                if (paObj.getType() == 1){ //above
                    if (!(close >= paObj.getValue())) continue;
                    AppLogger.debug(logTag, "SHOW NOTIFICATION ======== ABOVE");
                    NotificationObject noobj = new NotificationObject(paObj.getId(), paObj.getCode(),code + " - " + paObj.getName(), "New Price: " + CommonUtils.formatTwoDecimals(close) + " (price >= " + CommonUtils.formatTwoDecimals(paObj.getValue()) + ")", null, "price_alert");
                    UiHelper.scheduleNotification(getApplicationContext(), noobj);
                } else { //Below
                    if (!(close <= paObj.getValue())) continue;
                    AppLogger.debug(logTag, "SHOW NOTIFICATION ======== BELOW");
                    NotificationObject noobj = new NotificationObject(paObj.getId(), paObj.getCode() + "",code + " - " + paObj.getName(), "New Price: " + CommonUtils.formatTwoDecimals(close)  + " (price <= " + CommonUtils.formatTwoDecimals(paObj.getValue()) + ")", null, "price_alert");
                    UiHelper.scheduleNotification(getApplicationContext(), noobj);
                }
            }
        }
    }

    /**
     * Sound is turned off. Calling this again with the same channel id is allowed, so each caller
     * can run it before notifying.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(NotificationManager mNotifyMgr) {
        int importance = NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel nc = new NotificationChannel(notifChannelId, channelName, importance);
        nc.setDescription(channelDescription);
        nc.setSound(null, null);
        mNotifyMgr.createNotificationChannel(nc);
    }

    private NotificationCompat.Builder createNotificationBuilder(){
        NotificationCompat.Builder notifobj = new NotificationCompat.Builder(this, notifChannelId);
        notifobj.setSmallIcon(R.drawable.ic_notification);
        notifobj.setCategory("service");
        // -2 is the minimum notification priority.
        notifobj.setPriority(-2);
        return notifobj;
    }

    /**
     * Any exception while reading or handling a message is logged, and the loop keeps reading
     * while running is set and the client stays connected.
     */
    private void createReaderThread(){
        readerThread = new Thread(new Runnable() {
            @Override
            public void run() {
                AppLogger.info(logTag, "tReader starting...");
                while (running && client != null && client.isConnected()) {
                    AppLogger.info(logTag, "Read...");
                    try {
                        String message = client.readMessage();
                        AppLogger.info(logTag, "message: " + message);
                        // A null read is skipped, and the loop condition is checked again.
                        if (message == null) continue;
                        // one read may hold several frames, one a line
                        for (String input : message.split("\n")) {
                        if (input.startsWith("PONG")) {
                            missedPings = 0;
                        }
                        else if (input.startsWith("PING")) {
                            // answer the server's PING with its token
                            String [] sarray = input.split(" ");
                            pendingCommands.add("PONG " + sarray[1]);
                        }
                        else {
                            dispatchMessage(input);
                        }
                        }

                    } catch (Exception  e) {
                        AppLogger.error(logTag, "createReader " + e.getMessage());
                    }

                }
            }
        }, "tReader");
    }
}
