/*
 * Shows a swipe-refreshable list of top stocks for one query and opens a detail screen for a
 * tapped row. onCreate takes the query and the request tag from the arguments. onViewCreated
 * connects the RecyclerView to the topStocks list and schedules the first load. loadTopStocks
 * fetches a JSON array, and parseTopStocks rebuilds topStocks in place and notifies the adapter. A
 * row tap runs loadStockDetail, which passes the response to openStockDetail to start
 * ActivityMarketDetailContainer. Each request carries logTag, so onDetach can cancel the ones
 * still pending.
 */
package com.dalriro.jsxpro.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.adapter.TopStockAdapter;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.TopStockObject;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarketTopStockFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{


    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipe;
    /**
     * onCreate adds the query as a suffix, so each fragment instance tags and cancels only its own
     * requests.
     */
    private String logTag = "MarketTopStockFragment";
    private LinearLayoutManager layoutManager;
    private Context context;
    private TopStockAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * setupRecyclerView passes this list to the adapter, and the click listener indexes it by row
     * position. It is cleared and refilled in place, and its order must match the rows shown.
     */
    private ArrayList<TopStockObject> topStocks = new ArrayList<>();
    /**
     * Taken from the "param1" argument and sent as the q parameter of the top-list request.
     */
    private String query;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_market_top_stock, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();

        // The first load runs 200 ms after the view exists. By then setupRecyclerView has created
        // the adapter that parseTopStocks notifies.
        new Handler().postDelayed(() -> loadTopStocks(), 200);
    }

    /**
     * Fetches the quote for one stock code while a progress dialog shows. On success the raw body
     * goes to openStockDetail; on failure the dialog is dismissed and the network alert is shown.
     */
    private void loadStockDetail(String code){
        progressDialog = UiHelper.showProgressDialog(context,getResources().getString(R.string.please_wait));

        String url = AppConstants.emptyText +"/quote/?"+ "company=" + AppConstants.loginPassword
                + "&ver=" + AppConstants.appVersion
                + "&machine_id=" + CommonUtils.getDefaultImei(context)
                + "&email=" + AppConstants.loginEmail
                + "&serial=" + AppConstants.clientSecret
                + "&code=" + code;


        OkhttpUtils.getInstance2(context).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object result) {
                UiHelper.dismissSafely(progressDialog);
                UiHelper.showAlert(context,context.getResources().getString(R.string.network_problem));
            }

            @Override
            public void onSuccess(Object result) {
                String data = (String) result;
                // The detail screen is started before the dialog is dismissed. openStockDetail
                // catches its own parse errors, so the dismissal still runs.
                openStockDetail(data);
                UiHelper.dismissSafely(progressDialog);
            }
        });
    }


    /**
     * Requests the top-stock list for the current query and shows the spinner until the callback
     * runs. A failure only logs and stops the spinner, so the previous rows stay on screen.
     */
    private void loadTopStocks(){

        String url =  AppConstants.emptyText +"/toplist/?"+ "company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        url += "&device_id=" + CommonUtils.getDefaultImei(context);
        url += "&email=" + AppConstants.loginEmail;
        url += "&serial=" + AppConstants.clientSecret;
        url += "&q=" + query;

        // credentials in the query are kept out of the log
        AppLogger.debug(logTag, "URL: " + AppConstants.emptyText + "/toplist/");
        swipe.setRefreshing(true);

        OkhttpUtils.getInstance2(context).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object result) {

                swipe.setRefreshing(false);
                Log.e(logTag, "onFailure: " + result);

            }

            @Override
            public void onSuccess(Object result) {
                String response  = (String) result;

                parseTopStocks(response);

                swipe.setRefreshing(false);
            }
        });
    }

    /**
     * Must run before any load. It creates the adapter that parseTopStocks notifies and registers
     * this fragment as the swipe refresh listener.
     */
    private void setupRecyclerView() {

        // Setting the Refresh Listener (Swipe)
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipe.setOnRefreshListener(this);

        // set layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // add custom divider
        recyclerView.addItemDecoration(new LineDividerDecoration(context));

        // create an adapter
        adapter = new TopStockAdapter(context,topStocks);

        // set item listener here
        adapter.setClickListener(createItemClickListener());

        // set adapter
        recyclerView.setAdapter(adapter);

    }

    /**
     * param1 becomes the list query in onCreate. Both values go into the argument bundle, which is
     * kept when the fragment is recreated.
     */
    public static MarketTopStockFragment newInstance(String param1, String param2) {
        MarketTopStockFragment fragment = new MarketTopStockFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Expects a JSON array and uses only its first element. An empty array or a malformed body
     * throws; the catch shows the same network-problem alert as a failed request.
     */
    private void openStockDetail(String data) {

        try {
            JSONArray jsonArray = new JSONArray(data);

            JSONObject jsonData = jsonArray.getJSONObject(0);

            BloombergDataObject tradeObj = CommonUtils.parseBloombergObject(jsonData);

            Intent intent = new Intent(context, ActivityMarketDetailContainer.class);
            intent.putExtra("data", tradeObj);
            intent.putExtra("from", "ActivityTopStock");
            startActivity(intent);

        } catch (Exception ex) {
            AppLogger.error(logTag,"processBloombergData===" +ex.toString());
            UiHelper.showAlert(context,context.getResources().getString(R.string.network_problem));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the attached context. It is later used for dialogs, the HTTP client and the list
        // setup.
        this.context = getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            query = getArguments().getString("param1");
            getArguments().getString("param2");

            // This runs before any request is made, so the tag sent with each request matches the
            // one onDetach cancels. For example, query "abc" gives the tag
            // "MarketTopStockFragment_abc".
            logTag = logTag + "_" + query;
        }
    }



    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Rebuilds topStocks from a JSON array of objects. Fields read with getString, getDouble,
     * getLong or getInt are required, and a missing or mistyped one throws, which ends the loop.
     * Rows parsed before the bad element stay in the list. name uses optString and is an empty
     * string when absent. A null or empty body leaves the list empty, and the adapter is notified
     * either way.
     */
    private void parseTopStocks(String recieve_data){

        topStocks.clear();

        if(recieve_data != null && !recieve_data.equals("")){
            try {
                JSONArray jsonArray = new JSONArray(recieve_data);

                for(int i = 0 ; i < jsonArray.length(); i++){

                    JSONObject jsonData = jsonArray.getJSONObject(i);

                    TopStockObject topStockObject = new TopStockObject();


                    topStockObject.setCode(jsonData.getString("code"));
                    topStockObject.setOpen(jsonData.getDouble("open"));
                    topStockObject.setHigh(jsonData.getDouble("high"));
                    topStockObject.setLow(jsonData.getDouble("low"));
                    topStockObject.setTime(jsonData.getLong("time"));
                    topStockObject.setDate(jsonData.getString("date"));
                    topStockObject.setVolume(jsonData.getDouble("volume"));
                    topStockObject.setFreq(jsonData.getInt("freq"));
                    topStockObject.setPrev_close(jsonData.getDouble("prev_close"));
                    topStockObject.setClose(jsonData.getDouble("close"));
                    topStockObject.setAvg_price(jsonData.getDouble("avg_price"));
                    topStockObject.setName(jsonData.optString("name"));

                    topStocks.add(topStockObject);
                }
            } catch (Exception ex) {
                AppLogger.error(logTag, ex.toString());
            }
        }

        adapter.notifyDataSetChanged();
    }

    private TopStockAdapter.TopStockClickListener createItemClickListener() {
        return new TopStockAdapter.TopStockClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position comes from the adapter and indexes topStocks directly, so it is valid
                // only while the list matches the rows on screen.
                TopStockObject topStockObject = topStocks.get(
                        position);

                loadStockDetail(topStockObject.getCode());
            }
        };
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads without clearing first, so the old rows stay until
        // parseTopStocks replaces them.
        loadTopStocks();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancels requests still pending under this instance's tag, the same tag passed to every
        // get call in this class.
        OkhttpUtils.getInstance2(context).cancelByTag(logTag);
    }
}
