/*
 * Scales the button to 102.5% while pressed and back to 100% otherwise, updating on every drawable
 * state change.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button that grows slightly while pressed, as ABCButton.
 */
public class CustomButton extends Button {

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        float scale = isPressed() ? 1.025f : 1.0f;
        setScaleX(scale);
        setScaleY(scale);
    }
}
