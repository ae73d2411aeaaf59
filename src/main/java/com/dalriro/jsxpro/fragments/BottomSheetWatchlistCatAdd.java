/*
 * Shows a bottom sheet that either creates a watchlist category or renames one, depending on
 * whether a WatchlistObject was passed to newInstance. onResume reads the arguments, sets the
 * title and prefills the name once. A save click checks the name and posts it to the server
 * through OkhttpUtils. When the server answers "1", CommonUtils is asked to fetch the watchlists
 * again. The context field is set in onStart, so the save path expects the fragment to have
 * started.
 */
package com.dalriro.jsxpro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.listeners.ResultListener;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;

public class BottomSheetWatchlistCatAdd extends BottomSheetDialogFragment {

    @BindView(R.id.tv_title)    TextView tv_title;
    @BindView(R.id.tv_save)     TextView tv_save;
    @BindView(R.id.etl_name)    TextInputLayout etl_name;
    @BindView(R.id.et_name)     TextInputEditText et_name;

    @BindView(R.id.progressBar)    ProgressBar progressBar;

    private Context context;

    /**
     * Null means the sheet adds a new category; non-null means it edits this one, and its pid is
     * sent as editid.
     */
    private WatchlistObject watchlist;
    private UserObject user;
    /**
     * Set by setParentFragment; the error callback asks it to reload only if it is a
     * WatchlistContainerFragment.
     */
    private Fragment parentFragment;
    /**
     * Becomes true after the first prefill, so later resumes leave whatever the user typed in
     * et_name.
     */
    private boolean namePrefilled;

    /**
     * Runs only after the server answers "1"; the progress bar is hidden in both fetch callbacks.
     */
    private void reloadWatchlists() {
        CommonUtils.fetchWatchlistFromServer(context, user, new ResultListener() {
            @Override
            public void onResult(Object object) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Object object) {
                progressBar.setVisibility(View.GONE);

                // The static flag is raised before the parent check, so it is set even when no
                // container parent was given.
                WatchlistContainerFragment.reloadPending = true;
                if (parentFragment instanceof WatchlistContainerFragment) {
                    ((WatchlistContainerFragment) parentFragment).reloadWatchlistDelayed();
                }

                dismiss();
            }
        });
    }

    /**
     * Must run after onResume has read "param1" into watchlist, because the title and the
     * prefilled name depend on it. It runs on every resume, but et_name is prefilled with the
     * stored category only once.
     */
    private void bindArguments() {
        // user is reread from the arguments on every resume, not only the first.
        user = (UserObject) getArguments().getSerializable("param2");
        if(watchlist!=null){
            tv_title.setText("EDIT WATCHLIST");
            if (!namePrefilled) {
                et_name.setText(watchlist.getCategory());
                namePrefilled = true;
            }
        }else{
            tv_title.setText("ADD WATCHLIST");
        }
    }

    /**
     * Both values go into the arguments Bundle as Serializable, so they survive re-creation of the
     * fragment; pass a null item to open the sheet in add mode.
     */
    public static BottomSheetWatchlistCatAdd newInstance(WatchlistObject item, UserObject user) {
        BottomSheetWatchlistCatAdd fragment = new BottomSheetWatchlistCatAdd();
        Bundle args = new Bundle();
        args.putSerializable("param1", item);
        args.putSerializable("param2", user);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Filled from local storage only in add mode, and used just for the duplicate check.
     */
    private ArrayList<WatchlistObject> watchlists;

    @OnClick(R.id.tv_save)
    void saveClick() {
        CommonUtils.toggleKeyboard(context);
        submitWatchlist();
    }

    /**
     * The duplicate check runs before the length check, so a short name that already exists
     * reports the duplicate first.
     */
    private void submitWatchlist() {
        String name = et_name.getText().toString();
        if (watchlist == null) { // check for duplicates only when creating new CATEGORY
            watchlists = CommonUtils.loadLocalWatchlists(context);
            for (WatchlistObject item: watchlists) {
                // The comparison ignores case: with an existing "Tech", typing "tech" opens the
                // "already" dialog and nothing is sent.
                if (item.getCategory().equalsIgnoreCase(name)) {
                    UiHelper.showConfirmDialog(context, "You have already \"" + name + "\" watchlist", "Close", null);
                    return;
                }
            }
        }

        // Length counts raw characters with no trimming, so "ab" is rejected but "ab " with a
        // trailing space passes.
        if (name.length() >= 3) {
            String url = AppConstants.defaultSearch + "/jpv1";
            String parseUrl = url + "/api.php?q=watchlist_add_cat";
            ArrayMap<String, String> postParams = new ArrayMap<String, String>();
            // Appending "" turns the user id into the String the ArrayMap needs.
            postParams.put("userid", user.getUserid() + "");

            if (watchlist == null) { // create new CATEGORY
                postParams.put("name", name + "");
            } else { // edit CATEGORY
                postParams.put("editid", watchlist.getPid() + "");
                postParams.put("name", name + "");
            }

            // Stays visible until one of the callbacks below hides it.
            progressBar.setVisibility(View.VISIBLE);

            OkhttpUtils.getInstance2(context).postRequest(parseUrl, postParams, "BottomSheetWatchlistAdd", new OkhttpUtils.Callback() {
                @Override
                public void onFailure(Object object) {
                    progressBar.setVisibility(View.GONE);
                    Snackbar.make(progressBar, "Saving data error, please try again later...", Snackbar.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Object object) {
                    // The response must be exactly "1"; any other text, such as "1\n", takes the
                    // error branch.
                    String result = (String) object;
                    String msg = "onSuccess: Response post data: " + result;

                    if (result.equals("1")) {    // "1" means the save succeeded
                        reloadWatchlists();
                    } else {
                        Snackbar.make(progressBar, "Saving data error, please try again later...", Snackbar.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            UiHelper.showConfirmDialog(context, "Please fill watchlist name (min 3 chars)", "OK", null);
        }
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_watchlist_cat_new, container, false);
        // Binds the @BindView fields and the tv_save click through
        // BottomSheetWatchlistCatAdd_ViewBinding.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();

        // watchlist is set only when "param1" holds a value, so in add mode it stays null.
        if(getArguments()!=null && getArguments().getSerializable("param1") !=null){
            watchlist = (WatchlistObject)getArguments().getSerializable("param1");
            String msg = "onResume: title: " + watchlist.getCategory();
        }

        // The title is rebound on every resume; the name field is prefilled only on first display.
        bindArguments();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set on each start; the save and fetch code read this field instead of calling
        // getContext().
        context = getContext();
    }

    /**
     * Call this before the sheet is shown if the container should be asked to reload.
     */
    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }
}
