/*
 * Shows one news item taken from the launching intent's "data" extra. onCreate must read that
 * object before calling setupToolbar and then setupViews, and setupToolbar must run first because
 * setupViews writes titles onto the toolbar field it assigns. setupViews fills the title, date and
 * HTML story, loads the header image with Glide, and wires the read-more button to onClick, which
 * opens the item's link in an outside viewer. The header image becomes zoomable only after Glide
 * reports it ready.
 */
package com.dalriro.jsxpro.screen;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.NewsObject;
import com.dalriro.jsxpro.viewutils.HtmlImageGetter;
import com.dalriro.jsxpro.views.UiHelper;

public class ActivityNewsDetail extends BaseActivity implements View.OnClickListener {

    private NewsObject newsObject;
    private TextView contentView;
    private Toolbar toolbar;
    private ImageView headerImage;
    private Button readMoreButton;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView dateView;

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews() {

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A transparent expanded title means the subject only shows as text once the toolbar
        // collapses.
        collapsingToolbar
                .setExpandedTitleColor(getResources().getColor(android.R.color.transparent));

        // The app bar gets the transition name "extra_image" so a shared-element transition
        // started with that name can target it.
        ViewCompat.setTransitionName(findViewById(R.id.appbar), "extra_image");

        TextView titleView = (TextView) findViewById(R.id.news_title);
        dateView = (TextView) findViewById(R.id.news_date);
        headerImage = (ImageView) findViewById(R.id.image);

        // An image is requested only when the value is non-null and longer than 4 characters.
        // Null, empty or short values leave the header without an image and without a zoom click
        // listener.
        if (newsObject.getImg() != null &&
                newsObject.getImg().length() > 4) {

            Glide.with(this).load(newsObject.getImg())
                    .centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.progress_animation)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model,
                                                    Target<Drawable> target,
                                                    boolean isFirstResource) {
                            // Returning false leaves the failure to Glide's default handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {

                            // the image can be zoomed only once it has loaded
                            headerImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent zoomIntent = new Intent(ActivityNewsDetail.this,
                                            ActivityZoomImage.class);
                                    zoomIntent.putExtra("urlimg", newsObject.getImg());
                                    startActivity(zoomIntent);
                                }
                            });

                            // Returning false lets Glide still put the drawable into headerImage
                            // itself. The listener only adds the zoom click.
                            return false;
                        }
                    })
                    .into(headerImage);
        }

        // Concatenating with "" makes a null date show as the text "null" instead of throwing.
        dateView.setText("" + newsObject.getDate());
        titleView.setText(newsObject.getSubject());

        collapsingToolbar.setTitle("" + newsObject.getSubject());
        toolbar.setTitle("" + newsObject.getSubject());
        toolbar.setSubtitle("" + newsObject.getDate());

        contentView = (TextView) findViewById(R.id.tv_content);
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // HtmlImageGetter supplies drawables for img tags in the story, and no tag handler is
        // given. LinkMovementMethod, set just above, makes links in the parsed text clickable.
        Spanned html = Html.fromHtml(newsObject.getStory(), new HtmlImageGetter(this, contentView), null);
        contentView.setText(html);

        readMoreButton = (Button) findViewById(R.id.read_more);
        readMoreButton.setOnClickListener(this);

        // The group is upper-cased before comparing, so any letter case of this group name hides
        // the read-more button.
        if (newsObject.getGroup().toUpperCase().equals("PENGUMUMAN")) {

            readMoreButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        if (view == readMoreButton) {

            // Concatenating with "" turns a null link into the string "null" before parsing, so
            // Uri.parse never receives null.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("" + newsObject.getLink())));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail_06102016);

        // This requires the intent to carry extras holding a NewsObject under "data". Without
        // extras, getExtras() returns null and this line throws.
        newsObject = (NewsObject) getIntent().getExtras().get("data");

        setupToolbar();
        setupViews();

        RelativeLayout parent = (RelativeLayout) findViewById(R.id.ads_container);

        UiHelper.resetLayout(this, parent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, and only the home/up item closes the screen.
        return true;
    }
}
