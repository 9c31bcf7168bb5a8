/*
 * A RelativeLayout that scales itself to 1.025 on both axes while pressed and back to 1 on
 * release; it is otherwise unchanged.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ABCRelativeLayout extends RelativeLayout {

	public ABCRelativeLayout(Context context) {
		super(context);
	}

	public ABCRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ABCRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Pressed state is checked after super has updated the drawable state, so the scale always
        // matches the current press.
        if (isPressed()) {
            setScaleX(1.025f);
            setScaleY(1.025f);
        } else if (!isPressed()) {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }
}
