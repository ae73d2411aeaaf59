/*
 * Shows a TextView in bold while it is pressed and returns it to normal on release or cancel.
 */
package com.dalriro.jsxpro.viewutils;

import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class TypefaceTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Must be attached only to TextViews; any other view fails the cast.
        TextView view = (TextView) v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                view.setTypeface(null, Typeface.BOLD);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setTypeface(null, Typeface.NORMAL);
                break;
            default:
                break;
        }
        // Returning false leaves the event unconsumed, so the view's own press and click handling
        // still runs.
        return false;
    }
}
