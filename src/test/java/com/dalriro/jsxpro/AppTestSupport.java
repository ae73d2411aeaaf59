package com.dalriro.jsxpro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.stub.StubServer;
import com.dalriro.jsxpro.utils.CommonUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the server stand-in in this JVM, a stored user, waiting, the started screen. */
public final class AppTestSupport {
    private static StubServer server;

    private AppTestSupport() {
    }

    /** Starts the stand-in once per JVM on a free port and points the app's server root at it. */
    public static StubServer server() throws Exception {
        // ButterKnife re-enables clicks with a post that an earlier test's looper may have dropped
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        if (server == null) {
            server = StubServer.start(0);
        }
        AppConstants.setServerRoot(server.url());
        return server;
    }

    /** Points the app's server root at a port where nothing listens, as when the device is offline. */
    public static void offline() throws IOException {
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        AppConstants.setServerRoot("http://localhost:" + port);
    }

    /** Stores a signed-in user that the licence check has not let through (behind the check). */
    public static UserObject storeUser(String userid) {
        UserObject user = new UserObject(userid, userid, "token", "Tester", null);
        user.setEmail(userid + "@mail.example");
        CommonUtils.saveUserProfile(RuntimeEnvironment.getApplication(), "", user);
        return user;
    }

    /** Runs the main looper (its clock too) until the condition holds, for at most 10 seconds. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Starts the screen an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts of the visible TextViews under a view, in layout order. */
    public static String visibleTexts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(visibleTexts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
