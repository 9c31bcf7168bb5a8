/*
 * An ImageView that enlarges while pressed and asks DisplayHelper for scaled sizes, margins and
 * padding. Widths and heights read from XML are applied once at construction and again each time
 * layout params are replaced. The shorter margin and padding forms expand their arguments into the
 * four-side form, which hands them to DisplayHelper. All DisplayHelper calls are skipped in the
 * layout editor preview.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.utils.CustomViewScaler;
import com.torvono.earlylearningacademy.utils.DisplayHelper;

public class ABCImageView extends ImageView implements CustomViewScaler {

    /**
     * Scale applied on both axes while pressed: 1.025 unless XML or setZoomLevel sets it, and a
     * value of 1 turns the effect off.
     */
    private float mZoomLevel;
    /**
     * A value of -1 means no size was requested. Only values above 0 are applied, so 0 is treated
     * as unset too.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    /**
     * This constructor skips init, which does nothing here anyway: both sizes are still -1.
     */
    public ABCImageView(Context context) {
        super(context);
        mZoomLevel = 1.025f;
    }


    public ABCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ABCImageView, 0, 0);
        try {
            // Zoom defaults to 1.025 and both sizes default to -1.
            mZoomLevel = a.getFloat(R.styleable.ABCImageView_zoomLevel, 1.025f);
            // Read with getInt rather than as a dimension, so DisplayHelper receives the plain
            // number written in XML.
            mWidth = a.getInt(R.styleable.ABCImageView_image_width, -1);
            mHeight = a.getInt(R.styleable.ABCImageView_image_height, -1);
        } finally {
            a.recycle();
        }
        init();
    }

    public ABCImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ABCImageView, 0, 0);
        try {
            mZoomLevel = a.getFloat(R.styleable.ABCImageView_zoomLevel, 1.025f);
            mWidth = a.getInt(R.styleable.ABCImageView_image_width, -1);
            mHeight = a.getInt(R.styleable.ABCImageView_image_height, -1);
        } finally {
            a.recycle();
        }
        init();
    }

    /**
     * Applies width and height independently, so a layout can request only one of them.
     */
    private void init() {
        if (mWidth > 0) {
            setScaledWidth(mWidth);
        }
        if (mHeight > 0) {
            setScaledHeight(mHeight);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            setScaleX(mZoomLevel);
            setScaleY(mZoomLevel);
        } else if (!isPressed()) {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

    /**
     * Reapplies the XML sizes on each params replacement. This runs after super, so the new params
     * are in place first.
     */
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        if (mWidth > 0) {
            setScaledWidth(mWidth);
        }
        if (mHeight > 0) {
            setScaledHeight(mHeight);
        }
    }

    public float getZoomLevel() {
        return mZoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        mZoomLevel = zoomLevel;
    }

    @Override
    public void setScaledSize(int width, int height) {
        // In the editor preview DisplayHelper is skipped and the view keeps its XML layout.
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

    /**
     * Arguments arrive as (vertical, horizontal) but are passed on as left, top, right, bottom:
     * for example, (4, 8) becomes left 8, top 4, right 8, bottom 4.
     */
    @Override
    public void setScaledMargin(int vertical, int horizontal) {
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
        // Uses the same (vertical, horizontal) mapping as setScaledMargin: (4, 8) gives left 8,
        // top 4, right 8, bottom 4.
        setScaledPadding(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public void setScaledPadding(int left, int top, int right, int bottom) {
        if (!isInEditMode()) {
            DisplayHelper.getInstance().setScaledPadding(this, left, top, right, bottom);
        }
    }
}
