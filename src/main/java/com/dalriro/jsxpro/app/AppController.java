package com.dalriro.jsxpro.app;

import android.app.Application;
import android.content.Context;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.facebook.FacebookSdk;
import com.dalriro.jsxpro.wm.OneTimeWork;
import com.google.firebase.FirebaseApp;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * The Application: a static handle for code without a Context, and the one place the server
 * root setting is applied.
 */
public class AppController extends Application {
    private static AppController instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppConstants.setServerRoot(getString(R.string.server_root));
        // the library's init provider does this on a device; the login and logout code needs it
        FacebookSdk.sdkInitialize(this);
        // Firebase settings come from values/background.xml; WorkManager runs its work in this process
        FirebaseApp.initializeApp(this);
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(this, new Configuration.Builder().setDefaultProcessName(getPackageName()).build());
        }
        // the market heartbeat (socket, IDX notification) reschedules itself from here on
        OneTimeWork.scheduleWork(AppConstants.splashDelayMs);
    }

    public static AppController getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    /**
     * TLS socket factory over the default trust manager, the pair OkHttp's sslSocketFactory wants.
     */
    public SSLSocketFactory getSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{OkhttpUtils.getDefaultTrustManager()}, null);
            return sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
