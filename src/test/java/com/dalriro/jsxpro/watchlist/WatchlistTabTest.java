/*
 * Exercises the Watchlist tab: how lists load, sort and open details, and how deletes, picks and
 * category changes are saved both locally (CommonUtils.loadLocalWatchlists) and on the endpoint
 * read by serverLists. openLists seeds lists through saveWatchlistToServerWithCallback and waits
 * for its success callback before building the activity and selecting the tab. Later helpers find
 * the ViewPager's current page, its RecyclerView, and bottom sheets by tag in the activity's
 * fragment manager. This until lets exceptions through, so conditions that can hit missing views
 * or failing requests go through rowsShow or serverHas, which turn failures into false.
 * SearchScreensTest reuses this until.
 */
package com.dalriro.jsxpro.watchlist;

import static com.dalriro.jsxpro.AppTestSupport.launch;
import static com.dalriro.jsxpro.AppTestSupport.nextStarted;
import static com.dalriro.jsxpro.AppTestSupport.server;
import static com.dalriro.jsxpro.AppTestSupport.storeUser;
import static com.dalriro.jsxpro.AppTestSupport.visibleTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The Watchlist tab of MainMenuActivity against the server stand-in, with a stored non-premium user. */
@RunWith(RobolectricTestRunner.class)
public class WatchlistTabTest {
    /**
     * Set by openLists and read by every helper that looks up views.
     */
    private MainMenuActivity act;

    @Before
    public void setUp() throws Exception {
        server();
        // Static state in AppConstants outlives a single test; it is reset before each one.
        AppConstants.watchedCompanies.clear();
        AppConstants.featuredStocks = "";
    }

