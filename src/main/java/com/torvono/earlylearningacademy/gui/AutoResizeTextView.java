/*
 * Keeps the last size set from outside as the largest allowed text size. After a text change, a
 * size change or new bounds, onLayout calls resizeText. It steps down from that size by 1 px until
 * a StaticLayout built with the view's paint, line spacing and inner width fits the inner height
 * and maxLines, or until the minimum is reached. mNeedsResize carries a pending resize over to the
 * next layout while the view has no size. The CustomViewScaler methods pass straight to
 * DisplayHelper and do nothing in edit mode.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.torvono.earlylearningacademy.utils.CustomViewScaler;
import com.torvono.earlylearningacademy.utils.DisplayHelper;

/**
 * TextView that shrinks its text, from the size last set, until it fits its box and maxLines.
 * Text that still does not fit at the minimum size is ellipsized unless setAddEllipsis(false).
 */
public class AutoResizeTextView extends TextView implements CustomViewScaler {

    public interface OnTextResizeListener {
        void onTextResize(TextView textView, float oldSize, float newSize);
    }

    /**
     * Converted to px for the display's density in the constructor.
     */
    private static final float MIN_TEXT_SIZE_SP = 8;

    private OnTextResizeListener mListener;
    /**
     * mMaxTextSize and mMinTextSize are both in px.
     */
    private float mMaxTextSize;
    private float mMinTextSize;
    /**
     * Set on every text or size change, and cleared only by a resizeText pass that finds a
     * positive box.
     */
    private boolean mNeedsResize;
    /**
     * Package-private so CustomNetworkImageViewWithText can set it from its textAutoResize
     * attribute; when false, resizeText leaves the size as it is.
     */
    boolean mResizeEnabled = true;

    public AutoResizeTextView(Context context) {
        this(context, null);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The size from XML or the style becomes the starting maximum.
        mMaxTextSize = getTextSize();
        mMinTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        setAddEllipsis(true);
    }

    public void setOnResizeListener(OnTextResizeListener listener) {
        mListener = listener;
    }

    public void setAddEllipsis(boolean addEllipsis) {
        setEllipsize(addEllipsis ? TextUtils.TruncateAt.END : null);
    }

    /** The size set from outside is the largest the text may take. */
    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        // getTextSize returns px, so the maximum is stored in px whatever unit was passed.
        mMaxTextSize = getTextSize();
        mNeedsResize = true;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        mNeedsResize = true;
        // The resize itself waits for onLayout, which requestLayout makes happen.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed || mNeedsResize) {
            resizeText();
        }
    }

    /** Fits the text now, or at the next layout while the view has no size yet. */
    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        // A zero or negative inner box keeps the flag set so the next onLayout tries again.
        mNeedsResize = width <= 0 || height <= 0;
        if (mNeedsResize || !mResizeEnabled) {
            return;
        }
        float oldSize = getTextSize();
        float size = mMaxTextSize;
        // Example: with a 40 px maximum and a 16 px minimum it tries 40, 39, 38 and so on, and
        // stops at 16 even if the text still does not fit. Math.max lands the last step exactly on
        // the minimum, so 16.5 becomes 16.
        while (size > mMinTextSize && !fits(getText(), size, width, height)) {
            size = Math.max(mMinTextSize, size - 1);
        }
        if (size != oldSize) {
            // Calling super skips this class's override, so mMaxTextSize keeps the largest size
            // and no new resize is flagged.
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        if (mListener != null) {
            // The listener hears about every completed pass, even when the size did not change.
            mListener.onTextResize(this, oldSize, size);
        }
    }

    private boolean fits(CharSequence text, float size, int width, int height) {
        // Measures with a copy so trial sizes never touch the view's own paint.
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        int maxLines = getMaxLines();
        // A negative maxLines counts as no line limit; otherwise both the height and the line
        // count must fit.
        return layout.getHeight() <= height && (maxLines < 0 || layout.getLineCount() <= maxLines);
    }

    @Override
    public void setScaledSize(int width, int height) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledSize(width, height, this);
        }
    }

    @Override
    public void setScaledWidth(int width) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledWidth(this, width);
        }
    }

    @Override
    public void setScaledHeight(int height) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledHeight(this, height);
        }
    }

    @Override
    public void setScaledMargin(int margin) {
        setScaledMargin(margin, margin, margin, margin);
    }

    @Override
    public void setScaledMargin(int vertical, int horizontal) {
        // Two arguments are taken as (vertical, horizontal) and passed on as left = horizontal,
        // top = vertical.
        setScaledMargin(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public void setScaledMargin(int left, int top, int right, int bottom) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledMargin(left, top, right, bottom, this);
        }
    }

    @Override
    public void setScaledPadding(int padding) {
        setScaledPadding(padding, padding, padding, padding);
    }

    @Override
    public void setScaledPadding(int vertical, int horizontal) {
        // Same argument order as the two-value setScaledMargin.
        setScaledPadding(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public void setScaledPadding(int left, int top, int right, int bottom) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledPadding(this, left, top, right, bottom);
        }
    }
}
