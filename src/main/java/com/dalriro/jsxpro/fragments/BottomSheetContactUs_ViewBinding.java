/*
 * Binds BottomSheetContactUs's content and tv_title fields to the wv_content and tv_title views in
 * a given root. Each lookup is required and checked against TextView, and unbind nulls both
 * fields.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class BottomSheetContactUs_ViewBinding implements Unbinder {
    private BottomSheetContactUs target;

    public BottomSheetContactUs_ViewBinding(BottomSheetContactUs target, View source) {
        this.target = target;

        target.content = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'content'", TextView.class);
        target.tv_title = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tv_title'", TextView.class);
    }

    /**
     * Clears target before the fields, so any later unbind call throws instead of running again.
     */
    @Override
    public void unbind() {
        BottomSheetContactUs target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.content = null;
        target.tv_title = null;
    }
}
