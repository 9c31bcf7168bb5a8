/*
 * Shows the numbers one to five screen from a JSON asset and opens a web page for each single
 * number or for the whole range. onCreate registers and resumes the shared numbers intro sound,
 * then loads json/numbersfive.json and hands its text to setData with GenericMapDTO as the target
 * type. Each click method swaps the host activity's content for a WebFragment built around one
 * string resource URL.
 */
package com.torvono.earlylearningacademy.basics;

import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.json.JSONObject;

/**
 * Fragment implementation for the Numbers 1 to 5 section of the app
 */
public class NumbersFiveFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // resume is called right after addSound registers the same tag and URL, so the sound it
        // names is already known to MediaController.
        super.onCreate(savedInstanceState);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsNumbersIntroRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().resume(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL));

        // The parsed object is turned back into text because setData takes a string together with
        // the class to read it into.
        JSONObject json = Utils.getJSONFromAsset("json/numbersfive.json");
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");

        // Set after the base call, so the field holds this section's prefix once
        // configureAnalytics returns.
        mAnalyticsPrefix = "basics main:numbers 1 to 5";

        Event legacyEvent = new Event("native member::native basics::native math::native 1 to 5");
        legacyEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

        mEventList.add(legacyEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * All six click methods follow one pattern. The id argument is never read, and no caller
     * appears in this class. The fragment must be attached to a GenericShellActivity: otherwise
     * getActivity() returns null or the cast throws. The built WebFragment is passed to
     * replaceContentFragment.
     */
    public void oneClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsOne))
                        .build()
        );
    }

    public void twoClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsTwo))
                        .build()
        );
    }

    public void threeClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsThree))
                        .build()
        );
    }

    public void fourClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsFour))
                        .build()
        );
    }

    public void fiveClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsFive))
                        .build()
        );
    }

    /**
     * Opens the page for the whole one-to-five range rather than for a single number.
     */
    public void oneToFiveClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsOneToFive))
                        .build()
        );
    }
}
