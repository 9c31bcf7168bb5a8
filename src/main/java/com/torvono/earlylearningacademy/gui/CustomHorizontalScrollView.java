/*
 * A HorizontalScrollView that tells a listener about every scroll change and, separately, when
 * scrolling has come to rest. After a touch release, cancel or fling, a runnable compares the
 * scroll position every 100 ms. It reposts itself while the position keeps changing and reports a
 * stop once two readings match.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView  extends HorizontalScrollView {
	/**
	 * While null, both scroll changes and stops are dropped.
	 */
	private OnScrollViewListener onScrollViewListener = null;
	/**
	 * Interval in ms between position checks.
	 */
	private final int newCheck = 100;
	private Runnable scrollerTask;

	/**
	 * Scroll X recorded by the previous check, or at the release or fling that started the checks.
	 */
	private int initialPosition;

    public CustomHorizontalScrollView(Context context) {
        super(context);
        setScrollerTask();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs){
        super(context, attrs);
        setScrollerTask();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        setScrollerTask();
    }
    
    /**
     * Builds the runnable that keeps checking itself until the position stops changing.
     */
    public void setScrollerTask() {
    	scrollerTask = new Runnable() {
    		@Override
            public void run() {
    			int newPosition = getScrollX();

    			// Example: released at 300, read 340 after 100 ms, so 340 is stored and another
    			// check is posted. The next read is also 340, so the stop is reported and the
    			// chain ends.
    			if (initialPosition - newPosition == 0) { //has stopped
    				if (onScrollViewListener != null) {
    					onScrollViewListener.onScrollStopped();
    				}
    			} else {
    				initialPosition = getScrollX();
    				CustomHorizontalScrollView.this
    						.postDelayed(scrollerTask, newCheck);
    			}
    		}
    	};
    }
    
    /**
     * Down and move never start checks, because the finger is still steering. Any other action
     * starts them, including multi-touch actions whose getAction value carries a pointer index.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if (ev.getAction() == MotionEvent.ACTION_UP) {
    		startScrollerTask();
    	} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
    		startScrollerTask();
    	} else if (ev.getAction() == MotionEvent.ACTION_DOWN
    			|| ev.getAction() == MotionEvent.ACTION_MOVE) {
    		// Do nothing
    	} else {
    		startScrollerTask();
    	}
    	
    	return super.onTouchEvent(ev);
    }
    
    @Override
    public void fling(int velocityX) {
    	// The check starts after super begins the fling, so the stop is reported only once the
    	// fling has slowed to rest.
    	super.fling(velocityX);
		startScrollerTask();
    }
    
    public void setOnScrollViewListener(
			OnScrollViewListener onScrollViewListener) {
		this.onScrollViewListener = onScrollViewListener;
	}

	@Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Forwarded on every change, including those made during a fling or by code.
        if (onScrollViewListener != null) {
			onScrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
		}
    }
	
	public void startScrollerTask(){
        // Seeds the comparison, so the first check measures movement since this call.
        initialPosition = getScrollX();
        // One check at a time: a release and the fling it starts would each start one.
        removeCallbacks(scrollerTask);
        CustomHorizontalScrollView.this.postDelayed(scrollerTask, newCheck);
    }
    

    public interface OnScrollViewListener {
        void onScrollChanged(CustomHorizontalScrollView v, int l, int t,
                             int oldl, int oldt);
        void onScrollStopped();
    }
}
