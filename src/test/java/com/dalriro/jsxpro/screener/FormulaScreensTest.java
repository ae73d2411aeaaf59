/*
 * Covers the advanced screener's add screen, result list, template picker and composer, the help
 * screen and the formula evaluator, all against the stub server with a stored user who is not
 * premium. Screens are built with Robolectric or launched from intents the app starts. Picker
 * results are replayed with receiveResult, because nothing delivers them automatically. Tests then
 * read back what the server stored through call, or what the evaluator kept in its shared
 * preferences. Some switch the app offline or to another server root to drive failure paths.
 */
package com.dalriro.jsxpro.screener;

import static com.dalriro.jsxpro.AppTestSupport.launch;
import static com.dalriro.jsxpro.AppTestSupport.nextStarted;
import static com.dalriro.jsxpro.AppTestSupport.server;
import static com.dalriro.jsxpro.AppTestSupport.storeUser;
import static com.dalriro.jsxpro.AppTestSupport.visibleTexts;
import static com.dalriro.jsxpro.screener.ScreenerTabTest.call;
import static com.dalriro.jsxpro.screener.ScreenerTabTest.click;
import static com.dalriro.jsxpro.screener.ScreenerTabTest.dialogText;
import static com.dalriro.jsxpro.screener.ScreenerTabTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.fragments.BottomSheetFormulaEvalAdd;
import com.dalriro.jsxpro.object.EvalObject;
import com.dalriro.jsxpro.object.ScreenerTemplateObject;
import com.dalriro.jsxpro.screen.ActivityFormulaEvaluator;
import com.dalriro.jsxpro.screen.ActivityFormulaEvaluatorAdd;
import com.dalriro.jsxpro.screen.ActivityScreenerAdvanceAdd;
import com.dalriro.jsxpro.screen.ActivityScreenerComposer;
import com.dalriro.jsxpro.screen.ActivityScreenerHelp;
import com.dalriro.jsxpro.screen.ActivityScreenerResult;
import com.dalriro.jsxpro.screen.ActivityScreenerTemplate;
import com.dalriro.jsxpro.stub.StubServer;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

/** The screener formula screens and the formula evaluator, with a stored non-premium user. */
@RunWith(RobolectricTestRunner.class)
public class FormulaScreensTest {

    @Before
    public void setUp() throws Exception {
        server();
        storeUser("scr-formula");
        // The evaluator keeps its formulas in this preferences file; clearing it stops one test's
        // deletes and edits from showing up in another.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dalriro.jsxpro.eval_formula", 0).edit().clear().commit();
    }

    private static ActivityScreenerAdvanceAdd addScreen(String name, String desc, String tql) {
        // setup() takes the activity through create, start and resume before the fields are
        // filled.
        return fill(Robolectric.buildActivity(ActivityScreenerAdvanceAdd.class).setup().get(), name, desc, tql);
    }

    /**
     * Sets the name, description and formula fields and returns the same screen so calls can be
     * chained.
     */
    static ActivityScreenerAdvanceAdd fill(ActivityScreenerAdvanceAdd add, String name, String desc, String tql) {
        ((EditText) add.findViewById(R.id.et_name)).setText(name);
        ((EditText) add.findViewById(R.id.et_desc)).setText(desc);
        ((EditText) add.findViewById(R.id.et_tql)).setText(tql);
        return add;
    }

    /** Save, then "Save Anyway" (the user is not premium). */
    static void saveAnyway(ActivityScreenerAdvanceAdd add) {
        shadowOf(add).clickMenuItem(R.id.action_save);
        // The dialog is taken as the latest one shown, so it has to be the one the save just
        // raised.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static ActivityScreenerResult result(String tql) {
        // The formula reaches the result screen in the "tql" extra.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityScreenerResult.class).putExtra("tql", tql);
        return Robolectric.buildActivity(ActivityScreenerResult.class, i).setup().get();
    }

    private static Intent menu(MainMenuActivity act, int id) {
        // Calls the handler directly with a fake menu item, so no options menu has to be inflated;
        // the intent it starts is returned for launching.
        act.onOptionsItemSelected(new RoboMenuItem(id));
        return nextStarted();
    }

