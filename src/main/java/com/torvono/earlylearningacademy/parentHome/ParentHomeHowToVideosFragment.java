/*
 * Shows two buttons, and each one starts the video player activity with a CDN URL for a fixed
 * video. On setup it also queues a legacy page-view analytics event.
 */
package com.torvono.earlylearningacademy.parentHome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;

public class ParentHomeHowToVideosFragment extends GenericFragment implements View.OnClickListener {

	private static final String TAG = ParentHomeHowToVideosFragment.class.getSimpleName();
	
	private View gettingStartedButton;
	private View teachersTalkAboutButton;

	/**
	 * The player reads the URL from the "videoURL" extra. REORDER_TO_FRONT brings an already
	 * running player in the task to the front instead of stacking a new one.
	 */
	private void startVideoActivity(String movieURL) {
		Logger.d(TAG, "startVideoActivity: " + movieURL);
		Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("videoURL", movieURL);
        intent.setClass(getActivity(), VideoPlayerActivity.class);
        startActivity(intent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.parents_homepage_how_to_videos_fragment, container, false);
        gettingStartedButton = v.findViewById(R.id.gettingStartedButton);
        gettingStartedButton.setOnClickListener(this);
        teachersTalkAboutButton = v.findViewById(R.id.teachersTalkAboutButton);
        teachersTalkAboutButton.setOnClickListener(this);
		return v;
	}

	@Override
	public void onClick(View v) {
		// Each button's string resource goes through APIController.getCDN to build the URL that is
		// played.
		switch (v.getId()) {
		case R.id.gettingStartedButton:
			startVideoActivity(APIController.getInstance().getCDN(getString(R.string.videoGettingStarted)));
			break;
		case R.id.teachersTalkAboutButton:
			startVideoActivity(APIController.getInstance().getCDN(getString(R.string.videoTeachersTalk)));
			break;
		default:
		}
	}

	@Override
	protected void configureAnalytics() {
		// Uses the superclass's no-argument setup, and no link-click prefix is set here.
		super.configureAnalytics();
		Event event = new Event("native member::native parent::native how to videos::native parent videos hub");
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}
	
}
