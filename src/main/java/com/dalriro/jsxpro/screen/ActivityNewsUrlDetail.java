/*
 * Loads the page named by the "url" extra into a JavaScript-enabled WebView, with a progress bar
 * shown from page start until page finish. onCreate binds views through ButterKnife and reads url
 * before setupToolbar and setupWebView, because both use the bound fields and setupWebView loads
 * url. The toolbar and status bar are then recoloured.
 */
package com.dalriro.jsxpro.screen;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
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

public class ActivityNewsUrlDetail extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.webview)
    WebView webview;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;

    private String tag = ActivityNewsUrlDetail.class.getSimpleName();
    private String url;

    private void setupToolbar() {

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Information");
    }

    private void setupWebView() {

        // Progress is only logged. Showing and hiding the bar is left to the WebViewClient
        // callbacks below.
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                AppLogger.debug(tag, "progress : " + newProgress);
            }
        });
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(url);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the bar when a page finishes loading, including pages reached by following
                // links.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page load makes the bar visible again.
                progressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_url_detail);
        // Binding must happen before any bound field is used. It fills mToolbar, webview and
        // progressBar through the generated ActivityNewsUrlDetail_ViewBinding.
        ButterKnife.bind(this);

        Bundle extras = getIntent().getExtras();
        // getString returns null when the key is absent, and that null is then passed to loadUrl.
        url = extras.getString("url");

        setupToolbar();
        setupWebView();
        RelativeLayout parent = (RelativeLayout) findViewById(R.id.ads_container);
        UiHelper.resetLayout(this, parent);
        mToolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.red_down));
        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.red_down_dark));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Returns true for every menu item, while only home/up finishes the activity.
        return true;
    }
}
