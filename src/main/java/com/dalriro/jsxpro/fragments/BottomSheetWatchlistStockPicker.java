/*
 * Shows a bottom sheet of companies with check marks, pre-checks the codes already in the
 * watchlist passed in the arguments, sorts checked rows to the top, and on save hands the checked
 * entries to the listener and dismisses. The company list comes from the static cache
 * AppConstants.watchedCompanies, or, when that is empty, from a server request whose
 * pipe-separated code/name text is parsed into the cache. Tapping a row requests a quote for that
 * code and opens a detail screen chosen by its quote_type. Every request uses one tag, so
 * cancelling the sheet cancels them all. The call order is onStart (captures context), then
 * onResume, then initView, then a deferred loadCompanyList.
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
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.StockPickerAdapter;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyCheckObject;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.IndexDataObject;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Create instances through newInstance: initView reads the "param2" argument with no null check on
 * getArguments(), so an instance with no arguments fails when it resumes.
 */
public class BottomSheetWatchlistStockPicker extends BottomSheetDialogFragment {

    /**
     * Called once per save with the checked entries, collected from the full company list and not
     * from any search filter.
     */
    interface StockSelectionListener {
        void onSelected(ArrayList<CompanyCheckObject> selectedStocks);
    }

    /**
     * Static, so it is shared by every instance; onCancel clears it before reloading, so one
     * cancel consumes one pending refresh.
     */
    public static boolean refreshPending = false;

    private StockPickerAdapter adapter;
    private StockSelectionListener resultListener;
    @BindView(R.id.searchview)SearchView searchView;
    @BindView(R.id.recyclerview)RecyclerView recyclerView;
    @BindView(R.id.progressBar)ProgressBar progressBar;

