package com.torvono.earlylearningacademy.debug;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.generic.GenericActivity;

/**
 * An activity that displays the app version, build date, and the current sandbox.
 * It also provides a simple way of debugging some areas of the app
 */
public class DebugActivity extends GenericActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The menu is wrapped in a plain container; being created here, it hides its own CID
        // shortcut.
        FrameLayout container = new FrameLayout(this);
        container.addView(new DebugMenu(this));
        setContentView(container);
    }
}
