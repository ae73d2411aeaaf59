/*
 * Binds ActivityNewsUrlDetail's three package-private view fields to views found in the given
 * source view, and clears them again on unbind. Each lookup uses ButterKnife's required-view
 * helper, which throws when the id is missing or the view is of the wrong type. The description
 * string names the field in that error.
 */
package com.dalriro.jsxpro.screen;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class ActivityNewsUrlDetail_ViewBinding implements Unbinder {
  private ActivityNewsUrlDetail target;

  public ActivityNewsUrlDetail_ViewBinding(ActivityNewsUrlDetail target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressbar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ActivityNewsUrlDetail target = this.target;
    // unbind can succeed only once, because clearing target makes a second call throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views after unbinding.
    target.mToolbar = null;
    target.webview = null;
    target.progressBar = null;
  }
}
