/*
 * Sets up the map for the numbers 11 to 20 in the basics section. onCreate registers and resumes
 * the numbers intro rollover sound and passes the map layout from a JSON asset to setData as a
 * GenericMapDTO. configureAnalytics tags the screen as math. Ten click methods each open one
 * number's web page, and one opens the page for the whole range, all through openPage.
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
 * Numbers 11 to 20 map of the basics section, each number opening its page.
 */
public class NumbersElevenToTwentyFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same intro URL resource goes to addSound and to resume under this fragment's tag;
        // the other numbers maps use this resource too.
        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsNumbersIntroRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL));

        // The asset path picks this map's layout, and the JSONObject is turned back into text
        // because setData takes a string.
        JSONObject json = Utils.getJSONFromAsset("json/numberselevententotwenty.json");
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");
        // Set after super.configureAnalytics; it identifies this screen within basics main.
        mAnalyticsPrefix = "basics main:numbers 11 to 20";

        Event legacyEvent = new Event("native member::native basics::native math::native 11 to 20");
        legacyEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

        // The list receives the LEGACY copy, made after the learning mode was set on legacyEvent.
        mEventList.add(legacyEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * Each number method passes one fixed string resource to openPage and never reads id. openPage
     * casts the host to GenericShellActivity, so any other host throws ClassCastException.
     */
    public void elevenClick(String id) {
        openPage(R.string.basicsEleven);
    }

    public void twelveClick(String id) {
        openPage(R.string.basicsTwelve);
    }

    public void thirteenClick(String id) {
        openPage(R.string.basicsThirteen);
    }

    public void fourteenClick(String id) {
        openPage(R.string.basicsFourteen);
    }

    public void fifteenClick(String id) {
        openPage(R.string.basicsFifteen);
    }

    public void sixteenClick(String id) {
        openPage(R.string.basicsSixteen);
    }

    public void seventeenClick(String id) {
        openPage(R.string.basicsSeventeen);
    }

    public void eighteenClick(String id) {
        openPage(R.string.basicsEighteen);
    }

    public void nineteenClick(String id) {
        openPage(R.string.basicsNineteen);
    }

    public void twentyClick(String id) {
        openPage(R.string.basicsTwenty);
    }

    /**
     * Opens the page for the range as a whole, not for a single number.
     */
    public void elevenToTwentyClick(String id) {
        openPage(R.string.basicsElevenToTwenty);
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
