/*
 * Replaces both incoming measure modes with EXACTLY before DrawerLayout measures, keeping each
 * spec's size.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * The shell's ticket machine drawer. It sits in a RelativeLayout with a size set in pixels, which
 * the RelativeLayout measures as AT_MOST; DrawerLayout accepts only EXACTLY, so that size is taken
 * as exact.
 */
public class CustomDrawerLayout extends DrawerLayout {

    public CustomDrawerLayout(Context context) {
        super(context);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The mode is replaced whatever it was, including UNSPECIFIED, and the spec's size value
        // is kept as the exact size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }
}
