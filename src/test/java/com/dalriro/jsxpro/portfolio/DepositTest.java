/*
 * Records a deposit and then a withdrawal through the Portfolio tab's deposit screen. Both must
 * net into one cash figure, in the server's export and in the tab's summary, where equity is cash
 * plus the market value of a one-lot holding. save drives one entry end to end: it opens the
 * screen from the menu, types an amount, optionally chooses withdrawal, submits, closes the
 * success dialog and expects the screen to finish.
 */
package com.dalriro.jsxpro.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Cash deposit and withdrawal from the Portfolio tab's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Pf.SCREEN)
public class DepositTest {

    private static void save(MainMenuActivity tab, String typed, boolean withdraw) throws Exception {
        shadowOf(tab).clickMenuItem(R.id.action_deposit);
        // The menu click only queues the intent; launch builds the deposit screen from it.
        Activity deposit = AppTestSupport.launch(AppTestSupport.nextStarted());
        EditText amount = deposit.findViewById(R.id.et_jumlah);
        amount.setText(typed);
        if (withdraw) deposit.findViewById(R.id.rb_withdraw).performClick();
        AlertDialog done = Pf.after(() -> deposit.findViewById(R.id.button_submit).performClick());
        assertEquals(deposit.getString(R.string.save_succesfully), Pf.message(done));
        // The negative button closes the success dialog, and the next check expects the screen to
        // be finishing afterwards.
        Pf.press(done, Pf.NEGATIVE);
        assertTrue(deposit.isFinishing());
    }

    @Test
    public void depositAndWithdrawalAreKeptAsCash() throws Exception {
        Pf.newUser();
        Pf.holding("BBCA", 1, 9000, "2024-01-02");
        MainMenuActivity tab = Pf.openTab(2);
        save(tab, "5000000", false);
        save(tab, "1250000", true);

        // the export sums them as the cash of the account
        String sheet = Pf.get("/client/api/?q=portfolio_export&userid=" + Pf.userid + "&fmt=xls&code=");
        // 5000000 minus 1250000 gives 3750000, so the withdrawal must be subtracted, not added as
        // a second amount.
        assertTrue(sheet, sheet.contains("Cash\t3750000.00\n"));

        // back on the tab, the summary shows that cash, and the equity adds the market value
        Pf.home.pause().resume();
        View root = Pf.fragment(tab).getView();
        assertTrue(AppTestSupport.waitFor(() -> Pf.text(root, R.id.sum_cash_on).equals("3,750,000.00")));
        // One lot counts as 100 shares here, so one lot at a last close of 9000 adds 900000.
        double market = 100 * AppTestSupport.server().market().get("BBCA").last().close;
        assertEquals(CommonUtils.formatTwoDecimals(3750000 + market), Pf.text(root, R.id.sum_equity));
    }
}
