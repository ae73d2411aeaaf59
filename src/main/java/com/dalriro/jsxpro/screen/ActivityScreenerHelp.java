/*
 * Shows a help screen whose text comes from a raw resource. The close view finishes the screen,
 * and the "more" image opens a fixed web page in whatever app handles ACTION_VIEW.
 */
package com.dalriro.jsxpro.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalriro.jsxpro.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ActivityScreenerHelp extends Activity implements View.OnClickListener {

	private TextView closeView;
	private LinearLayout contentLayout;

	private TextView contentText;
	private ImageView moreButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screener_help);
		initViews();
	}

	private void initViews() {
		closeView = findViewById(R.id.tv_close);
		closeView.setOnClickListener(this);

		contentLayout = findViewById(R.id.lin_content);

		contentText = findViewById(R.id.text);
		InputStream raw = getResources().openRawResource(R.raw.trading_rule_expression_expansion);
		contentText.setText( readStream(raw) );

		moreButton = findViewById(R.id.iv_selengkapnya);
		moreButton.setOnClickListener(this);
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then decodes it with the
	 * platform default charset. An IOException is swallowed, so whatever bytes arrived before it
	 * are returned and the stream is not closed.
	 */
	private String readStream( InputStream is ) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte buf[] = new byte[1024];
		int len;
		try {
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			baos.close();
			is.close();
		} catch (IOException ignored) {}

		return baos.toString();
	}

	@Override
	public void onClick(View v) {
		if (v == closeView) {
			finish();
		} else if( v == moreButton ) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/advanced-screener"));
			startActivity(browserIntent);
		}
	}
}
