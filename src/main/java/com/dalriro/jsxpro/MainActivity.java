/*
 * Splash screen that decides where the app starts. With no stored user it opens ActivityLogin
 * after 400 ms. Otherwise it requests the user's profile, saves the premium fields from the reply,
 * and routes to MainMenuActivity or ActivityNotPremium. Failed requests are retried, with
 * retryCount shared across attempts. Every request carries the tag field so that onDestroy can
 * cancel by the same tag.
 */
package com.dalriro.jsxpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.screen.ActivityLogin;
import com.dalriro.jsxpro.screen.ActivityNotPremium;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends Activity {
    String tag = "MainActivity";
    /**
     * Counts profile attempts. It rises before each request and is reset to 0 after a successful
     * reply.
     */
    private int retryCount = 0;
    private UserObject user;
    private Handler handler = new Handler();
    /**
     * Value of the type extra from the launching intent, or null when absent. Only gotoHome reads
     * it.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        AppLogger.debug(tag, "onCreate");
        user = CommonUtils.getCurrentUser(this);
        AppConstants.stockIndexCache.clear();
        if (user != null) {
            // The extras below are read on the same thread before this delayed call can run, so
            // type is already set if loadProfile ends in gotoHome.
            handler.postDelayed(() -> loadProfile(), 300);

            Intent iin = getIntent();
            if (iin != null) {
                if (iin.getExtras() != null) {
                    Bundle b = iin.getExtras();
                    if (b != null) {
                        type = b.getString("type");
                        b.getString("title");
                    }
                }
            }
        } else {
            handler.postDelayed(() -> {
                startActivity(new Intent(MainActivity.this, ActivityLogin.class));
                finish();
            }, 400);
        }
    }

    private void loadProfile() {
        // Incremented before the request is sent, so the count includes the current attempt.
        retryCount++;
        String profileUrl = AppConstants.defaultSearch + "/jpv1";
        profileUrl = profileUrl + "/api.php?q=profile";
        if (user != null) {
            profileUrl += "&userid=" + user.getUserid();
        }

        OkhttpUtils.getInstance2(this).get(profileUrl, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object message) {
                // Example: the first attempt fails with retryCount 1 and is retried. Failures at 2
                // and 3 retry too. The fourth failure sees 4 and shows the exit dialog, so at most
                // four requests go out.
                if (retryCount <= 3) {
                    new Handler().postDelayed(() -> loadProfile(), 200);
                } else {
                    UiHelper.showConfirmDialog(MainActivity.this, "Connection problem...", "Exit", (dialogInterface, i) -> {
                        MainActivity.this.finish();
                    });
                }
            }

            @Override
            public void onSuccess(Object data) {
                String s = (String) data;
                parseProfile(s);
                retryCount = 0;
                routeByPremium();
            }
        });
    }

    private void parseProfile(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // optLong and optInt return 0 for missing or unparseable keys. A reply without
            // premium_end therefore stores 0, which routeByPremium treats as expired.
            user.setPremium_start(jo.optLong("premium_start"));
            user.setPremium_end(jo.optLong("premium_end"));
            user.setPremium_type(jo.optInt("premium_type"));
            user.setIs_active(jo.optInt("isactive"));
            CommonUtils.saveUserProfile(MainActivity.this, "", user);
        } catch (Exception e) {
            // an unreadable profile leaves the stored user unchanged
        }
    }

    private void routeByPremium() {
        Intent iin = null;
        // premium_end is taken as seconds and scaled to milliseconds. Example: 0 gives the epoch,
        // which is always before now, so the user goes to ActivityNotPremium.
        Date expiryDate = new Date(user.getPremium_end() * 1000L);
        Date currentDate = new Date(System.currentTimeMillis());
        if (currentDate.getTime() > expiryDate.getTime()) {
            iin = new Intent(this, ActivityNotPremium.class);
        } else {
            // Only an unexpired premium together with is_active equal to 1 reaches the main menu.
            // Every other case opens ActivityNotPremium.
            if (user.getIs_active() == 1) {
                gotoHome();
                return;
            } else {
                iin = new Intent(this, ActivityNotPremium.class);
            }
        }

        if (iin != null) {
            startActivity(iin);
            finish();
        }
    }

    private void gotoHome() {
        AppLogger.info(tag, "gotoHome");
        Intent iin = new Intent(MainActivity.this, MainMenuActivity.class);
        // Only the upgrade_alert value is forwarded, as the action extra. Any other type is
        // dropped.
        if (type != null && type.equals("upgrade_alert")) {
            iin.putExtra("action", type);
        }
        startActivity(iin);
        // Passing 0 for both animation resources turns off the transition into the menu.
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same tag that loadProfile attaches to its profile request.
        OkhttpUtils.getInstance2(this).cancelByTag(tag);
    }
}
