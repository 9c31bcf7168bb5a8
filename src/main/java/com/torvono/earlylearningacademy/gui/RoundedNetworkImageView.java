/*
 * Draws the network image inside a rounded-rectangle clip, then strokes a rounded frame over it
 * with the same corner radius. The setters only store values and invalidate, so the geometry is
 * rebuilt from the current size on every draw.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Network image clipped to rounded corners, with an optional coloured frame along its edge. No
 * frame is drawn until both a stroke and a colour are set.
 */
public class RoundedNetworkImageView extends CustomNetworkImageView {
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClipPath = new Path();
    private final RectF mRect = new RectF();
    private float mCornerRadius;

    public RoundedNetworkImageView(Context context) {
        super(context);
        init();
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Because the stroke paint starts transparent, setting a stroke width alone draws nothing
     * visible.
     */
    private void init() {
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.TRANSPARENT);
    }

    public void setCornerRaidus(float radius) {
        mCornerRadius = radius;
        invalidate();
    }

    public void setFrameStroke(float stroke) {
        mFramePaint.setStrokeWidth(stroke);
        invalidate();
    }

    public void setColor(int color) {
        mFramePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path and rect are reused across draws to avoid allocations, and both are reset from
        // the current size each time.
        mRect.set(0, 0, getWidth(), getHeight());
        mClipPath.reset();
        mClipPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Saving before the clip and restoring after the image means the frame drawn below is not
        // clipped.
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();
        float stroke = mFramePaint.getStrokeWidth();
        if (stroke > 0) {
            // The stroke is centred on its path, so inset by half of it to keep it inside.
            mRect.inset(stroke / 2, stroke / 2);
            canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mFramePaint);
        }
    }
}
