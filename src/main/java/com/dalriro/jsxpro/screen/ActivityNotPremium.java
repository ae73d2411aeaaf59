/*
 * Shows a status screen for the stored current user: a greeting with their name and a status line
 * built from the premium end time and active flag. Showing the status also clears the saved
 * profile uid and signs out of Facebook and Google. The close button returns to ActivityLogin, and
 * the extend button opens a subscription page in an outside viewer. Views must be bound in
 * onCreate before updateStatus runs, since it writes to them.
 */
package com.dalriro.jsxpro.screen;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.CommonUtils;

import java.util.Date;

public class ActivityNotPremium extends AppCompatActivity {

    @BindView(R.id.tv_status)
    TextView tv_status;

    @BindView(R.id.tv_greeting)
    TextView tv_greeting;

    private Handler mHandler = new Handler();
    private UserObject user;
    private String tag = ActivityNotPremium.class.getSimpleName();
    /**
     * The single %s receives the username, or a single space when there is no user.
     */
    private String greetingFormat = "Hi %s, your membership status is:";

    private void signOutSilently() {

        // Any exception during either sign-out is only logged, so the status screen still shows.
        try {
            LoginManager
                    .getInstance()
                    .logOut();

            GoogleSignInOptions gso =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string
                            .default_web_client_id))
                            .requestEmail()
                            .build();

            // The Google client is built with the same default web client id and email scope
            // options before signing out.
            GoogleSignIn.getClient(ActivityNotPremium.this, gso).signOut();
        } catch (Exception e) {

            Log.e(tag, "doSilentLogout: " + e.toString());
        }
    }

    private void updateStatus() {

        // "INACTIVE" stays when there is no user or when is_active is anything other than 1.
        String status = "INACTIVE";

        if (user == null) {

            tv_greeting.setText(String.format(greetingFormat, " "));
        } else {
            tv_greeting.setText(String.format(greetingFormat, user.getFbUsername()));

            // premium_end is in seconds, and multiplying by 1000L gives milliseconds as a long.
            // For example, 86400 becomes 86,400,000.
            long epoch = user.getPremium_end() * 1000L;
            Date date = new Date(epoch);
            // A past end time gives "EXPIRED" plus a line with the formatted end time. A future
            // end time gives an empty string.
            String activeStatus = System.currentTimeMillis() > date.getTime()
                    ? "EXPIRED\non " + CommonUtils.formatDateTime(epoch) : "";

            // With is_active == 1 and an end time still ahead, the status text is empty.
            if (user.getIs_active() == 1) status = activeStatus;
        }

        tv_status.setText(status);

        String uid = null;
        // A null uid is saved under the profile key, so this runs every time the status is shown.
        CommonUtils.saveUserProfile(this, AppConstants.profileKeyName, uid);

        signOutSilently();
    }

    @OnClick(R.id.bt_close)
    void closeClick() {

        startActivity(new Intent(this, ActivityLogin.class));
        // finish removes this screen, so going back from the login screen does not return here.
        finish();
    }

    @OnClick(R.id.bt_extend)
    void extendClick() {

        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.membership-portal.example/subscribe/")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_premium);
        ButterKnife.bind(this);

        user = CommonUtils.getCurrentUser(this);

        try {

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String appVer = pInfo.versionName;
            int appVerCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {

        }

        // updateStatus runs only after ButterKnife.bind, because it writes to tv_greeting and
        // tv_status.
        updateStatus();
    }
}