    @Test
    public void runChecksFormulaOnServer() throws Exception {
        ActivityScreenerAdvanceAdd add = addScreen("n", "d", "close > MA20 AND volume > 0");
        click(add.findViewById(R.id.tv_run));
        // The check runs against the server, so the dialog text is polled; passing dialogText() as
        // the message shows the last text if it never matches.
        assertTrue(dialogText(), until(() -> dialogText().equals("Criteria is valid")));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)); // Show List
        // Showing the list is a Pro Plus feature, so this user gets that notice instead.
        assertEquals(add.getString(R.string.pro_plus_feature), dialogText());

        ((EditText) add.findViewById(R.id.et_tql)).setText("close > > 3");
        click(add.findViewById(R.id.tv_run));
        // The parser rejects the second '>' and names it in the message.
        assertTrue(until(() -> dialogText().startsWith("Criteria is not valid:\nunexpected '>'")));
    }

    @Test
    public void saveWithoutNameIsRefused() throws Exception {
        ActivityScreenerAdvanceAdd add = addScreen("", "d", "close > MA20");
        saveAnyway(add);
        assertTrue(until(() -> dialogText().equals(add.getString(R.string.formula_name_empty))));
        // Nothing reached the server: the user's advanced screener list is still empty.
        assertEquals("[]", call("/jpv1/api.php?q=screenerlist_advance&userid=scr-formula", null));
    }

    @Test
    public void saveStoresScreenerForWatchlist() throws Exception {
        // One watchlist with pid 7, saved on the server and on the device; the stored screener
        // below must point at that pid.
        String lists = "[{\"pid\":7,\"category\":\"MAIN\",\"companyObjects\":[{\"code\":\"BBCA\",\"name\":\"BCA\"}]}]";
        call("/jpv1/api.php?q=watchlist_save", "userid=scr-formula&data=" + java.net.URLEncoder.encode(lists, "UTF-8"));
        CommonUtils.saveWatchlistLocally(RuntimeEnvironment.getApplication(), new com.google.gson.Gson().fromJson(lists,
                new com.google.gson.reflect.TypeToken<java.util.ArrayList<com.dalriro.jsxpro.object.WatchlistObject>>() {}.getType()));
        ActivityScreenerAdvanceAdd add = addScreen("Above MA20", "trend", "close > MA20");
        ((android.widget.Spinner) add.findViewById(R.id.spinner_type)).setSelection(5); // Watchlist: MAIN
        click(add.findViewById(R.id.r_0));
        saveAnyway(add);
        assertTrue(until(add::isFinishing));
        String list = call("/jpv1/api.php?q=screenerlist_advance&userid=scr-formula", null);
        // Choosing the watchlist stores apply_to_type 1 with the list's pid as watchlist_id, and
        // interval 0 goes with the r_0 radio.
        assertTrue(list, list.contains("\"name\":\"Above MA20\",\"desc\":\"trend\",\"tql\":\"close > MA20\",\"interval\":0,\"apply_to_type\":1,\"watchlist_id\":7"));
        // The greedy leading .* keeps the last "id": value in the reply, and the quote before id
        // stops "watchlist_id" from matching; with one stored screener this is its id, so it is
        // deleted, and the local watchlists are then emptied too.
        call("/jpv1/api.php?q=screenerdel&userid=scr-formula&delid=" + list.replaceAll(".*\"id\":(\\d+).*", "$1"), null);
        CommonUtils.saveWatchlistLocally(RuntimeEnvironment.getApplication(), new java.util.ArrayList<>());
    }

    @Test
    public void indexChoiceSavedForUserWithoutWatchlists() throws Exception {
        // A user with no watchlists stored.
        storeUser("scr-nolists");
        ActivityScreenerAdvanceAdd add = addScreen("Kompas", "d", "close > 0");
        ((android.widget.Spinner) add.findViewById(R.id.spinner_type)).setSelection(2); // KOMPAS100
        saveAnyway(add);
        assertTrue(until(add::isFinishing));
        String list = call("/jpv1/api.php?q=screenerlist_advance&userid=scr-nolists", null);
        // An index choice stores apply_to_type 5, watchlist_id -1 and the index code.
        assertTrue(list, list.contains("\"apply_to_type\":5,\"watchlist_id\":-1,\"code\":\"KOMPAS100\""));
    }

    @Test
    public void templatePickedAndJoinedWithAnd() throws Exception {
        ActivityScreenerAdvanceAdd add = addScreen("n", "d", "close > 100");
        click(add.findViewById(R.id.tv_template));
        // The template screen is started for a result; its intent is kept so the result can be
        // replayed later.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        ActivityScreenerTemplate templates = launch(pick);
        RecyclerView rv = templates.findViewById(R.id.recyclerview);
        assertTrue(until(() -> visibleTexts(rv).contains("Volume spike")));
        // The third visible card is tapped and context item 2 is chosen, which must finish the
        // picker with that card's template.
        click(rv.getChildAt(2).findViewById(R.id.card_view));
        templates.onContextItemSelected(new RoboMenuItem(2));
        assertEquals(Activity.RESULT_OK, shadowOf(templates).getResultCode());
        Intent data = shadowOf(templates).getResultIntent();
        assertEquals("Volume spike", ((ScreenerTemplateObject) data.getSerializableExtra("data")).getName());

        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, data);
        // The template is joined to the existing formula with AND, each side in brackets.
        assertEquals("(close > 100) AND (volume > 2 * prev volume)", ((EditText) add.findViewById(R.id.et_tql)).getText().toString());
    }

    @Test
    public void resultListsStocksWhereFormulaHolds() throws Exception {
        ActivityScreenerResult all = result("close > 0");
        // "close > 0" holds for all 10 stub stocks, and the count shows in the subtitle.
        assertTrue(until(() -> "10 result".equals(String.valueOf(all.getSupportActionBar().getSubtitle()))));
        assertTrue(visibleTexts(all.findViewById(R.id.recyclerview)).contains("BBCA"));

        ActivityScreenerResult none = result("close < 0");
        // With no match it is the title that changes, not the subtitle.
        assertTrue(until(() -> "Screener: no result".equals(String.valueOf(none.getSupportActionBar().getTitle()))));

        ActivityScreenerResult bad = result("close + ");
        // A formula ending in an operator gives a parse error, shown in a dialog.
        assertTrue(until(() -> dialogText().equals("the formula ends too early")));
    }

    @Test
    public void evaluatorFromHomeMenuEvaluatesServerFormulas() throws Exception {
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ActivityFormulaEvaluator eval = launch(menu(home, R.id.action_formula_evaluator));
        // The evaluator loads formulas from the server and evaluates each; a row shows the formula
        // and its value on two lines.
        assertTrue(until(() -> visibleTexts(eval.findViewById(R.id.lin_row)).contains("close > MA20\nfalse")));
        String rows = visibleTexts(eval.findViewById(R.id.lin_row));
        assertTrue(rows, rows.contains("close - prev close\n-50"));

        shadowOf(eval).clickMenuItem(R.id.action_add);
        Intent addIntent = shadowOf(eval).getNextStartedActivityForResult().intent;
        ActivityFormulaEvaluatorAdd add = launch(addIntent);
        ((EditText) add.findViewById(R.id.et_criteria)).setText("close >> 1");
        shadowOf(add).clickMenuItem(R.id.action_save);
        // The add screen's result intent is replayed by hand, since nothing delivers it.
        shadowOf(eval).receiveResult(addIntent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        assertTrue(until(() -> visibleTexts(eval.findViewById(R.id.lin_row)).contains("close >> 1\nError: unexpected '>'")));
    }

    private static String rows(ActivityFormulaEvaluator eval) {
        return visibleTexts(eval.findViewById(R.id.lin_row));
    }

    /** Taps the formula row at this position (rows and their separators alternate) and returns its edit sheet. */
    private static BottomSheetFormulaEvalAdd editRow(ActivityFormulaEvaluator eval, int row) {
        click(((LinearLayout) eval.findViewById(R.id.lin_row)).getChildAt(row * 2));
        // The sheet is looked up by the tag it is shown under.
        return (BottomSheetFormulaEvalAdd) eval.getSupportFragmentManager().findFragmentByTag("edittql");
    }

    @Test
    public void formulaEditKeptWhenTheSheetResumes() throws Exception {
        ActivityController<ActivityFormulaEvaluator> controller = Robolectric.buildActivity(ActivityFormulaEvaluator.class).setup();
        ActivityFormulaEvaluator eval = controller.get();
        assertTrue(until(() -> rows(eval).contains("close > MA20\nfalse")));
        EditText formula = editRow(eval, 0).getView().findViewById(R.id.et_formula);
        assertEquals("close", formula.getText().toString());
        formula.setText("close + 1");
        // Pausing and resuming must not refill the sheet's field from the stored formula, or the
        // unsaved edit would be lost.
        controller.pause().resume();
        assertEquals("close + 1", formula.getText().toString());
    }

    @Test
    public void deletedFormulaStaysDeletedAndTheLastRowEditsWhileOffline() throws Exception {
        ActivityFormulaEvaluator eval = Robolectric.buildActivity(ActivityFormulaEvaluator.class).setup().get();
        assertTrue(until(() -> rows(eval).contains("close > MA20\nfalse")));
        // The app goes offline only after the first load, so the delete and edit that follow
        // cannot reach the server.
        AppTestSupport.offline();
        ((LinearLayout) eval.findViewById(R.id.lin_row)).getChildAt(0).performLongClick();
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Waits until progressTop is gone, which marks the end of the delete attempt.
        assertTrue(until(() -> eval.findViewById(R.id.progressTop).getVisibility() == View.GONE));
        SharedPreferences prefs = eval.getSharedPreferences("com.dalriro.jsxpro.eval_formula", 0);
        String[] kept = {"close - prev close", "close > MA20", "volume > 2 * prev volume"};
        // The deleted formula is gone from the stored list even though the server was not reached;
        // three remain, in this order.
        assertArrayEquals(kept, Arrays.stream(new Gson().fromJson(prefs.getString("tql", null), EvalObject[].class)).map(EvalObject::getTql).toArray());

        // Row 2 is now the last of the three.
        EditText formula = editRow(eval, 2).getView().findViewById(R.id.et_formula);
        assertEquals("volume > 2 * prev volume", formula.getText().toString());
        formula.setText("volume + 1");
        // Saving while offline writes the edit into the same stored list, in place.
        click(formula.getRootView().findViewById(R.id.tv_save));
        kept[2] = "volume + 1";
        assertArrayEquals(kept, Arrays.stream(new Gson().fromJson(prefs.getString("tql", null), EvalObject[].class)).map(EvalObject::getTql).toArray());
    }

    @Test
    public void exportThatFailsClosesTheWaitAndSaysWhy() throws Exception {
        ActivityScreenerResult all = result("close > 0");
        assertTrue(until(() -> "10 result".equals(String.valueOf(all.getSupportActionBar().getSubtitle()))));
        // First failure path: no connection at all.
        AppTestSupport.offline();
        shadowOf(all).clickMenuItem(R.id.action_export);
        assertTrue(until(() -> dialogText().startsWith("Error: ")));
        // Every failure path must close the progress dialog before the error shows.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // a server that refuses the export
        AppConstants.setServerRoot(server().url() + "/offline");
        shadowOf(all).clickMenuItem(R.id.action_export);
        assertTrue(until(() -> dialogText().startsWith("Error: Unexpected code")));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));

        // an export that can't be written to its cache file
        server();
        File cached = new File(all.getCacheDir(), "export_screener.xls");
        // mkdirs puts a directory where the export file goes, and the assert checks that it was
        // created.
        assertTrue(cached.mkdirs());
        try {
            shadowOf(all).clickMenuItem(R.id.action_export);
            assertTrue(until(() -> dialogText().startsWith("Error: ") && dialogText().contains("export_screener.xls")));
            assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        } finally {
            // Removes the directory again; delete works here because it is empty.
            cached.delete();
        }
    }

    @Test
    public void refreshLoadsAgainAfterTheScreenWasLeftWithinItsLock() throws Exception {
        // The test's own stub server, whose toplist filter handler counts requests and returns an
        // empty list.
        StubServer own = StubServer.start(0);
        try {
            AtomicInteger loads = new AtomicInteger();
            own.onToplistFilter(req -> {
                loads.incrementAndGet();
                return "[]";
            });
            AppConstants.setServerRoot(own.url());
            Intent i = new Intent(RuntimeEnvironment.getApplication(), ActivityScreenerResult.class).putExtra("tql", "close > 0");
            ActivityController<ActivityScreenerResult> controller = Robolectric.buildActivity(ActivityScreenerResult.class, i).setup();
            assertTrue(until(() -> "Screener: no result".equals(String.valueOf(controller.get().getSupportActionBar().getTitle()))));
            // Leaves the screen through stop and comes back to it before the refresh is requested.
            controller.pause().stop().restart().start().resume();
            shadowOf(controller.get()).clickMenuItem(R.id.action_refresh);
            // Two requests: the first load and the refresh after coming back; a skipped refresh
            // would leave the count at 1.
            assertTrue(until(() -> loads.get() == 2));
        } finally {
            // Stops the server even when an assert fails.
            own.stop();
        }
    }

    @Test
    public void composerAddsToFormulaAndHelpFromHomeMenu() throws Exception {
        ActivityScreenerAdvanceAdd add = addScreen("n", "d", "close >");
        click(add.findViewById(R.id.tv_composer));
        Intent compose = shadowOf(add).getNextStartedActivityForResult().intent;
        ActivityScreenerComposer composer = launch(compose);
        ((android.widget.Spinner) composer.findViewById(R.id.s_current)).setSelection(1);
        ((android.widget.Spinner) composer.findViewById(R.id.s_close)).setSelection(9);
        // The handler is called directly with a null view, so it must not use its argument.
        composer.btClickStockExpression(null);
        // The composer's result is replayed to the add screen, which appends the expression to
        // "close >".
        shadowOf(add).receiveResult(compose, Activity.RESULT_OK, shadowOf(composer).getResultIntent());
        assertEquals("close > prev MA20", ((EditText) add.findViewById(R.id.et_tql)).getText().toString());

        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // The help screen is launched from the intent the home menu starts.
        ActivityScreenerHelp help = launch(menu(home, R.id.action_screener_help));
        assertTrue(visibleTexts(help.findViewById(R.id.lin_content)).contains("MA5 crosses above MA20 today"));
    }
}
