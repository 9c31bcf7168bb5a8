/*
 * Sets the scene name used by UnityFragment and, on creation, asks WelcomeController to show the
 * welcome when the arguments allow it and isShowWelcomeWithTime also agrees. Both factories store
 * the flag in the arguments bundle.
 */
package com.torvono.earlylearningacademy.studentHome;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.generic.WelcomeController;
import com.torvono.earlylearningacademy.unity.UnityFragment;

/**
 * The student home, drawn by the player. Without arguments (a deep link) the welcome back
 * message may show, as with newInstance().
 */
public class StudentHomeFragmentUnity extends UnityFragment implements LaunchOptions {
    private static final String ARG_SHOW_WELCOME = "showWelcome";

    public static Fragment newInstance() {
        return newInstance(true);
    }

    public static Fragment newInstance(boolean showWelcome) {
        StudentHomeFragmentUnity fragment = new StudentHomeFragmentUnity();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_WELCOME, showWelcome);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScene = "StudentHome";
        // Missing arguments and a missing key both count as true.
        boolean showWelcome = getArguments() == null || getArguments().getBoolean(ARG_SHOW_WELCOME, true);
        if (showWelcome && WelcomeController.getInstance().isShowWelcomeWithTime()) {
            // This runs on every onCreate, including recreation after a configuration change,
            // because the arguments survive it.
            WelcomeController.getInstance().showWelcome(null, null, getTag());
        }
    }

    @Override
    public int getOptions() {
        return FragmentFlags.ROOT;
    }
}
