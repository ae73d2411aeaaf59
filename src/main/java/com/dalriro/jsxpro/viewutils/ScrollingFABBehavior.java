/*
 * Slides a floating action button down as the app bar scrolls up, on top of the default
 * FloatingActionButton.Behavior handling. The shift is proportional to the app bar's y offset
 * measured in action bar heights.
 */
package com.dalriro.jsxpro.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollingFABBehavior extends FloatingActionButton.Behavior {

    private int headerHeight;

    public ScrollingFABBehavior(Context context, AttributeSet attrs) {
        super();
        // Action bar height in pixels from the theme, or 0 if the theme lacks it.
        headerHeight =  WhatsappHeaderBehavior.getActionBarSize(context);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        boolean returnValue = super.onDependentViewChanged(parent, child, dependency);
        if (dependency instanceof AppBarLayout) {
            CoordinatorLayout.LayoutParams fabLayoutParams = (CoordinatorLayout.LayoutParams) child.getLayoutParams();
            int fabBottomMargin = fabLayoutParams.bottomMargin;
            int distanceToScroll = child.getHeight() + fabBottomMargin;
            // getY is 0 when expanded and negative as the bar scrolls up, so ratio is negative and
            // targetY positive. For example, header 56, y -28 and a 56 px button with a 16 px
            // margin give ratio -0.5 and a 36 px drop.
            float ratio = (dependency.getY()) / (float) headerHeight;
            float targetY = -distanceToScroll * ratio;
            child.setTranslationY(targetY);
        }
        return returnValue;
    }

    /**
     * Also depends on any AppBarLayout, so onDependentViewChanged runs whenever it moves.
     */
    @Override public boolean layoutDependsOn(CoordinatorLayout parent, FloatingActionButton child, View dependency) {
        return super.layoutDependsOn(parent, child, dependency) || dependency instanceof AppBarLayout;
    }

}
