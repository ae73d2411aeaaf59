/*
 * Draws a line-divider drawable under every visible RecyclerView item. getItemOffsets reserves
 * that drawable's height below each item, and onDraw paints the drawable into that gap across the
 * list's width inside its padding.
 */
package com.dalriro.jsxpro.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalriro.jsxpro.R;

public class LineDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public LineDividerDecoration(Context context) {
        divider = context.getResources().getDrawable(R.drawable.line_divider);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getIntrinsicHeight returns -1 for a drawable with no intrinsic size, so the max keeps
        // the bottom offset at zero instead of negative.
        outRect.set(0, 0, 0, Math.max(0, divider.getIntrinsicHeight()));
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // These horizontal bounds are the same for every child, so they are computed once outside
        // the loop.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();

            // Draw the divider directly below each child
            int top = child.getBottom() + params.bottomMargin;
            // The height matches the offset reserved in getItemOffsets, so the drawable fills
            // exactly the gap left under the child.
            int bottom = top + divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
