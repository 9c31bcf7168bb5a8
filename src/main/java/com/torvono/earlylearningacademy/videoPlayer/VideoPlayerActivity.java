package com.torvono.earlylearningacademy.videoPlayer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.webkit.URLUtil;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * Full-screen host for a single VideoPlayerFragment. When started for a result, it reports the
 * file name and percent watched back to the caller.
 */
public class VideoPlayerActivity extends GenericActivity {

    private FrameLayout contentFragment;     // view to display contents
    private String videoURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero for both animation resources turns off the window transition for this launch.
        overridePendingTransition(0, 0);
        setContentView(R.layout.video_player_activity);

        contentFragment = (FrameLayout) findViewById(R.id.contentFragment);

        // get the video's url and create a new video fragment with it
        videoURL = getIntent().getExtras().getString("videoURL");
        VideoPlayerFragment frag = new VideoPlayerFragment();
        Bundle args = new Bundle();
        args.putString("videoURL", videoURL);
        frag.setArguments(args);

        // add the fragment to the frame layout to start playback
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace rather than add, so the container holds only this player fragment.
        transaction.replace(contentFragment.getId(), frag);
        transaction.commit();
    }

    /**
     * Network is required if the video URL is a valid network URL
     *
     * @return true if the video player requires network connection.
     */
    @Override
    public boolean isConnectionRequired() {
        return URLUtil.isNetworkUrl(videoURL);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;

        // if the event is the back key, set the result and close the video player,
        // else, proceed as normal.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // The back key's up event is consumed here and never reaches super, so the result has
            // to be set before finish() for the caller to receive it. The down event still passes
            // through.
            setResult();
            finish();
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /**
     * Update the results (if the activity was called from one)
     * with the name of the video and the percentage of the video completed.
     */
    public void setResult() {
        // make sure we were called from a previous activity and there is a file name
        if (getCallingActivity() != null && !Utils.isEmpty(videoURL)) {
            // get progress of the player from the fragment
            Fragment f = getCurrentFragment();
            // Stays 0 when the current fragment is not the video player.
            int progress = 0;
            if (f instanceof VideoPlayerFragment) {
                progress = ((VideoPlayerFragment) f).getProgress();
            }

            // set the file name and progress
            Intent data = new Intent();
            // Keeps the text after the last '/', e.g. ".../media/intro.mp4" gives "intro.mp4".
            // With no '/', lastIndexOf returns -1 and the whole URL is kept.
            data.putExtra("filename", videoURL.substring(videoURL.lastIndexOf("/") + 1));
            // Sent as a string such as "42", not as an int extra.
            data.putExtra("progress", String.valueOf(progress));

            // set the result
            setResult(RESULT_OK, data);
        }
    }
}
