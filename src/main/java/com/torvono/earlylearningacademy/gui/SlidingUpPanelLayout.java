/*
 * Lays out the first child as content and the second as a panel whose top edge moves between
 * showing only its collapsed height and showing its full measured height. A ViewDragHelper drives
 * drags, flings and programmatic slides. mSlideOffset ties these together: the drag callback
 * derives it from the panel top, onLayout places the panel from it, and drawChild and the listener
 * read it. onFinishInflate fixes the panel as child index 1.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;

/**
 * Two children: the content, then a panel that shows its top panel height at the bottom and is
 * dragged (by its drag view, or anywhere when none is set) or flung up to show whole, and back.
 * Without overlay the content ends above the collapsed panel; with it the panel lies over it.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
        void onPanelCollapsed(View panel);
        void onPanelExpanded(View panel);
        void onPanelAnchored(View panel);
    }

    private int mPanelHeight;
    private int mShadowHeight;
    private int mFadeColor;
    private boolean mOverlay;
    private int mDragViewResId;
    private View mDragView;
    private View mPanel;
    /**
     * The number of pixels the panel top travels between collapsed and expanded: its measured
     * height minus mPanelHeight, never negative.
     */
    private int mSlideRange;
    /** 0 collapsed, 1 expanded. */
    private float mSlideOffset;
    /**
     * Decided on each ACTION_DOWN and kept for the rest of that gesture.
     */
    private boolean mCanDrag;
    private PanelSlideListener mListener;
    private final ViewDragHelper mDragHelper;
    private final Paint mFadePaint = new Paint();
    /**
     * The shadow fades from translucent black at the panel edge to transparent going upward.
     */
    private final GradientDrawable mShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
            new int[] { 0x40000000, Color.TRANSPARENT });

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SlidingUpPanelLayout, 0, 0);
        int flingVelocity;
        try {
            mPanelHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_collapsedHeight, 0);
            mShadowHeight = a.getDimensionPixelSize(R.styleable.SlidingUpPanelLayout_shadowHeight, 0);
            mFadeColor = a.getColor(R.styleable.SlidingUpPanelLayout_fadeColor, Color.TRANSPARENT);
            // The fling threshold is in dp per second; below, density converts it into the pixels
            // per second the helper expects.
            flingVelocity = a.getInt(R.styleable.SlidingUpPanelLayout_flingVelocity, 400);
            mDragViewResId = a.getResourceId(R.styleable.SlidingUpPanelLayout_dragView, 0);
            mOverlay = a.getBoolean(R.styleable.SlidingUpPanelLayout_overlay, false);
        } finally {
            a.recycle();
        }
        // A sensitivity of 0.5 doubles the helper's touch slop, so a drag needs more movement
        // before it starts.
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
        mDragHelper.setMinVelocity(flingVelocity * density);
        // ViewGroups skip their own drawing by default; this lets draw() below add the shadow.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // At least two children are required, because the panel is always the second one.
        mPanel = getChildAt(1);
        if (mDragViewResId != 0) {
            // The drag view may be any descendant; when there is none, the whole panel acts as the
            // handle.
            mDragView = findViewById(mDragViewResId);
        }
    }

    public void setPanelHeight(int px) {
        mPanelHeight = px;
        requestLayout();
    }

    public void setIsTransparent(boolean overlay) {
        mOverlay = overlay;
        requestLayout();
    }

    public void setDragView(View dragView) {
        mDragView = dragView;
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public void expandPane() {
        smoothSlideTo(1);
    }

    public void collapsePane() {
        smoothSlideTo(0);
    }

    public boolean isPaneVisible() {
        return mPanel.getVisibility() == VISIBLE;
    }

    public void hidePane() {
        mPanel.setVisibility(GONE);
        requestLayout();
    }

    public void showPane() {
        mPanel.setVisibility(VISIBLE);
        requestLayout();
    }

    private void smoothSlideTo(float offset) {
        // Animates from the current position. The helper returns true while it still has to move,
        // and computeScroll then continues the animation frame by frame.
        if (mDragHelper.smoothSlideViewTo(mPanel, mPanel.getLeft(), panelTop(offset))) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Returns the panel top for an offset from 0 to 1. Example: height 1000, mPanelHeight 100 and
     * a slide range of 500 give 900 at 0, 650 at 0.5 and 400 at 1.
     */
    private int panelTop(float offset) {
        return getMeasuredHeight() - mPanelHeight - (int) (offset * mSlideRange);
    }

    @Override
    public void computeScroll() {
        // Each frame advances a running settle; true requests another frame until the panel stops.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        boolean panelShown = mPanel.getVisibility() != GONE;
        // With overlay on, or while the panel is gone, the content fills the full height;
        // otherwise it stops above the collapsed strip, for example 1000 - 100 = 900.
        int contentHeight = mOverlay || !panelShown ? height : height - mPanelHeight;
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        if (panelShown) {
            // The panel's height comes from its layout params measured against the full height:
            // MATCH_PARENT gets exactly the height, WRAP_CONTENT gets at most the height, and a
            // fixed size gets that size.
            mPanel.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0,
                            mPanel.getLayoutParams().height));
            // This is not updated while the panel is gone, so it keeps its last value.
            mSlideRange = Math.max(0, mPanel.getMeasuredHeight() - mPanelHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View content = getChildAt(0);
        content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
        if (mPanel.getVisibility() != GONE) {
            // Placing the panel from the stored offset keeps its position across relayouts, such
            // as after hidePane and showPane.
            int top = panelTop(mSlideOffset);
            mPanel.layout(0, top, mPanel.getMeasuredWidth(), top + mPanel.getMeasuredHeight());
        }
    }

    /**
     * Compares in screen coordinates because the drag view may be nested deep in the panel, while
     * x and y are relative to this layout.
     */
    private boolean isDragViewUnder(int x, int y) {
        View view = mDragView != null ? mDragView : mPanel;
        // A handle that is not shown, whether by itself or through an ancestor, never starts a
        // drag.
        if (!view.isShown()) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] location = new int[2];
        view.getLocationOnScreen(viewLocation);
        getLocationOnScreen(location);
        int screenX = location[0] + x;
        int screenY = location[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mCanDrag = isDragViewUnder((int) ev.getX(), (int) ev.getY());
        }
        if (!mCanDrag) {
            // Cancelling drops any tracking the helper started, so touches outside the handle
            // reach the children untouched.
            mDragHelper.cancel();
            return false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mCanDrag) {
            return false;
        }
        mDragHelper.processTouchEvent(ev);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        // The content dims towards the fade colour as the panel opens.
        if (child != mPanel && Color.alpha(mFadeColor) > 0 && mSlideOffset > 0) {
            // Scales the fade colour's alpha by the offset and keeps its RGB; for example, alpha
            // 0x99 (153) at offset 0.5 becomes 76 (0x4C).
            mFadePaint.setColor((int) (Color.alpha(mFadeColor) * mSlideOffset) << 24 | (mFadeColor & 0xffffff));
            // Only the part of the child above the panel top is dimmed.
            canvas.drawRect(0, 0, child.getRight(), Math.min(child.getBottom(), mPanel.getTop()), mFadePaint);
        }
        return result;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mShadowHeight > 0 && mPanel.getVisibility() == VISIBLE) {
            // Drawn after the children, in the strip just above the panel's top edge.
            mShadow.setBounds(mPanel.getLeft(), mPanel.getTop() - mShadowHeight, mPanel.getRight(), mPanel.getTop());
            mShadow.draw(canvas);
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel can be captured for dragging.
            return child == mPanel;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A non-zero range lets the helper treat vertical motion as a drag.
            return mSlideRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // panelTop(1) is the smaller value, so this keeps the top between the expanded and
            // collapsed positions.
            return Math.min(Math.max(top, panelTop(1)), panelTop(0));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Inverts panelTop: with the numbers above, top 650 gives (900 - 650) / 500 = 0.5, and
            // a zero range reads as collapsed.
            mSlideOffset = mSlideRange == 0 ? 0 : (float) (panelTop(0) - top) / mSlideRange;
            if (mListener != null) {
                mListener.onPanelSlide(mPanel, mSlideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Velocities under the fling velocity come as 0; then the nearer end wins.
            boolean expand = yvel < 0 || (yvel == 0 && mSlideOffset > 0.5f);
            mDragHelper.settleCapturedViewAt(releasedChild.getLeft(), panelTop(expand ? 1 : 0));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            // Only a panel that has come to rest reports, and one resting between the ends reports
            // neither state. Settles started by expandPane and collapsePane also end here.
            if (state != ViewDragHelper.STATE_IDLE || mListener == null) {
                return;
            }
            if (mSlideOffset >= 1) {
                mListener.onPanelExpanded(mPanel);
            } else if (mSlideOffset <= 0) {
                mListener.onPanelCollapsed(mPanel);
            }
        }
    }
}
