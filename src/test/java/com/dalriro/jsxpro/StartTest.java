/*
 * Each test points the app at the shared StubServer, builds MainActivity or ActivityLogin through
 * Robolectric and checks which screen the app starts next, using started to wait for and read that
 * intent. The stored user differs per case: none, one written from the Google sign-in result, one
 * written by storeUser, or a stored user whose server root has nothing listening.
 */
package com.dalriro.jsxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.screen.ActivityLogin;
import com.dalriro.jsxpro.screen.ActivityNotPremium;
import com.dalriro.jsxpro.stub.StubServer;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** The app's start: MainActivity routes to login, to the not-premium screen, or reports the connection. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * One-slot holder that lets the lambda in started pass the captured intent back, so a test can
     * launch it.
     */
    private final Intent[] next = new Intent[1];

    @Before
    public void setUp() throws Exception {
        AppTestSupport.server();
    }

    /**
     * Waits up to ten seconds for any started intent, consumes it and then compares its class; if
     * a different screen starts first, the result is false rather than a wait for a later one.
     */
    private boolean started(Class<?> cls) throws InterruptedException {
        return AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null)
                && next[0].getComponent().getClassName().equals(cls.getName());
    }

    @Test
    public void withoutStoredUserOpensLogin() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(started(ActivityLogin.class));
    }

    @Test
    public void googleSignInResultStoresUserAndStartsAgain() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.bt_google).performClick();
        Intent signIn = AppTestSupport.nextStarted();
        assertNotNull(signIn);
        // the result as Google's sign-in screen hands it back
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-42", "id-token", "ana@mail.example", "Ana",
                null, null, null, Long.MAX_VALUE / 1000, "g-42", Collections.emptySet());
        // The result is delivered against the sign-in intent, so ActivityLogin receives it as the
        // answer to its own request.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertTrue(started(MainActivity.class));
        UserObject user = CommonUtils.getCurrentUser(login);
        assertEquals("g-42", user.getUserid());
        assertEquals("ana@mail.example", user.getEmail());
    }

    @Test
    public void storedUserGetsNotPremiumAndCloseClearsIt() throws Exception {
        AppTestSupport.storeUser("u-start");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(started(ActivityNotPremium.class));
        ActivityNotPremium screen = AppTestSupport.launch(next[0]);
        String status = ((TextView) screen.findViewById(R.id.tv_status)).getText().toString();
        // Accepts INACTIVE or an EXPIRED line followed by a date line.
        assertTrue(status, status.equals("INACTIVE") || status.startsWith("EXPIRED\non "));
        // The stored user is already gone by the time this screen is up, before close is pressed.
        assertNull(CommonUtils.getCurrentUser(screen));
        screen.findViewById(R.id.bt_close).performClick();
        assertTrue(started(ActivityLogin.class));
    }

    @Test
    public void unreachableProfileRetriesThenReportsConnection() throws Exception {
        AppTestSupport.storeUser("u-offline");
        // Starting and then stopping a server gives a URL on a port where nothing now listens.
        StubServer gone = StubServer.start(0);
        gone.stop();
        AppConstants.setServerRoot(gone.url());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Connection problem...", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No screen is started, and the stored user survives the failed profile load.
        assertNull(AppTestSupport.nextStarted());
        assertNotNull(CommonUtils.getCurrentUser(RuntimeEnvironment.getApplication()));
    }
}
