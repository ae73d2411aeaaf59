/*
 * Drives adding a stock to the portfolio from the quote detail screen, for a stock already held
 * and for one that is not. Each test starts from a fresh user holding one lot of BBCA. It follows
 * the intents the app starts and launches each in turn. The end result is checked in the app's
 * dialog or in the stub server's portfolio list.
 */
package com.dalriro.jsxpro.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.screen.ActivityPortfolioAdd;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The stock detail's "add to portfolio": portfoliocheck, then the add screen with the stock. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Pf.SCREEN)
public class PortfolioFromDetailTest {
    /**
     * One-slot holder so the lambda in started can store the intent it polls for, since a lambda
     * can only capture effectively final locals; the slot also hands the intent back to the
     * caller.
     */
    private final Intent[] next = new Intent[1];

    @Before
    public void setUp() throws Exception {
        Pf.newUser();
        Pf.holding("BBCA", 1, 9000, "2024-01-02");
    }

    /**
     * Waits until the app has started another activity, fails unless it is the given class, and
     * returns that intent for launching.
     */
    private Intent started(Class<?> cls) throws InterruptedException {
        assertTrue(AppTestSupport.waitFor(() -> (next[0] = AppTestSupport.nextStarted()) != null));
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void historyHeaderOpensTheStockWhichIsAlreadyHeld() throws Exception {
        // Tapping the BBCA row at position 1 starts the history screen, whose intent is launched
        // by hand.
        MainMenuActivity tab = Pf.openTab(2);
        Pf.list(tab).findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity history = AppTestSupport.launch(AppTestSupport.nextStarted());
        history.findViewById(R.id.header_container).performClick();
        Activity detail = AppTestSupport.launch(started(ActivityMarketDetailContainer.class));

        // Because BBCA is already held, the menu action answers with a dialog instead of starting
        // the add screen.
        String message = Pf.message(Pf.after(() -> shadowOf(detail).clickMenuItem(R.id.action_add_to_portfolio)));
        assertEquals(detail.getString(R.string.portfolio_already_in), message);
    }

    @Test
    public void stockNotHeldIsAddedWithItsPrice() throws Exception {
        // Opens the detail with the quote JSON the stub server returns for TLKM, a code the user
        // does not hold.
        CommonUtils.openQuoteDetail(RuntimeEnvironment.getApplication(), Pf.get("/quote/?code=TLKM"));
        Activity detail = AppTestSupport.launch(started(ActivityMarketDetailContainer.class));
        shadowOf(detail).clickMenuItem(R.id.action_add_to_portfolio);
        ActivityPortfolioAdd add = AppTestSupport.launch(started(ActivityPortfolioAdd.class));

        // The price field must show the last close without decimals, so the close is cast to int
        // before becoming text; a close of 3000.0 would show as "3000".
        int last = (int) AppTestSupport.server().market().get("TLKM").last().close;
        assertEquals("TLKM", ((EditText) add.findViewById(R.id.et_code)).getText().toString());
        assertEquals("" + last, ((EditText) add.findViewById(R.id.et_price)).getText().toString());
        ((EditText) add.findViewById(R.id.et_quantity)).setText("1");
        assertEquals("Portfolio data saved...", Pf.message(Pf.after(() -> shadowOf(add).clickMenuItem(R.id.action_save))));
        // Two holdings afterwards: the BBCA one from setUp plus the new TLKM.
        assertEquals(2, new JSONArray(Pf.get("/jpv1/api.php?q=portfoliolist&userid=" + Pf.userid)).length());
    }
}
