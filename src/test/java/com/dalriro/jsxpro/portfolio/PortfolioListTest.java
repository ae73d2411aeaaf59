/*
 * Checks the Portfolio tab's list, where each holding is rebuilt from its transactions and priced
 * at the stub market's last close. Tests seed holdings on the stub server for a fresh user and
 * open the tab. They then read the fragment's portfolios and summary views, change the sort
 * through its dialog, or delete a holding through its row popup. Values that depend on market
 * prices are computed from the same stub data instead of being hard-coded.
 */
package com.dalriro.jsxpro.portfolio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.PortfolioSavedObject;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** The Portfolio tab: holdings priced with the latest quotes, groups, summary, sorting, delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Pf.SCREEN)
public class PortfolioListTest {

    @Before
    public void setUp() throws Exception {
        Pf.newUser();
    }

    /**
     * Last close the stub market holds for the code, the price that market value and unrealized
     * gain are based on.
     */
    private static double last(String code) throws Exception {
        return AppTestSupport.server().market().get(code).last().close;
    }

    @Test
    public void buyPartialSellAndFullSellGiveGainsGroupsAndSummary() throws Exception {
        Pf.holding("BBCA", 2, 1000, "2024-01-02");
        Pf.trx("BBCA", 2, 1, 1100, 0.15, "2024-01-03");
        Pf.holding("TLKM", 1, 2000, "2024-01-02");
        Pf.trx("TLKM", 2, 1, 2100, 0.25, "2024-01-04");

        MainMenuActivity activity = Pf.openTab(4);
        View root = Pf.fragment(activity).getView();
        String texts = AppTestSupport.visibleTexts(root);
        // Holdings with shares left and fully sold ones come under these two group headers.
        assertTrue(texts, texts.contains("Open Position") && texts.contains("Close Trades"));

        // BBCA: 200 shares at 1000 + 0.15 % = 200300, average 1001.5; 100 sold at 1100 - 0.15 % =
        // 109835 against 100150 books 9685; 100 shares left at 1001.5.
        PortfolioSavedObject bbca = Pf.fragment(activity).portfolios.get(0);
        assertEquals("BBCA", bbca.getCode());
        assertEquals(1001.5, bbca.getAvePrice(), 1e-9);
        assertEquals(9685, bbca.getRealized(), 1e-6);
        // Unrealized gain is the 100 shares left times the last close minus the 1001.5 average.
        assertEquals(100 * (last("BBCA") - 1001.5), bbca.getUnrealized(), 1e-6);
        // TLKM: 100 shares at 2000 + 0.15 % = 200300, all sold at 2100 - 0.25 % = 209475: 9175, nothing left.
        PortfolioSavedObject tlkm = Pf.fragment(activity).portfolios.get(1);
        assertEquals(9175, tlkm.getRealized(), 1e-6);
        // No shares are left, so there is neither market value nor unrealized gain.
        assertEquals(0, tlkm.getMarketValue(), 0);
        assertEquals(0, tlkm.getUnrealized(), 0);

        // Only the open BBCA position counts toward purchase: 100 shares at 1001.5 make 100150.
        assertEquals("100,150.00", Pf.text(root, R.id.sum_purchase));
        // Realized gains of both holdings add up: 9685 + 9175 = 18860.
        assertEquals("18,860.00", Pf.text(root, R.id.sum_realized));
        assertEquals(CommonUtils.formatTwoDecimals(100 * last("BBCA")), Pf.text(root, R.id.sum_market_val));
        assertEquals(CommonUtils.formatTwoDecimals(100 * (last("BBCA") - 1001.5)), Pf.text(root, R.id.sum_unrealized));
        // With only BBCA open, equity equals its market value.
        assertEquals(CommonUtils.formatTwoDecimals(100 * last("BBCA")), Pf.text(root, R.id.sum_equity));

        // tapping the "Close Trades" header folds its rows away
        RecyclerView list = Pf.list(activity);
        // Position 2 is the "Close Trades" header, after the "Open Position" header and the BBCA
        // row; folding it hides the TLKM row, so three items remain.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.card_view).performClick();
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void sortByMarketValueDescendingIsAppliedAndSaved() throws Exception {
        Pf.holding("ASII", 1, 5000, "2024-01-02");
        Pf.holding("BBCA", 3, 9000, "2024-01-02");
        Pf.holding("TLKM", 30, 3000, "2024-01-02");
        MainMenuActivity activity = Pf.openTab(4);

        AlertDialog dialog = Pf.after(() -> shadowOf(activity).clickMenuItem(R.id.action_sorting));
        ((RadioButton) dialog.findViewById(R.id.r_market)).performClick();
        ((SwitchCompat) dialog.findViewById(R.id.sw_market)).setChecked(true);
        Pf.press(dialog, Pf.OK);

        java.util.List<String> codes = new java.util.ArrayList<>(java.util.Arrays.asList("ASII", "BBCA", "TLKM"));
        int[] lots = {1, 3, 30};
        double[] value = new double[3];
        // Market value is the last close times lots times 100 shares per lot.
        for (int i = 0; i < 3; i++) value[i] = last(codes.get(i)) * lots[i] * 100;
        java.util.List<String> expected = new java.util.ArrayList<>(codes);
        // The comparator takes b before a, which gives descending order by value.
        expected.sort((a, b) -> Double.compare(value[codes.indexOf(b)], value[codes.indexOf(a)]));
        java.util.List<String> shown = new java.util.ArrayList<>();
        for (PortfolioSavedObject p : Pf.fragment(activity).portfolios) shown.add(p.getCode());
        assertEquals(expected, shown);
        // The chosen sort is kept as JSON in preferences, and the stored string is compared
        // exactly as written.
        assertEquals("{\"by\":103,\"ascdesc\":1}",
                CommonUtils.getPreference(RuntimeEnvironment.getApplication(), "com.jsxpro.dalriro.portfolio.sorting", null));
    }

    @Test
    public void deletingAHoldingAsksThenReloadsWithoutIt() throws Exception {
        Pf.holding("BBCA", 1, 9000, "2024-01-02");
        MainMenuActivity activity = Pf.openTab(2);

        View row = Pf.list(activity).findViewHolderForAdapterPosition(1).itemView;
        // Pf.after catches the confirmation the popup's delete item raises.
        AlertDialog confirm = Pf.after(() -> Pf.popup(row.findViewById(R.id.popup_menu), R.id.action_delete));
        assertEquals(activity.getString(R.string.portfolio_delete_confirmation), Pf.message(confirm));
        Pf.press(confirm, Pf.OK);

        // After the reload nothing is listed, not even a group header.
        assertTrue(AppTestSupport.waitFor(() -> Pf.list(activity).getAdapter().getItemCount() == 0));
        assertEquals("[]", Pf.get("/jpv1/api.php?q=portfoliolist&userid=" + Pf.userid));
    }
}
