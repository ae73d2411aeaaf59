/*
 * Exercises the history screen of one holding, opened from the Portfolio tab, for a user who
 * bought 2 lots of BBCA at 1000 and sold 1 lot at 1100. Tests read the header figures and
 * transaction rows. They then delete, add or edit a transaction through a row popup or the
 * floating button. Each change is checked on the reloaded screen and in the transaction list the
 * stub server holds. Two tests use the older form, which a long press on the same button opens.
 */
package com.dalriro.jsxpro.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.screen.ActivityPortfolioAdd;
import com.dalriro.jsxpro.screen.ActivityPortfolioHistory;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** One holding's history: its figures and transactions, adding, editing and deleting a transaction. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Pf.SCREEN)
public class PortfolioHistoryTest {

    @Before
    public void setUp() throws Exception {
        Pf.newUser();
        Pf.holding("BBCA", 2, 1000, "2024-01-02");
        // The sell carries a 0.15 % brokerage; the figures asserted below follow from it and the
        // buy.
        Pf.trx("BBCA", 2, 1, 1100, 0.15, "2024-01-03");
    }

    /** The tab's row opens the history screen the way a tap does. */
    private ActivityPortfolioHistory openHistory() throws Exception {
        MainMenuActivity tab = Pf.openTab(2);
        Pf.list(tab).findViewHolderForAdapterPosition(1).itemView.performClick();
        // The tap only records the started intent; it is checked and then launched by hand.
        Intent next = AppTestSupport.nextStarted();
        assertEquals(ActivityPortfolioHistory.class.getName(), next.getComponent().getClassName());
        return AppTestSupport.launch(next);
    }

    private static RecyclerView trxList(Activity history) {
        return history.findViewById(R.id.recyclerview);
    }

    /**
     * Reads the trx array of the first holding in the server's list, the only one here, in the
     * same order as the rows on screen, as the asserts on indexes 1 and 2 rely on.
     */
    private static JSONArray serverTrx() throws Exception {
        return new JSONArray(Pf.get("/jpv1/api.php?q=portfoliolist&userid=" + Pf.userid)).getJSONObject(0).getJSONArray("trx");
    }

    @Test
    public void rowOpensFiguresAndTransactions() throws Exception {
        ActivityPortfolioHistory history = openHistory();
        // The result is not asserted; waitFor only gives both rows time to load.
        AppTestSupport.waitFor(() -> trxList(history).getChildCount() == 2);

        assertEquals("BBCA - Bank Central Asia Tbk.", Pf.text(history.getWindow().getDecorView(), R.id.code_name));
        // 2 lots bought minus 1 lot sold leaves 1.
        assertEquals("1", Pf.text(history.getWindow().getDecorView(), R.id.tv_holding));
        // 200 shares at 1000 plus 0.15 % cost 200300, so each share averages 1001.5.
        assertEquals("1,001.50", Pf.text(history.getWindow().getDecorView(), R.id.tv_ave_price));
        // 100 shares sold at 1100 less 0.15 % bring 109835, against 100150 at the average cost, so
        // 9685 is gained.
        assertEquals("9,685.00", Pf.text(history.getWindow().getDecorView(), R.id.tv_realized));
        String rows = AppTestSupport.visibleTexts(trxList(history));
        assertTrue(rows, rows.contains("BUY") && rows.contains("SELL") && rows.contains("Gained (9,685.00)"));
    }

    @Test
    public void deletingATransactionReloadsTheHolding() throws Exception {
        ActivityPortfolioHistory history = openHistory();
        AppTestSupport.waitFor(() -> trxList(history).getChildCount() == 2);

        // Adapter position 1 is the sell row, after the buy.
        View sellRow = trxList(history).findViewHolderForAdapterPosition(1).itemView;
        // Pf.after catches the dialog the popup's delete item raises.
        AlertDialog confirm = Pf.after(() -> Pf.popup(sellRow.findViewById(R.id.popup_menu), R.id.action_delete));
        assertEquals(history.getString(R.string.portfoliotrx_delete_confirmation), Pf.message(confirm));
        Pf.press(confirm, Pf.OK);

        // reloaded through portfoliodetail: only the buy is left, 2 lots and nothing realized
        assertTrue(AppTestSupport.waitFor(() -> trxList(history).getAdapter().getItemCount() == 1));
        assertEquals("2", Pf.text(history.getWindow().getDecorView(), R.id.tv_holding));
        assertEquals("0.00", Pf.text(history.getWindow().getDecorView(), R.id.tv_realized));
        assertEquals(1, serverTrx().length());
    }

