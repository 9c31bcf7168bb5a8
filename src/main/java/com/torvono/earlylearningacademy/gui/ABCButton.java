/*
 * A Button that grows to 1.025 times its size on both axes while pressed and returns to normal
 * size when the press ends; its constructors pass straight to Button.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ABCButton extends Button {

    public ABCButton(Context context) {
        super(context);
    }

    public ABCButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ABCButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable-state change, so the scale follows press and release without a
        // touch listener. Scale is a draw-time transform, so neighbouring views do not move.
        if (isPressed()) {
            setScaleX(1.025f);
            setScaleY(1.025f);
        } else if (!isPressed()) {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }
}
