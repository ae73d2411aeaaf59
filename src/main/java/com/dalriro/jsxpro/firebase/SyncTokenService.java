/*
 * Background work that updates a logged-in user's premium status on the server and then re-sends
 * the FCM registration token. onHandleWork loads the current user into a field and runs
 * PremiumChecker.checkForPremium. Its onError callback sets the premium flag on the server from a
 * stored preference and then calls updateFcmToken. updateFcmToken fetches the token
 * asynchronously, caches it and sends it for the user. With no logged-in user, nothing is done.
 */
package com.dalriro.jsxpro.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.dalriro.jsxpro.listeners.ResultListener;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.premium.PremiumChecker;
import com.dalriro.jsxpro.premium.PremiumInfo;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

public class SyncTokenService extends JobIntentService {
    private String tag = "SyncTokenService";
    /**
     * Set in onHandleWork and read again in the callbacks, including the asynchronous token
     * callback.
     */
    private UserObject user;

    public static void enqueueSyncWork(Context context, Intent work) {
        AppLogger.debug("SyncTokenService", "enqueueWork");
        // Job id 12 is the JobIntentService id for this class; every enqueue call for one class
        // has to use the same id.
        JobIntentService.enqueueWork(context, SyncTokenService.class, 12, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        AppLogger.debug(tag, "onHandleWork");

        user = CommonUtils.getCurrentUser(SyncTokenService.this);
        if (user == null) {
            AppLogger.debug(tag, "User is not login");
        } else {

            PremiumChecker.checkForPremium(getApplicationContext(), new ResultListener() {
                @Override
                public void onResult(Object object) {
                    // onResult only logs; the premium update and the token refresh happen in
                    // onError.
                    AppLogger.debug(tag, "checkForPremium2 onFailure ");
                }

                @Override
                public void onError(Object object) {
                    AppLogger.debug(tag, "checkForPremium2 onFinish");
                    if (object instanceof PremiumChecker.PremiumResult) {
                        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                        // The stored flag decides the status sent: true with the checker's premium
                        // details when the flag is set, otherwise false with no details.
                        boolean already = preferences.getBoolean("com.dalriro.jsxpro.user.premium.already.key", false);
                        if (already) {
                            boolean premiumStatus = true;
                            PremiumInfo premium = ((PremiumChecker.PremiumResult) object).getPremiumInfo();
                            CommonUtils.updatePremiumOnServer(SyncTokenService.this, user, premiumStatus, premium.getDetails());
                        } else {
                            CommonUtils.updatePremiumOnServer(SyncTokenService.this, user, false, null);
                        }
                    }
                    // The token refresh runs whatever type the callback's object has.
                    updateFcmToken();
                }
            });
        }

    }

    /**
     * Asks FirebaseInstanceId for the current token and handles only success. The token is then
     * cached under the same key MyFirebaseMessagingService uses and sent to the server when a user
     * was loaded.
     */
    private void updateFcmToken() {
        AppLogger.debug(tag, "doUpdateToken start");

        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                AppLogger.debug(tag, "FirebaseInstanceId token received");
                CommonUtils.putStringPreference(SyncTokenService.this, "com.jsxpro.dalriro.FCM_TOKEN_KEY", newToken);
                if (user != null) {
                    CommonUtils.saveFcmToken(SyncTokenService.this, user.getUserid(), newToken);
                }
            }
        });


    }
}
