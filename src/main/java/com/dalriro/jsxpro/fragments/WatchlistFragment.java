/*
 * Shows one stored watchlist as a swipe-refreshable list of quotes, built from the WatchlistObject
 * passed in the arguments. onResume, pull-to-refresh and every save call fetchWatchlist, which
 * asks the server for all of the watchlist's codes in one request and then refills listItems,
 * sorted by code, for the adapter to draw. A tap fetches one fresh quote and opens a detail screen
 * chosen by its quote type. A long press offers delete, which changes listItems, the stored
 * watchlists and the server copy. Stocks are added through the bottom-sheet picker or pickStocks,
 * and both paths end in saveCompanies.
 */
package com.dalriro.jsxpro.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.WatchlistAdapter;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyCheckObject;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.object.ListObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.screen.ActivityIndexDetailContainer;
import com.dalriro.jsxpro.screen.ActivityMarketDetailContainer;
import com.dalriro.jsxpro.screen.ActivityWorldIndexDetailContainer;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself in setupViews as the adapter's click and long-click listener and as the swipe
 * layout's refresh listener.
 */
public class WatchlistFragment extends Fragment implements
        WatchlistAdapter.WatchlistClickListener,
        WatchlistAdapter.WatchlistLongClickListener,
        SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Used as the log tag, the OkHttp request tag and the progress dialog's tag, so
     * cancelByTag(tag) in confirmDelete drops every request this fragment has in flight.
     */
    private String tag = "WatchlistFragment";
    /**
     * Request code for pickStocks; onActivityResult acts only on results that carry it.
     */
    private static final int PICK_STOCKS = 301;
    @BindView(R.id.fab) FloatingActionButton floatingActionButton;
    @BindView(R.id.swipe_refresh) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview) RecyclerView recyclerView;
    /**
     * Rows drawn by the adapter, which receives this list in setupViews; processWatchListData
     * clears and refills it in place and then calls notifyDataSetChanged.
     */
    public ArrayList<ListObject> listItems = new ArrayList<>();
    private boolean loading;
    private LinearLayoutManager layoutManager;
    private WatchlistAdapter adapter;
    private Context context;
    /**
     * Row tapped last; processBloombergData replaces this position with the fresh quote it
     * receives.
     */
    private int selectedIndex = 0;
    private UserObject user;
    /**
     * Read from the "param1" argument in onCreate; its company list supplies the codes fetched,
     * picked and deleted.
     */
    private WatchlistObject watchlist;
    private ProgressDialog progressDialog;
    /**
     * When set, a failed watchlist fetch still turns on the options menu and clears the flag; a
     * successful fetch turns the menu on regardless.
     */
    private boolean optionsMenuPending = false;

    /**
     * All stored watchlists, read again before each change. The entry whose pid matches watchlist
     * is kept in step with it, because saves write the whole list.
     */
    private ArrayList<WatchlistObject> watchlists = new ArrayList<>();

    /**
     * Stores the watchlist under "param1", which onCreate reads back, and stores the second
     * argument under "param2".
     */
    public static WatchlistFragment newInstance(WatchlistObject selectedWatchlist, String euy) {
        WatchlistFragment fragment = new WatchlistFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", selectedWatchlist);
        args.putString("param2", euy);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Reads only the first element of the array. "stock" opens the market detail, "index" opens
     * the index detail, and any other type opens the world index detail. getString and getDouble
     * throw on a missing key. The opt calls fall back to 0, NaN or "". Any throw, including from
     * an empty array, is logged and shown as a network problem, and no screen opens.
     */
    private void processBloombergData(String response){
        try {
            JSONArray jsonArray = new JSONArray(response);
            JSONObject outerObject = jsonArray.getJSONObject(0);

            if( outerObject.getString("quote_type").equals("stock")) {
                BloombergDataObject bloombergDataObject = CommonUtils.parseBloombergObject(outerObject);

                ListObject listObject = new ListObject();
                listObject.setCode(outerObject.getString("code"));
                listObject.setOpen(outerObject.getDouble("open"));
                listObject.setHigh(outerObject.getDouble("high"));
                listObject.setLow(outerObject.getDouble("low"));
                listObject.setTime(outerObject.getString("time"));
                listObject.setDate(outerObject.getString("date"));
                listObject.setVolume(outerObject.getDouble("volume"));
                listObject.setFreq(outerObject.optInt("freq"));
                listObject.setPrev_close(outerObject.getDouble("prev_close"));
                listObject.setClose(outerObject.getDouble("close"));
                listObject.setAvg_price(outerObject.optDouble("avg_price"));
                listObject.setName(outerObject.optString("name"));
                // If listItems has shrunk since the tap, this set throws, and the catch below
                // shows the network toast without opening a screen.
                listItems.set(selectedIndex, listObject);




                Intent intent = new Intent(getActivity(), ActivityMarketDetailContainer.class);
                intent.putExtra("from", "WATCHLIST");
                intent.putExtra("data", bloombergDataObject);
                startActivity(intent);

            }else if(outerObject.getString("quote_type").equals("index")){
                IndexDataObject indexDataObject = CommonUtils.parseIndexObject(outerObject);
                ListObject listObject2 = new ListObject();
                listObject2.setCode(outerObject.getString("code"));
                listObject2.setOpen(outerObject.getDouble("open"));
                listObject2.setHigh(outerObject.getDouble("high"));
                listObject2.setLow(outerObject.getDouble("low"));
                listObject2.setTime(outerObject.getString("time"));
                listObject2.setDate(outerObject.getString("date"));
                listObject2.setVolume(outerObject.getDouble("volume"));
                listObject2.setFreq(outerObject.optInt("freq"));
                listObject2.setPrev_close(outerObject.getDouble("prev_close"));
                listObject2.setClose(outerObject.getDouble("close"));
                listObject2.setAvg_price(outerObject.optDouble("avg_price"));
                listObject2.setName(outerObject.optString("name"));
                
                listItems.set(selectedIndex, listObject2);
                
                Intent intent = new Intent(getActivity(), ActivityIndexDetailContainer.class);
                intent.putExtra("data", indexDataObject);
                startActivity(intent);

            }else{
                IndexDataObject indexDataObject = CommonUtils.parseIndexObject(outerObject);
                ListObject listObject3 = new ListObject();
                listObject3.setCode(outerObject.getString("code"));
                listObject3.setOpen(outerObject.getDouble("open"));
                listObject3.setHigh(outerObject.getDouble("high"));
                listObject3.setLow(outerObject.getDouble("low"));
                listObject3.setTime(outerObject.getString("time"));
                listObject3.setDate(outerObject.getString("date"));
                listObject3.setVolume(outerObject.getDouble("volume"));
                listObject3.setFreq(outerObject.optInt("freq"));
                listObject3.setPrev_close(outerObject.getDouble("prev_close"));
                listObject3.setClose(outerObject.getDouble("close"));
                listObject3.setAvg_price(outerObject.optDouble("avg_price"));
                listObject3.setName(outerObject.optString("name"));
                
                listItems.set(selectedIndex, listObject3);
                
                Intent intent = new Intent(getActivity(), ActivityWorldIndexDetailContainer.class);
                intent.putExtra("data", indexDataObject);
                startActivity(intent);
            }

        }catch (Exception e){
            AppLogger.error(tag, "processBloombergData==="+e.toString());
            UiHelper.showToast(getActivity(),getResources().getString(R.string.network_problem));
        }
    }


    /**
     * Replaces this watchlist's companies with the picked ones, in picker order, then writes every
     * stored watchlist locally and, when a user is signed in, to the server. Storage is reloaded
     * first so that other watchlists keep their stored state, and only the entry whose pid matches
     * receives the new list. A null selection skips all saving but still schedules the refresh.
     */
    private void saveCompanies(ArrayList<CompanyCheckObject> selection){
        ArrayList<CompanyObject> companyObjects =new ArrayList<>();
        if(selection!=null) {
            for (CompanyCheckObject ch:selection) {
                companyObjects.add(new CompanyObject(ch.getCode(), ch.getName()));
            }

            // Set on the in-memory watchlist as well, so the refresh fetches the new codes even
            // when no stored entry has a matching pid.
            watchlist.setCompanyObjects(companyObjects);
            watchlists = CommonUtils.loadLocalWatchlists(context);
            for(int i=0;i<watchlists.size(); i++){
                if( watchlists.get(i).getPid()==watchlist.getPid() ){
                    watchlists.get(i).setCompanyObjects(companyObjects);
                    break;
                }
            }

            CommonUtils.saveWatchlistLocally(AppController.getInstance(),watchlists);
            if(user!=null){
                try{
                    // Any exception from the server save is swallowed, so the local save above
                    // still stands.
                    CommonUtils.saveWatchlistToServerWithCallback(AppController.getInstance(), watchlists, null);
                }catch (Exception e){}
            }
        }

        // Refetches after 200 ms on the looper of the calling thread, so the list is rebuilt from
        // the new company codes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshWatchlist();
            }
        }, 200L);
    }

    /**
     * Rebuilds listItems from a JSON array with one quote per element, then sorts and redraws it.
     * A null or empty response leaves the list cleared but does not notify the adapter. On a parse
     * error, the rows read so far are kept, sorted and shown. Unlike processBloombergData, this
     * method requires avg_price, so an element without it ends the loop there.
     */
    private void processWatchListData(String response){
        // Cleared before the response is checked, so an empty response also empties the list.
        listItems.clear();
        if(response!=null && !response.equals("")) {
            try {
                JSONArray outerArray = new JSONArray(response);
                for(int o=0;o<outerArray.length();o++) {

                    JSONObject outerObject = outerArray.getJSONObject(o);

                    ListObject listObject = new ListObject();
                    listObject.setCode(outerObject.getString("code"));
                    listObject.setOpen(outerObject.getDouble("open"));
                    listObject.setHigh(outerObject.getDouble("high"));
                    listObject.setLow(outerObject.getDouble("low"));
                    listObject.setTime(outerObject.getString("time"));
                    listObject.setDate(outerObject.getString("date"));
                    // The date of the first element is copied into the global
                    // AppConstants.sessionToken.
                    if(o==0) AppConstants.sessionToken = outerObject.getString("date");

                    listObject.setVolume(outerObject.getDouble("volume"));
                    listObject.setFreq(outerObject.optInt("freq"));
                    listObject.setPrev_close(outerObject.getDouble("prev_close"));
                    listObject.setClose(outerObject.getDouble("close"));
                    listObject.setAvg_price(outerObject.getDouble("avg_price"));
                    listObject.setName(outerObject.optString("name"));

                    listItems.add(listObject);
                }
            } catch (Exception e) {
                AppLogger.error(tag, e.toString());
            }

            // The server's order is ignored and the case of the codes does not matter, so "bbca"
            // and "AALI" end up as AALI, bbca.
            sortByCode(listItems);
            adapter.notifyDataSetChanged();
            loading = false;
        }
    }

    /**
     * Removes the first company with this code from the watchlist's own list, changing that list
     * in place. It then points the stored entry with the same pid at that list. Callers must
     * reload watchlists before the call and save them after it, as confirmDelete does. A code that
     * is not present leaves the list unchanged.
     */
    private void removeCompanyObject(String code){
        AppLogger.debug(tag, "removeCompanyObject");
        ArrayList<CompanyObject> companyObjects = watchlist.getCompanyObjects();
        for(int i=0; i<companyObjects.size(); i++){
            if(companyObjects.get(i).getCode().equals(code)){
                companyObjects.remove(i);
                AppLogger.debug(tag, "removeCompanyObject - ");
                break;
            }
        }

        for(int i=0;i<watchlists.size(); i++){
            if( watchlists.get(i).getPid()==watchlist.getPid() ){
                watchlists.get(i).setCompanyObjects(companyObjects);
                break;
            }
        }
    }

    /**
     * Orders the rows by code with compareToIgnoreCase, so case does not affect the order.
     */
    private void sortByCode(ArrayList<ListObject> listObjects) {
        Collections.sort(listObjects, new Comparator<ListObject>(){
            public int compare(ListObject m1, ListObject m2) {
                return m1.getCode().compareToIgnoreCase(m2.getCode());
            }
        });
    }

    /**
     * Asks before deleting the row at position, and only the DELETE button acts. The row is
     * removed from listItems and redrawn at once. Requests tagged with tag are cancelled so that a
     * late watchlist response, which would rebuild listItems from the old codes, cannot bring the
     * row back. The stored lists are then reloaded, edited and saved locally and to the server.
     * Any exception inside the handler is swallowed.
     */
    private void confirmDelete(int position){
        UiHelper.showTwoButtonDialog(getActivity(),
                "Are you sure want to delete " + listItems.get(position).getCode() + " from your Watchlist ?",
                "DELETE",
                "CLOSE",
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AppLogger.debug(tag, "deleting... " + listItems.get(position).getCode());
                            // The code is read before the removal, because afterwards position
                            // refers to the next row.
                            String deletedCode = listItems.get(position).getCode();
                            listItems.remove(position);
                            adapter.notifyDataSetChanged();
                            OkhttpUtils.getInstance2(context).cancelByTag(tag);
                            // Reloaded before the edit so that the save writes the current stored
                            // state of all watchlists.
                            watchlists = CommonUtils.loadLocalWatchlists(context);
                            removeCompanyObject( deletedCode );
                            CommonUtils.saveWatchlistLocally(AppController.getInstance(), watchlists);
                            CommonUtils.saveWatchlistToServerWithCallback(AppController.getInstance(), watchlists, null);
                        } catch (Exception e) {}
                    }
                },
                null);
    }



    private void refreshWatchlist(){
        fetchWatchlist();
    }


    /**
     * Shows a cancellable progress dialog and requests the quote for a single code. On success the
     * raw body goes to processBloombergData, which opens a detail screen, and then the dialog
     * closes. On failure the dialog closes and the network toast appears. The query carries the
     * AppConstants login values, the app version and the device id.
     */
    private void fetchQuote(String code){
        progressDialog = UiHelper.showCancellableProgressDialog(getActivity(),
                getResources().getString(R.string.please_wait),tag);
        String url = AppConstants.baseUrl + "/quote/?company=" + AppConstants.loginPassword + "&ver=" +
                AppConstants.appVersion +"&machine_id=" + CommonUtils.getDefaultImei(getActivity());
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&code=" + code;
        AppLogger.debug(tag, "Fetching quote: " + code);

        OkhttpUtils.getInstance2(context).get(url, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object response) {
                loading = false;
                UiHelper.dismissSafely(progressDialog);
                UiHelper.showToast(getActivity(),getResources().getString(R.string.network_problem));
            }

            @Override
            public void onSuccess(Object response) {
                // The callback result is cast to String; a result of any other type throws
                // ClassCastException here.
                String s = (String) response;
                processBloombergData(s);
                UiHelper.dismissSafely(progressDialog);
                AppLogger.debug(tag, "Dialog telolet Dismisssedddddddd");
            }
        });
    }

    /**
     * Requests quotes for every company in the watchlist in one call, with the codes joined by
     * commas: AALI and BBCA give q=AALI,BBCA. A null or empty company list stops the spinner and
     * sends nothing, leaving listItems as it was. Success rebuilds the list and turns on the
     * options menu; failure turns it on only when optionsMenuPending is set.
     */
    private void fetchWatchlist(){
        StringBuilder codes = new StringBuilder();
        ArrayList<CompanyObject> companyObjects = watchlist.getCompanyObjects();
        if(companyObjects==null || companyObjects.size()==0){
            AppLogger.debug(tag, "getWatchListData => null or size 0");
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        for(int c=0; c<companyObjects.size(); c++){
            // The first code starts the builder, so the joined string has no leading or trailing
            // comma.
            if(c==0) codes = new StringBuilder(companyObjects.get(c).getCode());
            else{
                codes.append(",");
                codes.append(companyObjects.get(c).getCode());
            }
        }


        String url = AppConstants.baseUrl + "/watchlist/?company=" + AppConstants.loginPassword +
                "&ver=" + AppConstants.appVersion +"&machine_id=" + CommonUtils.getDefaultImei(getActivity());
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&q=" + codes.toString();
        // Turns the spinner on for every fetch, including those started from onResume or
        // saveCompanies rather than by a swipe.
        swipeRefreshLayout.setRefreshing(true);

        OkhttpUtils.getInstance2(context).get(url, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object response) {
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
                if(optionsMenuPending){
                    setHasOptionsMenu(true);
                    optionsMenuPending = false;
                }

            }

            @Override
            public void onSuccess(Object response) {
                String s = (String) response;
                processWatchListData(s);
                swipeRefreshLayout.setRefreshing(false);

                setHasOptionsMenu(true);
                loading = false;
            }
        });
    }
    
    /**
     * Loads the stored watchlists and wires the swipe refresh, the layout manager, the divider and
     * the adapter. It must run after ButterKnife.bind, because it uses the bound views.
     */
    private void setupViews(View rootView) {
        watchlists = CommonUtils.loadLocalWatchlists( context );

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return true;
            }
        };

        recyclerView.setLayoutManager(layoutManager);



        recyclerView.addItemDecoration(new LineDividerDecoration(AppController.getInstance()));

        // specify an adapter
        adapter = new WatchlistAdapter(getActivity(), listItems);
        adapter.setClickListener(this);
        adapter.setLongClickListener(this);

        recyclerView.setAdapter(adapter);
    }

    /**
     * Remembers the row so that processBloombergData can overwrite it with the quote fetched here.
     */
    @Override
    public void onItemClick(View view, int position) {
        selectedIndex = position;
        fetchQuote(listItems.get(selectedIndex).getCode());
    }

    @Override
    public void onRefresh() {
        fetchWatchlist();
    }

    /**
     * Shows a popup menu on the pressed row. Only the delete item acts, and the position is
     * captured when the menu is shown. Returning false leaves the click unconsumed.
     */
    @Override
    public void onItemLongClick(View view, final int position) {
        AppLogger.debug(tag, "onItemLongClick posisi: " + position);
        PopupMenu popup = new PopupMenu(getActivity(), view);
        popup.inflate(R.menu.menu_watchlist_item);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()){
                    case R.id.action_delete:
                        confirmDelete(position);
                        break;
                }
                return false;
            }
        });
        popup.show();

    }



    /**
     * Opens the stock picker sheet with the current watchlist and user; whatever is picked goes to
     * saveCompanies. The binding class calls this method on fab clicks.
     */
    @OnClick(R.id.fab) void fabClick() {
        BottomSheetWatchlistStockPicker bottomSheet = BottomSheetWatchlistStockPicker.newInstance(watchlist, user);
        bottomSheet.setListener(new BottomSheetWatchlistStockPicker.StockSelectionListener() {
            @Override
            public void onSelected(ArrayList<CompanyCheckObject> selection) {
                saveCompanies(selection);
            }
        });
        bottomSheet.show(getParentFragmentManager(), "BottomSheetWatchlistStockPicker");
    }
    
    /**
     * Starts a multi-picker (the home menu's) with this list's codes ticked and its tab as index;
     * the ticked stocks come back through saveCompanies.
     */
    public void pickStocks(Class<?> picker, int index) {
        String codes = "";
        // Each code is followed by a comma, so codes AALI and BBCA give "AALI,BBCA,"; a null
        // company list throws here.
        for (CompanyObject co : watchlist.getCompanyObjects()) codes = codes.concat(co.getCode()).concat(",");
        startActivityForResult(new Intent(getActivity(), picker).putExtra("init", codes).putExtra("index", index), PICK_STOCKS);
    }

    /**
     * Acts only on PICK_STOCKS results that return RESULT_OK. The "data" extra is cast without a
     * check; if it is null, saveCompanies skips saving and only refreshes.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_STOCKS && resultCode == Activity.RESULT_OK)
            saveCompanies((ArrayList<CompanyCheckObject>) data.getSerializableExtra("data"));
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The attached context is used later for storage and network helpers.
        this.context = context;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance across configuration changes, so fields such as watchlist and
        // listItems survive while the views are rebuilt in onCreateView.
        setRetainInstance(true);
        AppLogger.debug(tag, "onCreate");

        // The cast throws ClassCastException if the host activity is not a MainMenuActivity.
        MainMenuActivity mainActivity = (MainMenuActivity) getActivity();
        user = CommonUtils.getCurrentUser( getActivity() );
        // Throws if the fragment was created without arguments, as happens when newInstance is not
        // used.
        watchlist = (WatchlistObject) Objects.requireNonNull(getArguments()).getSerializable("param1");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        AppLogger.debug(tag, "onCreateView start");

        View view = inflater.inflate(R.layout.fragment_watchlist_jp, container, false);
        // Binding must come before setupViews, which reads the bound swipe layout and
        // RecyclerView.
        ButterKnife.bind(this, view);
        setupViews(view);
        AppLogger.debug(tag, "onCreateView()");
        return view;
    }

    /**
     * Refetches every time the fragment becomes visible, including after a detail screen or picker
     * closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        fetchWatchlist();
    }
}
