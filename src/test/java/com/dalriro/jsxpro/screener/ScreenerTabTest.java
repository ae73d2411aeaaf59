/*
 * Drives the Screener tab of MainMenuActivity under Robolectric and checks both what the screens
 * show and what the HTTP endpoint at AppConstants.defaultSearch stores. Each test seeds data
 * through call(), then openTab stores a user, builds the activity, selects the Screener tab and
 * waits until the inner two-tab layout exists. The page, rows and row helpers then find fragments
 * and list rows through the Screener container's child fragment manager. Loading and postDelayed
 * work run on the main looper, so every check goes through until, which advances the looper clock
 * in 100 ms steps. Results are read from started intents (nextStarted), the latest dialog, or a
 * fresh server query.
 */
package com.dalriro.jsxpro.screener;

import static com.dalriro.jsxpro.AppTestSupport.launch;
import static com.dalriro.jsxpro.AppTestSupport.nextStarted;
import static com.dalriro.jsxpro.AppTestSupport.server;
import static com.dalriro.jsxpro.AppTestSupport.storeUser;
import static com.dalriro.jsxpro.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.fragments.ScreenerAdvanceFragment;
import com.dalriro.jsxpro.fragments.ScreenerBasicFragment;
import com.dalriro.jsxpro.fragments.ScreenerContainerFragment;
import com.dalriro.jsxpro.object.ScreenerObjectJp;
import com.dalriro.jsxpro.screen.ActivityScreenerAdvanceAdd;
import com.dalriro.jsxpro.screen.ActivityScreenerResult;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The Screener tab of MainMenuActivity (Basic and ADVANCED lists) with a stored non-premium user. */
@RunWith(RobolectricTestRunner.class)
public class ScreenerTabTest {
    /**
     * Kept so savedScreenerShownOnReturn can drive the activity's lifecycle. It and act are set by
     * openTab and stay null until it runs.
     */
    private ActivityController<MainMenuActivity> home;
    private MainMenuActivity act;

    @Before
    public void setUp() throws Exception {
        // Runs before every test; each test's call() requests and the screens' loads go to
        // AppConstants.defaultSearch afterwards.
        server();
    }

