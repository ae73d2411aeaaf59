/*
 * Adds holdings through the Portfolio tab and checks what the server then lists. addBbcaFromTheTab
 * walks the whole path and returns whatever dialog the save produces: menu Add, tapping the code
 * field to open the picker sheet, filtering to one stock, and picking it. It then waits for the
 * price to be filled from that stock's last close, enters a quantity and saves. One test uses it
 * on an empty account and reads the stored transaction. Another uses it on an account already
 * holding the code and expects a refusal with no second holding. A third enters through Search,
 * whose result is handed back to the tab by hand.
 */
package com.dalriro.jsxpro.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.fragments.BottomSheetStockSinglePicker;
import com.dalriro.jsxpro.screen.ActivityPortfolioAdd;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A new holding from the tab's Add (stock picked in the sheet, price from its quote, saved once) or its Search stock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Pf.SCREEN)
public class PortfolioAddTest {

    @Before
    public void setUp() throws Exception {
        Pf.newUser();
    }

    /** Tab -> Add -> code field -> picker sheet -> BBCA -> 2 lots -> Save; the dialog the answer brings. */
    private static AlertDialog addBbcaFromTheTab(int rows) throws Exception {
        MainMenuActivity tab = Pf.openTab(rows);
        shadowOf(tab).clickMenuItem(R.id.action_add);
        // The menu click only records the intent; launch creates the add screen from it.
        ActivityPortfolioAdd add = AppTestSupport.launch(AppTestSupport.nextStarted());

        add.findViewById(R.id.et_code).performClick();
        BottomSheetStockSinglePicker[] picker = new BottomSheetStockSinglePicker[1];
        // The sheet is found by its fragment tag, but its dialog and list come later, so all three
        // are polled; more than one item means the full list arrived before filtering.
        assertTrue(AppTestSupport.waitFor(() -> (picker[0] = (BottomSheetStockSinglePicker) add.getSupportFragmentManager()
                .findFragmentByTag("BSStockPicker")) != null && picker[0].getDialog() != null
                && ((RecyclerView) picker[0].getDialog().findViewById(R.id.recyclerview)).getAdapter().getItemCount() > 1));
        RecyclerView rows2 = picker[0].getDialog().findViewById(R.id.recyclerview);
        ((SearchView) picker[0].getDialog().findViewById(R.id.searchview)).setQuery("BBCA", false);
        // Exactly one adapter item and one child mean the filter has run and the single row is
        // laid out to be clicked.
        assertTrue(AppTestSupport.waitFor(() -> rows2.getAdapter().getItemCount() == 1 && rows2.getChildCount() == 1));
        rows2.getChildAt(0).performClick();

        // The price field is expected to show the last close cut to an integer, so a close of
        // 9500.0 must appear as 9500.
        int last = (int) AppTestSupport.server().market().get("BBCA").last().close;
        EditText price = add.findViewById(R.id.et_price);
        assertTrue(AppTestSupport.waitFor(() -> price.getText().toString().equals("" + last)));
        assertEquals("BBCA", ((EditText) add.findViewById(R.id.et_code)).getText().toString());
        ((EditText) add.findViewById(R.id.et_quantity)).setText("2");
        // Save runs inside after, which resets the dialog record first, so the returned dialog
        // belongs to this save.
        return Pf.after(() -> shadowOf(add).clickMenuItem(R.id.action_save));
    }

    @Test
    public void pickedStockIsSavedAsANewHolding() throws Exception {
        // Zero rows: the tab is opened on an empty account.
        assertEquals("Portfolio data saved...", Pf.message(addBbcaFromTheTab(0)));

        // Only this holding is stored, so index 0 is it.
        JSONObject holding = new JSONArray(Pf.get("/jpv1/api.php?q=portfoliolist&userid=" + Pf.userid)).getJSONObject(0);
        assertEquals("BBCA", holding.getString("code"));
        assertEquals("Bank Central Asia Tbk.", holding.getString("name"));
        JSONObject buy = holding.getJSONArray("trx").getJSONObject(0);
        assertEquals(2, buy.getInt("quantity"));
        assertEquals(1, buy.getInt("buysell"));
        // A delta of 0 requires the stored brokerage to be exactly 0.15.
        assertEquals(0.15, buy.getDouble("brokerage"), 0);
    }

    @Test
    public void searchStockOpensTheAddFormWithThePickedStock() throws Exception {
        MainMenuActivity tab = Pf.openTab(0);
        shadowOf(tab).clickMenuItem(R.id.action_search);
        // Search is started for a result, so its intent comes from the for-result record rather
        // than from nextStarted.
        Intent search = shadowOf(tab).getNextStartedActivityForResult().intent;
        Activity screen = AppTestSupport.launch(search);
        RecyclerView rows = screen.findViewById(R.id.recyclerview);
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 10));
        ((SearchView) screen.findViewById(R.id.searchview)).setQuery("telkom", false);
        // Searching by name must narrow the list to one row, whose code is checked further down.
        assertTrue(AppTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1));
        rows.getChildAt(0).performClick();
        // Robolectric does not pass results between activities by itself, so the picker screen's
        // result intent is delivered to the tab here.
        shadowOf(tab).receiveResult(search, Activity.RESULT_OK, shadowOf(screen).getResultIntent());

        // the tab prices the picked stock and opens the add form with it
        Intent[] next = {null};
        // The add form is launched only after the tab has priced the stock, so its intent is
        // waited for and checked by class.
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null
                && next[0].getComponent().getClassName().equals(ActivityPortfolioAdd.class.getName())));
        ActivityPortfolioAdd add = AppTestSupport.launch(next[0]);
        assertEquals("TLKM", ((EditText) add.findViewById(R.id.et_code)).getText().toString());
        int last = (int) AppTestSupport.server().market().get("TLKM").last().close;
        assertEquals("" + last, ((EditText) add.findViewById(R.id.et_price)).getText().toString());
    }

    @Test
    public void stockAlreadyHeldIsRefused() throws Exception {
        Pf.holding("BBCA", 1, 9000, "2024-01-02");
        // With one holding stored, the tab is awaited with two adapter items, where the empty
        // account gave zero.
        assertEquals("This data already in your Portfolio", Pf.message(addBbcaFromTheTab(2)));
        // Still one holding on the server, so the refused save stored nothing.
        assertEquals(1, new JSONArray(Pf.get("/jpv1/api.php?q=portfoliolist&userid=" + Pf.userid)).length());
    }
}
