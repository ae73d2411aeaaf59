/*
 * Shows a refreshable list of news items for one market instrument and opens a detail screen when
 * an item is tapped. The instrument comes from the host activity in onCreate or from the saved
 * bundle, and refreshData can replace it. loadNews sends a GET request built from AppConstants
 * values, the device id and the instrument code. parseNews then rebuilds the shared newsItems list
 * that the adapter shows. setupViews must run in onActivityCreated before any load, because
 * loadNews and parseNews use swipeRefresh and newsAdapter.
 */
package com.dalriro.jsxpro.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.NewsAdapter;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.NewsObject;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.screen.ActivityNewsDetail;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RelatedNewsFragment extends Fragment implements Refreshable, SwipeRefreshLayout.OnRefreshListener, NewsAdapter.OnItemClickListener {

    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private String logTag = "MarketDetailRelatedNews";
    /**
     * parseNews clears and refills this same list instead of replacing it, then notifies the
     * adapter built from it in setupViews.
     */
    private ArrayList<NewsObject> newsItems= new ArrayList<>();
    private ActivityMarketDetailContainer activity;
    private BloombergDataObject marketData;
    private NewsAdapter newsAdapter;

    /**
     * Shows the refresh spinner before the request and clears it in both callbacks, so a failure
     * leaves the previous list on screen. Requires setupViews to have run and marketData to be
     * non-null, since the URL ends with its code.
     */
    private void loadNews() {
        String url = AppConstants.emptyText + "/news/?company="+ AppConstants.loginPassword;
        url += "&ver="+AppConstants.appVersion;
        url += "&device_id="+ CommonUtils.getDefaultImei(getActivity());
        url += "&email="+AppConstants.loginEmail;
        url += "&serial="+AppConstants.clientSecret;
        url += "&code="+marketData.getCode();
        AppLogger.debug(logTag, "URL: " + url);
        swipeRefresh.setRefreshing(true);
        OkhttpUtils.getInstance2(getActivity()).get(url, logTag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object obj) {
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(Object result) {
                // The callback hands back a plain Object, and on success it is treated as the raw
                // response body string.
                String data = (String)result;
                parseNews(data);
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    private void setupViews(View rootView) {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new LineDividerDecoration(getActivity()));
        newsAdapter = new NewsAdapter(getActivity(), newsItems);
        newsAdapter.setOnItemClickListener(this);
        recyclerView.setAdapter(newsAdapter);

    }

    /**
     * Expects a JSON array of objects that each carry every key read below. getString throws on a
     * missing key, which ends the loop but keeps the items already added. For example, with three
     * entries where the third lacks "image", the first two are kept and shown.
     */
    private void parseNews(String data) {
        newsItems.clear();
        if (data !=null && !data.equals("")) {
            try {
                JSONArray members = new JSONArray(data);

                for (int i = 0; i < members.length(); i++) {
                    JSONObject member = members.getJSONObject(i);
                    NewsObject newsObject = new NewsObject();
                    newsObject.setHeadline(member.getString("headline"));
                    newsObject.setCategory(member.getString("category"));
                    newsObject.setDate(member.getString("date"));
                    newsObject.setGroup(member.getString("group"));
                    newsObject.setId(member.getString("id"));
                    newsObject.setLink(member.getString("link"));
                    newsObject.setSource(member.getString("source"));
                    newsObject.setStory(member.getString("story"));
                    newsObject.setSubject(member.getString("subject"));
                    // The image address is trimmed of surrounding whitespace before it is stored.
                    String img = member.getString("image").trim();
                    newsObject.setImg(img);
                    newsItems.add(newsObject);
                }
            } catch (Exception e) {
                AppLogger.error(logTag, e.toString());
            }
            // Runs after the catch as well, so a partly parsed list still reaches the screen.
            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped item goes to the detail screen as the "data" extra.
        NewsObject newsObject = newsItems.get(position);
        Intent intent = new Intent( getActivity(), ActivityNewsDetail.class);
        intent.putExtra("data",newsObject);
        startActivity(intent);

    }

    @Override
    public void onRefresh() {
       loadNews();
    }

    @Override
    public void refresh() {
        AppLogger.debug(logTag,"onShowedFragment ----");
        // Loads only when nothing is listed yet, so showing the tab again with news present makes
        // no request. Pull-to-refresh goes through onRefresh and always reloads.
        if (newsItems.size()<=0) {
            loadNews();
        }
    }

    /**
     * Replaces the instrument and reloads at once. swipeRefresh must already exist, so this only
     * works after onActivityCreated.
     */
    public void refreshData(BloombergDataObject data) {
        AppLogger.debug(logTag,"refreshData");
        marketData = data;
        loadNews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A value set by onCreate or refreshData wins, and the bundle is read only when none was
        // set.
        if (marketData == null) {
            marketData = savedInstanceState.getParcelable("data");
        }
        setupViews(rootView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps marketData and newsItems across activity recreation, and its
        // onCreate is not called again.
        setRetainInstance(true);
        AppLogger.debug(logTag, "onCreate");
        setHasOptionsMenu(true);
        // The cast requires ActivityMarketDetailContainer as the host, and any other activity
        // throws ClassCastException here.
        activity = (ActivityMarketDetailContainer)getActivity();
        marketData = activity.getStockData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.debug(logTag, "onCreateView ----");
        rootView = inflater.inflate(R.layout.fragment_related_news, container, false);


        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same "data" key that onActivityCreated reads back.
        outState.putParcelable("data",marketData);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        AppLogger.debug(logTag, "onViewCreated ----");
    }


}
