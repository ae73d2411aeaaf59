/*
 * Each test opens MainMenuActivity under Robolectric with a user stored under its own id, selects
 * the last tab and waits until AccountFragment shows its membership end. It then taps rows and
 * inspects what follows: bottom sheets found by fragment tag, started intents, dialogs,
 * preferences and the StubServer's per-user profile fields. Steps that depend on network answers
 * go through AppTestSupport.waitFor, while click idles the main looper after each tap. Profile
 * fields are set on the server before the tab opens, so the first load already carries them.
 */
package com.dalriro.jsxpro.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.fragments.AccountFragment;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.screen.ActivityLogin;
import com.dalriro.jsxpro.screen.ActivitySetting;
import com.dalriro.jsxpro.stub.AccountApi;
import com.dalriro.jsxpro.stub.StubServer;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The Account tab of the home screen: profile, membership, Telegram, sheets, settings, invite, logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTabTest {
    /**
     * Shared across tests in the JVM; the distinct ids acc-1 to acc-9 keep each test's profile
     * fields apart.
     */
    private StubServer server;
    private MainMenuActivity home;
    /**
     * The AccountFragment's root view, captured once the profile has loaded.
     */
    private View tab;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.server();
    }

    /** Stores the user, opens the home screen and taps its Account tab; waits for the profile. */
    private void openAccountTab(String userid) throws Exception {
        AppTestSupport.storeUser(userid);
        openAccountTab();
    }

    /**
     * Uses whatever user is already stored; the Facebook test relies on this after its sign-in.
     */
    private void openAccountTab() throws Exception {
        home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.main_tabs);
        // The Account tab is the last tab.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        // The membership-end row turning visible is taken as the sign that the profile answer has
        // arrived.
        assertTrue(AppTestSupport.waitFor(() -> accountView() != null
                && accountView().findViewById(R.id.tv_membership_end).getVisibility() == View.VISIBLE));
        tab = accountView();
    }

    /**
     * Returns null until the fragment is attached and has created its view, which is why the wait
     * checks for null first.
     */
    private View accountView() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof AccountFragment) return f.getView();
        }
        return null;
    }

    /** Taps a row as a user does; ButterKnife's click debouncer re-arms on the main looper. */
    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The bottom sheet the host shows under that tag, once its view exists. */
    private View sheet(String tag) throws InterruptedException {
        // The array holder lets the lambda pass the found fragment out.
        DialogFragment[] f = new DialogFragment[1];
        // Waits for both the fragment and its view, since a shown DialogFragment creates its view
        // later.
        assertTrue(AppTestSupport.waitFor(() -> (f[0] = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && f[0].getView() != null));
        return f[0].getView();
    }

    @Test
    public void profileShowsNameMembershipEndTelegramAndProvider() throws Exception {
        // Set before opening so the first profile load already includes the Telegram username,
        // which the tab shows with an @ prefix.
        server.profileFields("acc-1").put("tele_username", "ann_t");
        openAccountTab("acc-1");
        assertEquals("Tester", text(tab, R.id.fbname));
        // This stored user has no membership end, so the tab shows "-".
        assertEquals("-", text(tab, R.id.tv_membership_end));
        assertEquals("@ann_t", text(tab, R.id.tv_telegram));
        // The provider icon is checked by the resource it was created from.
        assertEquals(R.drawable.fb_64, shadowOf(((android.widget.ImageView) tab.findViewById(R.id.iv_via)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void membershipSheetShowsNotPremium() throws Exception {
        openAccountTab("acc-2");
        click(tab, R.id.cont_membership);
        View sheet = sheet("view_detail_contactus");
        assertEquals("NOT PREMIUM", text(sheet, R.id.tv_premium_type));
        assertEquals("acc-2@mail.example", text(sheet, R.id.tv_email));
    }

    @Test
    public void facebookSignInStoresTheProfileNameAndMembershipShowsNoAddress() throws Exception {
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.bt_facebook).performClick();
        Intent signIn = AppTestSupport.nextStarted();
        // the result as Facebook's login screen hands it back; the SDK loads the profile afterwards
        LoginClient.Request request = signIn.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        // Built from the request's app id and permissions; its user id "1001" matches the Profile
        // set below.
        AccessToken token = new AccessToken("fb-token", request.getApplicationId(), "1001", request.getPermissions(),
                null, null, null, null, null, null);
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, token)));
        Profile.setCurrentProfile(new Profile("1001", "Budi", null, "Santoso", "Budi Santoso", null));
        // Waits until the sign-in has stored a user.
        assertTrue(AppTestSupport.waitFor(() -> CommonUtils.getCurrentUser(login) != null));

        // Reopens without storing a user, so the tab shows the profile that the Facebook sign-in
        // stored.
        openAccountTab();
        assertEquals("Budi Santoso", text(tab, R.id.fbname));
        click(tab, R.id.cont_membership);
        // Neither the token nor the Profile carries an email, so the sheet shows "-".
        assertEquals("-", text(sheet("view_detail_contactus"), R.id.tv_email));
    }

    @Test
    public void telegramLinkOpensTheBotAndTheLinkedNameShows() throws Exception {
        openAccountTab("acc-3");
        click(tab, R.id.cont_link_telegram);
        View sheet = sheet("view_detail_contactus");
        // The sheet text fills in after the sheet appears, so the test waits for it.
        assertTrue(AppTestSupport.waitFor(() -> text(sheet, R.id.tv_text).length() > 0));
        assertEquals(home.getString(R.string.telegram_not_registered), text(sheet, R.id.tv_text));
        click(sheet, R.id.button);
        Intent[] view = new Intent[1];
        // The tap on the sheet's button starts a view intent for the bot link.
        assertTrue(AppTestSupport.waitFor(() -> (view[0] = AppTestSupport.nextStarted()) != null));
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        // Telegram's side: the user presses Start in the bot
        assertTrue(AccountApi.botStart(server, view[0].getDataString(), "777", "ann_t", "Ann", null));
        // Once the server has the chat from botStart, reopening the sheet shows the linked name
        // and a Remove button.
        click(tab, R.id.cont_link_telegram);
        View again = sheet("view_detail_contactus");
        assertTrue(AppTestSupport.waitFor(() -> text(again, R.id.tv_text).equals(home.getString(R.string.telegram_already_registered))));
        assertEquals("Ann (@ann_t)", text(again, R.id.et_username));
        assertEquals("Remove", text(again, R.id.button));
    }

    @Test
    public void telegramRemoveAfterConfirmReloadsProfile() throws Exception {
        server.profileFields("acc-4").put("tele_chatid", "12");
        server.profileFields("acc-4").put("tele_username", "bob_t");
        openAccountTab("acc-4");
        assertEquals("@bob_t", text(tab, R.id.tv_telegram));
        click(tab, R.id.cont_link_telegram);
        View sheet = sheet("view_detail_contactus");
        assertTrue(AppTestSupport.waitFor(() -> text(sheet, R.id.button).equals("Remove")));
        click(sheet, R.id.button);
        // The latest dialog is the confirmation that the Remove tap raised.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the confirmation, the tab reloads the profile and shows "-" for Telegram.
        assertTrue(AppTestSupport.waitFor(() -> text(tab, R.id.tv_telegram).equals("-")));
        // The server no longer holds the chat id for this user.
        assertFalse(server.profileFields("acc-4").containsKey("tele_chatid"));
    }

    @Test
    public void aboutContactUsAndDisclaimerShowTheServerText() throws Exception {
        openAccountTab("acc-5");
        int[] rows = {R.id.cont_about, R.id.cont_contactus, R.id.cont_disclaimer};
        // Contact us and the disclaimer use the same sheet tag.
        String[] tags = {"view_detail_about", "view_detail_contactus", "view_detail_contactus"};
        // Each word is expected in the sheet's content text once it has loaded.
        String[] words = {"Version", "support@", "not investment advice"};
        for (int i = 0; i < rows.length; i++) {
            click(tab, rows[i]);
            View sheet = sheet(tags[i]);
            String word = words[i];
            // Copied into an effectively final local so the lambda can use it.
            assertTrue(word, AppTestSupport.waitFor(() -> text(sheet, R.id.wv_content).contains(word)));
            ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tags[i])).dismiss();
            String tag = tags[i];
            // Waiting for the dismissed sheet to leave stops the next lookup, under a tag that may
            // be shared, from finding the old sheet.
            assertTrue(AppTestSupport.waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(tag) == null));
        }
    }

    @Test
    public void linksOpenInTheBrowser() throws Exception {
        openAccountTab("acc-6");
        int[] rows = {R.id.cont_extend, R.id.cont_join_tele, R.id.cont_video_tutorial};
        for (int row : rows) {
            click(tab, row);
            // Read without waiting, because click has already idled the looper.
            Intent view = AppTestSupport.nextStarted();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(view.getDataString().startsWith("https://"));
        }
    }

    @Test
    public void inviteFriendsSharesTheDownloadText() throws Exception {
        openAccountTab("acc-7");
        click(tab, R.id.cont_invite_friends);
        Intent chooser = AppTestSupport.nextStarted();
        // Invite starts a chooser that wraps the ACTION_SEND intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Download"));
    }

    @Test
    public void settingsSavesTheIdxNotificationChoice() throws Exception {
        openAccountTab("acc-8");
        click(tab, R.id.cont_setting);
        Intent intent = AppTestSupport.nextStarted();
        assertEquals(ActivitySetting.class.getName(), intent.getComponent().getClassName());
        ActivitySetting setting = AppTestSupport.launch(intent);
        // Tapping the row flips the IDX notification choice, and saving stores it.
        click(setting.getWindow().getDecorView(), R.id.rel_notif);
        shadowOf(setting).clickMenuItem(R.id.action_save);
        // The default of true makes a missing key fail the check, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(setting)
                .getBoolean("com.dalriro.jsxpro.screen.ActivitySetting_IDXNOTIF", true));
        // Saving also finishes the settings screen.
        assertTrue(setting.isFinishing());
    }

    @Test
    public void logoutAfterConfirmClearsUserAndOpensLogin() throws Exception {
        // the system starts the Facebook SDK's init provider with the app, as it would on a device
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.dalriro.jsxpro.FacebookInitProvider");
        openAccountTab("acc-9");
        // A saved watchlist gives logout something to clear.
        ArrayList<WatchlistObject> lists = new ArrayList<>();
        lists.add(new WatchlistObject());
        CommonUtils.saveWatchlistLocally(home, lists);
        click(tab, R.id.cont_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing the user may finish after the dialog closes, hence the wait.
        assertTrue(AppTestSupport.waitFor(() -> CommonUtils.getCurrentUser(home) == null));
        // Either no stored list or an empty one counts as cleared.
        assertTrue(CommonUtils.loadLocalWatchlists(home) == null || CommonUtils.loadLocalWatchlists(home).isEmpty());
        Intent[] next = new Intent[1];
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null));
        assertEquals(ActivityLogin.class.getName(), next[0].getComponent().getClassName());
        // The home screen finishes after it starts login.
        assertTrue(home.isFinishing());
    }
}
