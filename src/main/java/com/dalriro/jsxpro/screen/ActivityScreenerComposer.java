/*
 * Lets the user build one screener expression fragment and hands it back to the launching activity
 * as its result. onCreate reads the "type", "idx" and "text" extras to choose a mode, then
 * buildExpressionView inflates either the arithmetic layout (five spinners and a numeric field) or
 * the boolean layout into the content area. Each result handler puts the fragment under "data" in
 * the launching intent, echoes "text" and "idx" back unchanged so the caller can tell which
 * expression slot to update, sets RESULT_OK and finishes.
 */
package com.dalriro.jsxpro.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.viewutils.TypefaceTouchListener;

public class ActivityScreenerComposer extends Activity implements View.OnClickListener {

	private TextView closeView;
	private LinearLayout contentLayout;
	private String TAG = "ActivityScreenerComposer";

	private Spinner currentSpinner;
	private Spinner dailySpinner;
	private Spinner stockSpinner;
	private Spinner closeSpinner;
	private Spinner firstBuySpinner;

	private EditText numericInput;

	private int expressionIndex;
	private String expressionText;

	/**
	 * Mode flags. MODE_DEFAULT and MODE_BOOLEAN both end up in the boolean layout, because
	 * buildExpressionView only checks for MODE_ARITHMETIC.
	 */
	private int MODE_DEFAULT = 0;
	private int MODE_BOOLEAN =  1;
	private int MODE_ARITHMETIC = 2;
	private int mode = MODE_DEFAULT;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screener_composer);
		// With no extras, or any other "type" value, the mode stays MODE_DEFAULT and idx and text
		// keep their defaults: 0 and null.
		if(getIntent().getExtras() != null) {
			String modeExtra = getIntent().getExtras().getString("type");
			if( "boolean".equals(modeExtra)) {
				mode = MODE_BOOLEAN;
				expressionIndex = getIntent().getExtras().getInt("idx");
				expressionText = getIntent().getExtras().getString("text");
			} else if( "arithmatic".equals(modeExtra)) {
				mode = MODE_ARITHMETIC;
				expressionIndex = getIntent().getExtras().getInt("idx");
				expressionText = getIntent().getExtras().getString("text");
			}
		}

		buildExpressionView();
	}
	
	/**
	 * Returns the tapped view's tag as "data" but, unlike the other result paths, does not echo
	 * "text" or "idx". A null tag becomes the string "null" through the concatenation.
	 */
	public void tvOnclick(View view) {
		if (view instanceof TextView) {
			TextView clickedTextView = (TextView) view;
			Intent resIntent = getIntent();
			resIntent.putExtra("data", "" + clickedTextView.getTag());
			setResult(Activity.RESULT_OK, resIntent);
			finish();
		}
	}

	private void buildExpressionView() {
		closeView = findViewById(R.id.tv_close);
		closeView.setOnClickListener(this);

		contentLayout = findViewById(R.id.lin_content);

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v;

		// The spinner fields and numericInput are assigned only in this branch, so the stock,
		// portfolio and numeric button handlers depend on the arithmetic layout being shown.
		if( mode == MODE_ARITHMETIC ) {
			v = vi.inflate(R.layout.composer_arithmetic_expression, null);

			currentSpinner = v.findViewById(R.id.s_current);
			setupSpinner(
					currentSpinner,
					getResources().getStringArray(R.array.composer_spin_current),
					0
			);

			dailySpinner = v.findViewById(R.id.s_daily);
			// Position 3 is the daily spinner's default and also the value btClickStockExpression
			// treats as "no daily term".
			setupSpinner(
					dailySpinner,
					getResources().getStringArray(R.array.composer_spin_daily),
					3
			);

			stockSpinner = v.findViewById(R.id.s_stock);
			setupSpinner(
					stockSpinner,
					getResources().getStringArray(R.array.composer_spin_stock),
					0
			);

			closeSpinner = v.findViewById(R.id.s_close);
			setupSpinner(
					closeSpinner,
					getResources().getStringArray(R.array.composer_spin_close),
					3
			);

			firstBuySpinner = v.findViewById(R.id.s_first_buy);
			setupSpinner(
					firstBuySpinner,
					getResources().getStringArray(R.array.composer_spin_first_buy),
					0
			);

			numericInput = v.findViewById(R.id.et_numeric);

			LinearLayout linearSection = v.findViewById(R.id.linear_container);
			// Only clickable TextView children get the touch listener; any other children are left
			// as they are.
			for (int i = 0; i < linearSection.getChildCount(); i++) {
				View childView = linearSection.getChildAt(i);
				if (childView instanceof TextView && childView.isClickable())
					( (TextView)childView ).setOnTouchListener(new TypefaceTouchListener());
			}

		} else {
			v = vi.inflate(R.layout.composer_boolean_expression, null);

			LinearLayout linearSection = v.findViewById(R.id.linear_container);
			for (int i = 0; i < linearSection.getChildCount(); i++) {
				View childView = linearSection.getChildAt(i);
				if (childView instanceof TextView && childView.isClickable())
					( (TextView)childView ).setOnTouchListener(new TypefaceTouchListener());
			}
		}

		contentLayout.addView(v);
	}

	/**
	 * The adapter shows the label array, while result handlers read a matching value array by the
	 * same position, so each label array and its value array must line up index for index.
	 * defaultIndex must be a valid position in data.
	 */
	private void setupSpinner(Spinner spinner, String[] data, int defaultIndex ) {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(R.layout.spinner_item_view);

		spinner.setAdapter(adapter);
		spinner.setSelection(defaultIndex);
	}

	@Override
	public void onClick(View view) {

		// The close view sets no result here and falls through to finish(), so the caller gets
		// whatever result was last set, RESULT_CANCELED if none.
		if( view == closeView ) {

		} else if( view instanceof TextView ) {

			TextView textView = (TextView) view;
			// The cast requires the tag to be a String or null.
			Toast.makeText(ActivityScreenerComposer.this, (String) textView.getTag(), Toast.LENGTH_LONG).show();

			// return data to Calling Activity
			Intent returnIntent = getIntent();
			returnIntent.putExtra("data", "" + textView.getTag() );
			returnIntent.putExtra("text", this.expressionText );
			returnIntent.putExtra("idx", this.expressionIndex );
			setResult(Activity.RESULT_OK, returnIntent);
		} else {
			// Views that are neither the close view nor a TextView leave the screen open.
			return;
		}

		finish();

	}

	/**
	 * Joins the chosen value strings with single spaces: current only if position > 0, daily
	 * unless position 3, stock only if position > 0, and close always. For example, current 0,
	 * daily 3, stock 0 and close 2 give just composer_spin_close_value[2].
	 */
	public void btClickStockExpression( View v ) {

		String stockExpression="";

		if( currentSpinner.getSelectedItemPosition() > 0 )
			stockExpression = getResources().getStringArray(R.array.composer_spin_current_value)[currentSpinner.getSelectedItemPosition()];

		if( dailySpinner.getSelectedItemPosition() != 3 )
			stockExpression = stockExpression + " " + getResources().getStringArray(R.array.composer_spin_daily_value)[dailySpinner.getSelectedItemPosition()];

		if( stockSpinner.getSelectedItemPosition() > 0 )
			stockExpression = stockExpression + " " + getResources().getStringArray(R.array.composer_spin_stock_value)[stockSpinner.getSelectedItemPosition()];

		// The close value goes in without a leading space only when no earlier term was added.
		if( stockExpression.equals("") )
			stockExpression = getResources().getStringArray(R.array.composer_spin_close_value)[closeSpinner.getSelectedItemPosition()];
		else
			stockExpression = stockExpression + " " + getResources().getStringArray(R.array.composer_spin_close_value)[closeSpinner.getSelectedItemPosition()];

		AppLogger.debug(TAG, "RST: " + stockExpression);
		// Return data to the calling activity
		Intent returnIntent = getIntent();
		returnIntent.putExtra("data", "" + stockExpression );
		returnIntent.putExtra("text", this.expressionText );
		returnIntent.putExtra("idx", this.expressionIndex );
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	public void btClickPortfolioExpression( View v ) {

		// The selected position indexes directly into the first-buy value array.
		String stockExpression = getResources().getStringArray(R.array.composer_spin_first_buy_value)[firstBuySpinner.getSelectedItemPosition()];

		// Return data to the calling activity
		Intent returnIntent = getIntent();
		returnIntent.putExtra("data", "" + stockExpression );
		returnIntent.putExtra("text", this.expressionText );
		returnIntent.putExtra("idx", this.expressionIndex );
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

	public void btClickNumericExpression( View v ) {

		// The field's text is returned exactly as typed, and may be empty.
		String stockExpression = numericInput.getText().toString();

		// Return data to the calling activity
		Intent returnIntent = getIntent();
		returnIntent.putExtra("data", "" + stockExpression );
		returnIntent.putExtra("text", this.expressionText );
		returnIntent.putExtra("idx", this.expressionIndex );
		setResult(Activity.RESULT_OK, returnIntent);
		finish();
	}

}
