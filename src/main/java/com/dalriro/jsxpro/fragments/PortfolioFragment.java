/*
 * Shows the user's stock portfolios as a list split into open-position and closed-trade sections,
 * with a totals summary and actions to sort, export, delete and add. Each resume calls refresh2,
 * which fetches the profile; then loadPortfolioList downloads the portfolios and their
 * transactions into portfoliosTemp. loadBloombergData then requests quotes for their codes, and
 * parseBloombergJson replays each portfolio's transactions into average cost, realized and
 * unrealized figures. The result is copied into portfolios, sorted by PortfolioComparator and
 * flattened by buildDisplayList into portfoliosDisplay, the list the adapter draws, with header
 * strings between sections. The refreshing flag blocks overlapping loads, and the options menu
 * stays hidden until the chain ends.
 */
package com.dalriro.jsxpro.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.PortfolioAdapter;
import com.dalriro.jsxpro.object.BloombergDataObject;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.PortfolioBloombergObject;
import com.dalriro.jsxpro.object.PortfolioSavedObject;
import com.dalriro.jsxpro.object.PortfolioTrxSavedObject;
import com.dalriro.jsxpro.object.SortingObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.screen.ActivityDepositAdd;
import com.dalriro.jsxpro.screen.ActivitySearch;
import com.dalriro.jsxpro.screen.ActivityPortfolioAdd;
import com.dalriro.jsxpro.screen.ActivityPortfolioHistory;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.utils.PermissionUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.Refreshable;
import com.dalriro.jsxpro.views.UiHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Refreshable's refresh() here only logs; list loading is started from onResume instead. Row taps
 * arrive through PortfolioAdapter.OnItemClickListener.
 */
