/*
 * Lists the user's advanced screeners and lets the user open, edit or delete one. It reports how
 * many have a non-zero interval to an optional count listener. onViewCreated reads the current
 * user and premium state, connects the RecyclerView to the screeners list and schedules
 * loadScreeners, and parseScreeners rebuilds the list from the JSON response. A delete removes the
 * row locally before calling the server; the row is restored on failure and the list reloads on
 * success. The static needsRefresh flag, shared by all instances, forces the next load even when
 * the list already has rows.
 */
package com.dalriro.jsxpro.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.adapter.ScreenerAdapterJp;
import com.dalriro.jsxpro.object.ScreenerObjectJp;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.screen.ActivityScreenerAdvanceAdd;
import com.dalriro.jsxpro.screen.ActivityScreenerResult;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.utils.PremiumUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenerAdvanceFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipe;
    private String logTag = "ScreenerAdvanceFragment";
    private LinearLayoutManager layoutManager;
    private Context context;
    private ScreenerAdapterJp adapter;
    private UserObject user;
    private ProgressDialog progressDialog;
    private ArrayList<ScreenerObjectJp> screeners = new ArrayList<>();
    /**
     * Set in onViewCreated from the current user. It controls opening a screener's results, but
     * not editing or deleting it.
     */
    private boolean hasProAccess = false;
    /**
     * Static and public, so every instance shares it and other code can set it. loadScreeners
     * resets it once it decides to fetch.
     */
    public static boolean needsRefresh;
    /**
     * Receives the interval-screener count after each parse, whether or not the response parsed.
     */
    public ScreenerBasicFragment.OnCountListener countListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.fragment_screener_advance_list, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces any user taken from the arguments in onCreate with the current stored user.
        // This user's id is the one sent in each request.
        user = CommonUtils.getCurrentUser(context);
        hasProAccess = PremiumUtils.isPremiumActive(user);

        setupRecyclerView();

        // Runs 200 ms later, after setupRecyclerView has created the adapter.
        new Handler().postDelayed(() -> loadScreeners(), 200);
    }

    /**
     * Opens the edit/delete bottom sheet for one row. Delete asks for confirmation first; edit
     * opens ActivityScreenerAdvanceAdd with the screener as its "data" extra.
     */
    private void showScreenerOptions(ScreenerObjectJp item){
        BottomSheetDeleteEdit dialog = BottomSheetDeleteEdit.newInstance(item,"yes");
        dialog.setListener(new BottomSheetDeleteEdit.DeleteEditListener() {
            @Override
            public void onDelete(Object item) {
                UiHelper.showTwoButtonDialog(context,"Delete this screener ?", "Delete","Cancel", createDeleteClickListener((ScreenerObjectJp) item), null);
            }

            @Override
            public void onEdit(Object item) {
                Intent intent = new Intent(context, ActivityScreenerAdvanceAdd.class);
                intent.putExtra("data",(ScreenerObjectJp) item);
                startActivity(intent);
            }
        });

        dialog.show(getParentFragmentManager(), logTag);
    }

    private DialogInterface.OnClickListener createDeleteClickListener(ScreenerObjectJp item) {
        return (dialog, which) -> deleteScreener(item);
    }

    /**
     * The row is removed from the list before the server call. Its old index is kept so a failure
     * can put it back; an index of -1 (not found) restores nothing. Math.min keeps the index in
     * range if the list has shrunk, for example index 5 with 3 rows re-adds at position 3.
     */
    private void deleteScreener(ScreenerObjectJp item){

        final int index = screeners.indexOf(item);
        screeners.remove(item);
        adapter.notifyDataSetChanged();

        String url = AppConstants.URL_SEARCH+"/jpv1/api.php?q=screenerdel"
                +"&userid="+user.getUserid()
                +"&delid="+item.getId();

        progressDialog = UiHelper.showProgressDialog(context,"Deleting data...");

        OkhttpUtils.getInstance2(context).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object result) {
                progressDialog.cancel();
                if (index >= 0) {
                    screeners.add(Math.min(index, screeners.size()), item);
                    adapter.notifyDataSetChanged();
                }
                Snackbar.make(recyclerView, "Error, please try again later...", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                progressDialog.cancel();
                AppLogger.debug(logTag, "Response post data: " + response);
                // Set so that loadScreeners fetches even though the list still holds the remaining
                // rows.
                needsRefresh = true;
                loadScreeners();
            }
        });
    }

    /**
     * Counts screeners whose interval is non-zero; an empty list gives 0.
     */
    private int countIntervalScreeners() {
        int count = 0;

        for (ScreenerObjectJp item : screeners) {
            if (item.getInterval() != 0) {
                count ++;
            }
        }

        return count;
    }

    private void loadScreeners(){

        // The request is skipped only when rows are already loaded and no refresh is pending. An
        // empty list or a set needsRefresh always fetches. The flag is cleared before the request,
        // so it stays cleared even if the request fails.
        if (!(screeners.size() > 0 && !needsRefresh)) {
            needsRefresh = false;

            String url = AppConstants.URL_SEARCH+"/jpv1/api.php?q=screenerlist_advance"
                    +"&userid="+user.getUserid();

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

                    String message = "onSuccess: " + response;

                    parseScreeners(response);

                    swipe.setRefreshing(false);
                }
            });
        }
    }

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
        adapter = new ScreenerAdapterJp(context,screeners);

        // set item listener here
        adapter.setRowClickListener(createItemClickListener());
        adapter.setMenuClickListener(position -> showScreenerOptions(screeners.get(position)));

        // set adapter
        recyclerView.setAdapter(adapter);

    }

    public static ScreenerAdvanceFragment newInstance(UserObject param1, String param2) {
        ScreenerAdvanceFragment fragment = new ScreenerAdvanceFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (UserObject) getArguments().getSerializable("param1");
            getArguments().getString("param2");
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
     * Clears screeners and refills it from a JSON array. Every field except code is required, and
     * a missing or mistyped one throws, which ends the loop and keeps the rows parsed so far. code
     * comes from optString, so it is empty when absent. The count listener is then called with the
     * interval count.
     */
    private void parseScreeners(String recieve_data){
        screeners.clear();

        if(recieve_data != null && !recieve_data.equals("")){
            try {
                JSONArray jsonArray = new JSONArray(recieve_data);

                for(int i = 0 ; i < jsonArray.length(); i++){

                    JSONObject jsonData = jsonArray.getJSONObject(i);

                    ScreenerObjectJp screenerObject = new ScreenerObjectJp();

                    screenerObject.setId(jsonData.getInt("id"));
                    screenerObject.setTitle(jsonData.getString("name"));
                    screenerObject.setDesc(jsonData.getString("desc"));
                    screenerObject.setTql(jsonData.getString("tql"));
                    screenerObject.setInterval(jsonData.getInt("interval"));
                    screenerObject.setApplyTo(jsonData.getInt("apply_to_type"));
                    screenerObject.setWatchlistId(jsonData.getInt("watchlist_id"));
                    screenerObject.setCode(jsonData.optString("code"));

                    screeners.add(screenerObject);

                }
            } catch (Exception ex) {
                AppLogger.error(logTag, ex.toString());
            }

            adapter.notifyDataSetChanged();
        }

        if (countListener != null) {
            countListener.onCount(countIntervalScreeners());
        }
    }

    private ScreenerAdapterJp.RowClickListener createItemClickListener() {
        return new ScreenerAdapterJp.RowClickListener() {
            @Override
            public void onRowClick(View view, int position) {

                // Without pro access, a row tap only shows the pro-feature dialog. With access,
                // the screener's tql text and the whole object are sent as extras.
                if (hasProAccess) {

                    ScreenerObjectJp screenerObject = screeners.get(
                            position);
                    Intent intent = new Intent(context, ActivityScreenerResult.class);
                    intent.putExtra("tql",screenerObject.getTql());
                    intent.putExtra("object",screenerObject);
                    startActivity(intent);
                } else {
                    UiHelper.showConfirmDialog(context, getString(R.string.pro_plus_feature), "Close", null);
                }
            }
        };
    }

    /**
     * Clears the rows first so the size check in loadScreeners lets the request through even when
     * needsRefresh is false.
     */
    @Override
    public void onRefresh() {
        screeners.clear();
        adapter.notifyDataSetChanged();
        loadScreeners();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancels pending requests under this fragment's tag.
        OkhttpUtils.getInstance2(context).cancelByTag(logTag);
    }

    /**
     * Bound to the fab by the generated view binding. Opens the add screen with no "data" extra,
     * unlike onEdit.
     */
    @OnClick(R.id.fab)
    void clickFab() {
        Intent intent = new Intent(context, ActivityScreenerAdvanceAdd.class);
        startActivity(intent);
    }

    /**
     * Stores the listener that parseScreeners calls with the interval count; a null listener means
     * no callback.
     */
    public void setCountListener(ScreenerBasicFragment.OnCountListener listener) {
        countListener = listener;
    }
}
