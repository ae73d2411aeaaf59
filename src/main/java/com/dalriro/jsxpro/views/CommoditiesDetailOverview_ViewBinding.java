/*
 * Connects the fragment's expand icon to expandClick when built, and disconnects it in unbind. The
 * icon is looked up as required in the inflated view.
 */
package com.dalriro.jsxpro.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class CommoditiesDetailOverview_ViewBinding implements Unbinder {
    private CommoditiesDetailOverview target;

    private View expandView;

    public CommoditiesDetailOverview_ViewBinding(final CommoditiesDetailOverview target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_expand, "method 'expandClick'");
        expandView = view;
        // DebouncingOnClickListener passes rapid repeated taps through only once before forwarding
        // to expandClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.expandClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A second unbind throws, because target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        expandView.setOnClickListener(null);
        expandView = null;
    }
}
