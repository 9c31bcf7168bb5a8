package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.utils.Logger;

/**
 * Circular countdown view. When idle it shows the default bitmap. While running it shows the
 * running bitmap, a clockwise arc growing from the top, and optional rings sized by
 * setAnimationLevel.
 */
public class ABCCircularAnimProgressView extends View {
	private static final String TAG = ABCCircularAnimProgressView.class
			.getName();

	private final static float BASE_ANIMATION_FACTOR = 0.40f;

	/**
	 * Update every 30 ms
	 */
	private final int mUpdateDelay = 30;

	/**
	 * Duration of progress in ms
	 */
	private int mProgressDuration;

	/**
	 * Resource id of default background state drawable
	 */
	private int mBackgroundDefaultID;

	/**
	 * Resource id of running state drawable
	 */
	private int mBackgroundRunnningID;

	/**
	 * Size of background
	 */
	private int mBackgroundSize;

	/**
	 * Progress bar padding
	 */
	private int mProgressBarPadding;

	/**
	 * Progress bar width
	 */
	private int mProgressBarWidth;

	/**
	 * Progress bar color
	 */
	private int mProgressBarColor = Color.BLACK;

	/**
	 * Inside animation state
	 */
	private boolean mWithAnimation;

	/**
	 * Animation Circle color
	 */
	private int mAnimationInnerCircleColor = Color.BLACK;

	/**
	 * Animation Ring color
	 */
	private int mAnimationOuterCircleColor = Color.BLACK;

	/**
	 * Background image bounds
	 */
	private RectF mBackgroundBounds = new RectF();

	/**
	 * Progress bar bounds
	 */
	private RectF mProgressBarBounds = new RectF();

	/**
	 * Animation global bounds
	 */
	private RectF mAnimationBounds = new RectF();

	/**
	 * Result progress angle in degrees
	 */
	private int mPropgressAngle;

	/**
	 * Running state
	 */
	private boolean isRunning;

	/**
	 * Inner circle size factor
	 */
	private final float mAnimationInnerCircleFactor = 0.35f;

	/**
	 * Animation size factor
	 */
	private float mAnimationFactor = 0.60f;

	/**
	 * Start timestamp of current progress
	 */
	private long mStartTimestamp;

	/**
	 * Timeout listener
	 */
	private ProgressStateListener mProgressStateListener;

	/**
	 * Canvas paints
	 */
	private Paint mBackgroundPaint, mProgressCirclePaint,
			mAnimationInnerCirclePaint, mAnimationOuterCirclePaint;

	/**
	 * Animation levels
	 */
	private int mAnimationLevel;
	private int mAnimationLevelMax = 1;

	/**
	 * Background image
	 */
	private Bitmap mBackgroundDefaultBitmap, mBackgroundRunningBitmap;

	private Circle mAnimationInnerCircle;
	private Circle mAnimationOuterCircle;

	/**
	 * Handler to post delayed callbacks
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Progress state listener for changed states
	 */
	public interface ProgressStateListener {
		/**
		 * Called when progress is started
		 */
		public void onStart();

		/**
		 * Called when progress is stopped
		 */
		public void onStop();

		/**
		 * Called on time end
		 */
		public void onTimeEnd();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Application context
	 */
	public ABCCircularAnimProgressView(Context context) {
		super(context);
		init();
	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            Application context
	 * @param attrs
	 *            Attributes for defined view in XML
	 */
	public ABCCircularAnimProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Unset values keep the field defaults. The array is recycled even if a read throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ABCCircularAnimProgressView, 0, 0);

		try {
			mBackgroundDefaultID = a.getResourceId(R.styleable.ABCCircularAnimProgressView_backgroundDefault, 0);
			mBackgroundRunnningID = a.getResourceId(R.styleable.ABCCircularAnimProgressView_backgroundRunning, 0);
			mBackgroundSize = a.getDimensionPixelSize(R.styleable.ABCCircularAnimProgressView_backgroundSize, mBackgroundSize);
			mProgressDuration = a.getInt(R.styleable.ABCCircularAnimProgressView_progressDuration, mProgressDuration);
			mProgressBarWidth = a.getDimensionPixelSize(R.styleable.ABCCircularAnimProgressView_progressBarWidth, mProgressBarWidth);
			mProgressBarPadding = a.getDimensionPixelSize(R.styleable.ABCCircularAnimProgressView_progressBarPadding,
					mProgressBarPadding);
			mProgressBarColor = a.getColor(R.styleable.ABCCircularAnimProgressView_progressBarColor, mProgressBarColor);
			mWithAnimation = a.getBoolean(R.styleable.ABCCircularAnimProgressView_withAnimation, mWithAnimation);
			mAnimationInnerCircleColor = a.getColor(R.styleable.ABCCircularAnimProgressView_animationInnerCircleColor,
					mAnimationInnerCircleColor);
			mAnimationOuterCircleColor = a.getColor(R.styleable.ABCCircularAnimProgressView_animationOuterCircleColor,
					mAnimationOuterCircleColor);
		} finally {
			a.recycle();
		}

