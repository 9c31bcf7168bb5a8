/*
 * Sets up the books map of the basics section. onCreate queues and resumes the intro rollover
 * sound, and hands the map layout, read from a JSON asset, to setData as a GenericMapDTO.
 * configureAnalytics names the section and screen. Each click method opens one fixed web page in
 * the shell through openPage.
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
 * Books map of the basics section: beginning readers, fables and fiction.
 */
public class BasicsBookFragment extends GenericMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The sound is registered under this fragment's tag with the same URL resource that resume
        // names next, so the two calls must stay in step.
        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsBooksIntroRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsBooksIntroRollOverAudioURL));

        // The asset is parsed to a JSONObject and then turned back into text, because setData
        // takes the JSON string together with the DTO class.
        JSONObject json = Utils.getJSONFromAsset("json/basicsbook.json");
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");
        // Assigned after the super call; it names this screen within basics main.
        mAnalyticsPrefix = "basics main:books";

        Event legacyEvent = new Event("native member::native basics::native reading::native books");
        legacyEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

        // The list receives the copy made for the LEGACY type; the learning mode is set on
        // legacyEvent before that copy is made.
        mEventList.add(legacyEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * None of the click methods read the id argument. openPage casts getActivity() to
     * GenericShellActivity, so these clicks need a GenericShellActivity host; any other host
     * throws ClassCastException.
     */
    public void beginningClick(String id) {
        openPage(R.string.basicsBookBeginning);
    }

    public void fablesClick(String id) {
        openPage(R.string.basicsBookFables);
    }

    public void fictionClick(String id) {
        openPage(R.string.basicsFiction);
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
