/*
 * Shows the learning path page in a WebFragment, with its URL taken from a string resource through
 * the fragment arguments. While resumed, a local "actionSessionUpdated" broadcast reloads the
 * page. Tearing down the view detaches media registered under the page URL and recycles the web
 * view.
 */
package com.torvono.earlylearningacademy.learningPath;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;

public class LearningPathFragment extends WebFragment implements LaunchOptions {

    private static final String TAG = LearningPathFragment.class.getSimpleName() + "@WF";

    private BroadcastReceiver userUpdatedReceiver;

    /**
     * Arguments are set in the constructor, so every instance, including one recreated by the
     * system, loads the same URL.
     */
    public LearningPathFragment() {
        Bundle args = new Bundle();
        args.putString("url", CalleRelApplication.getInstance().getString(R.string.learningPath));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LearningPathFragment.TAG, "onCreate()");
        // The receiver is created once per fragment and only registered between onResume and
        // onPause, so a session update reloads the page only while it is visible.
        userUpdatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reload();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume() url: " + url);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userUpdatedReceiver, new IntentFilter("actionSessionUpdated"));
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause() url: " + url);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userUpdatedReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.d(TAG, "onDestroyView() url: " + url);
        // Media is detached by the URL tag before the web view is recycled.
        MediaController.getInstance().detachByTag(url);
        recycleWebView();
    }

    @Override
    public int getOptions() {
        // SINGLE_INSTANCE is reported through LaunchOptions for whatever code reads the fragment's
        // launch flags.
        return FragmentFlags.SINGLE_INSTANCE;
    }
}
