/*
 * Sets up the map for the numbers 1 to 10 in the basics section. onCreate registers and resumes
 * the numbers intro rollover sound, then gives setData the map layout from a JSON asset as a
 * GenericMapDTO. configureAnalytics tags the screen under math. Ten click methods open one
 * number's web page each, and oneToTenClick opens the page for the whole range, all through
 * openPage.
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
 * Numbers 1 to 10 map of the basics section, each number opening its page.
 */
public class NumbersOneToTenFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // addSound and resume name the same URL resource under this fragment's tag, and the other
        // numbers maps share this resource.
        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsNumbersIntroRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsNumbersIntroRollOverAudioURL));

        // The asset path selects this map's layout; setData takes the JSON as a string, so the
        // parsed object is written back out.
        JSONObject json = Utils.getJSONFromAsset("json/numbersonetoten.json");
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");
        // Assigned after the super call and identifies this screen within basics main.
        mAnalyticsPrefix = "basics main:numbers 1 to 10";

        Event legacyEvent = new Event("native member::native basics::native math::native 1 to 10");
        legacyEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

        // The LEGACY copy goes into the list, taken after FREE_PLAY was set on legacyEvent.
        mEventList.add(legacyEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * The id argument is unused. The page comes from a fixed string resource, and the host
     * activity must be a GenericShellActivity for openPage's cast to succeed.
     */
    public void oneClick(String id) {
        openPage(R.string.basicsOne);
    }

    public void twoClick(String id) {
        openPage(R.string.basicsTwo);
    }

    public void threeClick(String id) {
        openPage(R.string.basicsThree);
    }

    public void fourClick(String id) {
        openPage(R.string.basicsFour);
    }

    public void fiveClick(String id) {
        openPage(R.string.basicsFive);
    }

    public void sixClick(String id) {
        openPage(R.string.basicsSix);
    }

    public void sevenClick(String id) {
        openPage(R.string.basicsSeven);
    }

    public void eightClick(String id) {
        openPage(R.string.basicsEight);
    }

    public void nineClick(String id) {
        openPage(R.string.basicsNine);
    }

    public void tenClick(String id) {
        openPage(R.string.basicsTen);
    }

    /**
     * Opens the range page rather than a single number's page.
     */
    public void oneToTenClick(String id) {
        openPage(R.string.basicsOneToTen);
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