    /** A tap, then the main looper runs what it posted (ButterKnife's re-enable, dialog buttons). */
    static void click(View v) {
        v.performClick();
        // idle() runs only tasks already due, so anything posted with a delay still needs until's
        // idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and its clock (the screens' postDelayed) until the condition holds. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 100 ms looper time, so up to 50 s of simulated time plus about 10
        // s of real sleep. It returns false rather than throwing, which is why every caller wraps
        // it in assertTrue.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // A RuntimeException from the condition counts as not yet true, so lookups that throw
            // while a view or fragment is missing (page, row, a null findViewById) can sit
            // directly inside the condition.
            try {
                if (condition.getAsBoolean()) return true;
            } catch (RuntimeException e) {
                // not there yet
            }
            // The real sleep gives work on other threads, such as network responses, wall-clock
            // time between looper steps.
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * A null form sends a GET; with a form, setDoOutput makes HttpURLConnection send it as a POST
     * body. The body is written as given in UTF-8, so callers must URL-encode it themselves, e.g.
     * %3E for '>' in tql. An error status makes getInputStream throw.
     */
    static String call(String pathAndQuery, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppConstants.defaultSearch + pathAndQuery).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // An empty string stands for no dialog, a dismissed one, or one without a message view, so
        // callers compare exact text instead of hitting a NullPointerException.
        if (d == null || !d.isShowing()) return "";
        TextView message = d.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private void openTab(String userid) throws Exception {
        // The user is stored before buildActivity().setup(), which takes MainMenuActivity through
        // create, start and resume.
        storeUser(userid);
        home = Robolectric.buildActivity(MainMenuActivity.class).setup();
        act = home.get();
        TabLayout tabs = act.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The tab is matched by its visible text; if none matches, the default tab stays
            // selected and the wait below fails after its 500 rounds.
            if ("Screener".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        // R.id.tabs is the Screener's own inner TabLayout, whose two tabs are Basic and ADVANCED.
        // Until it is inflated, findViewById returns null and the cast call throws, which until
        // treats as not yet.
        assertTrue(until(() -> ((TabLayout) act.findViewById(R.id.tabs)).getTabCount() == 2));
    }

    /** The Screener tab's own fragment manager: its pages and their sheets. */
    private FragmentManager pages() {
        // main_container holds the Screener tab's fragment; its child manager holds the pages and
        // the bottom sheets they show, which the tests find there by tag.
        return act.getSupportFragmentManager().findFragmentById(R.id.main_container).getChildFragmentManager();
    }

    private <T extends Fragment> T page(Class<T> cls) {
        for (Fragment f : pages().getFragments()) {
            // A fragment whose view is gone is skipped. The exception thrown when none is found
            // makes until retry.
            if (cls.isInstance(f) && f.getView() != null) return cls.cast(f);
        }
        throw new IllegalStateException("no page " + cls.getSimpleName());
    }

    private RecyclerView rows(Class<? extends Fragment> cls) {
        return page(cls).getView().findViewById(R.id.recyclerview);
    }

    private View row(Class<? extends Fragment> cls, String title) {
        RecyclerView rv = rows(cls);
        // getChildCount covers only rows currently laid out, not the whole adapter. The contains
        // check is a substring match, so a longer title holding the wanted one would also match.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (visibleTexts(rv.getChildAt(i)).contains(title)) return rv.getChildAt(i);
        }
        throw new IllegalStateException("no row " + title);
    }

    @Test
    public void basicListRowOpensResult() throws Exception {
        openTab("scr-basic");
        TabLayout tabs = act.findViewById(R.id.tabs);
        assertEquals("Basic", tabs.getTabAt(0).getText().toString());
        assertEquals("ADVANCED", tabs.getTabAt(1).getText().toString());
        // The wait ends once the seeded basic row is laid out; only then can row() find it.
        assertTrue(until(() -> visibleTexts(rows(ScreenerBasicFragment.class)).contains("Golden cross")));

        click(row(ScreenerBasicFragment.class, "Golden cross").findViewById(R.id.card_view));
        Intent next = nextStarted();
        assertEquals(ActivityScreenerResult.class.getName(), next.getComponent().getClassName());
        // The card tap must start ActivityScreenerResult with the row's formula as the "tql"
        // extra.
        assertEquals("MA5 > MA20 AND prev MA5 <= prev MA20", next.getStringExtra("tql"));
    }

    @Test
    public void basicAlertSheetSavesIntervalAndIndex() throws Exception {
        openTab("scr-alert");
        // Besides the row, this waits for ScreenerContainerFragment's static total to read 0 for
        // this fresh user; the eleventh-alert test shows it reading 10 after ten adds with
        // interval=1.
        assertTrue(until(() -> visibleTexts(rows(ScreenerBasicFragment.class)).contains("Volume spike")
                && ScreenerContainerFragment.getTotalCount() == 0));
        click(row(ScreenerBasicFragment.class, "Volume spike").findViewById(R.id.popup_menu));
        // The popup tap commits the sheet's transaction asynchronously; executing pending
        // transactions makes the sheet findable by its tag right away.
        pages().executePendingTransactions();
        Fragment sheet = pages().findFragmentByTag("ScreenerBasicFragment");
        View v = sheet.getView();
        // The spinner is filled after the sheet shows, so the test waits for at least 5 entries
        // before selecting position 1.
        assertTrue(until(() -> ((Spinner) v.findViewById(R.id.spinner_type)).getCount() >= 5));
        ((android.widget.RadioButton) v.findViewById(R.id.r_2)).setChecked(true);
        ((Spinner) v.findViewById(R.id.spinner_type)).setSelection(1); // LQ45
        click(v.findViewById(R.id.tv_save));

        // Saving with r_2 checked must relabel the row as "Alert [15 min]".
        assertTrue(until(() -> visibleTexts(row(ScreenerBasicFragment.class, "Volume spike")).contains("Alert [15 min]")));
        String list = call("/jpv1/api.php?q=screenerlist_basic&userid=scr-alert", null);
        // The substring is matched exactly, so the field order of the server's JSON matters as
        // much as the values.
        assertTrue(list, list.contains("\"interval\":2,\"apply_to_type\":5,\"watchlist_id\":-1,\"code\":\"LQ45\""));
    }

    @Test
    public void eleventhActiveAlertIsRefused() throws Exception {
        // Ten screeners with interval=1, titled A0 to A9, are posted before the tab opens, so the
        // user starts with ten active alerts.
        for (int i = 0; i < 10; i++) {
            call("/jpv1/api.php?q=screeneradd", "userid=scr-limit&tql=close+%3E+MA20&title=A" + i + "&description=d&applyto=4&interval=1");
        }
        openTab("scr-limit");
        assertTrue(until(() -> ScreenerContainerFragment.getTotalCount() == 10));
        assertTrue(until(() -> visibleTexts(rows(ScreenerBasicFragment.class)).contains("Golden cross")));
        click(row(ScreenerBasicFragment.class, "Golden cross").findViewById(R.id.popup_menu));
        pages().executePendingTransactions();
        View v = pages().findFragmentByTag("ScreenerBasicFragment").getView();
        // The sheet's counter must read (10/10) before saving, so the limit is known when the save
        // is tapped.
        assertTrue(until(() -> ((TextView) v.findViewById(R.id.tv_active_count)).getText().toString().contains("(10/10)")));
        ((android.widget.RadioButton) v.findViewById(R.id.r_1)).setChecked(true);
        click(v.findViewById(R.id.tv_save));

        assertEquals("Reach the maximum limit of active alerts", dialogText());
        // No basic entry may come back with interval 1, so Golden cross did not gain an alert.
        assertFalse(call("/jpv1/api.php?q=screenerlist_basic&userid=scr-limit", null).contains("\"interval\":1"));
    }

    @Test
    public void advanceRowRefusedWithoutProPlusAndFabOpensNew() throws Exception {
        // Seeds one advanced screener, "Mine", with interval=0.
        call("/jpv1/api.php?q=screeneradd", "userid=scr-adv&tql=close+%3E+MA20&title=Mine&description=d&applyto=4&interval=0");
        openTab("scr-adv");
        assertTrue(until(() -> visibleTexts(rows(ScreenerAdvanceFragment.class)).contains("Mine")));
        click(row(ScreenerAdvanceFragment.class, "Mine").findViewById(R.id.card_view));
        // For this user, the card tap must bring up a dialog whose message equals the
        // pro_plus_feature string.
        assertEquals(act.getString(R.string.pro_plus_feature), dialogText());

        click(page(ScreenerAdvanceFragment.class).getView().findViewById(R.id.fab));
        Intent next = nextStarted();
        assertEquals(ActivityScreenerAdvanceAdd.class.getName(), next.getComponent().getClassName());
        // Without a "data" extra, the add screen opens empty; the edit path in
        // advanceMenuEditsAndDeletes passes the row there.
        assertFalse(next.hasExtra("data"));
    }

    @Test
    public void savedScreenerShownOnReturn() throws Exception {
        openTab("scr-return");
        click(page(ScreenerAdvanceFragment.class).getView().findViewById(R.id.fab));
        ActivityScreenerAdvanceAdd add = FormulaScreensTest.fill(launch(nextStarted()), "Fresh", "d", "close > MA20");
        FormulaScreensTest.saveAnyway(add);
        // The add screen is its own activity; the test waits until saving finishes it.
        assertTrue(until(add::isFinishing));
        // Running home through pause, stop, restart, start and resume mirrors coming back from the
        // add screen; the new row is expected only after this cycle.
        home.pause().stop().restart().start().resume();
        assertTrue(until(() -> visibleTexts(rows(ScreenerAdvanceFragment.class)).contains("Fresh")));
    }

    @Test
    public void advanceMenuEditsAndDeletes() throws Exception {
        call("/jpv1/api.php?q=screeneradd", "userid=scr-del&tql=close+%3E+MA20&title=Old&description=d&applyto=4&interval=0");
        openTab("scr-del");
        assertTrue(until(() -> visibleTexts(rows(ScreenerAdvanceFragment.class)).contains("Old")));
        click(row(ScreenerAdvanceFragment.class, "Old").findViewById(R.id.popup_menu));
        pages().executePendingTransactions();
        Fragment sheet = pages().findFragmentByTag("ScreenerAdvanceFragment");
        // cont_edit must start the add screen with the row's ScreenerObjectJp under "data".
        click(sheet.getView().findViewById(R.id.cont_edit));
        Intent edit = nextStarted();
        assertEquals(ActivityScreenerAdvanceAdd.class.getName(), edit.getComponent().getClassName());
        assertEquals("Old", ((ScreenerObjectJp) edit.getParcelableExtra("data")).getTitle());

        // The row's menu is opened again to get a fresh sheet, this time for delete.
        click(row(ScreenerAdvanceFragment.class, "Old").findViewById(R.id.popup_menu));
        pages().executePendingTransactions();
        sheet = pages().findFragmentByTag("ScreenerAdvanceFragment");
        click(sheet.getView().findViewById(R.id.cont_delete));
        // Delete goes through a confirmation; the AlertDialog's positive button confirms it.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The wait ends once the server's advanced list is empty; only then is the screen checked,
        // once and without waiting.
        assertTrue(until(() -> call0("/jpv1/api.php?q=screenerlist_advance&userid=scr-del").equals("[]")));
        assertFalse(visibleTexts(rows(ScreenerAdvanceFragment.class)).contains("Old"));
    }

    /**
     * Wraps call for lambdas, since a BooleanSupplier cannot throw checked exceptions. A failure
     * returns e.toString(), which never equals "[]", so the surrounding until simply retries.
     */
    private static String call0(String pathAndQuery) {
        try {
            return call(pathAndQuery, null);
        } catch (Exception e) {
            return e.toString();
        }
    }
}
