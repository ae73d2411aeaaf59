/*
 * LinearLayout that keeps its child with id name after inflation, so the header behavior in this
 * package can set that text's size in pixels while scrolling.
 */
package com.dalriro.jsxpro.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalriro.jsxpro.R;

public class HeaderView extends LinearLayout {
    TextView nameView;
    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate(){
        super.onFinishInflate();
        nameView = (TextView) findViewById(R.id.name);
        TextView statusView = (TextView) findViewById(R.id.last_seen);
    }

    /**
     * Only valid after inflation has set nameView; the size is in raw pixels, not scaled units.
     */
    public void setTextSize(float size){
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
