/*
 * Full-screen zoomable viewer for one image: the URL comes from the "urlimg" intent extra, and
 * Glide loads it as a bitmap into a TouchImageView, showing an animated placeholder until the
 * image arrives.
 */
package com.dalriro.jsxpro.screen;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.viewutils.TouchImageView;

public class ActivityZoomImage extends AppCompatActivity {
	private Toolbar toolbar;
	private TouchImageView imageView;
	String imageUrl = "";
	
	private void setupToolbar() {
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// A null title leaves the toolbar with only the up arrow.
		getSupportActionBar().setTitle(null);
	}

	private void loadImage() {
		if (getIntent().getExtras() != null) {
			imageUrl = getIntent().getExtras().getString("urlimg");
		} 

		imageView = (TouchImageView) findViewById(R.id.imageview);
		Glide.with(this)
				.asBitmap()
				.load(imageUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.placeholder(R.drawable.progress_animation).into(imageView);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_zoom);
		setupToolbar();
		loadImage();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
		}
		// Every menu item is reported as handled; only home has an effect, which is to close the
		// viewer.
		return true;
	}
}
