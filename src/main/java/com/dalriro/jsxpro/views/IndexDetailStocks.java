/*
 * Shows market data for the stock codes passed into the fragment, with pull-to-refresh, and opens
 * a quote screen when a row is tapped. newInstance stores the codes and a title in the arguments,
 * and onCreate reads them back. onCreateView binds the views, and onActivityCreated then calls
 * setupViews, which wires up the adapter and schedules the first fetchWatchlist. fetchWatchlist
 * joins the codes into one request, and parseStocks refills the shared items list in code order. A
 * tap reads the code at that adapter position from items and passes it to fetchDetail, which hands
 * the response to CommonUtils.openQuoteDetail.
 */
package com.dalriro.jsxpro.views;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.WatchlistAdapter;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.ListObject;
import com.dalriro.jsxpro.object.StockIndexObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexDetailStocks extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Read from the "param1" argument in onCreate. It stays null when the fragment has no
     * arguments, and fetchWatchlist then returns without sending a request.
     */
    private ArrayList<StockIndexObject> stockList;
    private String title;
    /**
     * Used both as the log tag and as the tag passed to the progress dialog helper and to
     * OkhttpUtils.get.
     */
    private String logTag = "IndexDetailStocks";
    /**
     * Replaced on each fetchDetail call and dismissed through dismissSafely in both the success
     * and the failure callback.
     */
    private ProgressDialog progressDialog;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipe;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    private WatchlistAdapter adapter;
    /**
     * The same instance is given to WatchlistAdapter in setupViews and read by the row click
     * listener. parseStocks only clears and refills it and never reassigns the field.
     */
    public ArrayList<ListObject> items = new ArrayList<ListObject>();


    /**
     * Sorts in place, ascending and ignoring case. For example, "bbca", "AALI", "Bbri" becomes
     * AALI, bbca, Bbri. Collections.sort is stable, so codes that differ only in case keep their
     * input order.
     */
    private void sortByCode(ArrayList<ListObject> list) {
        Collections.sort(list, new Comparator<ListObject>() {
            public int compare(ListObject listObject, ListObject other) {
                return listObject.getCode().compareToIgnoreCase(other.getCode());
            }
        });
    }

    /**
     * Shows a cancellable progress dialog, builds the quote URL for one code, logs a masked copy
     * of it and sends a GET request.
     */
    private void fetchDetail(String code) {
        progressDialog = UiHelper.showCancellableProgressDialog(getActivity(), getResources().getString(R.string.please_wait), logTag);
        String sStockQuoteApiUrl = AppConstants.emptyText + "/quote/" +
                "?company=" + AppConstants.loginPassword +
                "&ver=" + AppConstants.appVersion +
                "&machine_id=" + CommonUtils.getDefaultImei(getActivity());
        // email and serial are left out of the log, and company is masked in it
        String loggedUrl = sStockQuoteApiUrl + "&code=" + code;

        sStockQuoteApiUrl += "&email=" + AppConstants.loginEmail +
                "&serial=" + AppConstants.clientSecret +
                "&code=" + code;

        AppLogger.debug(logTag, "URL: " + loggedUrl.replace("company=" + AppConstants.loginPassword, "company=***"));
        OkhttpUtils.getInstance2(getActivity())
                .get(sStockQuoteApiUrl, logTag, new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object response) {
                        // The dialog is dismissed before the isAdded check, so it closes even when
                        // the fragment has already left the screen.
                        UiHelper.dismissSafely(progressDialog);
                        // the user may have left the screen while the request ran
                        if (!isAdded()) {
                            return;
                        }
                        // getResources needs an attached fragment, which is why the isAdded check
                        // comes first.
                        UiHelper.showAlert(getActivity(), getResources().getString(R.string.network_problem));
                    }

                    @Override
                    public void onSuccess(Object response) {
                        // The callback delivers an Object, and this cast expects the response body
                        // as a String.
                        String data = (String) response;
                        UiHelper.dismissSafely(progressDialog);
                        AppLogger.debug(logTag,"Dialog telolet Dismisssedddddddd");
                        // The raw response text is passed on unchanged. Parsing it is left to
                        // openQuoteDetail.
                        CommonUtils.openQuoteDetail(getContext(),data);
                    }
                });
    }

    /**
     * Joins every code in stockList with commas and sends them as the q parameter of a single
     * watchlist request. The result goes to parseStocks.
     */
    private void fetchWatchlist() {
        StringBuilder codeForQuery = new StringBuilder();
        // With nothing to query, no request is sent and the refresh spinner is not started.
        if (stockList == null || stockList.size() == 0) {
            AppLogger.debug(logTag, "getListData => null or size 0");
            return;
        }

        // The first code starts the builder and each later code is added with a comma before it,
        // so there is no leading or trailing comma. For example, [BBCA, TLKM] becomes "BBCA,TLKM".
        for (int i = 0; i < stockList.size(); i++) {
            if (i == 0) {
                codeForQuery = new StringBuilder(stockList.get(i).getCode());
            } else {
                codeForQuery.append(",");
                codeForQuery.append(stockList.get(i).getCode());
            }
        }
        String s = "getListData: title: " + title + "|total: " + stockList.size();
        String sStockQuoteApiUrl = AppConstants.emptyText + "/watchlist/" +
                "?company=" + AppConstants.loginPassword +
                "&ver=" + AppConstants.appVersion +
                "&machine_id=" + CommonUtils.getDefaultImei(getActivity());
        // email and serial are left out of the log, and company is masked in it
        String loggedUrl = sStockQuoteApiUrl + "&q=" + codeForQuery.toString();

        sStockQuoteApiUrl += "&email=" + AppConstants.loginEmail +
                "&serial=" + AppConstants.clientSecret +
                "&q=" + codeForQuery.toString();

        AppLogger.debug(logTag, "URL: " + loggedUrl.replace("company=" + AppConstants.loginPassword, "company=***"));
        // The spinner is also started here for the delayed first load from setupViews, not only
        // when the user pulls.
        swipe.setRefreshing(true);
        OkhttpUtils.getInstance2(getActivity())
                .get(sStockQuoteApiUrl, logTag, new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object response) {
                        // On failure only the spinner stops, and items keeps whatever it held
                        // before.
                        swipe.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        String data = (String) response;
                        // The list is rebuilt before the spinner stops, so the new rows are in
                        // place when it disappears.
                        parseStocks(data);
                        swipe.setRefreshing(false);
                    }
                });
    }

    /**
     * Needs swipe and recyclerView to be bound already, which is why it runs from
     * onActivityCreated after onCreateView.
     */
    private void setupViews()
    {
        // init recyclerview
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // Registering this fragment sends each pull gesture to onRefresh, which calls
        // fetchWatchlist again.
        swipe.setOnRefreshListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new LineDividerDecoration(AppController.getInstance()));
        adapter = new WatchlistAdapter(getActivity(), items);
        adapter.setClickListener(createItemClickListener());
        adapter.setLongClickListener(null);
        recyclerView.setAdapter(adapter);
        // The first fetch is posted to run on the UI thread 200 ms later instead of running inside
        // onActivityCreated.
        recyclerView.postDelayed(() ->{fetchWatchlist();},200);
    }

    /**
     * The "param1" and "param2" keys must match the ones onCreate reads back.
     */
    public static IndexDetailStocks newInstance(ArrayList<StockIndexObject> list, String param2) {
        IndexDetailStocks fragment = new IndexDetailStocks();
        Bundle args = new Bundle();
        args.putParcelableArrayList("param1",list);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects a JSON array of objects. getString and getDouble throw when a key is missing, while
     * freq and name are optional and fall back to 0 and an empty string. Null or empty data leaves
     * items empty.
     */
    private void parseStocks(String data) {
        this.items.clear();
        if (data != null && !data.equals("")) {
            try {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ListObject item = new ListObject();
                    item.setCode(jsonObject.getString("code"));
                    item.setOpen(jsonObject.getDouble("open"));
                    item.setHigh(jsonObject.getDouble("high"));
                    item.setLow(jsonObject.getDouble("low"));
                    item.setTime(jsonObject.getString("time"));
                    item.setDate(jsonObject.getString("date"));
                    if (i == 0) {
                        // Only the first object's date is stored in the app-wide
                        // AppConstants.sessionToken.
                        AppConstants.sessionToken = jsonObject.getString("date");
                    }
                    item.setVolume(jsonObject.getDouble("volume"));
                    item.setFreq(jsonObject.optInt("freq"));
                    item.setPrev_close(jsonObject.getDouble("prev_close"));
                    item.setClose(jsonObject.getDouble("close"));
                    item.setAvg_price(jsonObject.getDouble("avg_price"));
                    item.setName(jsonObject.optString("name"));
                    this.items.add(item);
                }
            } catch (Exception e) {
                AppLogger.error(logTag, e.toString());
            }
            // Sorting before the notify keeps adapter positions in code order, and the click
            // listener's items.get(position) depends on that same order.
            sortByCode(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a tapped adapter position into a code by looking it up in items, then passes the code
     * to fetchDetail.
     */
    private WatchlistAdapter.WatchlistClickListener createItemClickListener() {
        return new WatchlistAdapter.WatchlistClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                fetchDetail(items.get(position).getCode());
            }
        };
    }


    @Override
    public void onRefresh() {
        fetchWatchlist();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
    }

    /**
     * stockList and title stay null when no arguments were set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            stockList = getArguments().getParcelableArrayList("param1");
            title = getArguments().getString("param2");
            AppLogger.debug(logTag,"onCreate: "+title+" => "+stockList.size());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_index_detail_stocks, container, false);
        // The binding fills swipe and recyclerView. Both are used from setupViews onward.
        ButterKnife.bind(this,view);
        return view;
    }
}
