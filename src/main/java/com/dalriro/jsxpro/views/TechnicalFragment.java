/*
 * Shows moving-average and technical-indicator tables for one market instrument, over a timeframe
 * the user picks from five buttons. The instrument comes from the host activity, the saved bundle
 * or refreshData, and timeframe starts at DAILY. A button click sets timeframe, and
 * updateTimeframeButtons highlights the chosen button and then posts populateTables.
 * populateTables reads that timeframe's JSON strings from marketData, fills the fixed SMA/EMA
 * cells, counts buy and sell votes into a summary and rebuilds the indicator rows. bindViews must
 * run, in onActivityCreated, before any painting, since every view field starts null.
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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class TechnicalFragment extends Fragment implements View.OnClickListener {

	/**
	 * Inflated in onCreateView and handed to bindViews in onActivityCreated.
	 */
	private View rootView;
	private String logTag = "MarketDetailTechnical";
	private ActivityMarketDetailContainer activity;
	private BloombergDataObject marketData;
	private TextView weeklyButton;
	private TextView dailyButton;
	private TextView hourlyButton;
	private TextView min15Button;
	private TextView min5Button;
	/**
	 * Twelve cells for the SMA/EMA pairs. populateTables fills one pair per array index from 0 to
	 * 5, in the order 5, 10, 20, 50, 100, 200.
	 */
	private TextView sma5;
	private TextView ema5;
	private TextView sma10;
	private TextView ema10;
	private TextView sma20;
	private TextView ema20;
	private TextView sma50;
	private TextView ema50;
	private TextView sma100;
	private TextView ema100;
	private TextView sma200;
	private TextView ema200;
	private TextView buySellTotal;
	private TextView summaryText;
	/**
	 * Chooses both the highlighted button and which five marketData getters populateTables reads.
	 */
	private TimeFrame timeframe = TimeFrame.DAILY;
	private TableLayout indicatorTable;
	private TableLayout movingAverageTable;
	private TextView movingAverageTitle;
	private TextView indicatorTitle;

	/**
	 * Looks up every view by id in the given root and makes this fragment the click listener of
	 * the five timeframe buttons. refreshData treats a non-null weeklyButton as the sign that this
	 * has run.
	 */
	private void bindViews(View aContextView) {
		weeklyButton = (TextView) aContextView.findViewById(R.id.weekly);
		dailyButton = (TextView) aContextView.findViewById(R.id.daily);
		hourlyButton = (TextView) aContextView.findViewById(R.id.hourly);
		min15Button = (TextView) aContextView.findViewById(R.id.min15);
		min5Button = (TextView) aContextView.findViewById(R.id.min5);
		weeklyButton.setOnClickListener(this);
		dailyButton.setOnClickListener(this);
		hourlyButton.setOnClickListener(this);
		min15Button.setOnClickListener(this);
		min5Button.setOnClickListener(this);
		sma5 = (TextView) aContextView.findViewById(R.id.s5);
		ema5 = (TextView) aContextView.findViewById(R.id.e5);
		sma10 = (TextView) aContextView.findViewById(R.id.s10);
		ema10 = (TextView) aContextView.findViewById(R.id.e10);
		sma20 = (TextView) aContextView.findViewById(R.id.s20);
		ema20 = (TextView) aContextView.findViewById(R.id.e20);
		sma50 = (TextView) aContextView.findViewById(R.id.s50);
		ema50 = (TextView) aContextView.findViewById(R.id.e50);
		sma100 = (TextView) aContextView.findViewById(R.id.s100);
		ema100 = (TextView) aContextView.findViewById(R.id.e100);
		sma200 = (TextView) aContextView.findViewById(R.id.s200);
		ema200 = (TextView) aContextView.findViewById(R.id.e200);
		buySellTotal = (TextView) aContextView.findViewById(R.id.total_sell_buy);
		summaryText = (TextView) aContextView.findViewById(R.id.summarynya);
		indicatorTable = (TableLayout) aContextView.findViewById(R.id.ti_table);
		movingAverageTable = (TableLayout) aContextView.findViewById(R.id.boq_table);
		movingAverageTitle = (TextView) aContextView.findViewById(R.id.tv_moving_average);
		indicatorTitle = (TextView) aContextView.findViewById(R.id.tv_tech_indocator);
	}



	@Override
	public void onClick(View view) {
		// Views are matched by identity against the five buttons. A click from any other view
		// keeps the timeframe but still repaints the buttons and rebuilds the tables.
		if (view == weeklyButton) {
			timeframe = TimeFrame.WEEKLY;
		}

		if (view == dailyButton) {
			timeframe = TimeFrame.DAILY;
		}

		if (view == hourlyButton) {
			timeframe = TimeFrame.HOURLY;
		}

		if (view == min15Button) {
			timeframe = TimeFrame.M15;
		}

		if (view == min5Button) {
			timeframe = TimeFrame.M5;
		}
		updateTimeframeButtons();
	}

	private void updateTimeframeButtons () {
		AppLogger.debug(logTag,"switchCurrentPosition");
		// Exactly one button gets the light background and the other four get the dark one. The
		// final else covers M5.
		if (timeframe == TimeFrame.WEEKLY) {
			weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
			dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
		}
		else if (timeframe == TimeFrame.DAILY) {
			weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
			hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
		}
		else if (timeframe == TimeFrame.HOURLY) {
			weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_light));
			min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
		}
		else if (timeframe == TimeFrame.M15) {
			weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_light));
			min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
		} else {
			weeklyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			dailyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			hourlyButton.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			min15Button.setBackgroundColor(getResources().getColor(R.color.button_material_dark));
			min5Button.setBackgroundColor(getResources().getColor(R.color.button_material_light));
		}

		// populateTables creates and adds views, so it is posted to the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				populateTables();
			}
		});
	}

	private void populateTables() {

		try {
			// All five start null and are assigned only inside the branch that matches timeframe.
			JSONArray smaInd = null;
			JSONArray emaInd = null;
			JSONArray smaRec = null;
			JSONArray emaRec = null;
			JSONArray refInd = null;
			// Each branch reads five JSON strings for the chosen frame. A parse failure goes
			// straight to the catch at the end, which hides both tables.
			if (timeframe==TimeFrame.WEEKLY) {
				smaInd = new JSONArray(marketData.getSma_1w());
				emaInd = new JSONArray(marketData.getEma_1w());
				smaRec = new JSONArray(marketData.getSma_1w_rec());
				emaRec = new JSONArray(marketData.getEma_1w_rec());
				refInd = new JSONArray(marketData.getInd_1w());
			} else if (timeframe==TimeFrame.DAILY) {
				smaInd = new JSONArray(marketData.getSma_1d());
				emaInd = new JSONArray(marketData.getEma_1d());
				smaRec = new JSONArray(marketData.getSma_1d_rec());
				emaRec = new JSONArray(marketData.getEma_1d_rec());
				refInd = new JSONArray(marketData.getInd_1d());
			}  else if (timeframe==TimeFrame.HOURLY) {
				smaInd = new JSONArray(marketData.getSma_1h());
				emaInd = new JSONArray(marketData.getEma_1h());
				smaRec = new JSONArray(marketData.getSma_1h_rec());
				emaRec = new JSONArray(marketData.getEma_1h_rec());
				refInd = new JSONArray(marketData.getInd_1h());
			} else if (timeframe==TimeFrame.M5) {
				smaInd = new JSONArray(marketData.getSma_5m());
				emaInd = new JSONArray(marketData.getEma_5m());
				smaRec = new JSONArray(marketData.getSma_5m_rec());
				emaRec = new JSONArray(marketData.getEma_5m_rec());
				refInd = new JSONArray(marketData.getInd_5m());
			} else if (timeframe==TimeFrame.M15) {
				smaInd = new JSONArray(marketData.getSma_15m());
				emaInd = new JSONArray(marketData.getEma_15m());
				smaRec = new JSONArray(marketData.getSma_15m_rec());
				emaRec = new JSONArray(marketData.getEma_15m_rec());
				refInd = new JSONArray(marketData.getInd_15m());
			}

			// Each array index adds at most one vote from smaRec and one from emaRec. A six-entry
			// array gives up to twelve votes, and indexes past 5 still vote even though the switch
			// shows nothing for them.
			int buy = 0;
			int sell = 0;
			int greenColor = ContextCompat.getColor(getActivity(), R.color.green_up);
			int redColor = ContextCompat.getColor(getActivity(), R.color.red_down);
			// Holds the grey_trx_item colour, used for any recommendation other than BUY or SELL
			// and for a neutral summary.
			int yellowColor = ContextCompat.getColor(getActivity(), R.color.grey_trx_item);

			// smaInd's length drives the loop, and smaRec, emaRec and emaInd are read at the same
			// index. If any of them is shorter than smaInd, the read throws and lands in the outer
			// catch.
			if (smaInd != null && (smaInd.length() > 0)) {
				movingAverageTable.setVisibility(View.VISIBLE);
				movingAverageTitle.setText("MOVING AVERAGES");
				for (int i = 0; i < smaInd.length(); i++) {
					int smaColor = yellowColor;
					int emaColor = yellowColor;
					// Recommendations are matched exactly, so text such as "STRONG BUY" or a
					// lowercase "buy" counts for neither side and stays grey.
					if (smaRec.getString(i).equals("BUY")) {
						smaColor = greenColor;
						buy++;
					} else if (smaRec.getString(i).equals("SELL")) {
						smaColor = redColor;
						sell++;
					}

					if (emaRec.getString(i).equals("BUY")) {
						emaColor = greenColor;
						buy++;
					} else if (emaRec.getString(i).equals("SELL")) {
						emaColor = redColor;
						sell++;
					}

					// The index picks the cell pair: index 0 fills the 5 pair and index 5 fills
					// the 200 pair.
					switch (i) {
						case 0:
							sma5.setText(CommonUtils.formatTwoDecimals(smaInd.getDouble(i)) + "\n" + smaRec.getString(i));
							ema5.setText(CommonUtils.formatTwoDecimals(emaInd.getDouble(i)) + "\n" + emaRec.getString(i));
							sma5.setBackgroundColor(smaColor);
							ema5.setBackgroundColor(emaColor);
							break;
						case 1:
							sma10.setText(CommonUtils.formatTwoDecimals(smaInd.getDouble(i)) + "\n" + smaRec.getString(i));
							ema10.setText(CommonUtils.formatTwoDecimals(emaInd.getDouble(i)) + "\n" + emaRec.getString(i));
							sma10.setBackgroundColor(smaColor);
							ema10.setBackgroundColor(emaColor);
							break;
						case 2:
							// For indexes 2 to 5, a non-numeric value shows NA and still shows the
							// recommendation. At indexes 0 and 1 the same failure hides both
							// tables through the outer catch.
							try {
								sma20.setText(CommonUtils.formatTwoDecimals(smaInd.getDouble(i)) + "\n" + smaRec.getString(i));
								ema20.setText(CommonUtils.formatTwoDecimals(emaInd.getDouble(i)) + "\n" + emaRec.getString(i));
							} catch (JSONException e) {
								sma20.setText("NA\n" + smaRec.getString(i));
								ema20.setText("NA\n" + emaRec.getString(i));
							}
							sma20.setBackgroundColor(smaColor);
							ema20.setBackgroundColor(emaColor);
							break;
						case 3:
							try {
								sma50.setText(CommonUtils.formatTwoDecimals(smaInd.getDouble(i)) + "\n" + smaRec.getString(i));
								ema50.setText(CommonUtils.formatTwoDecimals(emaInd.getDouble(i)) + "\n" + emaRec.getString(i));
							} catch (JSONException e) {
								sma50.setText("NA\n" + smaRec.getString(i));
								ema50.setText("NA\n" + emaRec.getString(i));
							}
							sma50.setBackgroundColor(smaColor);
							ema50.setBackgroundColor(emaColor);
							break;
						case 4:
							try {
								sma100.setText(CommonUtils.formatTwoDecimals(smaInd.getDouble(i)) + "\n" +smaRec.getString(i));
								ema100.setText(CommonUtils.formatTwoDecimals(emaInd.getDouble(i)) + "\n" + emaRec.getString(i));
							} catch (JSONException e) {
								sma100.setText("NA\n" + smaRec.getString(i));
								ema100.setText("NA\n" + emaRec.getString(i));
							}
							sma100.setBackgroundColor(smaColor);
							ema100.setBackgroundColor(emaColor);
							break;
						case 5:
							try {
								sma200.setText("" + CommonUtils.formatTwoDecimals(smaInd.getDouble(i)) + "\n" + smaRec.getString(i));
								ema200.setText(CommonUtils.formatTwoDecimals(emaInd.getDouble(i)) + "\n" + emaRec.getString(i));
							} catch (JSONException e) {
								sma200.setText("NA\n" + smaRec.getString(i));
								ema200.setText("NA\n" + emaRec.getString(i));
							}
							sma200.setBackgroundColor(smaColor);
							ema200.setBackgroundColor(emaColor);
							break;
						default:
							break;
					}
				}
			} else {
				movingAverageTable.setVisibility(View.GONE);
				movingAverageTitle.setText("MOVING AVERAGES: NO DATA");
			}

			AppLogger.debug(logTag, "Total buy: " + buy + "\nTotal sell: " + sell);
			// Set even when the moving-average table is hidden for lack of data, in which case
			// both counts are 0.
			buySellTotal.setText("Buy: " + buy + "\nSell: " + sell);

			// The leading side's own count decides the summary strength
			int textColor = yellowColor;
			String summary = "NEUTRAL";
			// Worked cases: buy 10 and sell 2 gives STRONG BUY, and buy 7 and sell 4 gives BUY.
			// Buy 5 and sell 1 stays NEUTRAL because 5 is below 6, and equal counts are always
			// NEUTRAL.
			if (buy > sell) {
				if (buy >= 9) {
					summary = "STRONG\nBUY";
					textColor = greenColor;
				} else if (buy >= 6) {
					summary = "BUY";
					textColor = greenColor;
				}
			} else if (buy < sell) {
				if (sell >= 9) {
					summary = "STRONG\nSELL";
					textColor = redColor;
				}else if (sell >= 6) {
					summary = "SELL";
					textColor = redColor;
				}
			}

			summaryText.setText(summary);
			summaryText.setBackgroundColor(textColor);

			// Everything after child 0 is removed, so rows built by an earlier call do not pile up
			// when the timeframe changes. Child 0 stays.
			if (indicatorTable.getChildCount() > 1) {
				indicatorTable.removeViews(1, indicatorTable.getChildCount() - 1);
			}

			// Five dp of padding and one dp of margin are converted to pixels for the current
			// screen density.
			int paddingPx = CommonUtils.dpToPixels(getActivity(), 5);
			int marginPx = CommonUtils.dpToPixels(getActivity(), 1);
			if (refInd!=null && (refInd.length()>0)) {
				indicatorTable.setVisibility(View.VISIBLE);
				indicatorTitle.setText("TECHNICAL INDICATOR");
				for (int i = 0; i < refInd.length(); i++) {
					// Each entry is "name;value;status", and parts after the third are ignored.
					// With fewer than three parts, indexing throws. The catch then hides both
					// tables.
					String[] str = refInd.getString(i).split(";");
					String name = str[0];
					String val = str[1];
					String status = str[2];

					TableRow row = new TableRow(getActivity());
					// Row ids run from 100 upward, one per entry, so the fourth entry gets 103.
					int rowId = 100 + i;
					row.setId(rowId);
					row.setPadding(paddingPx, 0,0,0);
					row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
					// Odd indexes (the second, fourth and so on) get the highlight background,
					// which alternates the row shades.
					if (i%2!=0) {
						row.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.item_highligh));
					}
					{
						TextView textView = new TextView(getActivity());
						textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_title));
						textView.setGravity(Gravity.LEFT);
						// The name cell has weight 2, against weight 1 for each of the value and
						// status cells.
						TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 2);
						textView.setLayoutParams(params);
						textView.setText("" + name);
						row.addView(textView);
					}

					{
						TextView textView = new TextView(getActivity());
						textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_title));
						textView.setGravity(Gravity.CENTER);
						TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
						textView.setLayoutParams(params);
						textView.setText("" + val);
						row.addView(textView);
					}

					{
						TextView textView = new TextView(getActivity());
						textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.white_title));
						textView.setGravity(Gravity.CENTER);
						textView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
						TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1);
						params.setMargins(marginPx, marginPx, marginPx, marginPx);
						textView.setLayoutParams(params);
						textView.setText("" + status);

						// The checks run in order with contains. "STRONG BUY" is green, a status
						// holding both BUY and SELL is also green, and a status with none of the
						// three words gets yellow_stay.
						if (status.contains("BUY")) {
							textView.setBackgroundResource(R.color.green_up);
						} else if (status.contains("SELL")) {
							textView.setBackgroundResource(R.color.red_down);
						} else if (status.contains("NEUTRAL")) {
							textView.setBackgroundResource(R.color.grey_trx_item);
						} else {
							textView.setBackgroundResource(R.color.yellow_stay);
						}

						row.addView(textView);
					}
					TableLayout.LayoutParams tableRow = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
					indicatorTable.addView(row,tableRow);
				}
			} else {
				indicatorTable.setVisibility(View.GONE);
				indicatorTitle.setText("TECHNICAL INDICATOR: NO DATA");
			}

		} catch (Exception ex) {
				// Any failure, including a null marketData, leaves both tables hidden with NO DATA
				// titles. The buy/sell total and the summary may already have been updated by the
				// time this runs.
				AppLogger.error(logTag,ex.getMessage());
				movingAverageTable.setVisibility(View.GONE);
				movingAverageTitle.setText("MOVING AVERAGES: NO DATA");
				indicatorTable.setVisibility(View.GONE);
				indicatorTitle.setText("TECHNICAL INDICATOR: NO DATA");
		}
	}

	/**
	 * Swaps the instrument and repaints for the current timeframe. Before the views are bound, the
	 * data is only stored.
	 */
	public void refreshData(BloombergDataObject data) {
		AppLogger.debug(logTag,"refreshData");
		marketData = data;
		if (weeklyButton == null) {
			// Views are not bound yet; onActivityCreated paints the data once they are.
			return;
		}
		updateTimeframeButtons();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The bundle is read only when neither onCreate nor refreshData supplied data.
		if (marketData == null) {
			marketData = savedInstanceState.getParcelable("data");
		}
		// Views are bound and the buttons coloured on the UI thread.
		bindViews(rootView);
		updateTimeframeButtons();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps marketData and timeframe across activity recreation, and its
		// onCreate is not called again.
		setRetainInstance(true);
		AppLogger.debug(logTag, "onCreate");
		// The cast requires ActivityMarketDetailContainer as the host, and any other activity
		// throws ClassCastException here.
		activity = (ActivityMarketDetailContainer)getActivity();
		marketData = activity.getStockData();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_market_technical, container, false);
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored as a Parcelable under "data", the key that onActivityCreated reads back.
		outState.putParcelable("data", marketData);
	}

	/**
	 * Constants are compared only by identity, so their order has no effect on the shown code.
	 */
	private enum TimeFrame {
		HOURLY, DAILY, M15, M5, WEEKLY;
	}


}
