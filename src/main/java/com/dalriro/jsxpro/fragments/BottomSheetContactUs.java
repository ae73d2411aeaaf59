/*
 * A bottom sheet that asks the server for a page of HTML text and shows it, rendered, in one
 * TextView. onCreateView builds the view from layout(), onStart records the context and the app's
 * version name, and a delayed post from onViewCreated then runs loadContent with both. Subclasses
 * change the page and the layout by overriding query and layout, as BottomSheetDisclaimer does.
 */
package com.dalriro.jsxpro.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.utils.OkhttpUtils;

/**
 * Bottom sheet that shows the ways to reach the app's team, fetched from the server as HTML (the pattern of BottomSheetAbout).
 */
public class BottomSheetContactUs extends BottomSheetDialogFragment {

    private Context context;
    /**
     * Stays null if the package lookup in onStart fails, and is then sent as the text "null".
     */
    private String versionName;
    @BindView(R.id.wv_content) TextView content;
    @BindView(R.id.tv_title) TextView tv_title;

    /** The server's text this sheet shows (jpv1 q=). */
    String query() {
        return "contactus";
    }

    /**
     * A package-private hook read by onCreateView; an override's layout must still hold the
     * tv_title and wv_content views ButterKnife binds.
     */
    int layout() {
        return R.layout.bottomsheet_contact_us;
    }

    private void loadContent() {
        // A server root r and version 2.1 give r/jpv1/api.php?q=contactus&version=2.1.
        String strUrl = AppConstants.defaultSearch + "/jpv1/api.php?q=" + query();
        strUrl += "&version=" + versionName;

        // The request is tagged with the runtime class name, so each subclass's requests carry
        // their own tag.
        OkhttpUtils.getInstance2(context).get(strUrl, getClass().getSimpleName(), new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object Object) {
                // The success payload is cast to String; Html.fromHtml turns its markup into
                // styled text.
                content.setText(Html.fromHtml((String) Object));
            }

            @Override
            public void onFailure(Object Object) {
                // Any failure replaces the text with the network problem message.
                content.setText(R.string.network_problem);
            }
        });
    }

    public static BottomSheetContactUs newInstance(String param1, String param2) {
        BottomSheetContactUs fragment = new BottomSheetContactUs();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        context = getContext();
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // context and versionName are set in onStart, which follows; the fetch waits for it
        new Handler().postDelayed(this::loadContent, 300);
    }
}
