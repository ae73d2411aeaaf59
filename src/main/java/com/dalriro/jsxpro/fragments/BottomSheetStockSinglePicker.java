/*
 * Shows a full-height bottom sheet that lists companies, filters them by search text and reports a
 * tapped company to a registered listener before closing. onStart captures the context, and
 * onResume calls setupViews once per view. setupViews wires the adapter over the companies list
 * and posts loadCompanies to run 100 ms later. loadCompanies reuses AppConstants.companies when it
 * is non-empty; otherwise it fetches a pipe-separated text response, and populateCompanies parses
 * it to refill both the shared cache and the local list. Cancelling the sheet cancels any request
 * issued under the "BSStockPicker" tag.
 */
package com.dalriro.jsxpro.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.SearchAdapter;
import com.dalriro.jsxpro.object.CompanyObject;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;

public class BottomSheetStockSinglePicker extends BottomSheetDialogFragment {

    /**
     * Receives the chosen company. It is set through setOnCompanySelectedListener and may be left
     * unset, in which case a tap only closes the sheet.
     */
    public interface CompanySelectedListener {
        void onCompanySelected(CompanyObject company);
    }

    @BindView(R.id.searchview)
    SearchView searchView;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;

    private Context context;
    private SearchAdapter adapter;
    /**
     * Given to SearchAdapter in setupViews. loadCompanies and populateCompanies clear and refill
     * this same list in place and then call notifyDataSetChanged, so the field is never
     * reassigned.
     */
    private ArrayList<CompanyObject> companies = new ArrayList<>();
    private CompanySelectedListener listener;

    public BottomSheetStockSinglePicker() {
        // Required empty public constructor
    }

    /**
     * Notifies first and dismisses second. With no listener the tap just closes the sheet.
     */
    private void selectCompany(CompanyObject company) {
        if (listener != null) {
            listener.onCompanySelected(company);
        }
        dismiss();
    }

