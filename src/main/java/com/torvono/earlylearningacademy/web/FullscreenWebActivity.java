/*
 * Shows a single web page in a WebFragment that fills the activity's frame, with keyboard JS
 * injection and double-tap blocking turned on. The page URL comes from the launching intent's url
 * extra, read on creation and again whenever a new intent arrives; a missing or empty URL closes
 * the activity instead.
 */
package com.torvono.earlylearningacademy.web;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Utils;

public class FullscreenWebActivity extends GenericActivity {
    private static String TAG = FullscreenWebActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the window out of fullscreen mode so the status bar stays visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Retrieve intent information
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("orientation")) {
            setSpecifiedOrientation(extras.getString("orientation"));
        }

        setContentView(R.layout.generic_full_screen_frame_layout);
        loadWebFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so loadWebFragment reads its extras rather than the original ones.
        setIntent(intent);
        loadWebFragment();
    }

    private void loadWebFragment() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("url")) {
            String url = extras.getString("url");
            if (!Utils.isEmpty(url)) {
                getSupportFragmentManager().beginTransaction().replace(R.id.efl_regpath_content, WebFragment.builder().initUrl(url).injectKeyboardJS(true).blockDoubleTap(true).build()).commit();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }
}
