/*
 * Shows a grid of nine topic tiles for the basics section and gives each tile two gestures.
 * onCreate registers ten rollover sounds with the shared MediaController under this fragment's
 * tag: one per topic, plus an intro. onCreateView inflates the layout, resumes the intro sound and
 * makes this fragment the click and long-click listener of every tile. A tap builds a URL from the
 * tile's topic string resource and hands it to another activity through a view intent. A long
 * press resumes that tile's rollover sound, and configureAnalytics adds a single legacy event.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * Fragment for displaying the different topics found in the basics section of the app
 */
public class BasicsTopicFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener{

    /**
     * Registers every rollover sound before any view exists, so the resume calls in onCreateView
     * and onLongClick name sounds that were already added. All ten calls use getTag() as the first
     * key and pass null as the last argument; getTag() is null if the fragment was added without a
     * tag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicBedroomRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicFamilyRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicKitchenRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicColorsRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicClassroomRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicSportsRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicMusicRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicNumbersRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicShapesRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        // The intro sound has no tile of its own; it is resumed only from onCreateView, never from
        // onLongClick.
        MediaController.getInstance().addSound(
                getTag(),
                getString(R.string.basicsTopicIntrosRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER,
                null);

        // With the instance retained, a configuration change such as rotation keeps this object
        // and skips onCreate. The ten addSound calls therefore run once per instance, while
        // onCreateView, and with it the intro resume, runs again each time the view is rebuilt.
        setRetainInstance(true);
    }

    /**
     * Passes the section name to the base setup, then appends a free-play event for the legacy
     * analytics type to the inherited mEventList.
     */
    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");

        Event legacyEvent = new Event("native member::native classroom::native basics::native topics");
        legacyEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

        // Only the object returned by copyFor(LEGACY) goes into the list; legacyEvent itself is
        // not added.
        mEventList.add(legacyEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.basic_topics, container, false);

        // Resuming here rather than in onCreate ties the intro sound to each view creation, so it
        // is resumed again whenever the retained fragment rebuilds its view.
        MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicIntrosRollOverAudioURL));

        // The casts assume the layout declares iv1 to iv9 as CustomNetworkImageViewWithText. A
        // view of another type fails here with ClassCastException, and an id absent from the
        // layout gives null and then a NullPointerException below.
        CustomNetworkImageViewWithText iv1 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv1);
        CustomNetworkImageViewWithText iv2 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv2);
        CustomNetworkImageViewWithText iv3 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv3);
        CustomNetworkImageViewWithText iv4 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv4);
        CustomNetworkImageViewWithText iv5 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv5);
        CustomNetworkImageViewWithText iv6 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv6);
        CustomNetworkImageViewWithText iv7 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv7);
        CustomNetworkImageViewWithText iv8 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv8);
        CustomNetworkImageViewWithText iv9 = (CustomNetworkImageViewWithText) view.findViewById(R.id.iv9);

        // Taps and long presses on all nine tiles come back to this fragment, which tells them
        // apart by view id in onClick and onLongClick.
        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);
        iv4.setOnClickListener(this);
        iv5.setOnClickListener(this);
        iv6.setOnClickListener(this);
        iv7.setOnClickListener(this);
        iv8.setOnClickListener(this);
        iv9.setOnClickListener(this);

        iv1.setOnLongClickListener(this);
        iv2.setOnLongClickListener(this);
        iv3.setOnLongClickListener(this);
        iv4.setOnLongClickListener(this);
        iv5.setOnLongClickListener(this);
        iv6.setOnLongClickListener(this);
        iv7.setOnLongClickListener(this);
        iv8.setOnLongClickListener(this);
        iv9.setOnLongClickListener(this);

        return view;
    }

    /**
     * Starts whatever activity the system resolves for the URI through an ACTION_VIEW intent. A
     * URL that Utils.isEmpty reports as empty does nothing.
     */
    private void goToActivity(String url) {
        if (!Utils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
        }
    }

    /**
     * Maps each tile id to its topic string resource, passes that through Utils.formatAoflUrl and
     * opens the result. For example, a tap on iv4 uses basicsTopicColors. Ids other than iv1 to
     * iv9 match no case and are ignored.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.iv1:
                String url1 = Utils.formatAoflUrl(getString(R.string.basicsTopicBedroom));
                goToActivity(url1);
                break;
            case R.id.iv2:
                String url2 = Utils.formatAoflUrl(getString(R.string.basicsTopicFamily));
                goToActivity(url2);
                break;
            case R.id.iv3:
                String url3 = Utils.formatAoflUrl(getString(R.string.basicsTopicKitchen));
                goToActivity(url3);
                break;
            case R.id.iv4:
                String url4 = Utils.formatAoflUrl(getString(R.string.basicsTopicColors));
                goToActivity(url4);
                break;
            case R.id.iv5:
                String url5 = Utils.formatAoflUrl(getString(R.string.basicsTopicClassroom));
                goToActivity(url5);
                break;
            case R.id.iv6:
                String url6 = Utils.formatAoflUrl(getString(R.string.basicsTopicSports));
                goToActivity(url6);
                break;
            case R.id.iv7:
                String url7 = Utils.formatAoflUrl(getString(R.string.basicsTopicMusic));
                goToActivity(url7);
                break;
            case R.id.iv8:
                String url8 = Utils.formatAoflUrl(getString(R.string.basicsTopicNumbers));
                goToActivity(url8);
                break;
            case R.id.iv9:
                String url9 = Utils.formatAoflUrl(getString(R.string.basicsTopicShapes));
                goToActivity(url9);
                break;
        }
    }

    /**
     * A long press resumes the tile's rollover sound instead of navigating. Tiles are in the same
     * order as in onClick and onCreate, from iv1 bedroom to iv9 shapes.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv1:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicBedroomRollOverAudioURL));
                break;
            case R.id.iv2:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicFamilyRollOverAudioURL));
                break;
            case R.id.iv3:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicKitchenRollOverAudioURL));
                break;
            case R.id.iv4:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicColorsRollOverAudioURL));
                break;
            case R.id.iv5:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicClassroomRollOverAudioURL));
                break;
            case R.id.iv6:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicSportsRollOverAudioURL));
                break;
            case R.id.iv7:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicMusicRollOverAudioURL));
                break;
            case R.id.iv8:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicNumbersRollOverAudioURL));
                break;
            case R.id.iv9:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsTopicShapesRollOverAudioURL));
                break;
        }

        // Returning true marks the long press as consumed, so Android does not also deliver a
        // click that would open the topic. This happens even for an id that no case matches.
        return true;
    }
}
