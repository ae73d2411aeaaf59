/*
 * Receives Firebase Cloud Messaging pushes and token refreshes and turns them into local
 * notifications, sync work or server updates. onMessageReceived logs the message and hands it to
 * routeMessage, which picks a branch from the sender string. News topics build a
 * NotificationObject and show it through Notif2JobService on API 26 and up, or through
 * Notif2Service below that. The sync topic starts token sync. Messages from the app's own sender
 * id are split by their "type" data field into news-url, price, FBA and upgrade alerts. FBA alerts
 * are merged with the previous alert of the same id, which is kept as JSON in preferences.
 */
package com.dalriro.jsxpro.firebase;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NotificationFBAObject;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Preference key of the last FBA alert for the current id, rebuilt by handleFbaAlert for each
     * accepted FBA message before it reads or writes preferences.
     */
    private String fbaDataKey;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        AppLogger.info("MessagingService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            AppLogger.info("MessagingService", "Message data payload: " + remoteMessage.getData());

        }
        if (remoteMessage.getNotification() != null) {
            AppLogger.info("MessagingService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Routing uses only the sender and the data map; the notification block is just logged
        // above.
        routeMessage(remoteMessage);

    }

    @Override
    public void onNewToken(String s) {
        // Called with each new registration token; the token is cached locally even when no user
        // is logged in.
        super.onNewToken(s);
        // Get updated InstanceID token.
        saveFcmToken(s);
    }

    private void routeMessage(RemoteMessage remoteMessage) {
        Map<String, String> params2 = remoteMessage.getData();
        for (String key : params2.keySet()) {
            String messages = "processNotifData: " + key + " => " + params2.get(key);
        }

        // A null or empty sender drops the message. Otherwise the sender is matched against fixed
        // topic paths in turn and then against the app's own sender id, and anything else is only
        // logged.
        if (remoteMessage.getFrom() == null || remoteMessage.getFrom().equals("")) ; else {
            if (remoteMessage.getFrom().equals("/topics/newsurl")) {
                AppLogger.debug("MessagingService", "/topics/newsurl");
                // newsurl messages carry a type field that is checked against the premium flag to
                // decide whether they are shown.
                handleNewsUrlTopic(remoteMessage);
            } else if (remoteMessage.getFrom().equals("/topics/news") || remoteMessage.getFrom().equals("/topics/newstest")) {
                NotificationObject obj = new NotificationObject();
                // News pushes get the fixed id 1001 and carry the url in the code field. The
                // object travels as a Serializable under "object", the key that both
                // Notif2JobService and Notif2Service read.
                obj.setId(1001);
                obj.setCode(remoteMessage.getData().get("url"));
                obj.setTitle(remoteMessage.getData().get("title"));
                obj.setUrlImage(remoteMessage.getData().get("url_img"));
                obj.setDesc(remoteMessage.getData().get("desc"));
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", obj);
                // API 26 restricts starting background services, so from there the work goes
                // through JobScheduler; older versions start Notif2Service directly.
                if (Build.VERSION.SDK_INT >= 26) {
                    Notif2JobService.scheduleNotif2Job(getApplicationContext(), bundle);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Notif2Service.class);
                    intent.putExtras(bundle);
                    startService(intent);
                }
            } else if (remoteMessage.getFrom().equals("/topics/saham")) {
                NotificationObject obj = new NotificationObject();
                // Stock pushes use the fixed id 1002 and read code and name instead of url and
                // title, with no image.
                obj.setId(1002);
                obj.setCode(remoteMessage.getData().get("code"));
                obj.setTitle(remoteMessage.getData().get("name"));
                obj.setDesc(remoteMessage.getData().get("desc"));
                Bundle bundle = new Bundle();
                bundle.putSerializable("object", obj);
                if (Build.VERSION.SDK_INT >= 26) {
                    Notif2JobService.scheduleNotif2Job(getApplicationContext(), bundle);
                } else {
                    Intent intent = new Intent(getApplicationContext(), Notif2Service.class);
                    intent.putExtras(bundle);
                    startService(intent);
                }
            } else if (remoteMessage.getFrom().equals("/topics/sync")) {
                try {
                    // From API 26 the sync runs through SyncJobService, which enqueues
                    // SyncTokenService; below that, SyncTokenService is started directly. Any
                    // exception from scheduling is only logged, so it does not escape
                    // onMessageReceived.
                    if (Build.VERSION.SDK_INT >= 26) {
                        Bundle bundle = new Bundle();
                        bundle.putString("from", "sync");
                        SyncJobService.scheduleSyncJob(getApplicationContext(), bundle);
                    } else {
                        Intent syncWorkIntent = new Intent(this, SyncTokenService.class);
                        startService(syncWorkIntent);
                    }
                } catch (Exception e) {
                    AppLogger.error("MessagingService", "sync error: " + e.toString());
                }
            } else if (remoteMessage.getFrom().equals(getResources().getString(R.string.gcm_defaultSenderId))) {
                //notif price alert
                AppLogger.debug("MessagingService", "masuk ke notif price alert");
                // Messages from the project's own sender id are told apart by their type field.
                // newsurl items are shown to every user. The other types are shown only when a
                // user is logged in and premium, and unknown types are dropped.
                if (remoteMessage.getData().get("type").equalsIgnoreCase("newsurl")) {
                    showNewsUrlNotification(remoteMessage);
                } else {
                    if (CommonUtils.getCurrentUser(getApplicationContext()) != null && CommonUtils.isPremiumUser(getApplicationContext())) {
                        if (remoteMessage.getData().get("type").equalsIgnoreCase("price_alert")) {

                            AppLogger.debug("MessagingService", "notification title: " + remoteMessage.getData().get("title"));

                            handlePriceAlert(remoteMessage);
                        } else if (remoteMessage.getData().get("type").equalsIgnoreCase("fb_alert")) {
                            AppLogger.debug("MessagingService", "FBA title: " + remoteMessage.getData().get("title"));

                            handleFbaAlert(remoteMessage);
                        } else if (remoteMessage.getData().get("type").equals("upgrade_alert")) {
                            sendUpgradeAlert(remoteMessage);
                        }
                    }
                }

            } else {
                AppLogger.debug("MessagingService", "sender: " + remoteMessage.getFrom());
            }
        }
    }

    /**
     * Builds an upgrade notification and falls back to fixed text when title or msg is missing or
     * shorter than 3 characters; for example, a title of "OK" becomes "Membership Upgraded". The
     * code "idx" and the type are passed on to UiHelper.scheduleNotification.
     */
    private void sendUpgradeAlert(RemoteMessage remoteMessage) {
        NotificationObject notification = new NotificationObject();
        notification.setType("upgrade_alert");
        notification.setTitle(remoteMessage.getData().get("title") != null && remoteMessage.getData().get("title").length() >= 3
                ? "" + remoteMessage.getData().get("title") : "Membership Upgraded");
        notification.setDesc(remoteMessage.getData().get("msg") != null && remoteMessage.getData().get("msg").length() >= 3
                ? "" + remoteMessage.getData().get("msg") : "Click to view your membership status");
        notification.setCode("idx");
        UiHelper.scheduleNotification(getApplicationContext(), notification);
    }

    /**
     * Handles an FBA alert only when its timestamp is less than 300000 ms (5 minutes) old. If the
     * last stored alert with the same id is under 180000 ms (3 minutes) old and combine is not 0,
     * the new enter and leave lists are merged into the stored ones; otherwise the message's lists
     * are used as sent. The result is saved under fbaDataKey and handed to
     * UiHelper.scheduleFbaNotification.
     */
    private void handleFbaAlert(RemoteMessage remoteMessage) {
        long now = System.currentTimeMillis();
        long timestamp = Long.parseLong(remoteMessage.getData().get("timestamp"));

        long deltaTime = now - timestamp;
        AppLogger.debug("MessagingService", "now: " + now + "|timestamp:" + timestamp + "|delta:" + deltaTime);

        if (deltaTime < 300000L) {
            String code = remoteMessage.getData().get("code");
            String title = remoteMessage.getData().get("title");
            String desc = remoteMessage.getData().get("desc");
            final int id = Integer.parseInt(remoteMessage.getData().get("id"));
            int IDFix = id;
            // Ids above 10000000 are reduced by that offset, so 10000005 and 5 share one key and
            // one merge history; id 10000005 gives IDFix 5 and the key ending in "_5".
            if (IDFix > 10000000) {
                IDFix = IDFix - 10000000;
            }
            fbaDataKey = "com.jsxpro.dalriro.constant.key_fbadata_" + IDFix;
            String enterlist = remoteMessage.getData().get("enter_list");
            String leavelist = remoteMessage.getData().get("leave_list");
            // From API 24 a missing combine field counts as 1; any value other than 0 allows
            // merging.
            int COMBINE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Integer.parseInt(remoteMessage.getData().getOrDefault("combine", "1")) : Integer.parseInt(remoteMessage.getData().get("combine"));
            NotificationFBAObject notification = new NotificationFBAObject();
            notification.setTimeMillis(System.currentTimeMillis());
            notification.setId(IDFix);
            notification.setTitle("" + title);
            notification.setCode("" + code);
            notification.setDesc(desc);
            notification.setScreener(remoteMessage.getData().get("screener") != null ? remoteMessage.getData().get("screener") : "advance");
            // Splitting an empty list string gives a list holding one empty string, which can
            // later show up in the joined output as a leading comma.
            List<String> enter_list = new LinkedList<>(Arrays.asList(enterlist.split(",")));
            List<String> leave_list = new LinkedList<>(Arrays.asList(leavelist.split(",")));
            String fbaData = "";

            // Merging needs both stored data for this id and combine not equal to 0; the stored
            // JSON holds the previous alert with its already merged lists.
            if (CommonUtils.getPreference(getApplicationContext(), fbaDataKey, null) != null && COMBINE != 0) {
                Gson gson = new Gson();
                String json_fba_data = CommonUtils.getPreference(getApplicationContext(), fbaDataKey, null);
                AppLogger.debug("MessagingService", "old data: " + json_fba_data);
                NotificationFBAObject old_notification = gson.fromJson(json_fba_data, NotificationFBAObject.class);
                long time_diff = now - old_notification.getTimeMillis();
                if (time_diff < 180000L) {
                    // Worked example: stored enter "A,B" and leave "C", with new enter "C,D" and
                    // leave "B". Enter becomes A,B,C,D minus B = "A,C,D", and leave becomes C,B
                    // minus C,D = "B". A code that enters again drops out of the leave list, and
                    // one that leaves drops out of the enter list.
                    List<String> old_enter_list = new LinkedList<>(Arrays.asList(old_notification.getEnter_list().split(",")));
                    List<String> old_leave_list = new LinkedList<>(Arrays.asList(old_notification.getLeave_list().split(",")));
                    //add enter list
                    old_enter_list.addAll(enter_list);
                    //then itemToRemove from removeList
                    old_enter_list.removeAll(leave_list);
                    //then remove duplicated data keep unique data only
                    Set<String> unique_old_enter_set = new HashSet<>(old_enter_list);
                    LinkedList<String> uniqueEnter = new LinkedList<>(unique_old_enter_set);
                    //then sort
                    Collections.sort(uniqueEnter, String::compareTo);

                    // An empty entry sorts first, so ["", "X"] joins to ",X" and trimCommas makes
                    // it "X".
                    notification.setEnter_list(trimCommas(TextUtils.join(",", uniqueEnter)));

                    //itu juga kalau item terdaftar dalam leave list maka di hapus dari enter list

                    //add leaveList
                    old_leave_list.addAll(leave_list);
                    //then itemToRemove from removeList
                    old_leave_list.removeAll(enter_list);
                    //then remove duplicated data keep unique data only
                    Set<String> unique_old_leave_set = new HashSet<>(old_leave_list);
                    LinkedList<String> uniqueLeave = new LinkedList<>(unique_old_leave_set);
                    //then sort
                    Collections.sort(uniqueLeave, String::compareTo);

                    notification.setLeave_list(trimCommas(TextUtils.join(",", uniqueLeave)));
                    Gson gsonFba = new Gson();
                    fbaData = gsonFba.toJson(notification);
                    AppLogger.debug("MessagingService", "new data: " + fbaData);
                } else {
                    // The stored alert is older than 3 minutes, so the lists start over from this
                    // message.
                    notification.setEnter_list(enterlist);
                    notification.setLeave_list(leavelist);
                    Gson gsonFba = new Gson();
                    fbaData = gsonFba.toJson(notification);
                }
            } else {
                // With no stored data, or with combine equal to 0, the message's lists are stored
                // unchanged and replace any earlier state.
                AppLogger.debug("MessagingService", "old data kosong atau combine = 1");
                notification.setEnter_list(enterlist);
                notification.setLeave_list(leavelist);
                Gson gsonFba = new Gson();
                fbaData = gsonFba.toJson(notification);
            }
            // Saved in every accepted case so the next alert with this id can merge against it;
            // timeMillis is the receive time, which the 3-minute window is measured from.
            CommonUtils.putStringPreference(getApplicationContext(), fbaDataKey, fbaData);

            UiHelper.scheduleFbaNotification(getApplicationContext(), notification);
        }

    }

    /**
     * Shows a news-url item with the fixed id 1011 the same way the news topic does: through
     * Notif2JobService on API 26 and up, otherwise by starting Notif2Service.
     */
    private void showNewsUrlNotification(RemoteMessage remoteMessage) {
        AppLogger.debug("MessagingService", "prosesNewsURL: ==> " + remoteMessage.getData().get("url"));
        NotificationObject obj = new NotificationObject();
        obj.setId(1011);
        obj.setCode(remoteMessage.getData().get("url"));
        obj.setTitle(remoteMessage.getData().get("title"));
        obj.setUrlImage(remoteMessage.getData().get("url_img"));
        obj.setDesc(remoteMessage.getData().get("desc"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", obj);
        if (Build.VERSION.SDK_INT >= 26) {
            Notif2JobService.scheduleNotif2Job(getApplicationContext(), bundle);
        } else {
            Intent intent = new Intent(getApplicationContext(), Notif2Service.class);
            intent.putExtras(bundle);
            startService(intent);
        }
    }

    /**
     * Posts a price alert only when the server timestamp is under 5 minutes old. The data id
     * becomes the object's id, and code and title are prefixed with "" so that a null value
     * becomes the text "null".
     */
    private void handlePriceAlert(RemoteMessage remoteMessage) {
        long now = System.currentTimeMillis();
        long timestamp = Long.parseLong(remoteMessage.getData().get("timestamp"));

        long deltaTime = now - timestamp;
        AppLogger.debug("MessagingService", "now: " + now + "|timestamp:" + timestamp + "|delta:" + deltaTime);

        if (deltaTime < 300000L) {
            String code = remoteMessage.getData().get("code");
            String title = remoteMessage.getData().get("title");
            String desc = remoteMessage.getData().get("desc");
            int id = Integer.parseInt(remoteMessage.getData().get("id"));
            UiHelper.scheduleNotification(getApplicationContext(), new NotificationObject(id, "" + code, "" + title, desc, null, "price_alert"));
        }
    }

    /**
     * Type "premium" is shown only to premium users, "nonpremium" only to other users, and any
     * other value to everyone; a non-premium user therefore gets "nonpremium" and other-typed
     * items but not "premium" ones.
     */
    private void handleNewsUrlTopic(RemoteMessage remoteMessage) {
        String type = remoteMessage.getData().get("type");
        boolean show;
        boolean premium = CommonUtils.isPremiumUser(this);
        if (type.equals("premium")) {
            if (!premium) {
                show = false;
            } else {
                show = true;
            }
        } else if (type.equals("nonpremium")) {
            if (premium) {
                show = false;
            } else {
                show = true;
            }
        } else {
            show = true;
        }
        if (show) {
            showNewsUrlNotification(remoteMessage);
        }
    }

    /**
     * Removes at most one leading and one trailing comma and returns empty input as is; for
     * example, ",A,C," becomes "A,C".
     */
    private String trimCommas(String s1) {
        String s = s1;
        if (s.equals("")) return s;
        //if first char is ,
        if (s.startsWith(",")) {
            s = s.substring(1);
        }
        if (s.endsWith(",")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * The token is always cached under the FCM token key, the same key SyncTokenService writes,
     * and is sent to the server only when a user is logged in.
     */
    private void saveFcmToken(String refreshedToken) {
        CommonUtils.putStringPreference(MyFirebaseMessagingService.this, "com.jsxpro.dalriro.FCM_TOKEN_KEY", refreshedToken);
        if (CommonUtils.getCurrentUser(MyFirebaseMessagingService.this) != null) {
            //save to server
            CommonUtils.saveFcmToken(MyFirebaseMessagingService.this, CommonUtils.getCurrentUser(MyFirebaseMessagingService.this).getUserid(), refreshedToken);
        }
    }
}
