/*
 * Provides a settings screen with one notification checkbox, stored in the default
 * SharedPreferences under a fixed key. onResume reloads the checkbox from that preference, and
 * tapping the surrounding row forwards the tap to the checkbox. The save action stores the value,
 * schedules OneTimeWork with AppConstants.splashDelayMs, and closes the screen. The toolbar
 * subtitle shows the package's version name, so the version must be looked up before setupToolbar
 * runs.
 */
package com.dalriro.jsxpro.screen;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.wm.OneTimeWork;

public class ActivitySetting extends AppCompatActivity {

    private Toolbar toolbar;
    /**
     * Stays null if the package lookup fails, and then the subtitle is not set.
     */
    private String appVersion = null;
    @BindView(R.id.cb_notif)
    CheckBox cb_notif;


    private void setupToolbar() {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Setting");
        if (appVersion != null)
            getSupportActionBar().setSubtitle("v" + appVersion);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Must come after setContentView so the bound views already exist.
        ButterKnife.bind(this);

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = pInfo.versionName;
            int versioncode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        setupToolbar();

        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.red_down_dark));
    }

    @OnClick(R.id.rel_notif)
    void relNotifClick() {
        // performClick toggles the checkbox and fires its listeners, so a tap anywhere on the row
        // acts like a tap on the box.
        cb_notif.performClick();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_option_save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                saveNotificationSetting();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a change made without saving is lost when the screen comes
        // back.
        loadNotificationSetting();
    }

    private void loadNotificationSetting() {
        // Defaults to true, so notifications count as on until the user saves them off.
        boolean on = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("com.dalriro.jsxpro.screen.ActivitySetting_IDXNOTIF", true);
        cb_notif.setChecked(on);
    }

    private void saveNotificationSetting() {
        boolean on =cb_notif.isChecked();
        // The work is scheduled on every save, whether the box is ticked or not.
        OneTimeWork.scheduleWork(AppConstants.splashDelayMs);
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("com.dalriro.jsxpro.screen.ActivitySetting_IDXNOTIF", on).apply();


        finish();
    }

}
