/*
 * Draws three dots across the view's width, one white and the rest gray, and moves the white one
 * to the next dot every 300 ms while the view is attached to a window.
 */
package com.dalriro.jsxpro.dotprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one of them highlighted, the highlight stepping along while the view is shown.
 */
public class DotProgressBar extends View {
    private static final int dotCount = 3;
    private static final long stepMillis = 300;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int activeDot = 0;

    /**
     * Reposts itself after each step, so one post keeps it running until onDetachedFromWindow
     * removes it; activeDot runs 0, 1, 2, 0 ...
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            activeDot = (activeDot + 1) % dotCount;
            invalidate();
            postDelayed(this, stepMillis);
        }
    };

    public DotProgressBar(Context context) {
        super(context);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postDelayed(step, stepMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each dot gets an equal cell; width 300 and height 40 give cell 100, radius min(100,
        // 40)/4 = 10, and centres at x 50, 150 and 250.
        float cell = getWidth() / (float) dotCount;
        float radius = Math.min(cell, getHeight()) / 4f;
        for (int i = 0; i < dotCount; i++) {
            paint.setColor(i == activeDot ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(cell * i + cell / 2f, getHeight() / 2f, radius, paint);
        }
    }
}
