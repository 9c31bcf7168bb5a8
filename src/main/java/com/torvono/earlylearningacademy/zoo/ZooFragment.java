/*
 * Runs the Unity scene "ZooIntro" inside a fragment and asks to be launched as a single instance.
 */
package com.torvono.earlylearningacademy.zoo;

import android.os.Bundle;

import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.unity.UnityFragment;

public class ZooFragment extends UnityFragment implements LaunchOptions{
	@SuppressWarnings("unused")
	private static final String TAG = ZooFragment.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so the parent's setup runs before the scene name is assigned.
		mScene = "ZooIntro";
	}
	
	@Override
	public int getOptions() {
		return FragmentFlags.SINGLE_INSTANCE;
	}
}
