/*
 * Builds the native farm map. On creation it loads the map layout from a bundled JSON asset and
 * hands it to the generic map base to parse. It also registers a free-play farm tour analytics
 * event. A tapped animal's id becomes an animal screen shown in the shell activity.
 */
package com.torvono.earlylearningacademy.farm;

import android.os.Bundle;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.utils.Utils;

import org.json.JSONObject;

public class FarmMapFragment extends GenericMapFragment implements LaunchOptions {

	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("native farm");

		Event event = new Event("native member::native farm::native farm::native farm tour");
		event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
		// Only a copy tagged for the legacy analytics type is queued, not the event itself.
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The asset JSON is passed on as text, with GenericMapDTO as the type that setData maps it
		// onto.
		JSONObject jsonObject = Utils.getJSONFromAsset("json/farmmap.json");
		setData(jsonObject.toString(), GenericMapDTO.class);
	}

	/**
	 * Opens the farm animal whose id the map item carries (type 2 = farm).
	 */
	public void onAnimalClick(String id) {
		// The id arrives as a string, so a non-numeric id makes parseInt throw. The new fragment
		// replaces the hosting shell activity's current content.
		AnimalFragment fragment = AnimalFragment.newInstance(Integer.parseInt(id), 2);
		((GenericShellActivity) getActivity()).replaceContentFragment(fragment);
	}

	@Override
	public int getOptions() {
		return FragmentFlags.SINGLE_INSTANCE;
	}
}
