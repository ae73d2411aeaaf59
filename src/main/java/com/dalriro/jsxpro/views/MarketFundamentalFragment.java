/*
 * Shows a table of fundamental figures for one market item, plus a button that opens a detail
 * report. The data comes from the host activity in onCreate, or from saved state when that yields
 * null. onActivityCreated binds the views, and binding ends with populateTable. populateTable
 * clears the table and builds one row per entry of the JSON array from getFundamental, splitting
 * each entry on '|' into cells. refreshData swaps in a new data object and rebuilds, so it needs
 * the views to be bound first.
 */
package com.dalriro.jsxpro.views;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.screen.ActivityDetailReport;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;

import org.json.JSONArray;

public class MarketFundamentalFragment extends Fragment {
    private ActivityMarketDetailContainer container;
    private BloombergDataObject fundamentalData;
    private TableLayout fundTable;
    private TextView reportButton;
    private String logTag = "MarketDetailFundamental";
    private enum Interval {
        HOURLY, DAILY, M15, M5;
    }

    /**
     * Both are overwritten on every build; columnCount holds the last column index, not the count:
     * "A | B | C" gives 2.
     */
    private int rowCount =0;
    private int columnCount =0;

    private Interval interval = Interval.DAILY;
    private View rootView;

    /**
     * removeAllViews drops every row, header included, since the header is rebuilt from entry 0 of
     * the data.
     */
    private void populateTable() {
        fundTable.removeAllViews();

        // Any exception stops the build; rows already added stay in the table.
        try {
            JSONArray root = new JSONArray(fundamentalData.getFundamental());
            rowCount = root.length();
            AppLogger.debug(logTag, "root length: " + rowCount);
            for (int i = 0; i < rowCount; i++) {
                AppLogger.debug(logTag, "root ke:" + i + "|val " + root.getString(i));

                int cellPad = CommonUtils.dpToPixels(getActivity(), 5); // convert dp to pixels

                TableRow blankTableRow = new TableRow(getActivity());
                blankTableRow.setId(i + 100);
                blankTableRow.setPadding(cellPad, cellPad, cellPad, cellPad);
                TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                blankTableRow.setLayoutParams(params);
                // Row 0 is the header with the primary colour; after it, even indexes 2, 4 and so
                // on get the highlight.
                if (i == 0) {
                    blankTableRow.setBackgroundColor(getResources().getColor(R.color.ColorPrimary));
                }else if (i % 2 == 0){
                    blankTableRow.setBackgroundColor(getResources().getColor(R.color.item_highligh));
                }
                // Splits on '|' and swallows the spaces around it: "Revenue | 10 | 12" gives
                // "Revenue", "10" and "12".
                String[] column = root.getString(i).split("\\s*\\|\\s*");
                columnCount = column.length - 1;
                for (int j = 0; j <= columnCount; j++) {
                    TextView feelgoodtext = new TextView(getActivity());
                    feelgoodtext.setTextColor(getResources().getColor(R.color.white_title));
                    // The first column is left-aligned and the others right-aligned with side
                    // padding; all header cells are bold.
                    if (j == 0) {
                        if (i == 0) {
                            feelgoodtext.setTypeface(null, Typeface.BOLD);
                        }
                        feelgoodtext.setGravity(Gravity.LEFT);
                    } else {
                        if (i == 0) {
                            feelgoodtext.setTypeface(null, Typeface.BOLD);
                        }
                        feelgoodtext.setGravity(Gravity.RIGHT);
                        feelgoodtext.setPadding(cellPad, 0, cellPad, 0);
                    }
                    feelgoodtext.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 1f));
                    feelgoodtext.setText("" + column[j]);
                    // Every cell starts at 12 sp, and data cells outside the first column drop to
                    // 10 sp.
                    feelgoodtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    if (i != 0 && j != 0){
                        feelgoodtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
                    }
                    blankTableRow.addView(feelgoodtext);
                }
                fundTable.addView(blankTableRow, new TableLayout.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        }catch (Exception e){
            AppLogger.error(logTag, e.toString());
        }
    }

    private void bindViews(View view) {
        fundTable = view.findViewById(R.id.fund_table);
        reportButton = view.findViewById(R.id.tv_detail_report);
        // Reads fundamentalData at click time, so after refreshData the report opens for the new
        // code.
        reportButton.setOnClickListener(v -> {
            Intent ireport = new Intent(getActivity(), ActivityDetailReport.class);
            ireport.putExtra("code", fundamentalData.getCode());
            startActivity(ireport);
        });
        populateTable();
    }

    /**
     * populateTable uses fundTable, so this works only once bindViews has run.
     */
    public void refreshData(BloombergDataObject dataObject){
        AppLogger.debug(logTag, "refreshData");
        fundamentalData = dataObject;
        populateTable();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (fundamentalData== null) {
            fundamentalData = savedInstanceState.getParcelable("data");
        }
        bindViews(rootView);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        AppLogger.debug(logTag, "onCreate");
        setHasOptionsMenu(true);
        container = (ActivityMarketDetailContainer) getActivity();
        fundamentalData = container.getStockData();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_fundamental, container, false);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("data", fundamentalData);
    }
}
