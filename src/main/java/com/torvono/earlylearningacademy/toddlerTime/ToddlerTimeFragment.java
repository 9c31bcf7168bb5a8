/*
 * Builds the toddler-time screen, whose five image buttons each open a WebFragment at a URL taken
 * from string resources, inside the host GenericShellActivity. onCreateView binds the buttons
 * first, then afterViewsUI computes the display ratios that loadButtons needs to size each button
 * from its drawable's pixel bounds. loadButtons also registers one rollover sound per button with
 * MediaController under this fragment's tag, and onLongClick later resumes the matching sound by
 * the same tag and URL. Analytics record a free-play launch event, and the fragment asks to be
 * kept as a single instance.
 */
package com.torvono.earlylearningacademy.toddlerTime;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;

/**
 * Main map of the toddler time
 */
public class ToddlerTimeFragment extends GenericFragment implements View.OnLongClickListener,
        LaunchOptions {
    /**
     * Log tag used by the long-click trace in onLongClick.
     */
    private final String TAG = ToddlerTimeFragment.class.getSimpleName();

    /**
     * Divisors that scale drawable pixel sizes to this display; they stay 0.0 until afterViewsUI
     * sets them, which it does before calling loadButtons.
     */
    private double mRatioWidth;
    private double mRatioHeight;

    /**
     * References into the most recently inflated layout; onCreateView reassigns all five each time
     * it runs.
     */
    private CustomNetworkImageView storiesButton;
    private CustomNetworkImageView songsButton;
    private CustomNetworkImageView puzzlesButton;
    private CustomNetworkImageView gamesButton;
    private CustomNetworkImageView artButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework adds it to
        // the container.
        View view = inflater.inflate(R.layout.toddler_time_fragment, container, false);

        // The casts require these ids to be CustomNetworkImageView in toddler_time_fragment; any
        // other view type throws ClassCastException here.
        storiesButton   = (CustomNetworkImageView) view.findViewById(R.id.storiesButton);
        songsButton     = (CustomNetworkImageView) view.findViewById(R.id.songsButton);
        puzzlesButton   = (CustomNetworkImageView) view.findViewById(R.id.puzzlesButton);
        gamesButton     = (CustomNetworkImageView) view.findViewById(R.id.gamesButton);
        artButton       = (CustomNetworkImageView) view.findViewById(R.id.artButton);

        // Each tap swaps the shell's content for a new WebFragment. getActivity() is cast, so the
        // host must be a GenericShellActivity.
        storiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.toddlerTimeStories)).build());
            }
        });
        songsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.toddlerTimeSongs)).build());
            }
        });
        puzzlesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.toddlerTimePuzzles)).build());
            }
        });
        gamesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.toddlerTimeGames)).build());
            }
        });
        artButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.toddlerTimeArt)).build());
            }
        });

        // Runs only after all five buttons are found, because assignButton sets layout params and
        // images on them.
        afterViewsUI();
        adjustSafeArea(view);

        return view;
    }

    /**
     * Takes the ratios of the screen to the default content width and height, then sizes and wires
     * the buttons with them.
     */
    public void afterViewsUI() {
        mRatioWidth = DisplayHelper.getInstance().getWidthRatio(DisplayHelper.DEFAULT_CONTENT_WIDTH);
        mRatioHeight = DisplayHelper.getInstance().getHeightRatio(DisplayHelper.DEFAULT_CONTENT_HEIGHT);
        loadButtons();
    }

    /**
     * Sizes each button to its own drawable, then sets up rollover audio and long-press handling.
     * It depends on the ratio fields having been set.
     */
    public void loadButtons() {
        assignButton(R.drawable.toddler_time_stories_btn,   storiesButton);
        assignButton(R.drawable.toddler_time_songs_btn,     songsButton);
        assignButton(R.drawable.toddler_time_puzzles_btn,   puzzlesButton);
        assignButton(R.drawable.toddler_time_games_btn,     gamesButton);
        assignButton(R.drawable.toddler_time_art_btn,       artButton);

        // init roll over audios
        String storiesRollOverAudioURL = getString(R.string.toddlerTimeStoriesRollOverAudioURL);
        String songsRollOverAudioURL   = getString(R.string.toddlerTimeSongsRollOverAudioURL);
        String puzzlesRollOverAudioURL = getString(R.string.toddlerTimePuzzlesRollOverAudioURL);
        String gamesRollOverAudioURL   = getString(R.string.toddlerTimeGamesRollOverAudioURL);
        String artRollOverAudioURL     = getString(R.string.toddlerTimeArtRollOverAudioURL);

        // Each sound is keyed by getTag() and its URL string. onLongClick reads the same string
        // resources, so a URL changed here must match there or resume finds nothing.
        MediaController.getInstance().addSound(getTag(), storiesRollOverAudioURL, ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), songsRollOverAudioURL  , ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), puzzlesRollOverAudioURL, ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), gamesRollOverAudioURL  , ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), artRollOverAudioURL    , ABCSoundPlayer.SoundType.ROLLOVER, null);

        // need this for play rollovers on long clicks
        storiesButton.setOnLongClickListener(this);
        songsButton.setOnLongClickListener(this);
        puzzlesButton.setOnLongClickListener(this);
        gamesButton.setOnLongClickListener(this);
        artButton.setOnLongClickListener(this);
    }

    /**
     * inJustDecodeBounds makes decodeResource fill only outWidth and outHeight, with no bitmap
     * allocated. Each size is divided by its ratio and truncated; for example, a drawable 300 px
     * wide with mRatioWidth 1.5 gives a button 200 px wide.
     */
    private void assignButton(int assetID, CustomNetworkImageView button) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(this.getResources(), assetID, ops);
        int width = (int) (ops.outWidth / mRatioWidth);
        int height = (int) (ops.outHeight / mRatioHeight);

        // LinearLayout params, so the buttons must sit directly in a LinearLayout for the size to
        // apply.
        LinearLayout.LayoutParams layoutParamsOrigin = new LinearLayout.LayoutParams(width,height);
        // Shows the same drawable that was measured, so the image and the computed box match.
        button.setDefaultImageResId(assetID);
        button.setLayoutParams(layoutParamsOrigin);
        button.setVisibility(View.VISIBLE);
    }

    /**
     * Matches the pressed view's id against each button to choose the rollover URL.
     * v.findViewById(id) finds v itself, so the log prints the pressed view.
     */
    @Override
    public boolean onLongClick(View v) {
        final int id = v.getId();

        if (id == storiesButton.getId()) {
            Logger.v(TAG, "view long clicked: " + v.findViewById(id));
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimeStoriesRollOverAudioURL));
        }

        else if (id == songsButton.getId()) {
            Logger.v(TAG, "view long clicked: " + v.findViewById(id));
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimeSongsRollOverAudioURL));
        }

        else if (id == puzzlesButton.getId()) {
            Logger.v(TAG, "view long clicked: " + v.findViewById(id));
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimePuzzlesRollOverAudioURL));
        }

        else if (id == gamesButton.getId()) {
            Logger.v(TAG, "view long clicked: " + v.findViewById(id));
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimeGamesRollOverAudioURL));
        }

        else if (id == artButton.getId()) {
            Logger.v(TAG, "view long clicked: " + v.findViewById(id));
            MediaController.getInstance().resume(getTag(), getString(R.string.toddlerTimeArtRollOverAudioURL));
        }
        // Returns true for every view, matched or not, which consumes the long press so no click
        // (and no navigation) follows it.
        return true;
    }

    /**
     * Adds one launch event, tagged FREE_PLAY and copied for the LEGACY analytics type, to the
     * event list kept by the base class.
     */
    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native toddler time");

        Event launchEvent = new Event("native member::native main map::native toddler time::native toddler time main");
        launchEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(launchEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    /**
     * Tells the shell to keep at most one instance of this screen.
     */
    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }
}
