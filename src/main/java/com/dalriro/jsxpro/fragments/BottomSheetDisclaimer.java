package com.dalriro.jsxpro.fragments;

import android.os.Bundle;

import com.dalriro.jsxpro.R;

/**
 * Bottom sheet that shows the app's disclaimer, fetched from the server as HTML, as BottomSheetContactUs does.
 */
public class BottomSheetDisclaimer extends BottomSheetContactUs {

    @Override
    String query() {
        return "disclaimer";
    }

    @Override
    int layout() {
        return R.layout.bottomsheet_disclaimer;
    }

    public static BottomSheetDisclaimer newInstance(String param1, String param2) {
        BottomSheetDisclaimer fragment = new BottomSheetDisclaimer();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }
}
