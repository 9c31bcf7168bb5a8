/*
 * Shows the numbers eleven to twenty screen from a JSON asset and opens a web page for any one
 * number or for the whole range. onCreate registers the shared numbers intro sound under this
 * fragment's tag and resumes it immediately. It then reads json/numberstwenty.json and hands its
 * text to setData with GenericMapDTO as the type to read it into. Ten single-number methods and
 * one range method each build a WebFragment from a string resource and pass it to the host
 * activity's replaceContentFragment. configureAnalytics sets this screen's analytics prefix and
 * adds one legacy free-play event.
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
 * Fragment implementation for the Numbers 11 to 20 section of the app
 */
public class NumbersTwentyFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // addSound runs before resume with the same tag and URL, so resume names a sound that is
        // already registered.
        super.onCreate(savedInstanceState);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsNumbersIntroRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().resume(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL));

        // The parsed object is converted back to a string because setData takes text together with
        // the class to read it into.
        JSONObject json = Utils.getJSONFromAsset("json/numberstwenty.json");
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");

        // Assigned after the base call, so the field holds this section's prefix once
        // configureAnalytics returns.
        mAnalyticsPrefix = "basics main:numbers 11 to 20";

        Event legacyEvent = new Event("native member::native basics::native math::native 11 to 20");
        legacyEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

        // Only the object returned by copyFor(LEGACY) is added to mEventList; legacyEvent itself
        // is not.
        mEventList.add(legacyEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * Every click method in this class follows the same pattern. The id parameter is never read,
     * and no method here calls these handlers. The host must be a GenericShellActivity, otherwise
     * the cast throws, and a detached fragment gets null from getActivity().
     */
    public void elevenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsEleven))
                        .build()
        );
    }

    public void twelveClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsTwelve))
                        .build()
        );
    }

    public void thirteenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsThirteen))
                        .build()
        );
    }

    public void fourteenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsFourteen))
                        .build()
        );
    }

    public void fifteenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsFifteen))
                        .build()
        );
    }

    public void sixteenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsSixteen))
                        .build()
        );
    }

    public void seventeenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsSeventeen))
                        .build()
        );
    }

    public void eighteenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsEighteen))
                        .build()
        );
    }

    public void nineteenClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsNineteen))
                        .build()
        );
    }

    /**
     * Same pattern as the other single-number handlers, here with the basicsTwenty resource.
     */
    public void twentyClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsTwenty))
                        .build()
        );
    }

    /**
     * Opens the page for the whole eleven-to-twenty range instead of a single number.
     */
    public void elevenToTwentyClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(R.string.basicsElevenToTwenty))
                        .build()
        );
    }
}
