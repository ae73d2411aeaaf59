/*
 * Shows a pull-to-refresh list of market indices loaded from the quotelist request, keeps its rows
 * current from socket TRADE messages while the page is followed, and opens a detail screen for a
 * tapped index after fetching its quote. Visibility drives following: setUserVisibleHint(true), or
 * refresh() after a pause, registers on the event bus, sends FOLLOW with the listed codes and
 * starts a 15-second countdown. Leaving the page or pausing sends UNFOLLOW ALL and unregisters.
 * When the countdown ends while the view is shown, the list reloads, and each load restarts the
 * countdown if following is still on. indexList, isFollowing, countingDown and wasPaused are
 * shared between the network callbacks, the socket events and the lifecycle methods.
 */
package com.dalriro.jsxpro.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.IndicesAdapter;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.object.ListObject;
import com.dalriro.jsxpro.object.SockRecvDataTrade;
import com.dalriro.jsxpro.screen.ActivityIndexDetailContainer;
import com.dalriro.jsxpro.service.SocketService;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.Refreshable;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class MarketIndexFragment extends Fragment implements Refreshable, IndicesAdapter.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    private IndicesAdapter adapter;
    private RecyclerView recyclerView;
    private String logTag = "MarketIndexFragment";
    private ProgressDialog progressDialog;
    private LinearLayoutManager layoutManager;


    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipe;
    /**
     * The same list is handed to IndicesAdapter, so its positions are adapter positions, and
     * changes here show only after a notify call.
     */
    public ArrayList<ListObject> indexList = new ArrayList<>();
    /**
     * Set by onItemClick and used by handleQuoteResponse to choose which row to replace.
     */
    private int selectedPosition = 0;

    private TextView timeRefresh;
    private LinearLayout timeContainer;
    private CountDownTimer countDownTimer;
    /**
     * Guards startCountDown against starting a second timer while one is running.
     */
    private boolean countingDown = false;
    private boolean isFollowing = false;
    /**
     * Set by onPause so that refresh() resumes following only after a pause.
     */
    private boolean wasPaused = false;


    /**
     * Reads only the first object of the response array. It replaces the row at selectedPosition
     * with the fresh quote, then opens the detail screen. A missing required field makes getString
     * or getDouble throw, which shows the network alert instead; freq, avg_price and name fall
     * back to 0, NaN and "".
     */
    private void handleQuoteResponse(String response) {
        try {
            JSONArray ja_data = new JSONArray(response);
            JSONObject jObj = ja_data.getJSONObject(0);

            IndexDataObject data = CommonUtils.parseIndexObject(jObj);
            ListObject listObject = new ListObject();
            listObject.setCode(jObj.getString("code"));
            listObject.setOpen(jObj.getDouble("open"));
            listObject.setHigh(jObj.getDouble("high"));
            listObject.setLow(jObj.getDouble("low"));
            listObject.setTime(jObj.getString("time"));
            listObject.setDate(jObj.getString("date"));
            listObject.setVolume(jObj.getDouble("volume"));
            listObject.setFreq(jObj.optInt("freq"));
            listObject.setPrev_close(jObj.getDouble("prev_close"));
            listObject.setClose(jObj.getDouble("close"));
            listObject.setAvg_price(jObj.optDouble("avg_price"));
            listObject.setName(jObj.optString("name"));

            indexList.set(selectedPosition, listObject);

            Intent intent = new Intent(getActivity(), ActivityIndexDetailContainer.class);
            intent.putExtra("data", data);
            startActivity(intent);
        } catch (Exception e) {
            AppLogger.error(logTag, "processBloombergData===" + e.toString());
            UiHelper.showAlert(getActivity(), getResources().getString(R.string.network_problem));
            return;
        }
    }

    private void updateIndexList(String response) {
        // Cleared first, so an empty or null response leaves an empty list.
        indexList.clear();

        if (response == null || response.equals("")) {
            adapter.notifyDataSetChanged();
            return;
        }

        try {
            JSONArray jArray = new JSONArray(response);
            for (int a = 0; a < jArray.length(); a++) {
                JSONObject jObj = jArray.getJSONObject(a);
                ListObject listObject = new ListObject();
                listObject.setCode(jObj.getString("code"));
                listObject.setOpen(jObj.getDouble("open"));
                listObject.setHigh(jObj.getDouble("high"));
                listObject.setLow(jObj.getDouble("low"));
                listObject.setTime(jObj.getString("time"));
                listObject.setDate(jObj.getString("date"));
                listObject.setVolume(jObj.getDouble("volume"));
                listObject.setFreq(jObj.optInt("freq"));
                listObject.setPrev_close(jObj.getDouble("prev_close"));
                listObject.setClose(jObj.getDouble("close"));
                listObject.setAvg_price(jObj.optDouble("avg_price"));
                listObject.setName(jObj.optString("name"));

                indexList.add(listObject);
            }

        } catch (Exception e) {
            AppLogger.error(logTag, e.toString());
        }
        adapter.notifyDataSetChanged();
        if (isFollowing) {
            startCountDown();
        }

    }

    @Subscribe
    public void onMessageEvent(SockRecvDataTrade event) {
        // Only messages starting with TRADE are used; a literal "null" string is ignored.
        if (event.getData() != null && !event.getData().equals("null") && event.getData().startsWith("TRADE")) {
            processTradeEvent(event.getData());
        }
    }

    private void processTradeEvent(String message) {
        String code = "";
        try {
            // The message is comma-separated, with field 1 as code, 3 as time, 4 as close and 5 as
            // volume. For example, "TRADE,ABC,x,10:15:00,7100.5,2500" sets row ABC to close
            // 7100.5, time 10:15:00 and volume 2500. Short or non-numeric messages throw and are
            // logged.
            String[] splitMessage = message.split("\\,");

            if (splitMessage.length > 1) {
                code = splitMessage[1];
            } else {
                return;
            }

            int posisi = -1;
            for (int a = 0; a < indexList.size(); a++) {
                if (indexList.get(a).getCode().equals(code)) {
                    posisi = a;
                    break;
                }
            }

            if (posisi == -1) {
                return;
            }

            indexList.get(posisi).setClose(Double.parseDouble(splitMessage[4]));
            indexList.get(posisi).setTime(splitMessage[3]);
            indexList.get(posisi).setVolume(Double.parseDouble(splitMessage[5]));

            int finalPosisi = posisi;
            // The subscriber runs on the posting thread, so the row change is posted to the UI
            // thread before the adapter is notified.
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    adapter.notifyItemChanged(finalPosisi);
                }
            });
        } catch (Exception e) {
            AppLogger.error(logTag, "processEventData: " + e.getMessage());
        }
    }

    @Subscribe
    public void onMessageEvent(SocketService.SocketConnectedEvent event) {
        // After a reconnect, quotes are followed again so that trades keep arriving.
        if (event.getConnected()) {
            AppLogger.debug(logTag, "onMessageEvent ==> SocketConnected true");
            subscribeQuotes();
        } else {
            AppLogger.debug(logTag, "onMessageEvent ==> SocketConnected false");
        }
    }

    private void subscribeQuotes() {
        CommonUtils.registerEventBus(getActivity(), this);

        String indexCode = joinIndexCodes();
        // With codes A and B this sends "FOLLOW A B"; an empty list sends nothing.
        if (!indexCode.equals("")) {
            CommonUtils.sendSocketData(getActivity(), "FOLLOW" + indexCode);
        }
    }

    private void initViews(View view) {
        swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipe.setOnRefreshListener(this);

        recyclerView = view.findViewById(R.id.indices_recyclerview);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        ProgressBar nextLoadingBar = view.findViewById(R.id.nextLoading);
        ProgressBar firstLoadingBar = view.findViewById(R.id.firstLoading);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineDividerDecoration(getActivity()));
        // A zero change duration stops frequent trade updates from animating each row.
        recyclerView.getItemAnimator().setChangeDuration(0L);

        adapter = new IndicesAdapter(getActivity(), indexList);
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
        timeContainer = view.findViewById(R.id.time_container);
        timeRefresh = view.findViewById(R.id.time_refresh);
    }

    /**
     * Three gates apply in turn: outside market hours the timer row is hidden, non-premium users
     * get no timer, and a running timer is not restarted. The timer runs for 15 s with 1 s ticks.
     */
    private void startCountDown() {
        AppLogger.debug(logTag, "startCountDown");
        if (!CommonUtils.isMarketOpenHours(getActivity())) {
            timeContainer.setVisibility(View.GONE);
            return;
        }
        if (!CommonUtils.isPremiumUser(getActivity())) {
            return;
        }
        if (countingDown) {
            return;
        }

        countingDown = true;

        countDownTimer = new CountDownTimer(15 * 1000, 1000) {

            @Override
            public void onFinish() {
                countingDown = false;

                // When the view is not shown, the timer is cancelled instead of reloading.
                if (isViewShown()) {
                    refreshData();
                } else {
                    cancelCountDown();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                countingDown = true;
                // For example, 9500 ms left displays "00:09".
                timeRefresh.setText(formatCountdown(millisUntilFinished));
                // Stops on the next tick once following has ended.
                if (!isFollowing) {
                    countingDown = false;
                    this.cancel();
                }
            }
        }.start();
    }

    private void stopCountDown() {
        AppLogger.debug(logTag, "stopCountDown");
        countingDown = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    private void cancelCountDown() {
        AppLogger.debug(logTag, "saatnya dimatikan...");
        try {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer.cancel();
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            AppLogger.error(logTag, e.toString());
        }
    }

    private void unsubscribeQuotes() {
        AppLogger.debug(logTag, "UNFOLLOW");
        CommonUtils.sendSocketData(getActivity(), "UNFOLLOW ALL");
        CommonUtils.unregisterEventBus(this);
    }

    private void refreshData() {
        stopCountDown();
        // Hides the options menu until the load finishes; both fetch callbacks turn it back on.
        setHasOptionsMenu(false);
        fetchIndexList();
    }

    private void fetchQuote(String code) {
        // The dialog is cancelled in both callbacks.
        progressDialog = UiHelper.showCancellableProgressDialog(getActivity(), getResources().getString(R.string.please_wait), logTag);

        String url = AppConstants.emptyText + "/quote/";
        url += "?company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        url += "&machine_id=" + CommonUtils.getDefaultImei(getActivity());
        url += "&email=" + AppConstants.loginEmail;
        url += "&serial=" + AppConstants.clientSecret;
        url += "&code=" + code;
        // credentials in the query are kept out of the log
        AppLogger.debug(logTag, "URL: " + AppConstants.emptyText + "/quote/");

        OkhttpUtils.getInstance2(getActivity()).get(url, logTag, new OkhttpUtils.Callback() {

            @Override
            public void onSuccess(Object res) {
                String response = (String) res;
                AppLogger.debug(logTag, "Hasil volley: " + response);
                progressDialog.cancel();
                handleQuoteResponse(response);
            }

            @Override
            public void onFailure(Object volleyError) {
                AppLogger.error(logTag, volleyError.toString());
                progressDialog.cancel();
                UiHelper.showAlert(getActivity(), getResources().getString(R.string.network_problem));
            }
        });

    }

    private String joinIndexCodes() {
        String code = "";
        // Each code gets a leading space, so codes A and B give " A B".
        if (indexList != null && indexList.size() > 0) {
            for (ListObject indexCode : indexList) {
                code += " " + indexCode.getCode();
            }
        }
        return code;
    }

    private void fetchIndexList() {
        // Both callbacks turn the spinner off.
        swipe.setRefreshing(true);

        String url = AppConstants.emptyText + "/quotelist/";
        url += "?company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        url += "&device_id=" + CommonUtils.getDefaultImei(getActivity());
        url += "&email=" + AppConstants.loginEmail;
        url += "&serial=" + AppConstants.clientSecret;
        url += "&q=index";
        // credentials in the query are kept out of the log
        AppLogger.debug(logTag, "URL: " + AppConstants.emptyText + "/quotelist/");
        OkhttpUtils.getInstance2(getActivity()).get(url, logTag, new OkhttpUtils.Callback() {

            @Override
            public void onSuccess(Object res) {
                String response = (String) res;
                try {
                    updateIndexList(response);
                    setHasOptionsMenu(true);
                } catch (Exception e) {
                }
                swipe.setRefreshing(false);
            }

            @Override
            public void onFailure(Object volleyError) {
                AppLogger.error(logTag, volleyError.toString());
                try {
                    setHasOptionsMenu(true);
                } catch (Exception e) {
                }
                swipe.setRefreshing(false);
            }
        });


    }

    @Override
    public void onItemClick(View view, int position) {
        selectedPosition = position;
        fetchQuote(indexList.get(position).getCode());
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Only seconds are shown; 15000 ms gives "00:15".
     */
    private String formatCountdown(long millis) {
        long seconds = (millis / 1000);
        String sec = "" + seconds;
        String strSecond = (seconds < 10) ? "0" + seconds : sec;
        return "00:" + strSecond;
    }

    /**
     * Called by the container's page listener when this page is selected. It resumes following
     * only after a pause, because setUserVisibleHint handles ordinary visibility changes.
     */
    @Override
    public void refresh() {
        AppLogger.debug(logTag, "onShowedFragment");
        if (getActivity() == null) {
            return;
        }

        if (wasPaused) {
            startFollowing();
        }
    }

    private void startFollowing() {
        subscribeQuotes();
        isFollowing = true;
        startCountDown();
        wasPaused = false;
    }

    private boolean isViewShown() {
        try {

            return getView().isShown();
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        AppLogger.debug(logTag, "onCreate");
        MainMenuActivity activity = (MainMenuActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        MainMenuActivity activity = (MainMenuActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_indices, container, false);
        ButterKnife.bind(this, view);

        initViews(view);

        AppLogger.debug(logTag, "onCreateView()");

        // The first load starts 200 ms after the view is created.
        new Handler().postDelayed(() -> {
            fetchIndexList();
        }, 200);

        return view;
    }

    @Override
    public void onPause() {
        // Unsubscribes only while following, so UNFOLLOW is not sent twice; the fragment is always
        // marked paused.
        if (isFollowing) {
            unsubscribeQuotes();
        }
        isFollowing = false;
        AppLogger.debug(logTag, "onPause ===");
        wasPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debug(logTag, "onResume");
        // adapter stays null until onCreateView has run.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before the fragment is attached, when there is no activity to
        // send socket data through.
        if (getActivity() == null) {
            return;
        }

        AppLogger.debug(logTag, "setUserVisibleHint => " + isVisibleToUser);

        if (isVisibleToUser) {
            startFollowing();
        } else {
            AppLogger.debug(logTag, " setUserVisibleHint 3");
            // When hidden while following, the fragment unsubscribes and stops the timer.
            if (isFollowing) {
                unsubscribeQuotes();
                stopCountDown();
            }
            isFollowing = false;
        }
    }

}
