/*
 * A UnityFragment that opens the "ClassroomMain" scene and, through LaunchOptions, asks to be
 * launched as a single instance.
 */
package com.torvono.earlylearningacademy.classroom;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.unity.UnityFragment;

public class ClassroomFragment extends UnityFragment implements LaunchOptions {

    /** Logging */
    private static final String TAG = ClassroomFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The assignment follows super.onCreate, so code inside the superclass's onCreate cannot
        // see this scene name.
        mScene = "ClassroomMain";

    }

    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }
}
