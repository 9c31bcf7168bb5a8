/*
 * Sets up the map for the numbers 21 to 100 in the basics section. onCreate registers and resumes
 * the numbers intro rollover sound, and loads the map layout from a JSON asset into setData as a
 * GenericMapDTO. configureAnalytics tags the screen under math. Eight click methods, one for each
 * of 21, 31 and so on up to 91, each pass a fixed page resource to openPage.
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
 * Numbers 21 to 100 map of the basics section: one tile per ten, opening the page that counts from it.
 */
public class NumbersTwentyOneToHundredFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL resource is shared with the other numbers maps, and resume must name the same
        // one under the same tag.
        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsNumbersIntroRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL));

        // This asset holds the layout of this map; setData takes its text, so the parsed
        // JSONObject is written back out.
        JSONObject json = Utils.getJSONFromAsset("json/numberstwentyonetohundred.json");
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");
        // Set after super.configureAnalytics and identifies this screen within basics main.
        mAnalyticsPrefix = "basics main:numbers 21 to 100";

        Event legacyEvent = new Event("native member::native basics::native math::native 21 to 100");
        legacyEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

        // The list takes the LEGACY copy, made once FREE_PLAY was set on legacyEvent.
        mEventList.add(legacyEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * The id argument is never read. openPage casts the host to GenericShellActivity, so another
     * host throws ClassCastException.
     */
    public void twentyOneClick(String id) {
        openPage(R.string.basicsTwentyOne);
    }

    public void thirtyOneClick(String id) {
        openPage(R.string.basicsThirtyOne);
    }

    public void fortyOneClick(String id) {
        openPage(R.string.basicsFortyOne);
    }

    public void fiftyOneClick(String id) {
        openPage(R.string.basicsFiftyOne);
    }

    public void sixtyOneClick(String id) {
        openPage(R.string.basicsSixtyOne);
    }

    public void seventyOneClick(String id) {
        openPage(R.string.basicsSeventyOne);
    }

    public void eightyOneClick(String id) {
        openPage(R.string.basicsEightOne);
    }

    /**
     * Last tile of the map; no method here opens a page for 100 by itself.
     */
    public void ninetyOneClick(String id) {
        openPage(R.string.basicsNinetyOne);
    }

    /**
     * Replaces the shell's content with the page the string resource names.
     */
    private void openPage(int urlResId) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder()
                        .initUrl(getString(urlResId))
                        .build()
        );
    }
}
