/*
 * Turns a Google or Facebook sign-in into a UserObject and hands it to signedIn, which stores it
 * and replaces this screen with MainActivity. The Google flow starts an account-picker intent
 * whose answer comes back in onActivityResult under RC_GOOGLE_SIGN_IN. The Facebook flow runs
 * through LoginManager: its result also arrives in onActivityResult and is passed to
 * callbackManager, which calls the callback registered in onCreate. A Facebook profile can arrive
 * after the token, so that path either uses the current profile at once or waits for the first
 * profile change. Failures and cancellations are only logged and leave this screen open.
 */
package com.dalriro.jsxpro.screen;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dalriro.jsxpro.MainActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

import java.util.Arrays;

/**
 * Sign-in with Google or Facebook. A signed-in result is stored as the current user, then the
 * start screen runs again and checks the membership.
 */
public class ActivityLogin extends AppCompatActivity {
    /**
     * Tells the Google result apart in onActivityResult; any other request code is taken to belong
     * to Facebook.
     */
    private static final int RC_GOOGLE_SIGN_IN = 9001;
    private String tag = ActivityLogin.class.getSimpleName();
    /**
     * Set in onCreate and used by onActivityResult, so it must exist before any sign-in result
     * comes back.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The options ask for an ID token for the web client id and for the email, which the
        // Google branch of onActivityResult then stores.
        findViewById(R.id.bt_google).setOnClickListener(v -> {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(getString(R.string.default_web_client_id))
                    .requestEmail()
                    .build();
            startActivityForResult(GoogleSignIn.getClient(this, gso).getSignInIntent(), RC_GOOGLE_SIGN_IN);
        });

        // The callback has to be registered before the Facebook button can be tapped, so that the
        // forwarded result finds a receiver.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                // When the SDK already has a profile, the user is built at once and no tracker is
                // created.
                if (Profile.getCurrentProfile() != null) {
                    facebookSignedIn(token, Profile.getCurrentProfile());
                    return;
                }
                // the SDK loads the profile after the token is set
                new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile profile) {
                        // Stopping first means a later profile change cannot build and store a
                        // second user or start MainActivity again.
                        stopTracking();
                        facebookSignedIn(token, profile);
                    }
                };
            }

            @Override
            public void onCancel() {
                AppLogger.info(tag, "facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                AppLogger.error(tag, "facebook login: " + error.getMessage());
            }
        });
        findViewById(R.id.bt_facebook).setOnClickListener(v ->
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email")));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every code but the Google one goes to the Facebook manager, which routes it to the
        // callback registered in onCreate.
        if (requestCode != RC_GOOGLE_SIGN_IN) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
            return;
        }
        GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener(task -> {
            // On failure nothing is stored and the login screen stays open.
            if (!task.isSuccessful()) {
                AppLogger.error(tag, "google login: " + task.getException());
                return;
            }
            GoogleSignInAccount account = task.getResult();
            UserObject user = new UserObject(account.getId(), null, account.getIdToken(), account.getDisplayName(),
                    account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : null);
            user.setEmail(account.getEmail());
            // Google users are stored with via 2 and Facebook users with via 1.
            user.setVia(2);
            signedIn(user);
        });
    }

    /** The stored address is the Facebook id at facebook.com, which the account screens show as "-". */
    private void facebookSignedIn(AccessToken token, Profile profile) {
        UserObject user = new UserObject(token.getUserId(), token.getUserId(), token.getToken(), profile.getName(),
                String.valueOf(profile.getProfilePictureUri(200, 200)));
        user.setEmail(token.getUserId() + "@facebook.com");
        user.setVia(1);
        signedIn(user);
    }

    /**
     * The empty key makes saveUserProfile use the default profile key. Finishing removes this
     * screen, so Back from MainActivity doesn't return to it.
     */
    private void signedIn(UserObject user) {
        CommonUtils.saveUserProfile(this, "", user);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
