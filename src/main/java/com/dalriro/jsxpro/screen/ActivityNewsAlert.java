/*
 * Shows one news item named by a notification: bindViews reads the serialized NotificationObject
 * from the intent, and loadNews fetches JSON from the address that the object's getCode returns.
 * showNews then fills the title, the HTML body and a header image loaded with Glide. Once that
 * image has loaded, tapping it opens ActivityZoomImage with the image address. Without intent
 * extras or a notification object, no request is made.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import androidx.core.view.ViewCompat;

import org.json.JSONObject;

public class ActivityNewsAlert extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView contentView;
    private TextView titleView;
    private ImageView imageView;
    private NotificationObject notification;
    private ProgressDialog progressDialog;
    private CollapsingToolbarLayout collapsingToolbar;
    private String tag = "ActivityNewsAlert";

    private void loadNews() {
        try {
            this.progressDialog = UiHelper.showProgressDialog(this, "Loading news...");
            this.notification.getUrlImage();
            // The notification's code value is used as the full request address.
            String url = this.notification.getCode();
            AppLogger.debug(this.tag, "URL version: " + url);
            OkhttpUtils.getInstance2(this).get(url, this.tag, new OkhttpUtils.Callback() {

                @Override
                public void onFailure(Object object) {
                    ActivityNewsAlert.this.progressDialog.cancel();
                }

                @Override
                public void onSuccess(Object object) {
                    ActivityNewsAlert.this.showNews((String) object);
                    ActivityNewsAlert.this.progressDialog.cancel();
                }
            });
        } catch (Exception e) {
            this.progressDialog.cancel();
        }
    }

    private void setupToolbar() {
        this.toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Must run after setContentView, because it looks up the views that showNews later writes to,
     * and it starts the load itself.
     */
    private void bindViews() {
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.contentView = (TextView) findViewById(R.id.textContent);
        this.imageView = (ImageView) findViewById(R.id.image);
        this.collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title hides the title text while the image header is open, so the
        // title appears only when the toolbar collapses.
        this.collapsingToolbar.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        ViewCompat.setTransitionName(findViewById(R.id.appbar), "extra_image");
        // With no extras the views stay empty and nothing is requested.
        if (getIntent().getExtras() == null) {
            return;
        }
        NotificationObject notificationObject = (NotificationObject) getIntent().getExtras().getSerializable("data");
        this.notification = notificationObject;
        if (notificationObject != null) {
            loadNews();
        }
    }

    /**
     * Expects a JSON object with "content", "url", "url_img" and "title"; getString throws when
     * any of them is missing, so the catch logs the error and nothing is shown.
     */
    private void showNews(String result) {
        try {
            JSONObject jo = new JSONObject(result);
            String content = jo.getString("content");
            jo.getString("url");
            final String urlImg = jo.getString("url_img");
            String title = jo.getString("title");
            this.collapsingToolbar.setTitle("" + title);
            this.toolbar.setTitle(title);
            // The content is rendered as HTML, and LinkMovementMethod makes its links tappable.
            this.contentView.setText(Html.fromHtml("" + content));
            this.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            this.titleView.setText(title);
            Glide.with(this).load(urlImg).centerCrop().placeholder(R.drawable.progress_animation).listener(new RequestListener<Drawable>() {

                @Override
                public boolean onLoadFailed(GlideException glideException, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    ActivityNewsAlert.this.imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i2 = new Intent(ActivityNewsAlert.this, ActivityZoomImage.class);
                            i2.putExtra("urlimg", urlImg);
                            ActivityNewsAlert.this.startActivity(i2);
                        }
                    });
                    return false;
                }
            }).into(this.imageView);
        } catch (Exception e) {
            AppLogger.error(this.tag, e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLogger.debug(this.tag, "onCreate");
        setContentView(R.layout.activity_news_alert);
        setupToolbar();
        bindViews();
        UiHelper.resetLayout(this, (RelativeLayout) findViewById(R.id.ads_container));
    }

    /**
     * Only the home item finishes the activity; any other item is reported as handled without
     * doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return true;
        }
        finish();
        return true;
    }
}