		// This runs after the attributes are read because the paints and bitmaps depend on them.
		// The one-argument constructor reads no attributes, so the duration stays 0 and
		// startProgress does nothing.
		init();
	}

	private void init() {
		mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackgroundPaint.setFilterBitmap(true);
		mBackgroundPaint.setDither(true);

		mProgressCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgressCirclePaint.setColor(mProgressBarColor);
		mProgressCirclePaint.setStyle(Paint.Style.STROKE);
		mProgressCirclePaint.setStrokeWidth(mProgressBarWidth);

		mAnimationInnerCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAnimationInnerCirclePaint.setColor(mAnimationInnerCircleColor);
		mAnimationInnerCirclePaint.setStyle(Paint.Style.STROKE);

		mAnimationOuterCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mAnimationOuterCirclePaint.setColor(mAnimationOuterCircleColor);
		mAnimationOuterCirclePaint.setStyle(Paint.Style.STROKE);

		// An id of 0 means the attribute was absent, so that state draws no bitmap.
		if (mBackgroundDefaultID > 0) {
			mBackgroundDefaultBitmap = BitmapFactory.decodeResource(
					getContext().getResources(), mBackgroundDefaultID);
		}

		if (mBackgroundRunnningID > 0) {
			mBackgroundRunningBitmap = BitmapFactory.decodeResource(
					getContext().getResources(), mBackgroundRunnningID);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onSizeChanged(int, int, int, int)
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// The rings grow into the gap between the padded view area and the background.
		mAnimationBounds = new RectF(getPaddingLeft(), getPaddingTop(), w
				- getPaddingRight(), h - getPaddingBottom());
		// The background is a centred square using integer division. For example, w 300, h 200 and
		// size 100 give left 100, top 50, right 200, bottom 150.
		mBackgroundBounds = new RectF((w - mBackgroundSize) / 2,
				(h - mBackgroundSize) / 2, (mBackgroundSize + w) / 2,
				(mBackgroundSize + h) / 2);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		calculate();

		if (isRunning) {
			if (mBackgroundRunningBitmap != null)
				canvas.drawBitmap(mBackgroundRunningBitmap, null,
						mBackgroundBounds, mBackgroundPaint);

			// Angle 270 is the top of the circle, and the sweep runs clockwise.
			canvas.drawArc(mProgressBarBounds, 270, mPropgressAngle, false,
					mProgressCirclePaint);

			if (mWithAnimation) {
				canvas.drawCircle(mAnimationInnerCircle.centerX,
						mAnimationInnerCircle.centerY,
						mAnimationInnerCircle.radius,
						mAnimationInnerCirclePaint);
				canvas.drawCircle(mAnimationOuterCircle.centerX,
						mAnimationOuterCircle.centerY,
						mAnimationOuterCircle.radius,
						mAnimationOuterCirclePaint);
			}

			// Frames are rescheduled only while running, so the loop ends on the first frame after
			// resetProgress.
			scheduleRedraw();
		} else {
			if (mBackgroundDefaultBitmap != null)
				canvas.drawBitmap(mBackgroundDefaultBitmap, null,
						mBackgroundBounds, mBackgroundPaint);
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			setScaleX(1.025f);
			setScaleY(1.025f);
		} else if (!isPressed()) {
			setScaleX(1.0f);
			setScaleY(1.0f);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Calculate progress sizes
	 */
	private void calculate() {
		// mStartTimestamp is non-zero only while running. During that time the duration is
		// positive and cannot change. The difference is cast to int before scaling, so 1500 ms of
		// 3000 gives 180 degrees.
		if (mStartTimestamp != 0) {
			mPropgressAngle = (int) (System.currentTimeMillis() - mStartTimestamp)
					* 360 / mProgressDuration;
		}

		// The arc is inset by padding plus half the stroke so that the stroke lies inside the
		// background. Padding 4 and width 10 give 9.
		int barBound = mProgressBarPadding + mProgressBarWidth / 2;
		mProgressBarBounds = new RectF(mBackgroundBounds.left + barBound,
				mBackgroundBounds.top + barBound, mBackgroundBounds.right
						- barBound, mBackgroundBounds.bottom - barBound);

		// For example, a gap of 50 at factor 0.6 gives 30, split into 10.5 for the inner stroke
		// and 19.5 for the outer.
		float availableAnimationWidth = mAnimationFactor
				* (mBackgroundBounds.left - mAnimationBounds.left);

		mAnimationInnerCirclePaint.setStrokeWidth(mAnimationInnerCircleFactor
				* availableAnimationWidth);
		// Adding half the stroke makes the inner ring's inner edge meet the background edge.
		mAnimationInnerCircle = new Circle((mBackgroundBounds.left + mBackgroundBounds.right) / 2, (mBackgroundBounds.top + mBackgroundBounds.bottom) / 2,
				(mBackgroundBounds.right - mBackgroundBounds.left + mAnimationInnerCirclePaint.getStrokeWidth()) / 2);

		mAnimationOuterCirclePaint.setStrokeWidth(availableAnimationWidth
				- mAnimationInnerCirclePaint.getStrokeWidth());
		// Adding both half strokes makes the outer ring start where the inner ring ends.
		mAnimationOuterCircle = new Circle(mAnimationInnerCircle.centerX,
				mAnimationInnerCircle.centerY, mAnimationInnerCircle.radius
						+ mAnimationInnerCirclePaint.getStrokeWidth() / 2
						+ mAnimationOuterCirclePaint.getStrokeWidth() / 2);
	}

	/**
	 * Starts progress
	 */
	public void startProgress() {
		// Nothing happens when the duration is not positive, and no listener is called.
		if (mProgressDuration > 0) {
			isRunning = true;
			mStartTimestamp = System.currentTimeMillis();

			if (mProgressStateListener != null) {
				mProgressStateListener.onStart();
			}

			scheduleRedraw();
			scheduleProgressFinish();
		}
	}

	/**
	 * Stop progress
	 */
	public void stopProgress() {
		resetProgress();

		if (mProgressStateListener != null) {
			mProgressStateListener.onStop();
		}
	}

	/**
	 * Finish progress
	 */
	private void finishProgress() {
		resetProgress();

		if (mProgressStateListener != null) {
			mProgressStateListener.onTimeEnd();
		}
	}

	/**
	 * Reset progress
	 */
	private void resetProgress() {
		isRunning = false;
		mStartTimestamp = 0;
		mPropgressAngle = 0;

		// This removes only the finish callback queued on mHandler. The delayed redraw stops
		// because isRunning is now false.
		mHandler.removeCallbacksAndMessages(null);
		invalidate();
		requestLayout();
	}

	/**
	 * Schedules a delayed redraw of the progress
	 */
	private void scheduleRedraw() {
		postInvalidateDelayed(mUpdateDelay);
	}

	/**
	 * Starts counting down time to finish progress
	 */
	private void scheduleProgressFinish() {
		// A restart's countdown replaces the one still queued.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				finishProgress();
			}
		}, mProgressDuration);
	}

