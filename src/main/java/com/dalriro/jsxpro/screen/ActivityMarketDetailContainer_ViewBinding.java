/*
 * Connects the activity's cont_code view to its codeClick method and removes that connection on
 * unbind. The constructor finds the required view and attaches a debouncing listener; unbind
 * clears the listener and both references.
 */
package com.dalriro.jsxpro.screen;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ActivityMarketDetailContainer_ViewBinding implements Unbinder {

    private ActivityMarketDetailContainer target;

    private View codeView;


    public ActivityMarketDetailContainer_ViewBinding(final ActivityMarketDetailContainer target, View view) {
        this.target = target;

        // findRequiredView throws if the layout has no cont_code view. The string names the
        // binding in that error.
        View codeVew = Utils.findRequiredView(view, R.id.cont_code, "method 'codeClick'");
        this.codeView = codeVew;
        codeVew.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.codeClick();
            }
        });
    }

    @Override
    public void unbind() {

        // A second unbind call throws, because target is cleared on the first.
        if (this.target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            this.codeView.setOnClickListener(null);
            this.codeView = null;
        }
    }
}