    /** Runs the main looper (its clock too, for the screens' postDelayed) until the condition holds. */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        // Same bounds as ScreenerTabTest's until: 500 rounds of 100 ms looper time and 20 ms of
        // real sleep. Unlike that one, an exception from the condition fails the test at once
        // instead of counting as false.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return false;
    }

    static String get(String pathAndQuery) throws Exception {
        // A plain GET; an error status makes openStream throw.
        try (InputStream in = new URL(AppConstants.defaultSearch + pathAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String serverLists(String userid) throws Exception {
        return get("/jpv1/api.php?q=watchlist_load&userid=" + userid);
    }

    /** One list of these codes, as the app saves it. */
    private static String list(String category, String... codes) {
        StringBuilder companies = new StringBuilder();
        // The JSON is built by concatenation without escaping, so codes must not hold quotes or
        // backslashes. Each entry uses the code as its name too; e.g. list("MAIN", "A", "B") gives
        // {"category":"MAIN","companyObjects":[{"code":"A","name":"A"},{"code":"B","name":"B"}]}.
        for (String c : codes) companies.append(companies.length() > 0 ? "," : "").append("{\"code\":\"").append(c).append("\",\"name\":\"").append(c).append("\"}");
        return "{\"category\":\"" + category + "\",\"companyObjects\":[" + companies + "]}";
    }

    /** A user with one list of these codes on the server, then the Watchlist tab opened. */
    private void openTab(String userid, String... codes) throws Exception {
        // With no codes nothing is seeded, which newUserGetsTheDefaultListSavedToTheServer relies
        // on.
        openLists(userid, codes.length > 0 ? list("MAIN", codes) : null);
    }

    /** A user with these lists (comma-joined, or null for none) on the server, then the Watchlist tab opened. */
    private void openLists(String userid, String lists) throws Exception {
        storeUser(userid);
        if (lists != null) {
            // The comma-joined lists are wrapped into a JSON array and parsed by Gson into an
            // ArrayList of WatchlistObject.
            String data = "[" + lists + "]";
            // A one-element array lets the anonymous callback set the flag. onFailure leaves it
            // false, so a failed save ends with until returning false and the assertion failing.
            boolean[] done = {false};
            CommonUtils.saveWatchlistToServerWithCallback(RuntimeEnvironment.getApplication(),
                    new com.google.gson.Gson().fromJson(data, new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.dalriro.jsxpro.object.WatchlistObject>>() {}.getType()),
                    new com.dalriro.jsxpro.utils.OkhttpUtils.Callback() {
                        public void onSuccess(Object response) { done[0] = true; }
                        public void onFailure(Object error) { }
                    });
            assertTrue(until(() -> done[0]));
        }
        // The activity is built only after the seeded save succeeded.
        act = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        TabLayout tabs = act.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Watchlist".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
    }

    private RecyclerView rows() {
        return currentPage().getView().findViewById(R.id.recyclerview);
    }

    private Fragment currentPage() {
        androidx.viewpager.widget.ViewPager pager = act.findViewById(R.id.viewpager);
        // Asks the pager's adapter for the item at the current position; the tests take that
        // fragment to be the page on screen.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private boolean rowsShow(String text) {
        // rows() throws while the page or its view is missing, which counts here as not showing
        // yet.
        try {
            return visibleTexts(rows()).contains(text);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private Fragment sheet(String tag) {
        // A sheet shown just now may still sit in a pending transaction; executing it first lets
        // findFragmentByTag see it.
        act.getSupportFragmentManager().executePendingTransactions();
        return act.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static void clickDialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((AlertDialog) d).getButton(which).performClick();
    }

    private String tabTitles() {
        TabLayout tabs = act.findViewById(R.id.tabs);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) sb.append(tabs.getTabAt(i).getText()).append(' ');
        // Tab texts joined by single spaces, e.g. "MAIN Mining".
        return sb.toString().trim();
    }

    @Test
    public void newUserGetsTheDefaultListSavedToTheServer() throws Exception {
        openTab("wl-new");
        // A user without seeded lists must get six rows, including ANTM, under a single tab titled
        // DEFAULT.
        assertTrue(until(() -> rowsShow("ANTM") && rows().getAdapter().getItemCount() == 6));
        assertEquals("DEFAULT", tabTitles());
        // The DEFAULT list must also have been saved to the server, with BBCA in it.
        assertTrue(serverLists("wl-new").contains("\"category\":\"DEFAULT\""));
        assertTrue(serverLists("wl-new").contains("\"code\":\"BBCA\""));
    }

    @Test
    public void quotesAreSortedByCodeAndATapOpensTheDetail() throws Exception {
        openTab("wl-quotes", "TLKM", "ASII", "BBCA");
        assertTrue(until(() -> rowsShow("TLKM")));
        String texts = visibleTexts(rows());
        // Seeded as TLKM, ASII, BBCA, the rows must show in code order; indexOf over the joined
        // visible texts checks the order.
        assertTrue(texts.indexOf("ASII") < texts.indexOf("BBCA") && texts.indexOf("BBCA") < texts.indexOf("TLKM"));

        // After sorting, position 0 is ASII; its detail screen must receive "from" set to
        // WATCHLIST.
        rows().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent[] started = {null};
        assertTrue(until(() -> (started[0] = nextStarted()) != null));
        assertEquals("com.dalriro.jsxpro.screen.ActivityMarketDetailContainer", started[0].getComponent().getClassName());
        assertEquals("WATCHLIST", started[0].getStringExtra("from"));
    }

    @Test
    public void longPressDeleteIsSavedLocallyAndOnTheServer() throws Exception {
        openTab("wl-del", "ASII", "BBCA");
        assertTrue(until(() -> rowsShow("BBCA")));
        // The long press opens a PopupMenu; its listener is called directly with the delete item,
        // then the confirmation's positive button is pressed.
        rows().findViewHolderForAdapterPosition(0).itemView.performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_delete));
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // The server check has its own try because this until does not catch exceptions.
        assertTrue(until(() -> {
            try {
                return !serverLists("wl-del").contains("ASII");
            } catch (Exception e) {
                return false;
            }
        }));
        assertFalse(visibleTexts(rows()).contains("ASII"));
        // The local store must keep BBCA and drop ASII, just like the server.
        String local = new com.google.gson.Gson().toJson(CommonUtils.loadLocalWatchlists(act));
        assertTrue(local.contains("BBCA") && !local.contains("ASII"));
    }

    /** The list's stock picker (its add button), once its rows show. */
    private View openPicker() throws Exception {
        // The fab opens BottomSheetWatchlistStockPicker; the wait needs more than one laid-out row
        // before the sheet is returned.
        currentPage().getView().findViewById(R.id.fab).performClick();
        assertTrue(until(() -> sheet("BottomSheetWatchlistStockPicker") != null
                && ((RecyclerView) sheet("BottomSheetWatchlistStockPicker").getView().findViewById(R.id.recyclerview)).getChildCount() > 1));
        return sheet("BottomSheetWatchlistStockPicker").getView();
    }

    /** Searches the picker, ticks the one row found and saves. */
    private static void pickOnly(View sheet, String query) {
        RecyclerView list = sheet.findViewById(R.id.recyclerview);
        ((androidx.appcompat.widget.SearchView) sheet.findViewById(R.id.searchview)).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one match is required, so getChildAt(0) below is that match.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.cbox).performClick();
        // The save is not followed by idling; callers wait for its results with until.
        sheet.findViewById(R.id.tv_save).performClick();
    }

    @Test
    public void pickerSelectionReplacesTheList() throws Exception {
        openTab("wl-pick", "BBCA");
        assertTrue(until(() -> rowsShow("BBCA")));
        View sheet = openPicker();
        RecyclerView list = sheet.findViewById(R.id.recyclerview);
        // the list's codes come ticked first: BBCA
        assertEquals("BBCA", ((TextView) list.getChildAt(0).findViewById(R.id.company_code)).getText().toString());
        // After the pick, ANTM must appear on screen, on the server and in the local store.
        pickOnly(sheet, "tambang");

        assertTrue(until(() -> rowsShow("ANTM")));
        assertTrue(serverLists("wl-pick").contains("ANTM"));
        assertTrue(new com.google.gson.Gson().toJson(CommonUtils.loadLocalWatchlists(act)).contains("ANTM"));
    }

    @Test
    public void worldIndexPickedIntoTheListOpensItsDetail() throws Exception {
        openTab("wl-world", "BBCA");
        assertTrue(until(() -> rowsShow("BBCA")));
        pickOnly(openPicker(), "nikkei");
        assertTrue(until(() -> rowsShow("NIKKEI")));

        // Sorted by code, NIKKEI follows BBCA at position 1. Its tap must open the world index
        // detail, which is launched to check the code it shows.
        rows().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent[] started = {null};
        assertTrue(until(() -> (started[0] = nextStarted()) != null));
        assertEquals("com.dalriro.jsxpro.screen.ActivityWorldIndexDetailContainer", started[0].getComponent().getClassName());
        assertEquals("NIKKEI", ((TextView) launch(started[0]).findViewById(R.id.code)).getText().toString());
    }

    /** The home menu's "Pick stocks" for the list on screen: one searched stock ticked, saved, the result back. */
    private Intent pickFromMenu(String query) throws Exception {
        // The item starts the picker for a result. Robolectric does not pass results between
        // activities by itself, so the picker is launched from the recorded intent and its result
        // is handed back with receiveResult.
        assertTrue(shadowOf(act).clickMenuItem(R.id.action_search_multiple));
        Intent start = shadowOf(act).getNextStartedActivityForResult().intent;
        Activity picker = launch(start);
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        // Waits for more than one item so the full list is loaded before it is filtered.
        assertTrue(until(() -> list.getAdapter().getItemCount() > 1));
        ((androidx.appcompat.widget.SearchView) picker.findViewById(R.id.searchview)).setQuery(query, false);
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.cbox).performClick();
        shadowOf(picker).clickMenuItem(R.id.action_save);
        shadowOf(act).receiveResult(start, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        return start;
    }

    private boolean serverHas(String userid, String... texts) {
        try {
            String lists = serverLists(userid);
            for (String t : texts) if (!lists.contains(t)) return false;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void homeMenuPickerFillsTheListOnScreen() throws Exception {
        openTab("wl-menu", "BBCA");
        assertTrue(until(() -> rowsShow("BBCA")));
        Intent start = pickFromMenu("tambang");
        // The picker intent carries the list's codes, each followed by a comma ("BBCA," for this
        // one-code list), and the page index 0.
        assertEquals("BBCA,", start.getStringExtra("init"));
        assertEquals(0, start.getIntExtra("index", -1));

        assertTrue(until(() -> rowsShow("ANTM") && rowsShow("BBCA")));
        assertTrue(until(() -> serverHas("wl-menu", "ANTM", "BBCA")));
        assertTrue(new com.google.gson.Gson().toJson(CommonUtils.loadLocalWatchlists(act)).contains("ANTM"));
    }

    @Test
    public void homeMenuPickerTicksOnlyTheListsOwnCodes() throws Exception {
        // a rights code holds its stock's code; the stock itself is not on the list
        openTab("wl-rights", "BBCA", "TLKM-R");
        assertTrue(until(() -> rowsShow("BBCA")));
        pickFromMenu("tambang");

        assertTrue(until(() -> serverHas("wl-rights", "ANTM", "BBCA")));
        // The closing quote in the match keeps TLKM-R from counting as TLKM.
        assertFalse(serverLists("wl-rights").contains("\"code\":\"TLKM\""));
    }

    @Test
    public void picksForTheNextListKeepThePicksOfTheFirst() throws Exception {
        // Two lists are seeded; the pager starts on MAIN, the first.
        openLists("wl-two", list("MAIN", "BBCA") + "," + list("NEXT", "TLKM"));
        assertTrue(until(() -> rowsShow("BBCA")));
        pickFromMenu("tambang");
        assertTrue(until(() -> serverHas("wl-two", "ANTM")));
        ((androidx.viewpager.widget.ViewPager) act.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertTrue(until(() -> rowsShow("TLKM")));
        // The second pick is made while NEXT is on screen.
        pickFromMenu("astra");

        assertTrue(until(() -> serverHas("wl-two", "ASII")));
        // The first pick, ANTM, must still be on the server after the second save.
        assertTrue(serverHas("wl-two", "ANTM"));
        String local = new com.google.gson.Gson().toJson(CommonUtils.loadLocalWatchlists(act));
        assertTrue(local, local.contains("ANTM") && local.contains("ASII"));
    }

    /** The Watchlist tab of a new user, its add icon, then the categories sheet's add: the name sheet. */
    private View openAddSheet(String userid) throws Exception {
        // Seeding codes keeps the default list from being created. iv_add opens the categories
        // sheet, whose tv_add opens the name sheet tagged addwatchlist.
        openTab(userid, "BBCA");
        assertTrue(until(() -> rowsShow("BBCA")));
        act.findViewById(R.id.iv_add).performClick();
        assertTrue(until(() -> sheet("BottomSheetWatchlistCat") != null && sheet("BottomSheetWatchlistCat").getView() != null));
        sheet("BottomSheetWatchlistCat").getView().findViewById(R.id.tv_add).performClick();
        assertTrue(until(() -> sheet("addwatchlist") != null && sheet("addwatchlist").getView() != null));
        return sheet("addwatchlist").getView();
    }

    @Test
    public void addedAndRemovedCategoriesReachTheServerAndTheTabs() throws Exception {
        View add = openAddSheet("wl-cat");
        ((TextView) add.findViewById(R.id.et_name)).setText("Mining");
        add.findViewById(R.id.tv_save).performClick();
        // Saving "Mining" must add a second tab after MAIN and reach the server.
        assertTrue(until(() -> tabTitles().equals("MAIN Mining")));
        assertTrue(serverLists("wl-cat").contains("Mining"));

        // One second of looper time lets delayed work from the save run before the add icon is
        // tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        act.findViewById(R.id.iv_add).performClick();
        assertTrue(until(() -> sheet("BottomSheetWatchlistCat") != null
                && ((RecyclerView) sheet("BottomSheetWatchlistCat").getView().findViewById(R.id.recyclerview)).getChildCount() == 2));
        RecyclerView cats = sheet("BottomSheetWatchlistCat").getView().findViewById(R.id.recyclerview);
        // The second category row, Mining, is removed and the removal confirmed; both the sheet
        // and the server must then lose it.
        cats.getChildAt(1).findViewById(R.id.iv_remove).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(until(() -> cats.getAdapter().getItemCount() == 1));
        assertFalse(serverLists("wl-cat").contains("Mining"));
    }

    @Test
    public void twoLetterNameIsRefused() throws Exception {
        View add = openAddSheet("wl-short");
        ((TextView) add.findViewById(R.id.et_name)).setText("ab");
        add.findViewById(R.id.tv_save).performClick();
        // One second of looper time lets the refusal dialog show before its message is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Please fill watchlist name (min 3 chars)", message.getText().toString());
        // The refused name must not reach the server.
        assertFalse(serverLists("wl-short").contains("\"ab\""));
    }
}
