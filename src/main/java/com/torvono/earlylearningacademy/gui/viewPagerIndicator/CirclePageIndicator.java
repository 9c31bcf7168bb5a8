/*
 * Draws one circle for each adapter page of the attached ViewPager, plus a filled circle over the
 * current one, and listens to that pager for scroll and selection events. onPageScrolled stores
 * the page and fraction for smooth movement, while onPageSelected stores the whole page used in
 * snap mode. Each change only invalidates, and onDraw reads the adapter count afresh. Nothing is
 * drawn until setViewPager is given a pager that has an adapter.
 */
package com.torvono.earlylearningacademy.gui.viewPagerIndicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.utils.DisplayHelper;

/**
 * A row of circles, one per page of its ViewPager, with the current page's filled. With snap the
 * fill jumps to the selected page; without it, it follows the scrolling.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    /**
     * Paints for the empty circles, their optional outline, and the current page's fill.
     */
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private boolean mCentered;
    private boolean mSnap;
    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mPageOffset;
    private int mSnapPage;

    public CirclePageIndicator(Context context) {
        super(context, null, R.attr.vpiCirclePageIndicatorStyle);
        // Defaults, which a theme may override through vpiCirclePageIndicatorStyle.
        TypedArray a = context.getTheme().obtainStyledAttributes(null, R.styleable.CirclePageIndicator,
                R.attr.vpiCirclePageIndicatorStyle, 0);
        try {
            mCentered = a.getBoolean(R.styleable.CirclePageIndicator_centered, true);
            mFillPaint.setColor(a.getColor(R.styleable.CirclePageIndicator_fillColor, Color.WHITE));
            mPagePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_pageColor, 0x80FFFFFF));
            // The default radius is 3dp converted to pixels.
            mRadius = a.getDimension(R.styleable.CirclePageIndicator_radius,
                    3 * getResources().getDisplayMetrics().density);
            mSnap = a.getBoolean(R.styleable.CirclePageIndicator_snap, false);
            mStrokePaint.setColor(a.getColor(R.styleable.CirclePageIndicator_strokeColor, Color.TRANSPARENT));
            mStrokePaint.setStrokeWidth(a.getDimension(R.styleable.CirclePageIndicator_strokeWidth, 0));
        } finally {
            a.recycle();
        }
        // The stroke style makes the outline paint draw rings rather than discs.
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        // Both pages start at the pager's current item, so the fill is correct before any scroll
        // event arrives.
        mCurrentPage = mSnapPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setScaledRadius(int radius) {
        mRadius = DisplayHelper.getInstance().getScaledSize(radius);
        invalidate();
    }

    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Circles are a radius apart; centred, the row sits in the middle of the padded width.
        float step = 3 * mRadius;
        // The vertical centre of the padded area.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x0 = getPaddingLeft() + mRadius;
        if (mCentered) {
            // Example: width 100, no padding, radius 5 and three pages give a step of 15; the row
            // spans 2 * 15 + 10 = 40, so x0 = 5 + 30 = 35 and the centres are 35, 50 and 65.
            x0 += (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * step - 2 * mRadius) / 2f;
        }
        float stroke = mStrokePaint.getStrokeWidth();
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x0 + i * step, cy, mRadius, mPagePaint);
            if (stroke > 0) {
                // The ring's radius is reduced by half the stroke so the centred stroke stays
                // inside the circle's edge.
                canvas.drawCircle(x0 + i * step, cy, mRadius - stroke / 2, mStrokePaint);
            }
        }
        // Without snap the fill can sit between pages; for example, page 1 at offset 0.4 is drawn
        // at x0 + 1.4 * step.
        float page = mSnap ? mSnapPage : mCurrentPage + mPageOffset;
        canvas.drawCircle(x0 + page * step, cy, mRadius, mFillPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the leftmost page on screen, and the offset is the fraction of the way to
        // the next page.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mSnapPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
