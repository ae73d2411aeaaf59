/*
 * Sets the minimum width of scrollable tabs to one third of the first value in the ScreenUtils
 * size array by writing a private TabLayout field through reflection, right after construction.
 */
package com.dalriro.jsxpro.viewutils;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTabMinWidth();
    }

    /**
     * The value goes into the field unconverted, so it is in whatever unit that array holds. If
     * the field is absent or inaccessible, the stack trace is printed and the default width stays.
     */
    private void applyTabMinWidth(){
        int widthDp = ScreenUtils.getScreenSize(getContext())[0]/3;
        try{
            Field tabMinWidth = TabLayout.class.getDeclaredField("scrollableTabMinWidth");
            tabMinWidth.setAccessible(true);
            tabMinWidth.set(this, widthDp);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