    private WatchlistObject watchlistObject;
    private Context context;
    private Fragment hostFragment;
    /**
     * Backing list for the adapter. It is cleared and refilled from the shared cache or from the
     * server response, then reordered in place by sortCheckedFirst.
     */
    private ArrayList<CompanyCheckObject> companyList = new ArrayList<>();
    private ArrayList<CompanyCheckObject> selectedList = new ArrayList<>();
    /**
     * Comma-terminated codes from the watchlist, such as "AAA,BBB,". initView appends to it on
     * each resume, so codes can repeat, which initChecked tolerates because it only tests
     * containment.
     */
    private String checkedCodes = "";
    private ProgressDialog progressDialog;

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * A cancel from a back press or outside tap reloads the host watchlist only when
     * refreshPending is set. It also drops every request with this sheet's tag, so callbacks for a
     * closing sheet are cancelled.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);
        if (hostFragment instanceof WatchlistContainerFragment && refreshPending) {
            refreshPending = false;
            ((WatchlistContainerFragment) hostFragment).reloadWatchlistDelayed();
        }

        OkhttpUtils.getInstance2(context).cancelByTag("BStWatchlistStockPicker");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_watchlist_stock_picker, container, false);
        ButterKnife.bind(this, view);

        // ADJUST_RESIZE makes the sheet shrink when the keyboard opens, so the search field and
        // the list above the keyboard stay visible.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume. The watchlist is replaced only when the argument is present, so an
        // earlier value is kept otherwise.
        if (getArguments() != null) {
            if (getArguments().getSerializable("param1") != null) {
                watchlistObject = (WatchlistObject) getArguments().getSerializable("param1");
            }
        }

        initView();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Context is captured here because onStart runs before onResume, and initView and the
        // network callbacks read this field.
        context = getContext();
    }

    public void setListener(StockSelectionListener listener) {
        this.resultListener = listener;
    }

    @OnClick(R.id.tv_save)
    void saveClick(){
        submitSelection();
    }

    /**
     * Only the first element of the response array is used. An empty array, a missing quote_type
     * or any missing array key makes getJSONArray or getJSONObject throw, which ends in the
     * network-problem alert. Missing numeric keys do not throw: optDouble yields NaN and optLong
     * yields 0.
     */
    private void openSearchResult(String resultString) {
        try {
            JSONArray mArray = new JSONArray(resultString);
            JSONObject obj = mArray.getJSONObject(0);

            // "stock" opens the market detail screen, "index" opens the index detail screen, and
            // any other type opens the world index screen. Only the index branch also fills the
            // broker and foreign accumulation arrays.
            if (obj.getString("quote_type").equals("stock")) {
                BloombergDataObject quoteData = CommonUtils.parseBloombergObject(obj);
                Intent intent = new Intent(context, ActivityMarketDetailContainer.class);
                intent.putExtra("data",quoteData);
                intent.putExtra("from","ActivitySearch");
                startActivity(intent);
            } else if (obj.getString("quote_type").equals("index")) {
                IndexDataObject quoteData = new IndexDataObject();

                quoteData.setCode(obj.optString("code"));
                quoteData.setName(obj.optString("name"));
                quoteData.setDate(obj.optString("date"));
                quoteData.setOpen(obj.optDouble("open"));
                quoteData.setClose(obj.optDouble("close"));
                quoteData.setLow(obj.optDouble("low"));
                quoteData.setTime(obj.optLong("time"));
                quoteData.setHigh(obj.optDouble("high"));
                quoteData.setVolume(obj.optDouble("volume"));

                quoteData.setTotalReturn1Year(obj.optDouble("totalReturn1Year"));
                quoteData.setTotalReturnYtd(obj.optDouble("totalReturnYtd"));
                quoteData.setHighPrice52Week(obj.optDouble("highPrice52Week"));
                quoteData.setLowPrice52Week(obj.optDouble("lowPrice52Week"));
                quoteData.setPriceChange1Day(obj.optDouble("priceChange1Day"));
                quoteData.setPercentChange1Day(obj.optDouble("percentChange1Day"));
                quoteData.setLast_year_close(obj.optDouble("last_year_close"));
                quoteData.setCur_year_open(obj.optDouble("cur_year_open"));
                quoteData.setPrevClose(obj.optDouble("prev_close"));

                // Each array field is stored as its JSON text rather than parsed into values.
                quoteData.setMa_period((obj.getJSONArray("MA_PERIOD")).toString());

                quoteData.setSma_1d((obj.getJSONArray("1D_SMA")).toString());
                quoteData.setEma_1d((obj.getJSONArray("1D_EMA")).toString());
                quoteData.setSma_1h((obj.getJSONArray("1H_SMA")).toString());
                quoteData.setEma_1h((obj.getJSONArray("1H_EMA")).toString());
                quoteData.setSma_15m((obj.getJSONArray("15_SMA")).toString());
                quoteData.setEma_15m((obj.getJSONArray("15_EMA")).toString());
                quoteData.setSma_5m((obj.getJSONArray("5_SMA")).toString());
                quoteData.setEma_5m((obj.getJSONArray("5_EMA")).toString());

                quoteData.setSma_1d_rec((obj.getJSONArray("1D_SMA_REC")).toString());
                quoteData.setEma_1d_rec((obj.getJSONArray("1D_EMA_REC")).toString());
                quoteData.setSma_1h_rec((obj.getJSONArray("1H_SMA_REC")).toString());
                quoteData.setEma_1h_rec((obj.getJSONArray("1H_EMA_REC")).toString());
                quoteData.setSma_15m_rec((obj.getJSONArray("15_SMA_REC")).toString());
                quoteData.setEma_15m_rec((obj.getJSONArray("15_EMA_REC")).toString());
                quoteData.setSma_5m_rec((obj.getJSONArray("5_SMA_REC")).toString());
                quoteData.setEma_5m_rec((obj.getJSONArray("5_EMA_REC")).toString());

                quoteData.setBroker_1d((obj.getJSONArray("1D_BROKER_ACCUM")).toString());
                quoteData.setBroker_1h((obj.getJSONArray("1H_BROKER_ACCUM")).toString());
                quoteData.setBroker_15((obj.getJSONArray("15_BROKER_ACCUM")).toString());
                quoteData.setBroker_5((obj.getJSONArray("5_BROKER_ACCUM")).toString());

                quoteData.setForeign_1d((obj.getJSONArray("1D_FOREIGN_ACCUM")).toString());
                quoteData.setForeign_1h((obj.getJSONArray("1H_FOREIGN_ACCUM")).toString());
                quoteData.setForeign_15((obj.getJSONArray("15_FOREIGN_ACCUM")).toString());
                quoteData.setForeign_5((obj.getJSONArray("5_FOREIGN_ACCUM")).toString());

                quoteData.setInd_1d((obj.getJSONArray("1D_INDICATORS")).toString());
                quoteData.setInd_1h((obj.getJSONArray("1H_INDICATORS")).toString());
                quoteData.setInd_15m((obj.getJSONArray("15_INDICATORS")).toString());
                quoteData.setInd_5m((obj.getJSONArray("5_INDICATORS")).toString());

                Intent intent = new Intent(context, ActivityIndexDetailContainer.class);
                intent.putExtra("data", quoteData);
                startActivity(intent);

            } else{
                IndexDataObject quoteData = new IndexDataObject();

                quoteData.setCode(obj.optString("code"));
                quoteData.setName(obj.optString("name"));
                quoteData.setDate(obj.optString("date"));
                quoteData.setOpen(obj.optDouble("open"));
                quoteData.setClose(obj.optDouble("close"));
                quoteData.setLow(obj.optDouble("low"));
                quoteData.setTime(obj.optLong("time"));
                quoteData.setHigh(obj.optDouble("high"));
                quoteData.setVolume(obj.optDouble("volume"));

                quoteData.setTotalReturn1Year(obj.optDouble("totalReturn1Year"));
                quoteData.setTotalReturnYtd(obj.optDouble("totalReturnYtd"));
                quoteData.setHighPrice52Week(obj.optDouble("highPrice52Week"));
                quoteData.setLowPrice52Week(obj.optDouble("lowPrice52Week"));
                quoteData.setPriceChange1Day(obj.optDouble("priceChange1Day"));
                quoteData.setPercentChange1Day(obj.optDouble("percentChange1Day"));
                quoteData.setLast_year_close(obj.optDouble("last_year_close"));
                quoteData.setCur_year_open(obj.optDouble("cur_year_open"));
                quoteData.setPrevClose(obj.optDouble("prev_close"));

                quoteData.setMa_period((obj.getJSONArray("MA_PERIOD")).toString());

                quoteData.setSma_1d((obj.getJSONArray("1D_SMA")).toString());
                quoteData.setEma_1d((obj.getJSONArray("1D_EMA")).toString());
                quoteData.setSma_1h((obj.getJSONArray("1H_SMA")).toString());
                quoteData.setEma_1h((obj.getJSONArray("1H_EMA")).toString());
                quoteData.setSma_15m((obj.getJSONArray("15_SMA")).toString());
                quoteData.setEma_15m((obj.getJSONArray("15_EMA")).toString());
                quoteData.setSma_5m((obj.getJSONArray("5_SMA")).toString());
                quoteData.setEma_5m((obj.getJSONArray("5_EMA")).toString());

                quoteData.setSma_1d_rec((obj.getJSONArray("1D_SMA_REC")).toString());
                quoteData.setEma_1d_rec((obj.getJSONArray("1D_EMA_REC")).toString());
                quoteData.setSma_1h_rec((obj.getJSONArray("1H_SMA_REC")).toString());
                quoteData.setEma_1h_rec((obj.getJSONArray("1H_EMA_REC")).toString());
                quoteData.setSma_15m_rec((obj.getJSONArray("15_SMA_REC")).toString());
                quoteData.setEma_15m_rec((obj.getJSONArray("15_EMA_REC")).toString());
                quoteData.setSma_5m_rec((obj.getJSONArray("5_SMA_REC")).toString());
                quoteData.setEma_5m_rec((obj.getJSONArray("5_EMA_REC")).toString());

                quoteData.setInd_1d((obj.getJSONArray("1D_INDICATORS")).toString());
                quoteData.setInd_1h((obj.getJSONArray("1H_INDICATORS")).toString());
                quoteData.setInd_15m((obj.getJSONArray("15_INDICATORS")).toString());
                quoteData.setInd_5m((obj.getJSONArray("5_INDICATORS")).toString());

                Intent intent = new Intent(context, ActivityWorldIndexDetailContainer.class);
                intent.putExtra("data", quoteData);
                startActivity(intent);
            }

        } catch (Exception e) {
            // The log tag is shared with every request tag in this class, so every log line and
            // request from this sheet can be traced under one name.
            AppLogger.error("BStWatchlistStockPicker","processBloombergData==="+e.toString());
            UiHelper.showAlert(context,getResources().getString(R.string.network_problem));
        }
    }

    private void applyCompanyCodes(String rawData) {
        // Clearing the shared cache first means an empty or null response leaves the cache empty,
        // so the next loadCompanyList fetches again rather than reusing stale data.
        AppConstants.watchedCompanies.clear();

        companyList.clear();

        if (rawData != null && !rawData.equals("")) {
            String tempCode;
            // Pipes with any surrounding whitespace are the separators, so "AAA | Alpha|BBB|Beta"
            // splits into AAA, Alpha, BBB, Beta and yields two entries, all unchecked at first.
            String delimiter = "\\s*\\|\\s*";
            String[] stringArray = rawData.split(delimiter);
            tempCode = null;
            // entries alternate: code, name, code, name, ...
            for (int i = 0; i < stringArray.length; i++)
                if (i % 2 == 0) {
                    tempCode = stringArray[i];
                } else {
                    // An entry is created only on odd indexes, so a trailing code with no name
                    // after it is dropped.
                    AppConstants.watchedCompanies.add(new CompanyCheckObject(tempCode, stringArray[i], false));
                    tempCode = "";
                }
        }

        AppLogger.debug("BStWatchlistStockPicker", "companyObjectArrayList: " + companyList.size());

        companyList.addAll(AppConstants.watchedCompanies);

        AppLogger.debug("BStWatchlistStockPicker", "companyObjectArrayList: " + companyList.size() +
                "|Constant.searchCompanyCheckList" + AppConstants.watchedCompanies.size());

        // Check marks must be applied before sorting, because the sort order depends on them; the
        // adapter is then told that the whole list changed.
        initChecked(checkedCodes);
        sortCheckedFirst();

        adapter.notifyDataSetChanged();
    }

    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting only toggles the keyboard; filtering already happens on every text
                // change below.
                CommonUtils.toggleKeyboard(context);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                adapter.filter(s);
                return true;
            }

        };
    }

    private void initChecked(String codes) {
        AppLogger.debug("BStWatchlistStockPicker", "doInitChecked: " + codes);
        for (CompanyCheckObject obj : companyList) {
            // Both sides are wrapped in commas so that only whole codes match: with codes
            // "AAA,BBB," the test string is ",AAA,BBB,", code "BBB" matches ",BBB," and code "AA"
            // does not match ",AA,". With empty codes nothing is checked.
            obj.setChecked(("," + codes).contains("," + obj.getCode() + ","));
        }
    }

    private void sortCheckedFirst() {
        Collections.sort(companyList, new Comparator<CompanyCheckObject>() {
            @Override
            public int compare(CompanyCheckObject company1, CompanyCheckObject company2) {
                // Arguments are reversed so that true sorts before false. Collections.sort is
                // stable, so the original order is kept within the checked group and within the
                // unchecked group.
                return Boolean.compare(company2.isChecked(), company1.isChecked());
            }
        });
    }

    private void submitSelection() {
        // A new list is built on each save, so a list already handed to a listener is not changed
        // by a later save.
        selectedList = new ArrayList<>();
        for (CompanyCheckObject obj : companyList) {
            if (obj.isChecked()) {
                selectedList.add(obj);
            }
        }

        // With no listener set, saving just dismisses the sheet. Dismissing does not run onCancel,
        // so no watchlist reload is triggered from here.
        if (resultListener != null) {
            resultListener.onSelected(selectedList);
        }
        dismiss();
    }

    private void fetchCompanyQuote(String code){

        try {
            // UTF-8 is always supported, so the ignored exception cannot occur and the code is
            // always encoded before it is put into the query string.
            code = URLEncoder.encode(code, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }


        // The progress dialog uses the same tag as the request, which ties its cancel action to
        // this sheet's requests.
        progressDialog = UiHelper.showCancellableProgressDialog(context,getResources().getString(R.string.please_wait),
                "BStWatchlistStockPicker");

        String url = AppConstants.baseUrl+"/quote/?company="+AppConstants.loginPassword+"&ver="+AppConstants.appVersion+"&machine_id="+ CommonUtils.getDefaultImei(context);
        url = url+"&email="+AppConstants.loginEmail+"&serial="+AppConstants.clientSecret+"&code="+code;

        OkhttpUtils.getInstance2(context).get(url, "BStWatchlistStockPicker", new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object result) {

                String response = (String) result;

                // The dialog is closed before parsing, so a parse failure still leaves no spinner
                // behind the alert.
                UiHelper.dismissSafely(progressDialog);
                openSearchResult(response);

            }

            @Override
            public void onFailure(Object error) {
                UiHelper.dismissSafely(progressDialog);
                UiHelper.showAlert(context,getResources().getString(R.string.network_problem));
            }
        });
    }

    private void loadCompanyList() {
        companyList.clear();
        // A non-empty cache is reused without a request, and check marks are re-applied because
        // the cached objects keep the checked state from their last use.
        if (AppConstants.watchedCompanies.size() > 0){
            companyList.addAll(AppConstants.watchedCompanies);
            AppLogger.debug("BStWatchlistStockPicker", "companyObjectArrayList: " + companyList.size() +
                    "|Constant.searchCompanyCheckList" + AppConstants.watchedCompanies.size());

            initChecked(checkedCodes);
            sortCheckedFirst();
            adapter.notifyDataSetChanged();
        }else{
            // The progress bar is shown only on the network path and is hidden again in both the
            // success and the failure callback.
            progressBar.setVisibility(View.VISIBLE);
            String url = AppConstants.baseUrl+"/code/?company="+AppConstants.loginPassword+"&ver="+AppConstants.appVersion+"&device_id="+ CommonUtils.getDefaultImei(context)+"&email="+AppConstants.loginEmail+"&serial="+AppConstants.clientSecret;

            OkhttpUtils.getInstance2(context).get(url, "BStWatchlistStockPicker", new OkhttpUtils.Callback() {
                @Override
                public void onSuccess(Object result) {
                    String response = (String) result;
                    String message = "onSuccess: " + response;
                    applyCompanyCodes(response);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onFailure(Object error) {
                    Log.e("BStWatchlistStockPicker", "onFailure: " + error);
                    progressBar.setVisibility(View.GONE);
                    UiHelper.showAlert(context,getResources().getString(R.string.network_problem));
                }
            });
        }
    }

    private void initView() {
        // initView runs on every resume, so it resets the spinner and builds a new adapter over
        // the same companyList each time.
        progressBar.setVisibility(View.GONE);

        searchView.setOnQueryTextListener(createQueryListener());
        UserObject userObject = (UserObject) getArguments().getSerializable("param2");

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The guard stops another divider from being stacked on each resume.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new LineDividerDecoration(context));
        }
        adapter = new StockPickerAdapter(context,companyList);
        recyclerView.setAdapter(adapter);

        adapter.setListener(new StockPickerAdapter.StockClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Each row's view tag holds its CompanyCheckObject, so a tap opens the quote for
                // that row's code.
                CompanyCheckObject obj = (CompanyCheckObject) view.getTag();
                fetchCompanyQuote(obj.getCode());
            }
        });

        if (watchlistObject != null) {
            String message = "initView: watchlistObject not null, company:  " + watchlistObject.getCompanyObjects().size();

            // Each code is followed by a comma, which gives the comma-terminated form that
            // initChecked expects.
            for (CompanyObject co : watchlistObject.getCompanyObjects()) {
                checkedCodes = checkedCodes.concat(co.getCode()).concat(",");
            }
        }

        // The Handler is bound to the calling main thread, so loadCompanyList runs on the UI
        // thread 100 ms after the views are set up.
        new Handler().postDelayed(() -> {
            loadCompanyList();
        }, 100);

    }

    // creates a picker for the given watchlist and user
    public static BottomSheetWatchlistStockPicker newInstance(WatchlistObject watchlistObject, UserObject userObject){
        // "param1" holds the watchlist read in onResume and "param2" holds the user read in
        // initView; both keys must match those reads.
        BottomSheetWatchlistStockPicker sheet = new BottomSheetWatchlistStockPicker();

        Bundle args = new Bundle();
        args.putSerializable("param1", watchlistObject);
        args.putSerializable("param2", userObject);
        sheet.setArguments(args);

        return sheet;
    }

}