	/**
	 * Setter for {@link #mProgressStateListener}
	 * 
	 * @param l
	 *            Progress state listener
	 */
	public void setProgressStateListener(ProgressStateListener l) {
		mProgressStateListener = l;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public int getProgressDuration() {
		return mProgressDuration;
	}

	/**
	 * Set progress duration and doesn't set if started already
	 * 
	 * @param progressDuration
	 *            Progress duration
	 */
	public void setProgressDuration(int progressDuration) {
		// Ignored while running, so the angle keeps the duration the run started with.
		if (!isRunning) {
			mProgressDuration = progressDuration;
		}
	}

	public void setAnimationLevel(int level) {
		// Non-positive levels are ignored. Input is smoothed with weight 0.55 on the previous
		// level, so previous 0 and input 100 give 45.
		if (level > 0) {
			float filter = 0.55f;
			mAnimationLevel = (int) (filter * mAnimationLevel + (1 - filter)
					* level);

			if (mAnimationLevel > mAnimationLevelMax) {
				mAnimationLevelMax = mAnimationLevel;
			} else {
				// Truncated back to int, so a peak of 10 becomes 9, but kept at least 1 (its start),
				// as the factor divides by it.
				mAnimationLevelMax = Math.max(1, (int) (mAnimationLevelMax * 0.98));
			}

			calcuateAnimationFactors();
		}
	}

	private void calcuateAnimationFactors() {
		// The factor ranges from 0.40 at level 0 to 1.0 at the peak. Level 45 with a peak of 90
		// gives 0.70.
		mAnimationFactor = BASE_ANIMATION_FACTOR + (1 - BASE_ANIMATION_FACTOR)
				* ((float) 1 * mAnimationLevel / mAnimationLevelMax);
	}

	private static void LogRect(RectF rect, String tag) {
		Logger.d(
				TAG,
				tag + " rect sizes: left = " + rect.left + ", top = "
						+ rect.top + ", right = " + rect.right + ", bottom = "
						+ rect.bottom);
	}

	private class Circle {
		float centerX, centerY, radius;

		Circle(float centerX, float centerY, float radius) {
			this.centerX = centerX;
			this.centerY = centerY;
			this.radius = radius;
		}
	}

}
