package com.torvono.earlylearningacademy.videoPlayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.BaseFragment;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * Plays the URL from the "videoURL" argument and keeps the paused position across pause and
 * resume. After playback completes, it closes the host VideoPlayerActivity one second later.
 */
public class VideoPlayerFragment extends BaseFragment {
    private static final String TAG = VideoPlayerFragment.class.getSimpleName();

    private int stopPosition;    // position the video stopped at
    private boolean wasPlaying = true; // whether it played then, or the user had paused it
    private String videoURL;     // video resource URL

    private VideoView videoPlayer;

    /*** Callback after video has played all the way through. */
    private final Handler handler = new Handler();
    /**
     * Posted by the completion listener. Finishes only a VideoPlayerActivity that is not already
     * finishing.
     */
    private final Runnable completeActivity = new Runnable() {
        @Override
        public void run() {
            Activity activity = getActivity();
            if (!activity.isFinishing() && activity instanceof VideoPlayerActivity) {
                activity.finish();
            }
        }
    };

    /**
     * Set up the video player controls and play the video.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the fragment's view
        View v = inflater.inflate(R.layout.video_player_fragment, container, false);

        // reference the player view
        videoPlayer = (VideoView) v.findViewById(R.id.videoPlayer);

        // create a media controller
        final GenericActivity activity = (GenericActivity) getActivity();
        MediaController mediaController = new MediaController(activity);

        // set the video's URL to the argument
        activity.showLoadingScreen();
        // The player gets the cookie-augmented URL, so this value can differ from the activity's
        // copy used for the result file name.
        videoURL = Utils.withInternationalCookie(getArguments().getString("videoURL", null));

        Logger.d(TAG, "onCreateView() videoURL: " + videoURL);

        // set the video's path and begin playing
        videoPlayer.setVideoPath(videoURL);
        // start() before preparation is accepted. VideoView begins playback once the media is
        // prepared.
        videoPlayer.start();

        // add the media controller to the video player and display it
        mediaController.setAnchorView(videoPlayer);
        videoPlayer.setMediaController(mediaController);

        // set a listener for when the video is ready to play
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                activity.hideLoadingScreen();
            }
        });

        // set a listener for when the video completes playback
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (getActivity() instanceof VideoPlayerActivity) {
                    ((VideoPlayerActivity) getActivity()).setResult();
                    // The result is set first so the caller gets the final progress. The activity
                    // then closes 1000 ms later.
                    handler.postDelayed(completeActivity, 1000);
                }
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // if the video isn't playing, seek to it's cached position and resume playback unless the
        // user had paused it
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            // Also runs on the first resume, when stopPosition is still 0.
            videoPlayer.seekTo(stopPosition);
            if (wasPlaying) {
                videoPlayer.start();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // once the video has started (playing, or paused by the user), pause it and store the
        // current playback position and whether it played
        if (videoPlayer != null && (videoPlayer.isPlaying() || videoPlayer.getCurrentPosition() > 0)) {
            wasPlaying = videoPlayer.isPlaying();
            // The position is read before pause() and is in milliseconds.
            stopPosition = videoPlayer.getCurrentPosition();
            videoPlayer.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // pause and stop the video before destruction
        if (videoPlayer != null) {
            videoPlayer.pause();
            videoPlayer.stopPlayback();
            videoPlayer.destroyDrawingCache();
        }

        // remove any callbacks that may be in the handler queue
        handler.removeCallbacks(completeActivity);
    }

    /*
     * Returns the progress of the video from zero to one hundred.
     *
     * @return the value of the video's progress.
     */
    public int getProgress() {
        int progress = 0;

        // make sure the video player isn't null and has a valid duration
        if (videoPlayer != null && videoPlayer.getDuration() > 0) {
            // Example: 30000 of 120000 ms gives round(25.0) = 25. 119500 of 120000 gives
            // round(99.58) = 100. The duration > 0 check keeps the division away from zero or
            // unknown durations.
            double duration = videoPlayer.getDuration();
            double currentTime = videoPlayer.getCurrentPosition();
            progress = (int) Math.round((currentTime * 100) / duration);
        }

        return progress;
    }
}
