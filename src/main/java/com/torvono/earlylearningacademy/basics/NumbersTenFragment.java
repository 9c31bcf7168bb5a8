/*
 * Shows the numbers six to ten screen from a JSON asset and opens a web page for each single
 * number or for the whole range. onCreate registers the numbers intro sound with MediaController
 * under this fragment's tag and resumes it at once. It then loads json/numbersten.json and passes
 * its text to setData, with GenericMapDTO as the type to read it into. Each click method replaces
 * the host activity's content with a WebFragment built around one string resource URL.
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
 * Fragment implementation for the Numbers 6 to 10 section of the app
 */
public class NumbersTenFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsNumbersIntroRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        // Resumed straight after registration, using the same intro resource as the other numbers
        // screens.
        MediaController.getInstance().resume(
                getTag(),
                getString(R.string.basicsNumbersIntroRollOverAudioURL));

        // The parsed object is turned back into a string because setData takes text plus the
        // target class.
        JSONObject json = Utils.getJSONFromAsset("json/numbersten.json");
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");

        // Assigned after the base call, so the field holds this section's prefix once
        // configureAnalytics returns.
        mAnalyticsPrefix = "basics main:numbers 6 to 10";

        Event legacyEvent = new Event("native member::native basics::native math::native 6 to 10");
        legacyEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

        mEventList.add(legacyEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * All six click methods share one shape. The id argument is never read, and nothing in this
     * class calls them. They need the fragment attached to a GenericShellActivity: if it is
     * detached, getActivity() returns null, and under any other host the cast throws.
     */
    public void sixClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsSix))
                        .build()
        );
    }

    public void sevenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsSeven))
                        .build()
        );
    }

    public void eightClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsEight))
                        .build()
        );
    }

    public void nineClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsNine))
                        .build()
        );
    }

    public void tenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsTen))
                        .build()
        );
    }

    /**
     * Opens the page covering the whole six-to-ten range rather than a single number.
     */
    public void sixToTenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsSixToTen))
                        .build()
        );
    }
}
