/*
 * Lets the user pick a company from a list of codes and names, filtered as they type, and then
 * either returns the choice to the caller or opens a detail screen for its quote. onCreate reads
 * the "from" extra to set mode and watchlistIndex before setupViews fills the static companies
 * list, either from the AppConstants cache or from the code endpoint. Each keystroke goes to
 * onQueryTextChange, which filters companies and hands the result to SearchAdapter. The adapter's
 * company click listener returns the pick through setResult, while its item click listener fetches
 * a quote and opens a stock, index or world index screen according to "quote_type". Requests are
 * tagged with TAG so that onStop can cancel them.
 */
package com.dalriro.jsxpro.screen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.SearchAdapter;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.IndexDataObject;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;
import com.dalriro.jsxpro.views.LineDividerDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivitySearch extends BaseActivity
    implements SearchView.OnQueryTextListener
{

    public static String TAG = "ActivitySearch";
    /**
     * Static, so it outlives a single instance of this screen. This same list object is passed to
     * the adapter and is always cleared and refilled in place, never reassigned.
     */
    private static ArrayList<CompanyObject> companies = new ArrayList();
    private Toolbar toolbar;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private SearchAdapter adapter;
    private ProgressDialog progressDialog;
    // 0 = default / watchlist, 1 = opened from portfolio
    private int mode;
    /**
     * Set only when launched with from = "watchlist", and sent back under "index" in mode 0. It
     * stays 0 when no such extra is given.
     */
    private int watchlistIndex;
    SearchAdapter.OnCompanyClickListener companySelectedListener;
    String lastQuery;

    public ActivitySearch()
    {
        mode = 0;
        companySelectedListener = new SearchAdapter.OnCompanyClickListener() {

            @Override
            public void onCompanyClick(View view, CompanyObject companyobject)
            {
                AppLogger.debug(ActivitySearch.TAG, "selected : " + companyobject.getName());
                Intent intent = ActivitySearch.this.getIntent();
                intent.putExtra("data", companyobject);
                // In mode 1 no index is attached, so only "data" is added to the returned intent.
                if (mode == 0)
                    intent.putExtra("index", watchlistIndex);
                // The launching intent is returned with the chosen company added, so extras the
                // caller sent come back with the result.
                ActivitySearch.this.setResult(RESULT_OK, intent);
                close();
            }
        };
        lastQuery = "";
    }

    private void close()
    {
        finish();
    }

    private void loadQuote(String code)
    {
        try
        {
            // The empty catch keeps the raw code if encoding throws.
            code = URLEncoder.encode(code, "UTF-8");
        }
        catch (UnsupportedEncodingException unsupportedencodingexception) { }
        // Unlike the dialog in loadCompanyCodes, this one is cancellable and is tied to TAG.
        progressDialog = UiHelper.showCancellableProgressDialog(this, getResources().getString(R.string.please_wait), TAG);
        String url = AppConstants.emptyText + "/quote/?company=" + AppConstants.loginPassword;
        url += "&ver=" + AppConstants.appVersion;
        url += "&machine_id=" + CommonUtils.getDefaultImei(this);
        url += "&email=" + AppConstants.loginEmail;
        url += "&serial=" + AppConstants.clientSecret;
        url += "&code=" + code;
        // Both callbacks dismiss the dialog first. A failure only shows a toast, while a success
        // passes the raw response string to processBloombergData.
        OkhttpUtils.getInstance2(this).get(url, TAG, new OkhttpUtils.Callback() {

            @Override
            public void onFailure(Object obj)
            {
                UiHelper.dismissSafely(progressDialog);
                UiHelper.showToast(ActivitySearch.this, getResources().getString(R.string.network_problem));
            }

            @Override
            public void onSuccess(Object obj)
            {
                UiHelper.dismissSafely(progressDialog);
                processBloombergData((String) obj);
            }
        });
    }

    private void loadCompanyCodes()
    {
        // Cleared first so that neither the cached path nor the fetched path appends to an earlier
        // load.
        companies.clear();
        // Codes are fetched only when the cache for the current mode is empty. Mode 0 uses
        // companyCodes and mode 1 uses companies.
        if (mode == 0 && AppConstants.companyCodes.size() > 0)
        {
            companies.addAll(AppConstants.companyCodes);
            return;
        }
        if (mode == 1 && AppConstants.companies.size() > 0)
        {
            companies.addAll(AppConstants.companies);
            return;
        } else
        {
            // On failure this dialog is only dismissed, so the list stays empty until the screen
            // is opened again.
            progressDialog = UiHelper.showProgressDialog(this, "Loading...");
            String url = AppConstants.emptyText + "/code/?company=" + AppConstants.loginPassword;
            url += "&ver=" + AppConstants.appVersion;
            url += "&device_id=" + CommonUtils.getDefaultImei(this);
            url += "&email=" + AppConstants.loginEmail;
            url += "&serial=" + AppConstants.clientSecret;
            if (mode == 1)
                url += "&q=stock";
            OkhttpUtils.getInstance2(this).get(url, TAG, new OkhttpUtils.Callback() {

                @Override
                public void onFailure(Object obj)
                {
                    UiHelper.dismissSafely(progressDialog);
                }

                @Override
                public void onSuccess(Object obj)
                {
                    // Parsing runs before the dialog is dismissed, so the list is already filled
                    // when the dialog closes.
                    parseCompanyCodes((String) obj);
                    UiHelper.dismissSafely(progressDialog);
                }
            });
            return;
        }
    }

    private void setupToolbar()
    {
        toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setTitle("User");
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setBackgroundResource(R.color.green_up);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews()
    {
        recyclerView = findViewById(R.id.recyclerview);
        adapter = new SearchAdapter(this, companies);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new LineDividerDecoration(this));
        // Must run after the adapter is created, because parseCompanyCodes ends with
        // adapter.notifyDataSetChanged.
        loadCompanyCodes();
        searchView = findViewById(R.id.searchview);
        searchView.setOnQueryTextListener(this);
        adapter.setCompanyClickListener(companySelectedListener);
        adapter.setOnItemClickListener(new SearchAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position)
            {
                // Relies on the adapter storing each row's CompanyObject as the view tag.
                CompanyObject companyobject = (CompanyObject)view.getTag();
                loadQuote(companyobject.getCode());
            }
        });
    }

    private void processBloombergData(String s)
    {
        try
        {
            // Only the first array element is used. Any quote_type other than "stock" or "index"
            // opens the world index screen. A malformed response or an empty array throws, is
            // logged below, and no screen opens.
            JSONObject jsonobject = (new JSONArray(s)).getJSONObject(0);
            Intent intent;
            if (jsonobject.getString("quote_type").equals("stock"))
            {
                BloombergDataObject bloombergdataobject = CommonUtils.parseBloombergObject(jsonobject);
                intent = new Intent(this, ActivityMarketDetailContainer.class);
                intent.putExtra("data", bloombergdataobject);
                intent.putExtra("from", "ActivitySearch");
            } else
            {
                IndexDataObject indexdataobject;
                if (jsonobject.getString("quote_type").equals("index"))
                {
                    indexdataobject = CommonUtils.parseIndexObject(jsonobject);
                    intent = new Intent(this, ActivityIndexDetailContainer.class);
                    intent.putExtra("data", indexdataobject);
                } else
                {
                    IndexDataObject indexdataobject1 = CommonUtils.parseIndexObject(jsonobject);
                    intent = new Intent(this, ActivityWorldIndexDetailContainer.class);
                    intent.putExtra("data", indexdataobject1);
                }
            }
            startActivity(intent);
            return;
        }
        catch (Exception exception)
        {
            AppLogger.error(TAG, "processBloombergData===" + exception.toString());
        }
    }

    // Response is a "|"-separated list of alternating code and name entries
    private void parseCompanyCodes(String s)
    {
        // Only the cache for the current mode is emptied. A null or empty response therefore
        // leaves that cache empty, and the next loadCompanyCodes fetches again.
        if (mode == 0)
            AppConstants.companyCodes.clear();
        if (mode == 1)
            AppConstants.companies.clear();
        companies.clear();
        String code;
        if (s != null && !s.equals(""))
        {
            // The regex also trims spaces around each separator. For example, "ABC | Alpha
            // Corp|XYZ|Xylo" yields ABC/Alpha Corp and XYZ/Xylo. A final code with no name after
            // it is dropped.
            String parts[] = s.split("\\s*\\|\\s*");
            code = null;
            for (int index = 0; index < parts.length; index++)
                if (index % 2 == 0)
                {
                    code = parts[index];
                } else
                {
                    s = parts[index];
                    if (mode == 0)
                        AppConstants.companyCodes.add(new CompanyObject(code, s));
                    if (mode == 1)
                        AppConstants.companies.add(new CompanyObject(code, s));
                    // Resets the pending code once it has been paired with a name.
                    code = "";
                }

        }
        if (mode == 0)
            companies.addAll(AppConstants.companyCodes);
        if (mode == 1)
            companies.addAll(AppConstants.companies);
        adapter.notifyDataSetChanged();
    }

    // Case-insensitive match on code or name
    private List filter(List list, String query)
    {
        // Returns a new list and leaves the input unchanged. For example, the query "alp" matches
        // code "ABC" through its name "Alpha Corp".
        query = query.toLowerCase();
        ArrayList arraylist = new ArrayList();
        Iterator iterator = list.iterator();
        do
        {
            if (!iterator.hasNext())
                break;
            CompanyObject companyobject = (CompanyObject)iterator.next();
            String code = companyobject.getCode().toLowerCase();
            String name = companyobject.getName().toLowerCase();
            if (code.contains(query) || name.contains(query))
                arraylist.add(companyobject);
        } while (true);
        return arraylist;
    }

    @Override
    public boolean onQueryTextChange(String s)
    {
        AppLogger.debug(TAG, " ===> " + s);
        // lastQuery is only updated when the query grows, so after deleting characters the length
        // check still compares against the longest query reached; a query that shrinks but stays
        // non-empty is refiltered from the full list and passed to setItems.
        if (s.length() > lastQuery.length())
        {
            // Always filters the full companies list rather than the previous results. Typing "a"
            // and then "al" therefore filters all companies twice.
            List list = filter(companies, s);
            AppLogger.debug(TAG, "Length 2 ===> " + companies.size());
            adapter.setItems(list);
            AppLogger.debug(TAG, "Length 3 ===> " + companies.size());
            recyclerView.scrollToPosition(0);
            lastQuery = s;
        } else
        if (s.length() <= 0)
            adapter.setItems(companies);
        else
        {
            List list = filter(companies, s);
            adapter.setItems(list);
            recyclerView.scrollToPosition(0);
        }
        AppLogger.debug(TAG, "Length 1  ===> " + companies.size());
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s)
    {
        // Submit is consumed without action, because filtering already happens on every change.
        return true;
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        AppLogger.debug(TAG, "ON CREATE DETECTEDDDDDDDDDD");
        setContentView(R.layout.activity_search);
        setupToolbar();
        // Any other "from" value, or none at all, leaves mode and watchlistIndex at 0.
        if (getIntent().hasExtra("from") && getIntent().getExtras() != null)
            if (getIntent().getExtras().getString("from").equals("portfolio"))
                mode = 1;
            else
            if (getIntent().getExtras().getString("from").equals("watchlist"))
                watchlistIndex = getIntent().getExtras().getInt("index");
        // Must follow the mode check, because loadCompanyCodes chooses its cache and request by
        // mode.
        setupViews();
        UiHelper.showAds(this, (RelativeLayout)findViewById(R.id.ads_container));
        CommonUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.green_up_dark));
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing it here keeps the dialog from staying attached to the window of a destroyed
        // activity.
        UiHelper.dismissSafely(progressDialog);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        switch (menuitem.getItemId())
        {
        default:
            return super.onOptionsItemSelected(menuitem);

        case android.R.id.home: 
            // Finishing without setResult hands the caller the default RESULT_CANCELED with no
            // data.
            finish();
            break;
        }
        return true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Cancels all requests tagged TAG whenever the screen stops, including the quote and code
        // loads.
        OkhttpUtils.getInstance2(this).cancelByTag(TAG);
    }

}
