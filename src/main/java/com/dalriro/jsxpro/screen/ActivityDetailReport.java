/*
 * Shows a listed company's performance-summary PDF inside a WebView. The PDF is chosen by the
 * "code" extra and wrapped in the Google Docs embedded viewer. The toolbar title shows the code,
 * the page loads 300 ms after onCreate, and console messages from the page go to AppLogger.
 */
package com.dalriro.jsxpro.screen;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.views.UiHelper;

public class ActivityDetailReport extends AppCompatActivity {
    private String TAG = ActivityDetailReport.class.getSimpleName();
    private String code;
    private Toolbar toolbar;
    private Handler handler = new Handler();
    /**
     * Assigned by ButterKnife.bind in onCreate through the generated binding class, and null
     * before that.
     */
    @BindView(R.id.webview)
    WebView webView;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Detail Report: " + code);
        toolbar.setTitleTextColor(this.getResources().getColor(android.R.color.white));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    private void loadReport() {

        // JavaScript must be enabled before loadUrl runs, since the settings apply to the page
        // that loads.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Do some stuff to speed up the WebView
        webSettings.setLoadsImagesAutomatically(true);
        // The render-priority setting is applied only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        }

        // Routes page console output to the debug log; returning true marks each message as
        // handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                AppLogger.debug(TAG,
                        String.format("onConsoleMessage: %s -- From line %s of %s",
                        cm.message(), cm.lineNumber(), cm.sourceId()));
                return true;
            }
        });

        // The code is substituted with %s into the PDF path, which itself sits inside the viewer's
        // url parameter.
        String url = String.format("https://docs.google.com/gview?embedded=true&url=https://www.idx.co.id/Portals/0/StaticData/ListedCompanies/PerformanceSummary/%s.pdf",
                code);
        webView.loadUrl(url);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_report);

        ButterKnife.bind(this);

        // Assumes the extras bundle is present. The code must be read before setupToolbar, which
        // puts it in the title.
        code = getIntent().getExtras().getString("code");

        setupToolbar();

        UiHelper.resetLayout(this, (RelativeLayout) findViewById(R.id.ads_container));

        // The report loads 300 ms after creation, once the layout and toolbar are in place.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadReport();
            }
        }, 300);

        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.red_down_dark));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
