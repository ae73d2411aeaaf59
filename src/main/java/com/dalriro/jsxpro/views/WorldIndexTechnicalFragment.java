/*
 * Shows the technical-analysis view of one index for a chosen time frame: a moving-average grid, a
 * buy/sell tally, a summary verdict and a rebuilt table of technical indicators. indexData comes
 * from the host activity in onCreate, or from the saved bundle, and is saved again in
 * onSaveInstanceState. onActivityCreated binds the views of the layout inflated in onCreateView
 * and calls highlightTimeFrame. Each click on one of the four time-frame buttons changes timeFrame
 * and calls highlightTimeFrame again. That method recolours the buttons and posts
 * populateIndicators, which parses the JSON strings for the selected frame and fills every view.
 */
package com.dalriro.jsxpro.views;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.screen.ActivityWorldIndexDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class WorldIndexTechnicalFragment extends Fragment implements View.OnClickListener{

	private String tag = "WorldIndexDetailTechnical";
	/**
	 * Selects which group of indexData getters populateIndicators reads; DAILY is shown until a
	 * button is clicked.
	 */
	private enum TimeFrame {HOURLY, DAILY, M15, M5}
	private TimeFrame timeFrame = TimeFrame.DAILY;

	/**
	 * Host activity, cast in onCreate; it is only read there, to fetch indexData.
	 */
	private ActivityWorldIndexDetailContainer container;

	private View rootView;
	private IndexDataObject indexData;

	private TextView dailyButton, hourlyButton, min15Button, min5Button;
	private TextView sma5Text, ema5Text, sma10Text, ema10Text, sma20Text, ema20Text, sma50Text, ema50Text, sma100Text, ema100Text, sma200Text, ema200Text, totalSellBuy, summary;

	private TableLayout technicalIndicatorTable, movingAverageTable;

	private TextView movingAverageTitle, techIndicatorText;

	/**
	 * Must run before highlightTimeFrame or populateIndicators, which dereference these fields. It
	 * also makes this fragment the click listener of the four time-frame buttons.
	 */
	private void bindViews (View v) {
		dailyButton = (TextView)v.findViewById(R.id.daily);
		hourlyButton = (TextView)v.findViewById(R.id.hourly);
		min5Button = (TextView)v.findViewById(R.id.min5);
		min15Button = (TextView)v.findViewById(R.id.min15);

		dailyButton.setOnClickListener(this);
		hourlyButton.setOnClickListener(this);
		min5Button.setOnClickListener(this);
		min15Button.setOnClickListener(this);

		// Array positions 0 to 5 in populateIndicators map to these SMA/EMA pairs in the order
		// declared here.
		sma5Text = (TextView)v.findViewById(R.id.s5);
		ema5Text = (TextView)v.findViewById(R.id.e5);
		sma10Text = (TextView)v.findViewById(R.id.s10);
		ema10Text = (TextView)v.findViewById(R.id.e10);
		sma20Text = (TextView)v.findViewById(R.id.s20);
		ema20Text = (TextView)v.findViewById(R.id.e20);
		sma50Text = (TextView)v.findViewById(R.id.s50);
		ema50Text = (TextView)v.findViewById(R.id.e50);
		sma100Text = (TextView)v.findViewById(R.id.s100);
		ema100Text = (TextView)v.findViewById(R.id.e100);
		sma200Text = (TextView)v.findViewById(R.id.s200);
		ema200Text = (TextView)v.findViewById(R.id.e200);

		totalSellBuy = (TextView)v.findViewById(R.id.total_sell_buy);
		summary = (TextView)v.findViewById(R.id.summarynya);

		technicalIndicatorTable = (TableLayout)v.findViewById(R.id.ti_table);
		movingAverageTable = (TableLayout)v.findViewById(R.id.boq_table);

		movingAverageTitle = (TextView)v.findViewById(R.id.tv_moving_average);
		techIndicatorText = (TextView)v.findViewById(R.id.tv_tech_indocator);

	}

	/**
	 * Every button is first reset to the dark colour, so only the selected one stays light. Any
	 * value other than DAILY, M15 or M5 falls to the default branch, which is HOURLY.
	 */
	private void highlightTimeFrame () {
		dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
		hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
		min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
		min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
		switch (timeFrame) {
			case DAILY:
				dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
				break;
			case M15:
				min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_light));
				break;
			case M5:
				min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_light));
				break;
			default:
				hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
				break;

		}

		// Posted to the UI thread so the tables are always filled there.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateIndicators();
			}
		});

	}

	/**
	 * Any JSONException, from parsing or from reading past the end of an array, stops the method
	 * and is only logged. Views updated before the failure keep their new values.
	 */
	private void populateIndicators () {

		try {

			// The branches below cover all four TimeFrame values, so each array holds the parsed
			// string for the selected frame.
			JSONArray elementSma = null, elementEma = null, elementSmaRec = null, elementEmaRec = null, elementInd = null;
			if (timeFrame == TimeFrame.DAILY) {
				elementSma = new JSONArray(indexData.getSma_1d());
				elementEma = new JSONArray(indexData.getEma_1d());
				elementSmaRec = new JSONArray(indexData.getSma_1d_rec());
				elementEmaRec = new JSONArray(indexData.getEma_1d_rec());
				elementInd = new JSONArray(indexData.getInd_1d());

			}
			else if (timeFrame == TimeFrame.HOURLY) {
				elementSma = new JSONArray(indexData.getSma_1h());
				elementEma = new JSONArray(indexData.getEma_1h());
				elementSmaRec = new JSONArray(indexData.getSma_1h_rec());
				elementEmaRec = new JSONArray(indexData.getEma_1h_rec());
				elementInd = new JSONArray(indexData.getInd_1h());
			}
			else if (timeFrame == TimeFrame.M5) {
				elementSma = new JSONArray(indexData.getSma_5m());
				elementEma = new JSONArray(indexData.getEma_5m());
				elementSmaRec = new JSONArray(indexData.getSma_5m_rec());
				elementEmaRec = new JSONArray(indexData.getEma_5m_rec());
				elementInd = new JSONArray(indexData.getInd_5m());
			}
			else if (timeFrame == TimeFrame.M15) {
				elementSma = new JSONArray(indexData.getSma_15m());
				elementEma = new JSONArray(indexData.getEma_15m());
				elementSmaRec = new JSONArray(indexData.getSma_15m_rec());
				elementEmaRec = new JSONArray(indexData.getEma_15m_rec());
				elementInd = new JSONArray(indexData.getInd_15m());
			}

			JSONArray finalElementSma = elementSma;

			int mBuy = 0;
			int mSell = 0;

			// The index order is 0 for BUY (green), 1 for SELL (red) and 2 for any other
			// recommendation (grey).
			int[] colorList = new int[]{
					getActivity().getResources().getColor(R.color.green_up),
					getActivity().getResources().getColor(R.color.red_down),
					getActivity().getResources().getColor(R.color.grey_trx_item)
			};

			// EMA and both recommendation arrays are read at the same indices as elementSma. Each
			// must have at least as many entries, or the read throws and ends the method.
			if (finalElementSma != null && finalElementSma.length() > 0) {
				movingAverageTable.setVisibility(View.VISIBLE);
				movingAverageTitle.setText("MOVING AVERAGES");
				// The cells are reset first so that a frame with fewer than six entries shows "-"
				// instead of values left over from the previous frame.
				for (TextView cell : new TextView[]{sma5Text, ema5Text, sma10Text, ema10Text, sma20Text, ema20Text, sma50Text, ema50Text, sma100Text, ema100Text, sma200Text, ema200Text}) {
					cell.setText("-");
					cell.setBackground(null);
				}

				// Each index can add up to two votes, one from the SMA and one from the EMA. With
				// six entries the tallies total at most 12. Indices past 5 still vote but have no
				// cell in the switch.
				for (int i=0; i<elementSma.length(); i++) {

					AppLogger.debug(tag, "Close: " + indexData.getClose() + "|cell:" + elementSma.getDouble(i));

					int nilaiSma, nilaiEma;
					// The match is exact and case-sensitive. "BUY" gives green and adds one buy
					// vote, "SELL" gives red and adds one sell vote, and anything else, such as
					// "NEUTRAL", gives grey and no vote.
					if (elementSmaRec.getString(i).equals("BUY")) {
						nilaiSma = colorList[0];
						mBuy ++;
					}
					else if (elementSmaRec.getString(i).equals("SELL")) {
						nilaiSma = colorList[1];
						mSell ++;
					}
					else nilaiSma = colorList[2];

					if (elementEmaRec.getString(i).equals("BUY")) {
						nilaiEma = colorList[0];
						mBuy ++;
					}
					else if (elementEmaRec.getString(i).equals("SELL")) {
						nilaiEma = colorList[1];
						mSell ++;
					}
					else nilaiEma = colorList[2];

					// Each cell shows the value rounded to two decimals, with the recommendation
					// string on a second line.
					switch (i) {
						case 0:
							sma5Text.setText(CommonUtils.formatTwoDecimals(elementSma.getDouble(i)) + "\n" + elementSmaRec.getString(i));
							ema5Text.setText(CommonUtils.formatTwoDecimals(elementEma.getDouble(i)) + "\n" + elementEmaRec.getString(i));

							sma5Text.setBackgroundColor(nilaiSma);
							ema5Text.setBackgroundColor(nilaiEma);
							break;
						case 1:
							sma10Text.setText(CommonUtils.formatTwoDecimals(elementSma.getDouble(i)) + "\n" + elementSmaRec.getString(i));
							ema10Text.setText(CommonUtils.formatTwoDecimals(elementEma.getDouble(i)) + "\n" + elementEmaRec.getString(i));

							sma10Text.setBackgroundColor(nilaiSma);
							ema10Text.setBackgroundColor(nilaiEma);

							break;
						case 2:

							sma20Text.setText(CommonUtils.formatTwoDecimals(elementSma.getDouble(i)) + "\n" + elementSmaRec.getString(i));
							ema20Text.setText(CommonUtils.formatTwoDecimals(elementEma.getDouble(i)) + "\n" + elementEmaRec.getString(i));

							sma20Text.setBackgroundColor(nilaiSma);
							ema20Text.setBackgroundColor(nilaiEma);

							break;
						case 3:

							sma50Text.setText(CommonUtils.formatTwoDecimals(elementSma.getDouble(i)) + "\n" + elementSmaRec.getString(i));
							ema50Text.setText(CommonUtils.formatTwoDecimals(elementEma.getDouble(i)) + "\n" + elementEmaRec.getString(i));

							sma50Text.setBackgroundColor(nilaiSma);
							ema50Text.setBackgroundColor(nilaiEma);

							break;
						case 4:

							sma100Text.setText(CommonUtils.formatTwoDecimals(elementSma.getDouble(i)) + "\n" + elementSmaRec.getString(i));
							ema100Text.setText(CommonUtils.formatTwoDecimals(elementEma.getDouble(i)) + "\n" + elementEmaRec.getString(i));

							sma100Text.setBackgroundColor(nilaiSma);
							ema100Text.setBackgroundColor(nilaiEma);

							break;
						case 5:

							sma200Text.setText(CommonUtils.formatTwoDecimals(elementSma.getDouble(i)) + "\n" + elementSmaRec.getString(i));
							ema200Text.setText(CommonUtils.formatTwoDecimals(elementEma.getDouble(i)) + "\n" + elementEmaRec.getString(i));

							sma200Text.setBackgroundColor(nilaiSma);
							ema200Text.setBackgroundColor(nilaiEma);

							break;
					}
				}
			}
			else {
				movingAverageTable.setVisibility(View.GONE);
				movingAverageTitle.setText("MOVING AVERAGES: NO DATA");
			}

			// Only moving-average recommendations are counted; signals in the indicator table
			// below never change these tallies. With no SMA data both stay 0.
			AppLogger.debug(tag, "Total buy: " + mBuy + "\nTotal sell: " + mSell);
			totalSellBuy.setText("Buy: " + mBuy + "\nSell: " + mSell );

			String summaryText;
			int mColor ;
			// The colour stays grey for every NEUTRAL outcome, since only the BUY and SELL
			// branches replace it.
			mColor = getActivity().getResources().getColor(R.color.grey_trx_item);;

			// The side with more signals wins: 9 or more is strong, 6 or more a plain signal, fewer is neutral
			if (mBuy > mSell) {
				// For example, 7 buy and 3 sell gives "BUY" in green, 5 buy and 2 sell gives
				// "NEUTRAL" because 5 is under 6, and 6 against 6 gives "NEUTRAL" as a tie.
				if (mBuy >= 9) {
					summaryText = "STRONG\nBUY";
					mColor = getActivity().getResources().getColor(R.color.green_up);
				}
				else if (mBuy >= 6) {
					summaryText = "BUY";
					mColor = getActivity().getResources().getColor(R.color.green_up);
				}
				else summaryText = "NEUTRAL";
			}
			else if (mSell > mBuy) {
				if (mSell >= 9) {
					summaryText = "STRONG\nSELL";
					mColor = getActivity().getResources().getColor(R.color.red_down);
				}
				else if (mSell >= 6) {
					summaryText = "SELL";
					mColor = getActivity().getResources().getColor(R.color.red_down);
				}
				else  summaryText = "NEUTRAL";
			}
			else summaryText = "NEUTRAL";

			summary.setText(summaryText);
			summary.setBackgroundColor(mColor);

			// Tech ind: keep the header row, rebuild the rest
			if (technicalIndicatorTable.getChildCount() > 1) {
				// Removing every row from index 1 onward drops all rows added by earlier calls, so
				// switching frames does not stack duplicate rows.
				technicalIndicatorTable.removeViews(1, technicalIndicatorTable.getChildCount() - 1);
			}

			// The padding and margin are converted from dp, so the spacing scales with screen
			// density.
			int paddingSize = CommonUtils.dpToPixels(getActivity(), 5);
			int marginSize = CommonUtils.dpToPixels(getActivity(), 1);
			if (elementInd != null && elementInd.length() > 0) {
				technicalIndicatorTable.setVisibility(View.VISIBLE);
				techIndicatorText.setText("TECHNICAL INDICATOR");

				for (int i=0; i<elementInd.length(); i++) {

					// Each entry is "indicator;value;signal"
					String eleArr[] = elementInd.getString(i).split(";");
					// Entries with fewer than three ';'-separated fields are skipped, and fields
					// after the third are ignored. For example, "X;1.5;BUY" gives X, 1.5 and BUY.
					if (eleArr.length < 3) continue;
					String ind = eleArr[0];
					String value = eleArr[1];
					String signal = eleArr[2];

					TableRow tr = new TableRow(getActivity());
					// Row ids are offset by 100 from the array index, so skipped entries leave
					// gaps in the ids.
					tr.setId(i + 100);
					tr.setPadding(paddingSize,0,0,0);
					TableRow.LayoutParams trLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
					tr.setLayoutParams(trLayoutParams);

					// The stripes follow the array index i rather than the number of rows added,
					// so a skipped entry can put two rows of the same shade next to each other.
					if (i % 2 != 0) {
						tr.setBackgroundColor(getResources().getColor(R.color.item_highligh));
					}

					TextView tv1 = new TextView(getActivity());
					tv1.setTextColor(getResources().getColor(R.color.white_title));
					tv1.setGravity(Gravity.LEFT);
					// The column weights are 2 for the name and 1 each for the value and the
					// signal, so the name gets half the row width.
					TableRow.LayoutParams tvLayoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2f);

					tv1.setLayoutParams(tvLayoutParams);
					tv1.setText("" + ind);
					tr.addView(tv1);

					TextView tv2 = new TextView(getActivity());
					tv2.setTextColor(getResources().getColor(R.color.white_title));
					tv2.setGravity(Gravity.CENTER);
					tv2.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
					tv2.setText("" + value);
					tr.addView(tv2);

					TextView tv3 = new TextView(getActivity());
					tv3.setTextColor(getResources().getColor(R.color.white_title));
					tv3.setGravity(Gravity.CENTER);
					tv3.setPadding(paddingSize,paddingSize,paddingSize,paddingSize);
					TableRow.LayoutParams tvLayoutParamsSignal = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
					tvLayoutParamsSignal.setMargins(marginSize,marginSize,marginSize,marginSize);
					tv3.setLayoutParams(tvLayoutParamsSignal);
					tv3.setText(""  + signal);

					// The checks are substring tests in this order, so "STRONG BUY" is green. A
					// signal containing none of the three words gets yellow.
					if (signal.contains("BUY")) tv3.setBackgroundResource(R.color.green_up);
					else if (signal.contains("SELL")) tv3.setBackgroundResource(R.color.red_down);
					else if (signal.contains("NEUTRAL")) tv3.setBackgroundResource(R.color.grey_trx_item);
					else tv3.setBackgroundResource(R.color.yellow_stay);
					tr.addView(tv3);

					TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
					technicalIndicatorTable.addView(tr, trParams);
				}

			}
			else {
				technicalIndicatorTable.setVisibility(View.GONE);
				techIndicatorText.setText("TECHNICAL INDICATOR: NO DATA");
			}

		} catch (JSONException e) {
			AppLogger.error(tag, e.getMessage());
		}
	}

	/**
	 * Only when onCreate left indexData null does this read the "data" entry written by
	 * onSaveInstanceState. Binding must come before highlightTimeFrame, which starts the first
	 * fill.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		AppLogger.debug(tag, "onActivityCreated");
		super.onActivityCreated(savedInstanceState);

		if (indexData == null) indexData = (IndexDataObject) savedInstanceState.getSerializable("data");

		bindViews(rootView);
		highlightTimeFrame();
	}

	/**
	 * A click from any other view returns without refreshing.
	 */
	@Override
	public void onClick(View view) {
		if (view == dailyButton) timeFrame = TimeFrame.DAILY;
		else if (view == hourlyButton) timeFrame = TimeFrame.HOURLY;
		else if (view == min15Button) timeFrame = TimeFrame.M15;
		else if (view == min5Button) timeFrame = TimeFrame.M5;
		else return;

		highlightTimeFrame();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A retained instance survives a configuration change without onCreate running again, so
		// timeFrame and indexData keep their values while the views are rebound in
		// onActivityCreated.
		setRetainInstance(true);
		AppLogger.debug(tag, "onCreate");

		setHasOptionsMenu(true);

		// The host must be an ActivityWorldIndexDetailContainer, or this cast throws
		// ClassCastException.
		container = (ActivityWorldIndexDetailContainer) getActivity();
		indexData = container.getIndexData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the view itself. rootView is
		// kept for bindViews in onActivityCreated.
		rootView = inflater.inflate(R.layout.fragment_world_index_technical, container, false);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// This is the key read back in onActivityCreated when indexData is null.
		outState.putSerializable("data", indexData);
	}

}
