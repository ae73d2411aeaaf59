/*
 * Shows the current user's basic screeners in a swipe-to-refresh list loaded from a server
 * endpoint as a JSON array, and lets rows open results or edit alert settings. onCreate schedules
 * loadScreeners. onViewCreated builds the RecyclerView and an adapter over the shared
 * screenerObjects list. parseScreeners refills that list, notifies the adapter and reports how
 * many screeners have a non-zero interval to OnCountListener. Editing runs through showEditSheet
 * and saveScreener and, on a server reply of "1", onRefresh, which clears the list and fetches
 * again. Requests carry the tag "ScreenerBasicFragment" so onDetach can cancel them.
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

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.ScreenerAdapterJp;
import com.dalriro.jsxpro.object.ScreenerObjectJp;
import com.dalriro.jsxpro.screen.ActivityScreenerResult;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import androidx.collection.ArrayMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenerBasicFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    private Context context;
    private LinearLayoutManager layoutManager;
    private ScreenerAdapterJp adapter;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipe;
    /**
     * Handed to the adapter in setupRecyclerView, so changes here are followed by an adapter
     * notify call. An empty list is also what lets loadScreeners fetch.
     */
    private ArrayList<ScreenerObjectJp> screenerObjects = new ArrayList<>();
    private ProgressDialog progressDialog;

    /**
     * Called at the end of every parseScreeners with the number of entries whose interval is
     * non-zero; left null, no count is reported.
     */
    public OnCountListener onCountListener;

    /**
     * Counts entries with a non-zero interval: for intervals 0, 15 and 60 the result is 2, and an
     * empty list gives 0.
     */
    private int countActiveScreeners() {
        int count = 0;

        for (ScreenerObjectJp screenerObjectJp : screenerObjects) {
            if (screenerObjectJp.getInterval() != 0) {
                count++;
            }
        }

        return count;

    }

    private void loadScreeners() {

        // Skips the request while the list holds entries, so a reload needs the list cleared
        // first, as onRefresh does.
        if (screenerObjects.size() > 0) {
            String st = "getList: screenerObjectJps : " + screenerObjects.size();
            return;

        }

        String url = AppConstants.defaultSearch
                + "/jpv1/api.php?q=screenerlist_basic"
                + "&userid=" + CommonUtils.getCurrentUser(context).getUserid();
        String s = "getList: " + url;
        // The spinner is stopped in both callbacks; on failure the list is left as it was.
        swipe.setRefreshing(true);
        final String tag = "ScreenerBasicFragment";
        // The tag lets onDetach cancel this request.
        OkhttpUtils.getInstance2(context).get(url, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object reason) {
                swipe.setRefreshing(false);
                Log.e(tag, "onFailure: " + reason);

            }

            @Override
            public void onSuccess(Object result) {
                String res = (String) result;

                String s = "onSuccess: " + res;
                // parseScreeners calls the adapter, so setupRecyclerView must have run before this
                // reply arrives.
                parseScreeners(res);
                swipe.setRefreshing(false);
            }
        });

    }

    private void setupRecyclerView() {

        swipe.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipe.setOnRefreshListener(this);
        layoutManager = new LinearLayoutManager(context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineDividerDecoration(context));

        // The adapter is given screenerObjects itself, and both click handlers index into that
        // list by the position they receive.
        adapter = new ScreenerAdapterJp(context, screenerObjects);
        adapter.setRowClickListener(createItemClickListener());
        // Menu taps open the edit sheet for the row's entry instead of the results screen.
        adapter.setMenuClickListener((position) -> {

            ScreenerObjectJp item = screenerObjects.get(position);

            showEditSheet(item);
        });
        recyclerView.setAdapter(adapter);
    }


    /**
     * Stores the two strings in the arguments under "param1" and "param2".
     */
    public static ScreenerBasicFragment newInstance(String param1, String param2, Fragment fragment) {
        ScreenerBasicFragment fragmentList = new ScreenerBasicFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragmentList.setArguments(args);
        return fragmentList;
    }


    private void parseScreeners(String response) {
        // Cleared first so a reply replaces the list instead of extending it. A null or empty
        // reply leaves it empty, skips the adapter notify and, if a listener is set, reports a
        // count of 0.
        screenerObjects.clear();
        if (response != null && !response.equals("")) {
            JSONArray ja1;
            try {
                ja1 = new JSONArray(response);
                ScreenerObjectJp obj;
                JSONObject data;
                for (int i = 0; i < ja1.length(); i++) {
                    // getInt and getString throw on a missing or mistyped key, which ends the loop
                    // in the catch with the entries parsed so far kept; code is read with
                    // optString, so a missing code does not stop the loop.
                    data = ja1.getJSONObject(i);

                    obj = new ScreenerObjectJp();

                    obj.setId(data.getInt("id"));
                    obj.setTitle(data.getString("title"));
                    obj.setDesc(data.getString("desc"));
                    obj.setTql(data.getString("tql"));
                    obj.setInterval(data.getInt("interval"));
                    obj.setApplyTo(data.getInt("apply_to_type"));
                    obj.setWatchlistId(data.getInt("watchlist_id"));
                    obj.setScreener_id(data.getInt("screenerid"));
                    obj.setCode(data.optString("code"));
                    screenerObjects.add(obj);

                }

            } catch (Exception e) {
                AppLogger.error("ScreenerBasicFragment", e.toString());
            }
            // Runs after success and after a parse error alike, so partial results still show.
            adapter.notifyDataSetChanged();
        }

        if (onCountListener != null) {
            onCountListener.onCount(countActiveScreeners());
        }
    }

    private ScreenerAdapterJp.RowClickListener createItemClickListener() {
        return new ScreenerAdapterJp.RowClickListener() {
            @Override
            public void onRowClick(View v, int position) {

                ScreenerObjectJp object = screenerObjects.get(position);

                Intent intent = new Intent(context, ActivityScreenerResult.class);
                intent.putExtra("tql", object.getTql());
                // The whole entry travels as an extra next to its tql, so ScreenerObjectJp must be
                // Serializable or Parcelable for this putExtra to compile.
                intent.putExtra("object", object);
                startActivity(intent);


            }
        };
    }


    private void saveScreener(ScreenerObjectJp objectJp, int interval, int applyToType, int watchListId, String code) {

        String url = AppConstants.defaultSearch
                + "/jpv1/api.php?q=screeneredit"
                + "&userid=" + CommonUtils.getCurrentUser(context).getUserid();
        // Raw ArrayMap so String and int values can share one map.
        ArrayMap params = new ArrayMap<>();
        // editid captures the id now, before the interval check below may zero it, so the request
        // still names the stored entry.
        params.put("editid", "" + objectJp.getId());

        params.put("screenerid", "" + objectJp.getScreener_id());
        params.put("interval", "" + interval);
        params.put("applyto", applyToType);
        // Only type 1 adds watchlist_id and only type 5 adds code; type 4 and any other value send
        // neither. For example, type 5 sends editid, screenerid, interval, applyto and code.
        if (applyToType != 4) {

            if (applyToType == 1) {
                params.put("watchlist_id", watchListId);
            } else if (applyToType == 5) {
                params.put("code", code);
            }
        }

        // Zeroing the id changes only the local object, since editid is already in params; the
        // lookup below then matches entries by this new id.
        if (interval == 0) {
            objectJp.setId(0);
        }
        progressDialog = UiHelper.showProgressDialog(context, "Saving data...");

        final String tag = "ScreenerBasicFragment";
        OkhttpUtils.getInstance2(context).postRequest(url, params, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object reason) {
                progressDialog.cancel();
                Snackbar.make(recyclerView, "Saving data error, please try again later...", Snackbar.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onSuccess(Object result) {
                String restxt = (String) result;
                progressDialog.cancel();
                String s = "Response post data: " + restxt;
                AppLogger.info(tag, s);

                // Only a reply of exactly "1" after trimming counts as success; it triggers
                // onRefresh, which clears the list and fetches it again, replacing the local edits
                // made below.
                if (restxt.trim().equals("1")) {

                    onRefresh();

                } else {

                    Snackbar.make(recyclerView, "Saving data error, please try again later...", Snackbar.LENGTH_SHORT)
                            .show();
                }

            }
        });

        // Update the local entry right away; the list is reloaded once the save succeeds.
        for (int i = 0; i < screenerObjects.size(); i++) {
            ScreenerObjectJp temp = screenerObjects.get(i);
            if (temp.getId() == objectJp.getId()) {
                temp.setInterval(interval);
                // Locally any non-zero applyToType is stored as 1 together with the watchlist id,
                // so type 5 shows as 1 until the reload brings back the server's value.
                if (applyToType == 0) {
                    temp.setApplyTo(0);
                } else {
                    temp.setApplyTo(1);
                    temp.setWatchlistId(watchListId);

                }
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showEditSheet(ScreenerObjectJp item) {
        BottomSheetScreenerAlert screenerAlert = BottomSheetScreenerAlert.newInstance(item, "yes");
        screenerAlert.setListener(new BottomSheetScreenerAlert.AlertSubmitListener() {
            @Override
            public void onSubmit(int interval, int applyToType, int watchListId, String code) {
                // The values are written into item, the same object fetched from screenerObjects,
                // before the request goes out, so the row reflects them at once.
                item.setApplyTo(applyToType);
                item.setInterval(interval);
                item.setWatchlistId(watchListId);
                item.setCode(code);

                saveScreener(item, interval, applyToType, watchListId, code);
            }
        });
        screenerAlert.show(getParentFragmentManager(), "ScreenerBasicFragment");
    }

    @Override
    public void onRefresh() {
        // Clearing is what lets loadScreeners pass its non-empty guard; the adapter is notified
        // first so it never shows rows from the emptied list.
        screenerObjects.clear();
        adapter.notifyDataSetChanged();

        loadScreeners();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for every request, the adapter, the progress dialog and the activity intent in this
        // class.
        this.context = getContext();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            getArguments().getString("param1");
            getArguments().getString("param2");
        }
        // Deferred by 200 ms instead of called directly, because loadScreeners needs swipe and
        // parseScreeners needs adapter, and neither is set during onCreate.
        new Handler().postDelayed(
                () -> loadScreeners(),
                200);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screener_basic_list, container, false);
        // Fills recyclerView and swipe through ScreenerBasicFragment_ViewBinding; both stay null
        // until this runs.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels outstanding requests under the tag used by loadScreeners and saveScreener.
        OkhttpUtils.getInstance2(context).cancelByTag("ScreenerBasicFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created here, after the views were bound in onCreateView.
        setupRecyclerView();
    }

    public void setOnCountListener(OnCountListener onCountListener) {
        this.onCountListener = onCountListener;
    }

    /**
     * Package-private callback that the container fragment gives to both tabs to total their
     * active screeners.
     */
    interface OnCountListener {
        void onCount(int count);
    }
}
