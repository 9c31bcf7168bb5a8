/*
 * Base fragment that ties lifecycle steps to analytics and sound. onCreate clears the last
 * activity area cookie, and onStart resets the analytics page area and starts an empty event list.
 * onResume sends that list and resumes media registered under the fragment's tag, while onPause
 * and onDetach pause and detach the same media. Because onStart runs before onResume, the events
 * tracked are the ones a subclass adds in between. Volley failures only hide the host's loading
 * overlay.
 */
package com.torvono.earlylearningacademy.generic;

import android.app.Activity;
import android.os.Bundle;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class GenericFragment extends BaseFragment implements
		Response.ErrorListener {

	private final static String TAG = GenericFragment.class.getName();
	/**
	 * Replaced with a new empty list on every onStart.
	 */
	protected List<Event> mEventList;
	protected String mAnalyticsPrefix;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.clearLastActivityAreaCookie();
	}

	@Override
	public void onStart() {
		super.onStart();
		configureAnalytics();
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsController.trackEvent(mEventList);

		if (isResumed() && allowResumeSound()) {
			MediaController.getInstance().resumeByTag(getTag());
		}
	}

	/**
	 * Hook for subclasses; returning false leaves media under this tag paused after onResume.
	 */
	protected boolean allowResumeSound() {
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MediaController.getInstance().pauseByTag(getTag());
	}

	@Override
	public void onDetach() {
		super.onDetach();
		MediaController.getInstance().detachByTag(getTag());

	}

	// #### ANALYTICS ############################################

	protected void configureAnalytics() {
		configureAnalytics("");
	}

	/**
	 * Subclasses call this with their page area; the no-argument form passes an empty string.
	 */
	protected void configureAnalytics(String pageArea) {
		AnalyticsController.setPageArea(pageArea);
		mEventList = new ArrayList<>();
	}

	// #### VOLLEY ##############################################

	@Override
	public void onErrorResponse(VolleyError arg0) {
		Logger.d(TAG, "volleyFail: " + arg0);
		Activity activity = getActivity();
		// The overlay is hidden only when a GenericActivity host is attached and not finishing;
		// beyond that, the error is only logged.
		if (activity != null && !activity.isFinishing()) {
			if (activity instanceof GenericActivity) {
				((GenericActivity) getActivity()).hideLoadingScreen();
			}
		}
	}
}
