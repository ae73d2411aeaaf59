/*
 * Shows a sheet listing watchlist categories with edit, remove and add actions. onResume takes the
 * list from the arguments when present, and initView falls back to locally saved watchlists when
 * the list is empty before building CategoryAdapter. Edit and add open BottomSheetWatchlistCatAdd
 * with the same parent fragment and then dismiss. Removal goes through a confirm dialog and a
 * server delete, then saves the list locally and to the server. The static needsRefresh flag makes
 * onCancel ask a WatchlistContainerFragment parent to reload, and
 * WatchlistContainerFragment.reloadPending is set after every delete attempt.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.adapter.CategoryAdapter;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.object.WatchlistObject;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.LineDividerDecoration;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.ArrayList;

public class BottomSheetWatchlistCat extends BottomSheetDialogFragment {

    /**
     * The flag is static, so it is shared by all instances and outlives a single sheet. It is
     * cleared only in onCancel when the parent is a WatchlistContainerFragment.
     */
    public static boolean needsRefresh = false;
    private Context context;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.tv_title)
    TextView tv_title;
    private ArrayList<WatchlistObject> watchlists = new ArrayList<>();
    private CategoryAdapter adapter;
    private Fragment parentFragment;
    private UserObject userObject;

    public BottomSheetWatchlistCat() {
        // Required empty public constructor
    }

    /**
     * Captures the position at the moment the dialog is built, and removeCategory later uses that
     * index.
     */
    private DialogInterface.OnClickListener createRemoveConfirmListener(int pos) {
        return (dialog, which) -> removeCategory(pos);
    }

    private void initView() {
        // Falling back to the locally stored list also sets needsRefresh, so cancelling later
        // reloads the parent.
        if (watchlists == null || watchlists.size() == 0) {
            needsRefresh = true;
            watchlists = CommonUtils.loadLocalWatchlists(context);
        }

        progressBar.setVisibility(View.GONE);

        userObject = (UserObject) getArguments().getSerializable("param2");

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // initView runs on every resume and builds a new adapter each time, but the divider is
        // added only once to avoid stacking decorations.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new LineDividerDecoration(context));
        }
        adapter = new CategoryAdapter(context, watchlists);
        adapter.setActionListener(createCategoryActionListener());
        adapter.setItemClickListener(createItemClickListener());

        recyclerView.setAdapter(adapter);
    }

    private CategoryAdapter.CategoryActionListener createCategoryActionListener() {
        return new CategoryAdapter.CategoryActionListener() {
            @Override
            public void onEdit(int position) {
                // The chosen WatchlistObject and the userObject go to the edit sheet, and
                // parentFragment is passed on so that sheet can reach the same parent.
                BottomSheetWatchlistCatAdd sheet = BottomSheetWatchlistCatAdd.newInstance(watchlists.get(position), userObject);
                sheet.setParentFragment(parentFragment);
                sheet.show(getParentFragmentManager(), "editwatchlist");
                dismiss();
            }

            @Override
            public void onRemove(int position) {
                // A list with one entry shows an info dialog instead, so the last watchlist cannot
                // be removed.
                if (watchlists.size() == 1) {
                    UiHelper.showConfirmDialog(context, "Cannot remove this watchlist", "Close", null);
                    return;
                }
                UiHelper.showTwoButtonDialog(context, "Remove '" + watchlists.get(position).getCategory() + "' ?", "Remove", "Cancel",
                        createRemoveConfirmListener(position), null);

            }
        };
    }

    public static BottomSheetWatchlistCat newInstance(ArrayList<WatchlistObject> watchlistObjects, UserObject userObject) {
        BottomSheetWatchlistCat sheet = new BottomSheetWatchlistCat();
        Bundle args = new Bundle();
        args.putSerializable("param1", watchlistObjects);
        args.putSerializable("param2", userObject);

        sheet.setArguments(args);
        return sheet;
    }

    /**
     * Sends the item's pid as delid. Only a trimmed body of "1" counts as success; then the item
     * is removed by index, saved locally and to the server, and the adapter is refreshed.
     * reloadPending is set on every outcome.
     */
    private void removeCategory(int pos) {
        progressBar.setVisibility(View.VISIBLE);
        String url = AppConstants.defaultSearch + "/jpv1/api.php?q=watchlist_del_cat";
        url += "&delid=" + watchlists.get(pos).getPid();
        url += "&userid=" + userObject.getUserid();

        OkhttpUtils.getInstance2(context).get(url, "BottomSheetWatchlistCat", new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object error) {
                progressBar.setVisibility(View.GONE);
                WatchlistContainerFragment.reloadPending = true;
                Toast.makeText(context, "Problem removing watchlist", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onSuccess(Object response) {
                String res = (String) response;
                AppLogger.error("BottomSheetWatchlistCat", res);
                progressBar.setVisibility(View.GONE);

                if (res.trim().equals("1")) {
                    needsRefresh = true;
                    // remove(int) removes by index, using the position captured when the confirm
                    // dialog was built.
                    watchlists.remove(pos);
                    CommonUtils.saveWatchlistLocally(context, watchlists);
                    CommonUtils.saveWatchlistToServerWithCallback(context.getApplicationContext(), watchlists, null);
                    adapter.refresh();
                    Toast.makeText(context, "Success removing watchlist", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "Problem removing watchlist", Toast.LENGTH_LONG).show();
                }

                WatchlistContainerFragment.reloadPending = true;

            }
        });

    }

    private CategoryAdapter.CategoryItemClickListener createItemClickListener() {
        return new CategoryAdapter.CategoryItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                WatchlistObject clicked = watchlists.get(position);
            }
        };
    }

    @OnClick(R.id.tv_add)
    void addClick() {
        // Passes null in place of a watchlist, and like edit, forwards parentFragment before
        // dismissing this sheet.
        BottomSheetWatchlistCatAdd sheet = BottomSheetWatchlistCatAdd.newInstance(null, userObject);
        sheet.setParentFragment(parentFragment);
        sheet.show(getParentFragmentManager(), "addwatchlist");
        dismiss();
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    public void setParentFragment(Fragment parentFragment) {
        this.parentFragment = parentFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reloads only for a WatchlistContainerFragment parent with the flag set. The flag is
        // cleared first so a later cancel does not reload again.
        if (parentFragment instanceof WatchlistContainerFragment) {
            if (needsRefresh) {
                //Reload watchlists in parent
                needsRefresh = false;
                ((WatchlistContainerFragment) parentFragment).reloadWatchlistDelayed();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this  fragment
        View view = inflater.inflate(R.layout.bottomsheet_watchlist_cat, container, false);
        ButterKnife.bind(this, view);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getArguments() != null) {
            // On each resume a list in the arguments replaces the field, and initView then
            // rebuilds the adapter over it.
            if (getArguments().getSerializable("param1") != null) {
                watchlists = (ArrayList<WatchlistObject>) getArguments().getSerializable("param1");
            }
        }
        initView();

    }

    @Override
    public void onStart() {
        super.onStart();
        context = getContext();


    }

}
