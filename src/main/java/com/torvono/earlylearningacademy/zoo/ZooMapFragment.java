/*
 * Shows the zoo map from the bundled asset json/zoomap.json. The asset is read in onCreate and its
 * text is passed to setData with GenericMapDTO as the target type. Analytics are registered under
 * "native zoo", and a free-play tour event is added to the inherited mEventList. An animal click
 * opens that animal's AnimalFragment as the host activity's content.
 */
package com.torvono.earlylearningacademy.zoo;

import android.os.Bundle;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.farm.AnimalFragment;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.utils.Utils;

import org.json.JSONObject;

public class ZooMapFragment extends GenericMapFragment implements LaunchOptions{
	@SuppressWarnings("unused")
	private static final String TAG = ZooMapFragment.class.getSimpleName();

	@Override
	protected void configureAnalytics() {
		super.configureAnalytics("native zoo");

		Event event = new Event("native member::native zoo::native zoo::native zoo tour");
		event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
		// The list gets only the legacy-typed copy of the event, not the event itself.
		mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JSONObject jsonObject = Utils.getJSONFromAsset("json/zoomap.json");
		setData(jsonObject.toString(), GenericMapDTO.class);
	}
	
	public void onAnimalClick(String id){
		// A non-numeric id makes Integer.parseInt throw NumberFormatException, and a host activity
		// that is not a GenericShellActivity makes the cast below fail.
		AnimalFragment fragment = AnimalFragment.newInstance(Integer.parseInt(id), 1);
		((GenericShellActivity) getActivity()).replaceContentFragment(fragment);
	}
	
	@Override
	public int getOptions() {
		return FragmentFlags.SINGLE_INSTANCE;
	}
	
}