    @Test
    public void fabAddsATransactionAndTheHistoryReloads() throws Exception {
        ActivityPortfolioHistory history = openHistory();
        history.findViewById(R.id.fab).performClick();
        // The floating button starts the add screen for a result; the same intent is kept so the
        // result can be replayed to the history screen below.
        Intent next = shadowOf(history).getNextStartedActivityForResult().intent;
        ActivityPortfolioAdd add = AppTestSupport.launch(next);
        assertEquals("Add Transaction", add.getSupportActionBar().getTitle());

        ((EditText) add.findViewById(R.id.et_quantity)).setText("3");
        ((EditText) add.findViewById(R.id.et_price)).setText("950");
        AlertDialog saved = Pf.after(() -> shadowOf(add).clickMenuItem(R.id.action_save));
        assertEquals("Portfolio data saved...", Pf.message(saved));
        Pf.press(saved, Pf.OK);
        // Pressing OK on the saved dialog finishes the add screen with RESULT_OK.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        // The result is not delivered on its own, so it is handed to the history screen by hand,
        // and the history reloads.
        shadowOf(history).receiveResult(next, Activity.RESULT_OK, null);
        // Three rows now: the buy, the sell and the new 3-lot buy, which brings the holding from 1
        // to 4.
        assertTrue(AppTestSupport.waitFor(() -> trxList(history).getAdapter().getItemCount() == 3));
        assertEquals("4", Pf.text(history.getWindow().getDecorView(), R.id.tv_holding));
        // The new transaction is last in the server's list, at index 2.
        assertEquals(950.0, serverTrx().getJSONObject(2).getDouble("price"), 0);
    }

    @Test
    public void editingATransactionReplacesIt() throws Exception {
        ActivityPortfolioHistory history = openHistory();
        AppTestSupport.waitFor(() -> trxList(history).getChildCount() == 2);

        View sellRow = trxList(history).findViewHolderForAdapterPosition(1).itemView;
        Pf.popup(sellRow.findViewById(R.id.popup_menu), R.id.action_edit);
        Intent next = shadowOf(history).getNextStartedActivityForResult().intent;
        ActivityPortfolioAdd edit = AppTestSupport.launch(next);
        assertEquals("Edit Transaction", edit.getSupportActionBar().getTitle());
        // The edit form is filled from the sell row, so the price shows 1100 as a whole number.
        assertEquals("1100", ((EditText) edit.findViewById(R.id.et_price)).getText().toString());

        ((EditText) edit.findViewById(R.id.et_price)).setText("1200");
        Pf.press(Pf.after(() -> shadowOf(edit).clickMenuItem(R.id.action_save)), Pf.OK);

        JSONArray trx = serverTrx();
        // Still two transactions: the edit replaced the sell in place, keeping its buysell value
        // of 2.
        assertEquals(2, trx.length());
        assertEquals(1200.0, trx.getJSONObject(1).getDouble("price"), 0);
        assertEquals(2, trx.getJSONObject(1).getInt("buysell"));
    }

    @Test
    public void olderFormRefusesAnEmptyPrice() throws Exception {
        ActivityPortfolioHistory history = openHistory();
        // A long press on the same button opens the older form instead of the add screen.
        history.findViewById(R.id.fab).performLongClick();
        Activity form = AppTestSupport.launch(shadowOf(history).getNextStartedActivityForResult().intent);

        ((EditText) form.findViewById(R.id.et_quantity)).setText("1");
        ((EditText) form.findViewById(R.id.et_price)).setText("");
        form.findViewById(R.id.button_submit).performClick();

        // The refusal is a custom toast with its text in toast_msg; the server still holds only
        // the two transactions from setUp.
        assertEquals("Please fill with the correct value...", Pf.text(ShadowToast.getLatestToast().getView(), R.id.toast_msg));
        assertEquals(2, serverTrx().length());
    }

    @Test
    public void olderFormSellsFromTheHolding() throws Exception {
        ActivityPortfolioHistory history = openHistory();
        history.findViewById(R.id.fab).performLongClick();
        Intent next = shadowOf(history).getNextStartedActivityForResult().intent;
        Activity form = AppTestSupport.launch(next);

        ((android.widget.Spinner) form.findViewById(R.id.spinner_type)).setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.et_quantity)).setText("1");
        ((EditText) form.findViewById(R.id.et_price)).setText("1150");
        AlertDialog saved = Pf.after(() -> form.findViewById(R.id.button_submit).performClick());
        assertEquals("Portfolio data saved.", Pf.message(saved));
        Pf.press(saved, Pf.OK);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        JSONArray trx = serverTrx();
        assertEquals(3, trx.length());
        assertEquals(2, trx.getJSONObject(2).getInt("buysell"));
        // Only quantity and price were typed in, so the 0.25 brokerage on this sell came from the
        // form, not from the test.
        assertEquals(0.25, trx.getJSONObject(2).getDouble("brokerage"), 0);
    }
}
