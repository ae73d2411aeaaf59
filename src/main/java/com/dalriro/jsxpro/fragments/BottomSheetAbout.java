/*
 * Bottom sheet that shows the app's about text. onStart reads the installed version name into
 * versionName and puts it in the title. 300 ms after the view is created, it requests the about
 * HTML for that version and shows it in content, or shows a network-problem string if the request
 * fails. The delayed request relies on onStart having set context and versionName first.
 */
package com.dalriro.jsxpro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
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

public class BottomSheetAbout extends BottomSheetDialogFragment {

    private Context context;
    /**
     * Set by loadVersionInfo. It is still null if the package lookup fails, and string
     * concatenation then puts "null" in the request URL.
     */
    private String versionName;
    @BindView(R.id.wv_content) TextView content;
    @BindView(R.id.tv_title) TextView tv_title;

    /**
     * Html.fromHtml turns the response markup into styled text for the TextView.
     */
    private void loadContent() {
        String strUrl = AppConstants.defaultSearch + "/jpv1";
        strUrl += "/api.php?" + "q=about";
        strUrl += "&version=" + versionName;

        OkhttpUtils.getInstance2(context).get(strUrl, "BottomSheetAbout", new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object Object) {
                final String response = (String) Object;
                content.setText(Html.fromHtml(response));
                return;
            }

            @Override
            public void onFailure(Object Object) {
                content.setText(R.string.network_problem);
            }
        });
        return;
    }

    /**
     * If NameNotFoundException is thrown, the title keeps its layout text and versionName stays
     * unset.
     */
    private void loadVersionInfo() {
        PackageInfo pinfo = null;
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pinfo.versionName;
            int versionNumber = pinfo.versionCode;
            tv_title.setText("Tentang Stockly (v" + versionName + ")");
        } catch (PackageManager.NameNotFoundException e) {
        }
    }

    public static BottomSheetAbout newInstance(String param1, String param2) {
        BottomSheetAbout fragment = new BottomSheetAbout();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Applies the app's bottom-sheet style to this dialog.
     */
    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.bottomsheet_about, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        context = getContext();
        loadVersionInfo();
    }

    /**
     * Waits 300 ms before loading, so onStart has already run and set context and versionName.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadContent();
            }
        }, 300);
    }
}
