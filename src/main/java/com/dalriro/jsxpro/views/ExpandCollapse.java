package com.dalriro.jsxpro.views;

import android.view.View;

/**
 * Opens and closes a detail row with the height animation of UiHelper.
 */
public class ExpandCollapse {
    public static void expand(View view) {
        UiHelper.showWithAnimation(view);
    }

    public static void collapse(View view) {
        UiHelper.hideWithAnimation(view);
    }
}