    /**
     * With a non-empty cache, the list is filled and shown at once, and setIconified(false) opens
     * the search field. Otherwise the progress bar shows while the list is requested. Both paths
     * use adapter and searchView, which setupViews creates before it posts this call.
     */
    private void loadCompanies() {
        companies.clear();

        if (AppConstants.companies.size() > 0) {
            companies.addAll(AppConstants.companies);
            AppLogger.info("BSStockPicker", "companyObjectArrayList: " + companies.size() + "|Constant.searchCompanyCheckList" + AppConstants.watchedCompanies.size());
            adapter.notifyDataSetChanged();
            searchView.setIconified(false);
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        // Query parameters come from AppConstants values plus the device id from CommonUtils, with
        // q=stock selecting the list.
        String url = AppConstants.emptyText + "/code/?company=" + AppConstants.loginPassword
                + "&ver=" + AppConstants.appVersion + "&device_id=" + CommonUtils.getDefaultImei(context) + "&email=" + AppConstants.loginEmail
                + "&serial=" + AppConstants.clientSecret + "&q=stock";
        // The tag matches the one onCancel passes to cancelByTag, so closing the sheet by cancel
        // drops this request.
        OkhttpUtils.getInstance2(context).get(url,
                "BSStockPicker",
                new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object error) {
                        Log.e("BSStockPicker", "onFailure: " + error);
                        progressBar.setVisibility(View.GONE);
                        UiHelper.showAlert(context, getResources().getString(R.string.network_problem));
                    }

                    @Override
                    public void onSuccess(Object response) {
                        // The body is expected as a String, and populateCompanies takes care of
                        // empty text.
                        String res = (String) response;

                        populateCompanies(res);
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void setupViews() {
        progressBar.setVisibility(View.GONE);
        searchView.setOnQueryTextListener(createQueryListener());

        // getArguments() is dereferenced without a null check, so the sheet needs to be created
        // through newInstance.
        UserObject userObject = (UserObject) getArguments().getSerializable("param2");

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new LineDividerDecoration(context));
        adapter = new SearchAdapter(context, companies);
        recyclerView.setAdapter(adapter);

        adapter.setCompanyClickListener(new SearchAdapter.OnCompanyClickListener() {
            @Override
            public void onCompanyClick(View view, CompanyObject company) {
                selectCompany(company);
            }
        });
        // Handler() binds to the current thread's looper, here the main one. loadCompanies
        // therefore runs 100 ms after setupViews returns, with the adapter and search listener
        // already in place.
        new Handler().postDelayed(() -> loadCompanies(), 100);

    }

    /**
     * param1 is stored as a String and param2 as a Serializable UserObject, which setupViews reads
     * back under "param2".
     */
    public static BottomSheetStockSinglePicker newInstance(String param1, UserObject param2) {
        BottomSheetStockSinglePicker fragment = new BottomSheetStockSinglePicker();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putSerializable("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    // Parses "code|name|code|name..." pairs into the shared company list
    private void populateCompanies(String response) {
        // Both lists are cleared before parsing, so a null or "" response leaves the sheet with no
        // companies and an empty shared cache.
        AppConstants.companies.clear();
        companies.clear();
        String code = null;

        if (response != null && !response.equals("")) {
            // The regex also trims spaces around each pipe. For example, "AB | Alpha|CD|Beta"
            // becomes [AB, Alpha, CD, Beta], which yields (AB, Alpha) and (CD, Beta). Only odd
            // indexes add an entry, so a trailing code with no name is dropped.
            String[] list = response.split("\\s*\\|\\s*");
            for (int i = 0; i < list.length; i++) {
                if (i % 2 == 0) {
                    code = list[i];
                } else {
                    String name = list[i];

                    AppConstants.companies.add(new CompanyObject(code, name));
                    code = "";
                }
            }
        }

        AppLogger.info("BSStockPicker", "companyObjectArrayList: " + companies.size());
        // The local list is refilled from the freshly parsed cache. notifyDataSetChanged redraws
        // the rows, and setIconified(false) expands the search field for typing.
        companies.addAll(AppConstants.companies);
        AppLogger.info("BSStockPicker", "companyObjectArrayList: " + companies.size() + "|Constant.searchCompanyCheckList" + AppConstants.watchedCompanies.size());
        adapter.notifyDataSetChanged();
        searchView.setIconified(false);

    }

    /**
     * Submitting only toggles the keyboard. Each text change passes the full current text to
     * adapter.filter, and returning true marks both events as handled.
     */
    private SearchView.OnQueryTextListener createQueryListener() {
        return new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                CommonUtils.toggleKeyboard(context);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.filter(newText);
                return true;
            }
        };

    }


    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    /**
     * The framework calls onCancel for back presses or taps outside the sheet, not for dismiss().
     * The fetch is cancelled only on those paths.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        OkhttpUtils.getInstance2(context).cancelByTag("BSStockPicker");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Once shown, the sheet's container gets a peek height equal to the screen height in pixels
     * and is set to expanded, so it opens at full height instead of part-way.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialog1 -> {
            BottomSheetDialog d = (BottomSheetDialog) dialog1;
            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setPeekHeight((Resources.getSystem().getDisplayMetrics().heightPixels));
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.bottomsheet_single_stock_picker, container, false);
        // Fills searchView, recyclerView and progressBar through the generated binding. Those
        // fields are null before this line runs.
        ButterKnife.bind(this, v);

        // ADJUST_RESIZE makes the window shrink when the keyboard opens, keeping the list above
        // the keyboard while the user types a search.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            Object object = getArguments().getSerializable("param1");
        }

        // setupViews runs only on the first resume of this view, so the adapter, listeners and
        // deferred load are set up once.
        if (recyclerView.getAdapter() == null) {
            setupViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Assigned before onResume runs, and setupViews, the delayed load and the request
        // callbacks all read it.
        context = getContext();
    }

    /**
     * Call this before showing the sheet so the first tap is delivered.
     */
    public void setOnCompanySelectedListener(CompanySelectedListener listener) {
        this.listener = listener;
    }


}
