/*
 * Exercises the stock detail container against the test server. The tests cover opening it from a
 * Market tab row, picking another stock through the code picker, socket trade events and refresh,
 * a refresh that fails, and the portfolio and watchlist menu actions. Most tests open the screen
 * through DetailSupport.open and wait with settle for asynchronous loads, reading dialogs through
 * ShadowDialog and started activities through nextStarted. Expected values come from the screen's
 * own quote (getStockData) or are fetched from the server, so the assertions follow whatever data
 * the server returns. The last test passes only if tearing the screen down early raises nothing.
 */
package com.dalriro.jsxpro.detail;

import static com.dalriro.jsxpro.AppTestSupport.launch;
import static com.dalriro.jsxpro.AppTestSupport.nextStarted;
import static com.dalriro.jsxpro.AppTestSupport.server;
import static com.dalriro.jsxpro.AppTestSupport.storeUser;
import static com.dalriro.jsxpro.AppTestSupport.visibleTexts;
import static com.dalriro.jsxpro.detail.DetailSupport.get;
import static com.dalriro.jsxpro.detail.DetailSupport.open;
import static com.dalriro.jsxpro.detail.DetailSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.SockRecvDataTrade;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.screen.ActivityPortfolioAdd;
import com.dalriro.jsxpro.stub.StubServer;
import com.dalriro.jsxpro.utils.CommonUtils;

import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The stock detail screen as the quote routing opens it: header, tabs, picker, socket, menu. */
@RunWith(RobolectricTestRunner.class)
public class DetailContainerTest {

