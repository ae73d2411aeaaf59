package com.dalriro.jsxpro.portfolio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.AppTestSupport;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.fragments.PortfolioFragment;
import com.google.android.material.tabs.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** Portfolio tests' shared steps: holdings stored through the stand-in's API, the Portfolio tab, dialogs. */
final class Pf {
    private static final AtomicInteger users = new AtomicInteger();
    static String userid;
    /** A tall phone, so that the summary leaves room for the rows. */
    static final String SCREEN = "w411dp-h1600dp";

    private Pf() {
    }

    /** A fresh user stored behind the licence check, and the stand-in running. */
    static void newUser() throws Exception {
        AppTestSupport.server();
        userid = "pf" + users.incrementAndGet() + "-" + System.nanoTime();
        AppTestSupport.storeUser(userid);
    }

    static String url(String pathAndQuery) throws Exception {
        return AppTestSupport.server().url() + pathAndQuery;
    }

    /** POSTs a form to the account API as the app does; kv = name, value, ... */
    static String api(String q, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder().add("userid", userid);
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(url("/jpv1/api.php?q=" + q)).post(form.build()).build();
        return new OkHttpClient().newCall(request).execute().body().string();
    }

    static String get(String pathAndQuery) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(url(pathAndQuery)).build()).execute().body().string();
    }

    /** A new holding whose first transaction is a buy (brokerage 0.15 %). */
    static void holding(String code, int lots, double price, String date) throws Exception {
        api("portfolioadd", "code", code, "name", "", "buysell", "1", "quantity", "" + lots, "price", "" + price,
                "brokerage", "0.15", "amount", "0", "note", "", "date", date + " 10:00:00");
    }

    /** The pid of the holding of a code, read from portfoliolist. */
    static String pid(String code) throws Exception {
        org.json.JSONArray a = new org.json.JSONArray(get("/jpv1/api.php?q=portfoliolist&userid=" + userid));
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString("code").equals(code)) return a.getJSONObject(i).getString("id");
        }
        return null;
    }

    static void trx(String code, int buysell, int lots, double price, double brokerage, String date) throws Exception {
        api("portfoliotrxadd", "pid", pid(code), "buysell", "" + buysell, "quantity", "" + lots, "price", "" + price,
                "brokerage", "" + brokerage, "amount", "0", "note", "n", "date", date + " 10:00:00");
    }

    /** The home screen openTab last started, to pause and resume it as the system does. */
    static ActivityController<MainMenuActivity> home;

    /** MainMenuActivity with its Portfolio tab selected and loaded (rows rows in the list). */
    static MainMenuActivity openTab(int rows) throws Exception {
        home = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity activity = home.get();
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Portfolio".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        AppTestSupport.waitFor(() -> fragment(activity) != null && fragment(activity).hasOptionsMenu()
                && list(activity).getAdapter().getItemCount() == rows);
        return activity;
    }

    static PortfolioFragment fragment(MainMenuActivity activity) {
        return (PortfolioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    static RecyclerView list(MainMenuActivity activity) {
        return fragment(activity).getView().findViewById(R.id.indices_recyclerview);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs a user action and returns the AlertDialog it brings up (after the looper ran). */
    static AlertDialog after(Runnable action) throws InterruptedException {
        ShadowDialog.reset();
        action.run();
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks an item of the PopupMenu a row's menu icon opens. */
    static void popup(View menuIcon, int itemId) {
        menuIcon.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static final int OK = DialogInterface.BUTTON_POSITIVE;
    static final int NEGATIVE = DialogInterface.BUTTON_NEGATIVE;
    static final int NEUTRAL = DialogInterface.BUTTON_NEUTRAL;
}