public class PortfolioFragment extends Fragment
        implements Refreshable, PortfolioAdapter.OnItemClickListener {
    /**
     * Used for log lines and also passed as the request tag to OkhttpUtils calls and to
     * cancellable progress dialogs.
     */
    private String tag = "PortfolioFragment";
    /**
     * Sorted, fully computed portfolios, replaced from portfoliosTemp only after quotes are
     * parsed. The summary, the sort and onPrepareOptionsMenu read from this list.
     */
    public ArrayList<PortfolioSavedObject> portfolios = new ArrayList<>();
    /**
     * Work buffer that parsePortfolioJson fills and quote parsing updates in place, so the shown
     * list stays unchanged until parseBloombergJson copies this over.
     */
    private ArrayList<PortfolioSavedObject> portfoliosTemp = new ArrayList<>();

    private UserObject user;
    private Context context;

    /**
     * Picks which 999-code window of portfoliosTemp is quoted outside a refresh. It also picks the
     * progress bar in setLoadingVisibility, where 0 means firstLoading.
     */
    private int batchIndex = 0;
    /**
     * Request code for the search screen; onActivityResult matches it before starting the quote
     * lookup.
     */
    private int result_FOR_QUOTE = 211;

    private boolean loading;
    private RecyclerView recyclerView;
    private PortfolioAdapter adapter;
    /**
     * The adapter's backing list. It mixes header Strings (openPositionName, closedTradesName)
     * with PortfolioSavedObject rows and is rebuilt only by buildDisplayList.
     */
    private ArrayList<Object> portfoliosDisplay = new ArrayList<>();
    private ProgressDialog progressDialog;
    /**
     * Sort keys 101 to 105 map to code, holding, market value, unrealized and unrealized percent,
     * as clickSelectedRadio and applySort show. In sortAscDesc, 0 means ascending and 1
     * descending.
     */
    private int sortBy = 101;
    private int sortAscDesc = 0;
    private RadioButton radioCode, radioHolding, radioMarket, radioUnrealized, radioUnrealizedPercent;
    private SwitchCompat switchCode, switchHolding, switchMarket, switchUnrealized, switchUnrealizedPercent;
    private LinearLayoutManager layoutManager;
    private ProgressBar nextLoading;
    private ProgressBar firstLoading;
    /**
     * Header labels are added to portfoliosDisplay as items and matched by equals in onItemClick,
     * so a label change here affects both places.
     */
    private String openPositionName = "Open Position";
    private String closedTradesName = "Close Trades";

    /**
     * Section visibility, flipped by tapping a header. buildDisplayList leaves out the rows of a
     * hidden section but keeps its header.
     */
    private boolean showOpenPositions = true;
    private boolean showClosedTrades = true;

    @BindView(R.id.cont_summary) LinearLayout contSummary;
    private LinearLayout contExpand;
    private ImageView expandArrow;
    private TextView purchaseText, marketValueText, realizedText, cashOnText, equityText, unrealizedText;
    /**
     * True from refresh2 until the portfolio list request ends. It blocks a second refresh and
     * makes loadBloombergData quote every code.
     */
    private boolean refreshing = false;
    /**
     * First visible row, saved in onPause and restored once after the next quote parse, then reset
     * to 0.
     */
    private int lastFirstVisiblePosition = 0;

    /**
     * Stores the user under "param1" and a string under "param2"; onCreate reads the user back
     * from these arguments.
     */
    public static PortfolioFragment newInstance(UserObject user, String param2) {
        PortfolioFragment fragment = new PortfolioFragment();
        Bundle args = new Bundle();
        args.putSerializable("param1", user);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The stored context is what onOptionsItemSelected uses to build its intents.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = (UserObject) getArguments().getSerializable("param1");
            getArguments().getString("param2");
        }

        setHasOptionsMenu(true);
        // Retaining the instance keeps the lists, sort state and user across configuration
        // changes.
        setRetainInstance(true);

        AppLogger.debug(tag,"onCreate");
        // Restores the saved sort choice. A missing value or a key outside 101 to 105 falls back
        // to 101 (code), while the saved direction is kept as is.
        SortingObject sorting = loadSorting(getActivity());
        if (sorting != null){
            sortBy = sorting.getBy();
            sortAscDesc = sorting.getAscdesc();

            if (sortBy == 101
             || sortBy == 102
             || sortBy == 103
             || sortBy == 104
             || sortBy == 105) {
                //Valid
            }
            else
                sortBy = 101;
        }
        else
            sortBy = 101;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife binds only contSummary here; the other summary views are looked up by hand
        // in bindSummaryViews on each resume.
        View rootView = inflater.inflate(R.layout.fragment_portfolio, container, false);
        ButterKnife.bind(this, rootView);
        setupRecyclerView(rootView);

        AppLogger.debug(tag,"onCreateView()");
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        AppLogger.debug(tag,"onViewCreated");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AppLogger.debug(tag,"onActivityResult=====================" + requestCode);
        // Only a successful return from the search screen started with result_FOR_QUOTE triggers
        // the quote lookup.
        if (requestCode == result_FOR_QUOTE && resultCode == Activity.RESULT_OK) {
            handleQuoteResult(data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only this fragment's menu items before inflating them.
        menu.clear();
        inflater.inflate(R.menu.menu_portfolio, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // With no portfolios loaded, export and sort are hidden. parseBloombergJson calls
        // invalidateOptionsMenu so this check runs again after each load.
        if (portfolios.size() == 0){
            MenuItem itemExport = menu.findItem(R.id.action_export);
            itemExport.setVisible(false);

            MenuItem itemSort = menu.findItem(R.id.action_sorting);
            itemSort.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sorting:
                showSortDialog();
                break;
            case R.id.action_refresh:
                AppLogger.debug(tag,"On Refresh ");
                refresh2();
                break;
            case R.id.action_export:
                // An empty code makes exportPortfolio request every portfolio under the name
                // export_all.xls; the row action passes one code instead.
                String code = "";
                exportPortfolio(code);
                break;
            case R.id.action_add:
                startActivity(new Intent(context, ActivityPortfolioAdd.class));
                break;
            case R.id.action_search:
                startActivityForResult(new Intent(context, ActivitySearch.class), result_FOR_QUOTE);
                break;
            case R.id.action_deposit:
                startActivity(new Intent(context, ActivityDepositAdd.class));
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Downloads the spreadsheet export and streams it into the external cache dir, then shows
     * showExportDialog. OkHttp runs enqueue callbacks on a background thread, so every UI step is
     * posted with runOnUiThread. Example: code "ABC" gives export_ABC.xls with &code=ABC in the
     * query, and an empty or null code gives export_all.xls.
     */
    private void exportPortfolio(final String code){
        progressDialog = UiHelper.showProgressDialog(getActivity(), "Loading...");

        final String fileName = (code == null || code.equals(""))? "export_all.xls" :"export_" + code + ".xls";
        final Uri destUri =
                Uri.parse(getActivity().getExternalCacheDir().toString() + "/" + fileName);


        // The query carries the AppConstants fields, the device id from
        // CommonUtils.getDefaultImei, the current user id, fmt=xls and the code.
        String url = AppConstants.emptyText + "/client/api/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils.getDefaultImei(getActivity());
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&q=portfolio_export";
        url += "&userid=" + CommonUtils.getCurrentUser(getActivity()).getUserid()
                + "&fmt=xls"
                + "&code=" + code;

        AppLogger.debug(tag, "URL: " + url);

        // A separate client with one-minute connect, write and read timeouts, apart from the
        // OkhttpUtils client used by the other requests.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        Request request = new Request.Builder().url(url).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure the loading dialog is dismissed and the exception message is shown.
                getActivity().runOnUiThread(() -> {
                    UiHelper.dismissSafely(progressDialog);
                    UiHelper.showAlert(getContext(),"Error: " + e.getMessage());
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response is reported as a failure before anything is written to the cache file.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("Unexpected code: " + response));
                    return;
                }

                // destUri holds only a path string here, and the File is built from that string
                // directly.
                File f = new File(destUri.toString());
                try (InputStream inputStream = response.body().byteStream();
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(f))) {
                    // Copies the body in 1 KB chunks until read returns -1. Try-with-resources
                    // closes both streams even when a write fails.
                    byte[] buff = new byte[1024];
                    int len = 0;

                    while ((len = inputStream.read(buff)) != -1)
                        bufferedOutputStream.write(buff, 0, len);

                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    inputStream.close();

                    // The dialog reads f.length(), so it is shown only after the stream has been
                    // flushed and closed.
                    getActivity().runOnUiThread(() -> showExportDialog(f));
                }
                catch (Exception ex) {
                    // Any read or write error dismisses the dialog and shows the message instead
                    // of the export dialog.
                    ex.printStackTrace();
                    getActivity().runOnUiThread(() -> {
                        UiHelper.dismissSafely(progressDialog);
                        UiHelper.showAlert(getContext(), "Error: " + ex.getMessage());
                    });
                }

            }
        });
    }

    /**
     * Offers Share, Close and Save for the downloaded file. Close has no listener and only
     * dismisses the dialog.
     */
    private void showExportDialog(File f){
        UiHelper.dismissSafely(progressDialog);
        UiHelper.showThreeButtonDialog(getActivity()
                , "Name: " + f.getName() + "\nSize: " + formatFileSize(f.length())
                , "Share", "Close", "Save"
                , createShareListener(f)
                , null
                , createSaveListener(f));
    }

    /**
     * Checks storage permission while the dialog is being built. Without it, on API 23 and up it
     * requests the permission with code 199 and returns null, so Save only closes the dialog; with
     * it, Save runs SaveFileTask.
     */
    private DialogInterface.OnClickListener createSaveListener(final File f){
        if (!PermissionUtils.hasStoragePermission(getActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestPermissions(PermissionUtils.STORAGE_PERMISSIONS, 199);
            return null;
        }
        else {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    new SaveFileTask().execute(f);
                }
            };
        }
    }

    /**
     * Share first copies the file to Downloads in ShareExportTask and only then sends it.
     */
    private DialogInterface.OnClickListener createShareListener(final File f){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ShareExportTask().execute(f);
            }
        };
    }



    /**
     * Entry point for loading, called from onResume, the refresh menu item and after a delete.
     * With no user it empties all three lists and hides the summary without any request. Otherwise
     * it sets refreshing, hides the options menu and starts the chain of profile, then list, then
     * quotes.
     */
    private void refresh2(){
        if (user == null){
            portfolios.clear();
            portfoliosTemp.clear();
            portfoliosDisplay.clear();
            adapter.notifyDataSetChanged();

            if (contSummary != null)
                contSummary.setVisibility(View.GONE);

            return;
        }

        AppLogger.debug(tag,"doRefresh");
        // A call that arrives while the chain is running is dropped, so a resume and a menu
        // refresh cannot start two loads.
        if (refreshing)
            return;

        refreshing = true;
        // The menu stays hidden until loadBloombergData or a failure handler turns it back on.
        setHasOptionsMenu(false);

        // The cash balance of the summary comes with the stored user's profile, so the list and
        // its quotes are loaded once the profile is in.
        CommonUtils.fetchProfile(getActivity(), CommonUtils.getCurrentUser(getActivity()), this::loadPortfolioList);
    }

    /**
     * Copies the export into the public Downloads folder on a background thread, then offers to
     * open the copy.
     */
    class SaveFileTask extends AsyncTask<File, Void, File>{

        @Override
        protected File doInBackground(final File... files) {
            // doInBackground runs off the UI thread, so showing the progress dialog is posted back
            // to it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog = UiHelper.showProgressDialog(getActivity(), "Saving file...");
                }
            });
            File source = files[0];
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The target keeps the source file name, so saving the same export again overwrites
            // the earlier copy.
            File target = new File(downloadsDir, source.getName());

            try {
                copyFile(source, target);
            }
            catch (IOException ex){
                AppLogger.error(tag,ex.toString());
                return null;
            }
            return target;
        }

        @Override
        protected void onPostExecute(final File file) {
            super.onPostExecute(file);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Closes the dialog opened in doInBackground before showing either the toast
                    // or the result dialog.
                    progressDialog.cancel();
                    if (file == null) {
                        Toast.makeText(getActivity(), "Unknown problem...", Toast.LENGTH_LONG).show();
                        return;
                    }
                    UiHelper.showTwoButtonDialog(getActivity()
                            , "Saved at: " + file.getPath()
                            , "Open", "Close"
                            , openFileListener(file)
                            , null);
                }
            });
        }
    }

    /**
     * Copies the export to Downloads, then shares it as a content URI through the app's
     * FileProvider.
     */
    class ShareExportTask extends AsyncTask<File, Void, File> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = UiHelper.showProgressDialog(getActivity(), "Preparing...");
        }

        @Override
        protected File doInBackground(File... files) {
            File source = files[0];
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File target = new File(downloadsDir, source.getName());

            try {
                CommonUtils.copyFile(source, target);
                return target;
            }
            catch (IOException ex) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            super.onPostExecute(file);
            progressDialog.cancel();

            if (file != null) {
                // The content URI comes from the FileProvider registered under the package name
                // plus ".provider".
                Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);

                Intent intent = new Intent(Intent.ACTION_SEND);
                // The wildcard type lets any share target accept the attachment, and the empty
                // EXTRA_TEXT leaves only the subject and the file.
                intent.setType("*/*");
                intent.putExtra(Intent.EXTRA_SUBJECT, "Portfolio Export");
                intent.putExtra(Intent.EXTRA_TEXT, "");
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(intent, "Share"));
            }
            else {
                Toast.makeText(getActivity(), "Unknown problem...", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Opens the saved file with the Excel MIME type. The read-permission flag lets the chosen app
     * read the content URI, and an ActivityNotFoundException becomes a toast.
     */
    private DialogInterface.OnClickListener openFileListener(final File file){
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Context context = getActivity();
                Uri uri = FileProvider.getUriForFile(
                        context,
                        getActivity().getApplicationContext().getPackageName() + ".provider",
                        file
                );

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.ms-excel");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                try {
                    startActivity(Intent.createChooser(intent, "Open"));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), "No Application available to view Excel", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * Byte copy in 1 KB chunks, used by SaveFileTask. It stops when read returns 0 or -1, and
     * try-with-resources closes both streams.
     */
    public static void copyFile(File source, File target) throws IOException {
        try (InputStream oInputS = new FileInputStream(source);
             OutputStream oOutS = new FileOutputStream(target)) {

            byte[] oBytes = new byte[1024];
            int nLength;

            while ((nLength = oInputS.read(oBytes)) > 0) {
                oOutS.write(oBytes, 0, nLength);
            }
        }
    }

    /**
     * Divides by 1024 while the value is at least 1024, then appends the matching unit with no
     * rounding. Examples: 500 gives "500.0 bytes", 1536 gives "1.5 KB" and 2500000 gives
     * "2.384185791015625 MB".
     */
    public String formatFileSize(double size) {
        String[] units = {"bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        int unitIndex = 0;

        // divide by 1024 until the value drops below one unit step
        while (unitIndex < 9 && !(size < 1024.0)) {
            size /= 1024.0;
            unitIndex++;
        }

        return String.valueOf(size) + " " + units[unitIndex];
    }

    /**
     * Asks for confirmation; only the DELETE button goes on to deletePortfolio.
     */
    private void confirmDelete(final PortfolioSavedObject obj){
        UiHelper.showTwoButtonDialog(getActivity()
                , getActivity().getResources().getString(R.string.portfolio_delete_confirmation)
                , "DELETE"
                , "CLOSE"
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        deletePortfolio(obj);
                    }
                }, null);
    }

    /**
     * Sends the delete request with the portfolio's pid. Only the exact reply "1" counts as
     * success and calls refresh2; any other reply just closes the dialog, and a network failure
     * shows a snackbar.
     */
    private void deletePortfolio(final PortfolioSavedObject obj){
        progressDialog = UiHelper.showCancellableProgressDialog(getActivity(), "Please wait...", tag);

        String url = AppConstants.defaultSearch + "/jpv1";
        url += "/api.php?q=portfoliodel";
        url += "&userid=" + CommonUtils.getCurrentUser(getActivity()).getUserid();
        url += "&delid=" + obj.getPid();

        AppLogger.debug(tag,url);

        OkhttpUtils.getInstance2(getActivity()).get(url, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object error) {
                AppLogger.error(tag, error.toString());
                progressDialog.cancel();
                Snackbar.make(getView(), getActivity().getResources().getString(R.string.network_problem), Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                progressDialog.cancel();

                if (response.equals("1")){
                    refresh2();
                }
            }
        });
    }

    /**
     * Attaches the quote to the first portfolio in portfoliosTemp with the same code; a code with
     * no match is ignored.
     */
    private void updateBloombergData(PortfolioBloombergObject obj){
        if (portfoliosTemp.size() > 0){
            for (int k=0; k<portfoliosTemp.size(); k++) {
                if (portfoliosTemp.get(k).getCode().equals(obj.getCode())){
                    portfoliosTemp.get(k).setPortfolioBloombergObject(obj);
                    break;
                }
            }
        }
    }

    /**
     * Uses the same first-match rule as updateBloombergData, so the quote and the transactions
     * belong to the same portfolio. Returns null when no code matches.
     */
    private PortfolioSavedObject findPortfolioByCode(String code){
        for (PortfolioSavedObject p : portfoliosTemp) {
            if (p.getCode().equals(code))
                return p;
        }
        return null;
    }

    /**
     * Builds a comma-joined code list and requests quotes for it. loadPortfolioList calls this
     * before clearing refreshing, so on that path every code is sent. An empty portfoliosTemp ends
     * the chain here and shows the menu again.
     */
    private void loadBloombergData(){
        if (portfoliosTemp.size() < 1){
            setHasOptionsMenu(true);
            return;
        }

        setLoadingVisibility(View.VISIBLE);

        String watchlist = "";
        if (refreshing){
            //Load All data
            if (portfoliosTemp.size() > 0){
                for (int k=0; k<portfoliosTemp.size(); k++) {
                    if (k == 0)
                        watchlist = portfoliosTemp.get(k).getCode();
                    else
                        watchlist += "," + portfoliosTemp.get(k).getCode();
                }
            }
        }
        else {
            // Outside a refresh only one window of 999 codes is sent. batchIndex 0 covers indexes
            // 0 to 998 and batchIndex 1 covers 999 to 1997; indexes past the end of the list are
            // skipped.
            if (batchIndex < 0)
                batchIndex = 0;

            for (int k = batchIndex * 999;
                 k < (batchIndex + 1) * 999; k++) {

                if (portfoliosTemp.size() > k) {
                    if (k == batchIndex * 999)
                        watchlist = portfoliosTemp.get(k).getCode();
                    else
                        watchlist += "," + portfoliosTemp.get(k).getCode();
                }
            }
        }


        String url = AppConstants.emptyText + "/watchlist/?";
        url += "company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils.getDefaultImei(getActivity());

        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&q=" + watchlist;

        AppLogger.debug(tag,"URL getBloombergData: " + url);
        // Captured now because loadPortfolioList sets refreshing to false right after this method
        // returns, which can be before the reply arrives.
        final boolean wasRefreshing = refreshing;
        OkhttpUtils.getInstance2(getActivity()).get(url, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object error) {
                AppLogger.error(tag, error.toString());
                loading = false;
                setLoadingVisibility(View.GONE);

                // On failure the menu is restored only if the request was made during a refresh.
                if (wasRefreshing)
                    setHasOptionsMenu(true);
            }

            @Override
            public void onSuccess(Object response) {
                // A parse exception is swallowed here, and the menu and loading bar are restored
                // either way.
                try {
                    final String responseFinal = (String) response;

                    parseBloombergJson(responseFinal);
                }
                catch (Exception ex) {
                }

                setHasOptionsMenu(true);
                setLoadingVisibility(View.GONE);
                loading = false;
            }
        });
    }

    /**
     * For each quote in the reply, stores it on the matching portfolio and replays that
     * portfolio's transactions in list order to get holding, average cost, realized and unrealized
     * results. A missing numeric field read through optDouble becomes NaN. Whatever happens in
     * parsing, the method then publishes portfoliosTemp into portfolios, sorts, rebuilds the
     * display list, restores the scroll position, and refreshes the summary and the menu.
     */
    private void parseBloombergJson(String json){
        double price, cost, market_value, ave_price, unrealized, unrealized_percent, realized, total_buy_cost;
        double total_sell_proceed;
        double quantity, profit;
        int holding;

        try {
            JSONArray array = new JSONArray(json);

            for (int i=0; i<array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);

                PortfolioBloombergObject bloombergObj = new PortfolioBloombergObject();
                bloombergObj.setId (obj.optString("code"));
                bloombergObj.setCode (obj.optString("code"));
                bloombergObj.setName (obj.optString("name"));
                bloombergObj.setDate (obj.optString("date"));
                bloombergObj.setOpen (obj.optDouble("open"));
                bloombergObj.setClose (obj.optDouble("close"));
                // The price is taken from the close field.
                bloombergObj.setPrice (obj.optDouble("close"));
                bloombergObj.setLow (obj.optDouble("low"));
                bloombergObj.setVolume (obj.optDouble("volume"));
                bloombergObj.setTime (obj.optLong("time"));

                // The day change is close minus prev_close; for example, 1050 and 1000 give 50.
                bloombergObj.setPriceChange1Day(obj.optDouble("close") - obj.optDouble("prev_close"));
                price = bloombergObj.getPrice();

                updateBloombergData(bloombergObj);

                // Transactions are taken from the first portfolio whose code matches, the same
                // one the update step above writes to. A code not in portfoliosTemp is skipped.
                PortfolioSavedObject portfolio = findPortfolioByCode(bloombergObj.getCode());
                if (portfolio == null)
                    continue;
                ArrayList<PortfolioTrxSavedObject> array_trx = portfolio.getPortfolioTrxSavedObjects();
                PortfolioTrxSavedObject trx ;

                realized = 0;
                holding = 0;
                ave_price = 0.0;
                total_buy_cost = 0;

                for (int t=0; t<array_trx.size(); t++) {
                    trx = array_trx.get(t);
                    // Each transaction's quantity is multiplied by 100 before any cost or holding
                    // math. The holding that parsePortfolioJson stores has no such scaling.
                    quantity = trx.getQuantity() * 100;
                    if (trx.getBuySell() == 1) {    //Buy
                        // A buy adds price plus the brokerage percent to the cost basis and
                        // recomputes the average. Example: buying 2 (200 units) at 1000 with
                        // brokerage 0.15 gives a cost of 1.0015 × 1000 × 200 = 200300 and an
                        // average of 1001.5.
                        total_buy_cost += (1 + (trx.getBrokerage()/100)) * trx.getPrice() * quantity;
                        holding += quantity;
                        ave_price = (double) ( total_buy_cost / holding);
                        trx.setPrice_ave(ave_price);
                    }
                    else {
                        // A sell books proceeds net of brokerage against the current average.
                        // Continuing the example, selling 1 (100 units) at 1100 with brokerage
                        // 0.25 gives proceeds of 0.9975 × 1100 × 100 = 109725 and a profit of
                        // 109725 − 100150 = 9575. The cost basis becomes 100150 and the holding
                        // 100, while the average stays 1001.5.
                        total_sell_proceed = (1 - (trx.getBrokerage()/100)) * trx.getPrice() * quantity;

                        profit = total_sell_proceed - (quantity * ave_price);

                        total_buy_cost -= quantity * ave_price;

                        realized += profit;
                        holding -= quantity;

                        trx.setPrice_ave(ave_price);
                        trx.setRealizedProfit(realized);
                        trx.setProfit(profit);

                        // When a sell empties or overshoots the position, the average and the cost
                        // basis reset, so a later buy starts a fresh average.
                        if (holding <= 0){
                            ave_price = 0.0;
                            total_buy_cost = 0;
                        }
                    }
                }

                // With price 1050 and the example's remaining 100 units: market value 105000, cost
                // 100150, unrealized 4850, and unrealized percent (1050 − 1001.5) / 1001.5 × 100 ≈
                // 4.84. A zero average gives 0 percent rather than a division by zero.
                market_value = price * holding;
                bloombergObj.setMarketValue(market_value);
                cost = ave_price * holding;
                unrealized = (double) (holding * (price - ave_price));
                unrealized_percent = (ave_price == 0)? 0 : (double) ((price - ave_price)/ave_price) * 100;

                portfolio.setCost(cost);
                portfolio.setMarketValue(market_value);
                portfolio.setAvePrice(ave_price);
                portfolio.setUnrealized(unrealized);
                portfolio.setRealized(realized);
                portfolio.setUnrealized_percent(unrealized_percent);
            }
        }
        catch (Exception ex) {
            AppLogger.error(tag,ex.toString());
        }

        // This runs after a parse error too, so the portfolios processed before the error are
        // still shown.
        portfolios.clear();
        portfolios.addAll(portfoliosTemp);

        sortPortfolios();
        adapter.notifyDataSetChanged();

        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Restores the row saved in onPause once, then resets it so later reloads start at the
        // top.
        layoutManager.scrollToPositionWithOffset(lastFirstVisiblePosition,0);
        lastFirstVisiblePosition = 0;

        showSummary();
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Second step of refresh2: hides the summary, fetches every portfolio of the user with its
     * transactions, parses them into portfoliosTemp and starts the quote request. refreshing is
     * cleared in both outcomes, and a failure also shows the menu again.
     */
    private void loadPortfolioList() {
        contSummary.setVisibility(View.GONE);

        AppLogger.debug(tag,"getIndexList");

        String url = AppConstants.defaultSearch;
        url += "/jpv1";
        url += "/api.php?q=portfoliolist&userid=" + user.getUserid();

        OkhttpUtils.getInstance2(getActivity()).get(url, tag, new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object error) {
                AppLogger.error(tag, error.toString());
                setHasOptionsMenu(true);
                refreshing = false;
            }

            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                parsePortfolioJson(response);
                // This must run while refreshing is still true so the quote request includes every
                // code.
                loadBloombergData();
                refreshing = false;
            }
        });
    }

    /**
     * Clears all three lists and rebuilds portfoliosTemp from the reply. getInt and getString
     * throw on a missing field, which ends parsing but keeps the entries already added. An empty
     * array hides the summary and redraws the now-empty list.
     */
    private void parsePortfolioJson(String json) {
        PortfolioSavedObject obj;
        PortfolioTrxSavedObject trxObj;

        portfolios.clear();
        portfoliosTemp.clear();

        portfoliosDisplay.clear();

        try {
            JSONObject jsonObject;
            JSONArray jArrayTrx;
            JSONArray jArray = new JSONArray(json);

            if (jArray.length() == 0){
                contSummary.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                return;
            }

            for (int i=0; i<jArray.length(); i++) {
                jsonObject = jArray.getJSONObject(i);
                obj = new PortfolioSavedObject();
                obj.setPid(jsonObject.getInt("id"));
                obj.setDateCreated(jsonObject.getDouble("tgl"));
                obj.setCode(jsonObject.getString("code"));
                obj.setName(jsonObject.getString("name"));


                jArrayTrx = jsonObject.getJSONArray("trx");

                ArrayList<PortfolioTrxSavedObject> arrayTrx = new ArrayList<>();
                int holding = 0;

                for (int t=0; t<jArrayTrx.length(); t++) {
                    JSONObject j = jArrayTrx.getJSONObject(t);

                    trxObj = new PortfolioTrxSavedObject();
                    trxObj.setId(j.getInt("trxid"));
                    // tgl is in seconds; it becomes milliseconds minus the default zone's raw
                    // offset, without daylight saving. Example: tgl 86400 in a zone at +7 hours
                    // gives 86400000 − 25200000 = 61200000.
                    double tglDateObj = (j.getDouble("tgl") * 1000) - (TimeZone.getDefault().getRawOffset());
                    trxObj.setCreated(tglDateObj);

                    trxObj.setBuySell(j.getInt("buysell"));
                    trxObj.setQuantity(j.getInt("quantity"));
                    trxObj.setPrice(j.getDouble("price"));
                    trxObj.setBrokerage(j.getDouble("brokerage"));
                    trxObj.setAmount(j.getDouble("amount"));
                    trxObj.setNote(j.getString("note"));

                    arrayTrx.add(trxObj);

                    // Here holding is the raw quantity of buys minus sells, with no ×100 scaling;
                    // the comparator and buildDisplayList group rows by this value.
                    if (j.getInt("buysell") == 1)
                        holding += j.getInt("quantity");
                    else
                        holding -= j.getInt("quantity");
                }

                AppLogger.debug(tag,"Nama: " + jsonObject.getString("name") + "|Holding: " + holding);

                obj.setPortfolioTrxSavedObjects(arrayTrx);
                obj.setHolding(holding);
                portfoliosTemp.add(obj);
            }

            contSummary.setVisibility(View.VISIBLE);
        }
        catch (Exception ex) {
            AppLogger.error(tag,"processData " + ex.toString());
        }
    }

    /**
     * Wires the list, the two progress bars and the adapter. The adapter holds portfoliosDisplay
     * itself, so later changes need only notifyDataSetChanged.
     */
    private void setupRecyclerView(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.indices_recyclerview);
        layoutManager = new LinearLayoutManager(recyclerView.getContext());
        nextLoading = (ProgressBar) view.findViewById(R.id.nextLoading);
        firstLoading = (ProgressBar) view.findViewById(R.id.firstLoading);

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new LineDividerDecoration(getActivity()));
        adapter = new PortfolioAdapter(getActivity(), portfoliosDisplay);
        adapter.setNewsAdapter(this);
        // The export and delete actions cast the row at that position to PortfolioSavedObject, so
        // they apply only to portfolio rows, not headers.
        adapter.setIndicesAdapter(new PortfolioAdapter.PortfolioActionListener() {
            @Override
            public void onExport(int position) {
                PortfolioSavedObject obj = (PortfolioSavedObject) portfoliosDisplay.get(position);
                exportPortfolio(obj.getCode());
            }

            @Override
            public void onDelete(int position) {
                PortfolioSavedObject obj = (PortfolioSavedObject) portfoliosDisplay.get(position);
                confirmDelete(obj);
            }
        });

        recyclerView.setAdapter(adapter);
    }

    /**
     * A header row toggles its section; any other row opens ActivityPortfolioHistory with the
     * portfolio as the "data" extra.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (portfoliosDisplay.get(position) instanceof String) {
            if (portfoliosDisplay.get(position).equals(openPositionName)) {
                toggleOpenPositions();
            } else if (portfoliosDisplay.get(position).equals(closedTradesName)) {
                toggleClosedTrades();
            }
        }   else {
            PortfolioSavedObject portfolioSavedObject = (PortfolioSavedObject) portfoliosDisplay.get(position);

            Intent i = new Intent(getActivity(), ActivityPortfolioHistory.class);
            i.putExtra("data", portfolioSavedObject);
            getActivity().startActivity(i);
        }
    }

    /**
     * Flipping visibility rebuilds the display list from the already-sorted portfolios, with no
     * re-sort and no reload.
     */
    private void toggleOpenPositions() {
        showOpenPositions = !showOpenPositions;
        buildDisplayList();
        adapter.notifyDataSetChanged();
    }

    private void toggleClosedTrades() {
        showClosedTrades = !showClosedTrades;
        buildDisplayList();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only logs; the list is loaded from onResume.
     */
    @Override
    public void refresh() {
        AppLogger.debug(tag,"onShowedFragment");
    }


    /**
     * Groups rows by holding first, then orders within a group by sortBy. Rows with holding above
     * 0 come before all others whatever the key: holding 5 against holding 0 returns -1 even when
     * sorting by code descending. Pairs that are both above 0 or both exactly 0 use the chosen
     * key, and a negative holding against 0 compares as equal.
     */
    class PortfolioComparator implements Comparator<PortfolioSavedObject> {
        @Override
        public int compare(PortfolioSavedObject obj, PortfolioSavedObject compareObj) {
            if ((obj.getHolding()>0 && compareObj.getHolding()>0) || (obj.getHolding()==0 && compareObj.getHolding()==0)) {
                if (sortBy == 101) {
                    if (sortAscDesc == 0)
                        return obj.getCode().compareToIgnoreCase(compareObj.getCode());
                    else
                        return compareObj.getCode().compareToIgnoreCase(obj.getCode());
                } else if (sortBy == 102) {
                    // Integer subtraction gives ascending holding order, and the reversed
                    // subtraction gives descending.
                    if (sortAscDesc == 0)
                        return obj.getHolding() - compareObj.getHolding();
                    else
                        return compareObj.getHolding() - obj.getHolding();
                } else if (sortBy == 103) {
                    // Boxing to Double allows compareTo, which places NaN after every number.
                    Double one = obj.getMarketValue();
                    Double two = compareObj.getMarketValue();

                    if (sortAscDesc == 0) {
                        return one.compareTo(two);
                    } else {
                        return two.compareTo(one);
                    }
                } else if (sortBy == 104) {
                    Double one = obj.getUnrealized();
                    Double two = compareObj.getUnrealized();

                    if (sortAscDesc == 0) {
                        return one.compareTo(two);
                    } else {
                        return two.compareTo(one);
                    }
                } else if (sortBy == 105) {
                    Double one = obj.getUnrealized_percent();
                    Double two = compareObj.getUnrealized_percent();

                    if (sortAscDesc == 0) {
                        return one.compareTo(two);
                    } else {
                        return two.compareTo(one);
                    }
                }

                // A sortBy outside the known keys falls back to code, ascending.
                return obj.getCode().compareToIgnoreCase(compareObj.getCode());
            }
            else {
                if (obj.getHolding()>0)
                    return -1;
                else if (compareObj.getHolding()>0)
                    return 1;

                return 0;
            }
        }
    }

    /**
     * Builds a new sort dialog each time. bindRadioSwitches must run before clickSelectedRadio,
     * because the preselect click goes through those listeners, which show the chosen row's switch
     * set to the saved direction. The radio and switch fields are read again from the new view so
     * applySort reads this dialog.
     */
    private void showSortDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View inflatedView = getActivity().getLayoutInflater().inflate(R.layout.dialog_portfolio_sort, null);
        ViewGroup viewGroup = (LinearLayout) inflatedView.findViewById(R.id.container_radio);
        builder.setView(inflatedView);

        bindRadioSwitches(viewGroup);

        radioCode = (RadioButton) inflatedView.findViewById(R.id.r_code);
        radioHolding = (RadioButton) inflatedView.findViewById(R.id.r_holding);
        radioMarket = (RadioButton) inflatedView.findViewById(R.id.r_market);
        radioUnrealized = (RadioButton) inflatedView.findViewById(R.id.r_unrealized);
        radioUnrealizedPercent = (RadioButton) inflatedView.findViewById(R.id.r_unrealized_precent);

        switchCode = (SwitchCompat) inflatedView.findViewById(R.id.sw_code);
        switchHolding = (SwitchCompat) inflatedView.findViewById(R.id.sw_holding);
        switchMarket = (SwitchCompat) inflatedView.findViewById(R.id.sw_market);
        switchUnrealized = (SwitchCompat) inflatedView.findViewById(R.id.sw_unrealized);
        switchUnrealizedPercent = (SwitchCompat) inflatedView.findViewById(R.id.sw_unrealized_percent);

        builder.setTitle("Sort Criteria");
        builder.setPositiveButton("OK", sortConfirmListener());
        builder.setNegativeButton("Close", null);

        builder.create();
        builder.show();

        clickSelectedRadio(inflatedView);
    }

    /**
     * Clicks the radio that matches the current sortBy; nothing is clicked if sortBy is outside
     * 101 to 105.
     */
    private void clickSelectedRadio(View view){
        RadioButton target = null;
        switch (sortBy){
            case 101:
                target = radioCode;
                break;
            case 102:
                target = radioHolding;
                break;
            case 103:
                target = radioMarket;
                break;
            case 104:
                target = radioUnrealized;
                break;
            case 105:
                target = radioUnrealizedPercent;
                break;
        }

        if (target != null) target.performClick();
    }

    private DialogInterface.OnClickListener sortConfirmListener(){
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                applySort();
            }
        };
    }

    /**
     * Uses the checked radio as the key and its switch as the direction, where on means 1
     * (descending). It saves the choice, re-sorts portfolios and rebuilds the display list; if no
     * radio is checked, the previous values are saved again.
     */
    private void applySort() {
        if (radioCode.isChecked()){
            sortBy = 101;
            sortAscDesc =  (switchCode.isChecked())? 1 : 0;
        }
        else if (radioHolding.isChecked()){
            sortBy = 102;
            sortAscDesc = (switchHolding.isChecked())? 1 : 0;
        }
        else if (radioMarket.isChecked()){
            sortBy = 103;
            sortAscDesc = (switchMarket.isChecked())? 1 : 0;
        }
        else if (radioUnrealized.isChecked()){
            sortBy = 104;
            sortAscDesc = (switchUnrealized.isChecked())? 1 : 0;
        }
        else if (radioUnrealizedPercent.isChecked()){
            sortBy = 105;
            sortAscDesc = (switchUnrealizedPercent.isChecked())? 1 : 0;
        }

        saveSorting(getActivity(), new SortingObject(sortBy, sortAscDesc));
        sortPortfolios();
        adapter.notifyDataSetChanged();
    }

    /**
     * Sorting must be followed by buildDisplayList, because headers are placed by position in the
     * sorted list.
     */
    private void sortPortfolios() {
        Collections.sort(portfolios, new PortfolioComparator());
        buildDisplayList();
    }

    /**
     * Totals cost, market value, unrealized and realized over portfolios and adds the current
     * user's balance as cash; equity is cash plus market value. Example: market 105000 with a
     * balance of 50000 gives equity 155000. Backgrounds for realized and unrealized are red below
     * zero, green above zero and yellow at zero. Any exception is logged and leaves the summary as
     * it was.
     */
    private void showSummary() {
        try{
            double purchase = 0;
            double market = 0;
            double unrealized = 0;
            double realized = 0;
            double equity = 0;

            for (PortfolioSavedObject portfolio : portfolios) {
                purchase += portfolio.getCost();
                market += portfolio.getMarketValue();
                unrealized += portfolio.getUnrealized();
                realized += portfolio.getRealized();
            }

            double cashOn = CommonUtils.getCurrentUser(getActivity()).getBalance();
            equity = cashOn + market;

            marketValueText.setText("" + CommonUtils.formatTwoDecimals(market));
            cashOnText.setText("" + CommonUtils.formatTwoDecimals(cashOn));
            purchaseText.setText("" + CommonUtils.formatTwoDecimals(purchase));
            equityText.setText("" + CommonUtils.formatTwoDecimals(equity));

            realizedText.setText("" + CommonUtils.formatTwoDecimals(realized));
            if (realized < 0)
                realizedText.setBackgroundResource(R.color.red_down);
            else if (realized > 0)
                realizedText.setBackgroundResource(R.color.green_up);
            else
                realizedText.setBackgroundResource(R.color.yellow_stay);

            unrealizedText.setText("" + CommonUtils.formatTwoDecimals(unrealized));
            if (unrealized < 0)
                unrealizedText.setBackgroundResource(R.color.red_down);
            else if (unrealized > 0)
                unrealizedText.setBackgroundResource(R.color.green_up);
            else
                unrealizedText.setBackgroundResource(R.color.yellow_stay);

            contSummary.setVisibility(View.VISIBLE);

        } catch(Exception e){
            AppLogger.error(tag,"refreshSummary -->"+e.toString());
        }
    }

    /**
     * Flattens the sorted portfolios into portfoliosDisplay. The "Open Position" header goes in
     * only when the first row has holding above 0, and the first later row with holding 0 or less
     * then gets the "Close Trades" header. isClosedPortfolio is true while inside the open section
     * and picks which show flag decides each row. Example: holdings 5, 3, 0, 0 give [Open, 5, 3,
     * Close, 0, 0] with both sections shown. If the first row is already closed, no header is
     * added and every row follows showClosedTrades.
     */
    private void buildDisplayList() {
        portfoliosDisplay.clear();
        // Also refills AppConstants.sectorNames with the codes whose holding is above 0 and
        // industryNames with every code, both in sorted order.
        AppConstants.sectorNames.clear();
        AppConstants.industryNames.clear();

        boolean isClosedPortfolio = false;
        for (int i=0; i<portfolios.size(); i++) {
            PortfolioSavedObject portfolio = portfolios.get(i);

            if (portfolio.getHolding() > 0) {
                AppConstants.sectorNames.add(portfolio.getCode());
            }

            AppConstants.industryNames.add(portfolio.getCode());

            if (i == 0) {
                if (portfolio.getHolding() > 0) {
                    portfoliosDisplay.add(openPositionName);
                    isClosedPortfolio = true;
                }
            } else if (portfolio.getHolding() == 0 || portfolio.getHolding() < 0) {
                if (isClosedPortfolio){
                    portfoliosDisplay.add(closedTradesName);
                    isClosedPortfolio = false;
                }
            }

            boolean shouldAdd = isClosedPortfolio? showOpenPositions : showClosedTrades;
            if (shouldAdd)
                portfoliosDisplay.add(portfolio);

        }
    }

    /**
     * Stores the choice as Gson JSON under a fixed preference key; a null choice stores null.
     */
    private void saveSorting(Context context, SortingObject sorting){
        String json = (sorting == null )? null : new Gson().toJson(sorting);
        CommonUtils.putStringPreference(context, "com.jsxpro.dalriro.portfolio.sorting", json);
    }

    /**
     * Returns null when nothing has been saved, and onCreate then uses its defaults.
     */
    private SortingObject loadSorting(Context context){
        Gson gson = new Gson();
        String strObj = CommonUtils.getPreference(context, "com.jsxpro.dalriro.portfolio.sorting", null);
        if(strObj != null)
            return gson.fromJson(strObj, SortingObject.class);
        return null;
    }

    /**
     * Collects depth-first in child order. bindRadioSwitches relies on this order to pair each
     * radio with a switch.
     */
    private List<RadioButton> findRadioButtons(ViewGroup v) {
        List<RadioButton> viewlist = new ArrayList<>();
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof RadioButton) {
                viewlist.add((RadioButton) child);
            } else if (child instanceof ViewGroup) {
                viewlist.addAll(findRadioButtons((ViewGroup) child));
            }
        }
        return viewlist;
    }

    /**
     * Uses the same traversal as findRadioButtons, so the n-th switch lines up with the n-th
     * radio.
     */
    private List<SwitchCompat> findSwitches(ViewGroup v) {
        List<SwitchCompat> viewlist = new ArrayList<>();
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            if (child instanceof SwitchCompat) {
                viewlist.add((SwitchCompat) child);
            } else if (child instanceof ViewGroup) {
                viewlist.addAll(findSwitches((ViewGroup) child));
            }
        }
        return viewlist;
    }

    /**
     * Makes the radios act as one group across nested layouts: a click checks that radio, unchecks
     * the others and shows only the switch at the same index. The layout needs one switch per
     * radio in the same order. Each radio's tag must hold its sort code as an integer, and when
     * that code equals sortBy the switch is set to the saved direction.
     */
    private void bindRadioSwitches(ViewGroup container){
        final List<RadioButton> radios = findRadioButtons(container);
        final List<SwitchCompat> switches = findSwitches(container);

        for (RadioButton radio : radios) {
            radio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton selectedRadio = (RadioButton) v;
                    selectedRadio.setChecked(true);

                    int i = 0;
                    for (RadioButton childRadio : radios) {
                        if (childRadio.getId() != selectedRadio.getId()) {
                            childRadio.setChecked(false);
                            switches.get(i).setVisibility(View.GONE);
                        }
                        else {
                            switches.get(i).setVisibility(View.VISIBLE);

                            int sortingValue = Integer.parseInt(selectedRadio.getTag().toString());
                            if (sortBy == sortingValue){
                                if (sortAscDesc == 0)
                                    switches.get(i).setChecked(false);
                                else
                                    switches.get(i).setChecked(true);
                            }
                        }
                        i++;
                    }
                }
            });
        }
    }

    /**
     * Fetches the quote for the company picked in the search screen, passed as the "data" extra,
     * and hands the reply to openAddPortfolio. A failure only closes the progress dialog, and any
     * exception while handling success is ignored.
     */
    private void handleQuoteResult(Intent result){
        progressDialog = UiHelper.showCancellableProgressDialog(getActivity(), "Please wait...", tag);

        Bundle b = result.getExtras();
        CompanyObject companyObject = (CompanyObject) b.get("data");

        String url = AppConstants.emptyText + "/quote/?";
        url += "company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion + "&machine_id=" + CommonUtils.getDefaultImei(getActivity());
        url += "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret + "&code=" + companyObject.getCode();

        AppLogger.debug(tag,"URL: " + url);
        OkhttpUtils.getInstance2(getActivity()).get(url,tag,new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object error) {
                AppLogger.error(tag, error.toString());
                try{
                    progressDialog.cancel();
                } catch(Exception ignored){}
            }

            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                try{
                    AppLogger.debug(tag, response);
                    openAddPortfolio(response);
                    progressDialog.cancel();
                }
                catch (Exception ex){}
            }
        });
    }

    /**
     * Uses only the first element of the reply array, converted by
     * CommonUtils.parseBloombergObject and passed as "datastock" to ActivityPortfolioAdd. A reply
     * that does not parse is logged, and nothing opens.
     */
    private void openAddPortfolio(String response) {
        try {
            JSONArray responseJSON = new JSONArray(response);
            JSONObject jsonObject = responseJSON.getJSONObject(0);

            BloombergDataObject bloombergDataObject = CommonUtils.parseBloombergObject(jsonObject);
            Intent i = new Intent(getActivity(), ActivityPortfolioAdd.class);
            i.putExtra("datastock", bloombergDataObject);
            startActivity(i);
        }
        catch (Exception ex) {
            AppLogger.error(tag,ex.toString());
        }
    }

    /**
     * When showing, uses firstLoading if batchIndex is 0 and nextLoading otherwise; when hiding,
     * hides both bars.
     */
    private void setLoadingVisibility(int viewState){
        ProgressBar progressBar = (batchIndex==0)? firstLoading : nextLoading;
        if (viewState == View.VISIBLE) {
            progressBar = (batchIndex == 0)? firstLoading : nextLoading;
        } else {
            firstLoading.setVisibility(View.GONE);
            progressBar = nextLoading;
        }
        progressBar.setVisibility(viewState);
    }

    /**
     * Handles the storage request from createSaveListener. Only a denial gets feedback, and a
     * grant has no immediate effect on the export.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 199) {
            AppLogger.debug(tag, "All request permission result");

            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getActivity(), "Write external storage permission is denied", Toast.LENGTH_SHORT).show();
            }
            return;
        }
    }

    /**
     * Saves the first visible row so that the reload onResume starts can scroll the list back
     * there.
     */
    @Override
    public void onPause() {
        super.onPause();
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        lastFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        AppLogger.debug(tag, "onPause lastFirstVisiblePosition: " + lastFirstVisiblePosition);
    }

    /**
     * Reloads on every resume, including a return from the add, deposit or history screens, then
     * binds the summary views.
     */
    @Override
    public void onResume() {
        super.onResume();

        AppLogger.debug(tag,"onResume lastFirstVisiblePosition: " + lastFirstVisiblePosition);
        refresh2();

        View view = getView();
        bindSummaryViews(view);
    }

    /**
     * Looks up the summary views by hand and gives the arrow and the summary container their own
     * expand listeners. It runs on each resume and replaces the earlier references.
     */
    private void bindSummaryViews(View view){
        contExpand = (LinearLayout) view.findViewById(R.id.cont_expand);
        expandArrow = (ImageView) view.findViewById(R.id.expand_arrow);
        expandArrow.setOnClickListener(createExpandClickListener());
        contSummary.setOnClickListener(createExpandClickListener());

        cashOnText = (TextView) view.findViewById(R.id.sum_cash_on);
        equityText = (TextView) view.findViewById(R.id.sum_equity);
        marketValueText = (TextView) view.findViewById(R.id.sum_market_val);
        purchaseText = (TextView) view.findViewById(R.id.sum_purchase);
        realizedText = (TextView) view.findViewById(R.id.sum_realized);
        unrealizedText = (TextView) view.findViewById(R.id.sum_unrealized);
    }

    /**
     * Toggles the detail area with an animation and swaps the arrow icon to match. The state is
     * read from contExpand's visibility, so both listeners stay in step.
     */
    private View.OnClickListener createExpandClickListener(){
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (contExpand.getVisibility() == View.GONE){
                     UiHelper.showWithAnimation(contExpand);
                     expandArrow.setImageResource(R.drawable.ic_expand_less_white);
                 }
                 else {
                     UiHelper.hideWithAnimation(contExpand);
                     expandArrow.setImageResource(R.drawable.ic_expand_more_white);
                 }
            }
        };

        return listener;
    }
}
