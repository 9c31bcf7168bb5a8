/*
 * Hosts the farm's Unity scene, choosing FarmIntro on creation and asking to be launched as a
 * single instance.
 */
package com.torvono.earlylearningacademy.farm;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.unity.UnityFragment;

public class FarmFragment extends UnityFragment implements LaunchOptions {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after the base onCreate, so this scene name replaces whatever that call assigned.
		mScene = "FarmIntro";
	}

	@Override
	public int getOptions() {
		return FragmentFlags.SINGLE_INSTANCE;
	}
}
