/*
 * Connects ActivityDetailReport's webView field to the view with id webview. ButterKnife's
 * findRequiredViewAsType throws if that view is missing or is not a WebView. unbind clears the
 * field and the target, so a second call throws IllegalStateException.
 */
package com.dalriro.jsxpro.screen;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ActivityDetailReport_ViewBinding implements Unbinder {
    private ActivityDetailReport target;

    public ActivityDetailReport_ViewBinding(ActivityDetailReport target, View source) {
        this.target = target;

        target.webView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webView'", WebView.class);
    }

    @Override
    public void unbind() {
        ActivityDetailReport target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webView = null;
    }
}
