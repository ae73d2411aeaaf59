/*
 * Moves and resizes a HeaderView as an AppBarLayout collapses, driven by the app bar's y offset
 * relative to its total scroll range. The header tracks the app bar's bottom edge and rises toward
 * the action bar area as the ratio grows. Past the halfway point its left margin grows by up to
 * the end margin and its text size moves from the start size toward the end size. Dimension
 * resources are loaded lazily on each change. Below Lollipop the header is hidden at full collapse
 * and shown again once it expands.
 */
package com.dalriro.jsxpro.viewutils;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.dalriro.jsxpro.R;

public class WhatsappHeaderBehavior extends CoordinatorLayout.Behavior<HeaderView> {
    /**
     * For the margin fields, zero means not yet loaded, and loadDimens reads the resource only
     * while a field is still zero.
     */
    private int startMarginLeft = 0;
    private int endMarginLeft = 0;
    private int startMarginBottom = 0;
    private int endMarginRight = 0;
    private float startTextSize = 0;
    private float endTextSize = 0;
    /**
     * Below Lollipop this is true while the header is GONE after full collapse and false once it
     * is shown again.
     */
    private boolean wasVisible;

    private Context context;

    public WhatsappHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or returns 0 if the theme does not define it.
     * ScrollingFABBehavior uses it too.
     */
    public static int getActionBarSize(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true))
        {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources()
                    .getDisplayMetrics());
        }
        return 0;
    }

    /**
     * A resource whose value is 0 is read again on every call, since 0 also marks a field as
     * unloaded.
     */
    private void loadDimens() {
        if (startMarginLeft == 0) {
            startMarginLeft = context.getResources()
                    .getDimensionPixelOffset(R.dimen.header_view_start_margin_left);
        }

        if (endMarginLeft == 0) {
            endMarginLeft = context.getResources()
                    .getDimensionPixelOffset(R.dimen.header_view_end_margin_left);
        }

        if (startMarginBottom == 0) {
            startMarginBottom = context.getResources()
                    .getDimensionPixelOffset(R.dimen.header_view_start_margin_bottom);
        }

        if (endMarginRight == 0) {
            endMarginRight = context.getResources()
                    .getDimensionPixelOffset(R.dimen.header_view_end_margin_right);
        }

        if (startTextSize == 0) {
            endTextSize = context.getResources()
                    .getDimensionPixelSize(R.dimen.header_view_end_text_size);
        }

        if (startTextSize == 0) {
            startTextSize = context.getResources()
                    .getDimensionPixelSize(R.dimen.header_view_start_text_size);
        }
    }


    /**
     * Linear interpolation: amount 0 gives min, 1 gives max and 0.5 the midpoint.
     */
    protected float lerp(float min, float max, float amount) {
        return min + amount * (max - min);
    }

    /**
     * Reacts only to an AppBarLayout, which onDependentViewChanged casts to.
     */
    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, HeaderView child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, HeaderView header, View dependency) {
        loadDimens();

        // ratio is 0 when expanded and 1 when y reaches minus the total scroll range.
        int maxAppBarDistance = ((AppBarLayout) dependency).getTotalScrollRange();
        float ratio = Math.abs(dependency.getY()) / maxAppBarDistance;
        // Y that puts the header's bottom on the app bar's bottom edge.
        float maxEffectYView = dependency.getHeight() + dependency.getY() - header.getHeight();
        float effectYSpan = WhatsappHeaderBehavior.getActionBarSize(context) - header.getHeight();
        float effectYDueToRatio = effectYSpan * ratio / 2f;
        // The header is bottom-aligned and then raised by half the gap between action bar and
        // header height times ratio, plus a bottom margin that fades to 0. For example, ratio 0.5,
        // span 20 and margin 16 raise it by 5 + 8 = 13.
        float effectYFinal =  maxEffectYView - effectYDueToRatio - startMarginBottom * (1-ratio);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)header.getLayoutParams();
        // Horizontal change starts at half the range, using integer halves. For example, range 200
        // and y -150 give 50 / 100 = 0.5, so the left margin gains half the end margin and the
        // text size is halfway between start and end.
        if (Math.abs(dependency.getY()) >= maxAppBarDistance / 2) {
            float distanceToScroll = Math.abs(dependency.getY()) -  maxAppBarDistance/2;
            float ratioKeepingHorizontal =  distanceToScroll / Math.abs(maxAppBarDistance/2);
            float marginLeftDueToRatio = endMarginLeft * ratioKeepingHorizontal;
            params.leftMargin = startMarginLeft + (int) marginLeftDueToRatio;
            float textSize = lerp(startTextSize, endTextSize, ratioKeepingHorizontal);
            header.setTextSize(textSize);
        } else {
            // Before halfway the margin returns to its start value, but the text size stays at
            // whatever was last set.
            params.leftMargin = startMarginLeft;
        }
        params.rightMargin = endMarginRight;

        // Reapplying the params requests a layout for the new margins, and setY then places the
        // header vertically.
        header.setLayoutParams(params);
        header.setY(effectYFinal);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (wasVisible && ratio < 1.0f) {
                header.setVisibility(View.VISIBLE);
                wasVisible = false;
            } else if (!wasVisible && ratio == 1.0f) {
                header.setVisibility(View.GONE);
                wasVisible = true;
            }
        }
        // Returning true tells CoordinatorLayout that the header's position or size changed.
        return true;
    }

}