    private static String text(ActivityMarketDetailContainer a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A row of the Market tab's LQ45 members opens the detail through its quote, as a user taps it. */
    @Test
    public void marketRowOpensHeaderTabsAndLauncherShortcut() throws Exception {
        server();
        storeUser("detail-home");
        MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        ViewPager pages = home.findViewById(R.id.viewpager);
        // This is a one-element array so the lambda passed to settle can store the list it finds.
        RecyclerView[] members = new RecyclerView[1];
        assertTrue(settle(() -> {
            // The ViewPager keeps neighbouring pages as children. The page whose left edge equals
            // the pager's width lies one place right of the current page, and its list is taken as
            // the members list.
            for (int i = 0; i < pages.getChildCount(); i++) {
                View page = pages.getChildAt(i);
                if (page.getLeft() == pages.getWidth()) members[0] = page.findViewById(R.id.recyclerview);
            }
            // Waits until that page's list has bound at least one row.
            return members[0] != null && members[0].getChildCount() > 0;
        }));
        // The row's code is read before the click so the detail header can be compared with it.
        String code = ((TextView) members[0].getChildAt(0).findViewById(R.id.code)).getText().toString();
        members[0].getChildAt(0).performClick();
        // The detail may start only after an asynchronous quote load, so this waits for a started
        // activity.
        assertTrue(settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        ActivityMarketDetailContainer a = launch(nextStarted());
        ViewPager tabPages = a.findViewById(R.id.viewpager);
        // The tab adapter is set once the quote has loaded; checking the header earlier could read
        // empty views.
        assertTrue(settle(() -> tabPages.getAdapter() != null));
        assertEquals(code, text(a, R.id.code));
        BloombergDataObject q = a.getStockData();
        assertEquals(q.getName(), text(a, R.id.name));
        assertEquals(CommonUtils.formatInteger(q.getPrice()), text(a, R.id.price));
        // A plus sign is added only for a positive change, since a negative value already carries
        // its minus and zero gets none. A change of 100 and a percent of 1.02 give "+100.00
        // (+1.02%)".
        String sign = q.getPriceChange1Day() > 0 ? "+" : "";
        assertEquals(sign + CommonUtils.formatTwoDecimals(q.getPriceChange1Day()) + " (" + sign
                + CommonUtils.formatTwoDecimals(q.getPercentChange1Day()) + "%)", text(a, R.id.price_delta));
        TabLayout tabs = a.findViewById(R.id.tabs);
        String[] titles = {"Overview", "Fundamental", "Technical", "Bandarmology", "Related News"};
        for (int i = 0; i < titles.length; i++) assertEquals(titles[i], tabs.getTabAt(i).getText().toString());

        // Opening the detail must leave exactly one dynamic shortcut, whose id is the code and
        // whose intent action is the prefix followed by the code.
        List<ShortcutInfo> shortcuts = a.getSystemService(ShortcutManager.class).getDynamicShortcuts();
        assertEquals(1, shortcuts.size());
        assertEquals(code, shortcuts.get(0).getId());
        assertEquals(AppConstants.shortcutCodePrefix + code, shortcuts.get(0).getIntent().getAction());
    }

    @Test
    public void codeTapPicksAnotherStock() throws Exception {
        ActivityMarketDetailContainer a = open("BBCA");
        a.findViewById(R.id.cont_code).performClick();
        // This is not asserted; if no dialog appears, the next line fails instead.
        settle(() -> ShadowDialog.getLatestDialog() != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recyclerview);
        // Waits for the list to hold more than one company and for its first row to be bound.
        assertTrue(settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1
                && list.findViewHolderForAdapterPosition(0) != null));
        // The list position is taken as the company's index in AppConstants.companies. findCompany
        // returns null for an unknown code, and indexOf then gives -1.
        int tlkm = AppConstants.companies.indexOf(findCompany("TLKM"));
        // The row must be scrolled into view before a view holder exists for it.
        list.scrollToPosition(tlkm);
        settle(() -> list.findViewHolderForAdapterPosition(tlkm) != null);
        list.findViewHolderForAdapterPosition(tlkm).itemView.performClick();
        assertTrue(settle(() -> "TLKM".equals(text(a, R.id.code))));
        assertEquals("TLKM", a.getStockData().getCode());
    }

    /**
     * A linear search by code that returns the first match, or null if there is none.
     */
    private static CompanyObject findCompany(String code) {
        for (CompanyObject c : AppConstants.companies) if (c.getCode().equals(code)) return c;
        return null;
    }

    @Test
    public void socketTradeUpdatesHeaderAndRefreshReloadsQuote() throws Exception {
        ActivityMarketDetailContainer a = open("BBCA");
        // Both values are read before any socket event, so the expected socket price and the later
        // refreshed price can be computed from them.
        double prev = a.getStockData().getPreviousClosingPriceOneTradingDayAgo();
        double server = a.getStockData().getPrice();
        // The fifth comma-separated field is the trade price. At prev + 100 the header must show
        // that price and a delta starting with +100.00.
        EventBus.getDefault().post(new SockRecvDataTrade("TRADE,BBCA,0,100500," + (prev + 100) + ",5000"));
        assertTrue(settle(() -> text(a, R.id.price).equals(CommonUtils.formatInteger(prev + 100))));
        assertTrue(text(a, R.id.price_delta).startsWith("+100.00"));
        EventBus.getDefault().post(new SockRecvDataTrade("TRADE,TLKM,0,100500,1,5000"));
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        // Refresh reloads the quote from the server, which replaces the socket price with the
        // served one.
        assertTrue(settle(() -> text(a, R.id.price).equals(CommonUtils.formatInteger(server))));
    }

    @Test
    public void refreshWithServerGoneKeepsTheQuoteAndReportsNetworkProblem() throws Exception {
        ActivityMarketDetailContainer a = open("BBCA");
        String price = text(a, R.id.price);
        // Starting on port 0 and stopping at once yields a URL that nothing listens on, so every
        // request after setServerRoot fails to connect.
        StubServer gone = StubServer.start(0);
        gone.stop();
        AppConstants.setServerRoot(gone.url());
        shadowOf(a).clickMenuItem(R.id.action_refresh);
        String problem = a.getString(R.string.network_problem);
        // The network-problem alert is shown while the earlier price and code stay on screen.
        assertTrue(settle(() -> problem.equals(alertMessage())));
        assertEquals(price, text(a, R.id.price));
        assertEquals("BBCA", a.getStockData().getCode());
    }

    @Test
    public void addToPortfolioChecksTheServer() throws Exception {
        ActivityMarketDetailContainer a = open("BBCA");
        shadowOf(a).clickMenuItem(R.id.action_add_to_portfolio);
        // With no stored user yet, the action stops at the login warning.
        assertEquals(a.getString(R.string.login_warning), alertMessage());

        UserObject user = storeUser("detail-pf");
        // The screen is opened again after storing a user, because the first instance was created
        // without one.
        a = open("BBCA");
        shadowOf(a).clickMenuItem(R.id.action_add_to_portfolio);
        assertTrue(settle(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        Intent add = nextStarted();
        assertEquals("com.dalriro.jsxpro.screen.ActivityPortfolioAdd", add.getComponent().getClassName());
        // The quote travels to the add screen as a Parcelable extra named datastock.
        assertEquals("BBCA", ((BloombergDataObject) add.getParcelableExtra("datastock")).getCode());

        ActivityPortfolioAdd portfolio = launch(add);
        ((EditText) portfolio.findViewById(R.id.et_quantity)).setText("2");
        shadowOf(portfolio).clickMenuItem(R.id.action_save);
        // This is the server's portfolio list for this user, polled until the save has reached it.
        String holdings = AppConstants.defaultSearch + "/jpv1/api.php?q=portfoliolist&userid=" + user.getUserid();
        // An exception from the request counts as not yet, so polling goes on until settle gives
        // up.
        assertTrue(settle(() -> {
            try {
                return get(holdings).contains("BBCA");
            } catch (Exception e) {
                return false;
            }
        }));
        // The stock is now held, so the action shows the already-in message. A null from
        // nextStarted confirms that no add screen was started.
        shadowOf(a).clickMenuItem(R.id.action_add_to_portfolio);
        String already = a.getString(R.string.portfolio_already_in);
        assertTrue(settle(() -> already.equals(alertMessage())));
        assertEquals(null, nextStarted());
    }

    /**
     * Returns the message text of the newest dialog, or null if there is no dialog, it is not
     * showing, or it has no android.R.id.message view.
     */
    private static String alertMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void addToWatchlistSavesLocallyAndOnServer() throws Exception {
        UserObject user = storeUser("detail-wl");
        // One local list titled Banks holds a single other company. It is saved before the screen
        // opens so the menu can offer it.
        ArrayList<WatchlistObject> lists = new ArrayList<>();
        lists.add(new WatchlistObject(1, 0, new ArrayList<>(List.of(new CompanyObject("TLKM", "Telkom"))), "Banks"));
        CommonUtils.saveWatchlistLocally(RuntimeEnvironment.getApplication(), lists);
        ActivityMarketDetailContainer a = open("BBCA");
        Menu menu = ((Toolbar) a.findViewById(R.id.tool_bar)).getMenu();
        // The action is visible while the stock is in no local watchlist.
        assertTrue(menu.findItem(R.id.action_add_to_watchlist).isVisible());

        shadowOf(a).clickMenuItem(R.id.action_add_to_watchlist);
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Banks", pick.getListView().getAdapter().getItem(0).toString());
        // Picking row 0 adds the stock to the Banks list.
        shadowOf(pick.getListView()).performItemClick(0);

        List<CompanyObject> saved = CommonUtils.loadLocalWatchlists(a).get(0).getCompanyObjects();
        // The stock is appended, so it becomes the last entry of that list.
        assertEquals("BBCA", saved.get(saved.size() - 1).getCode());
        assertTrue(settle(() -> visibleTexts(a.getWindow().getDecorView()).contains("Added to Watchlist")));
        String url = AppConstants.defaultSearch + "/jpv1/api.php?q=watchlist_load&userid=" + user.getUserid();
        // Polls the server's watchlist for this user until the save arrives; request errors count
        // as not yet.
        assertTrue(settle(() -> {
            try {
                return get(url).contains("BBCA");
            } catch (Exception e) {
                return false;
            }
        }));
        // Rebuilds the menu so its visibility follows the updated lists; with the stock now in a
        // watchlist the action is hidden.
        a.invalidateOptionsMenu();
        assertTrue(settle(() -> !menu.findItem(R.id.action_add_to_watchlist).isVisible()));
    }

    @Test
    public void leavingRightAfterTheTabsAppearDoesNotCrash() throws Exception {
        server();
        // Builds the detail intent from a raw quote fetched from the server, which nextStarted
        // then returns.
        CommonUtils.openQuoteDetail(RuntimeEnvironment.getApplication(), get(AppConstants.emptyText + "/quote/?code=BBCA"));
        ActivityController<ActivityMarketDetailContainer> screen =
                Robolectric.buildActivity(ActivityMarketDetailContainer.class, nextStarted()).setup();
        ViewPager pages = screen.get().findViewById(R.id.viewpager);
        assertTrue(settle(() -> pages.getAdapter() != null));
        // back is pressed before the Overview has picked its first chart
        screen.pause().stop().destroy();
        // Runs the main looper 500 ms past the destroy so delayed work from the tabs runs against
        // a destroyed screen; the test passes if none of it throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
