/*
 * Plays one theater movie in a VideoView, with play and pause, 10-second skips, a seek bar, an
 * optional lyrics panel kept in step with playback, and a full-screen toggle. newInstance turns a
 * link's cid query parameter into movie and group ids. onCreateView then either fetches the
 * movie's JSON through Volley, whose success path parses the lyrics and calls initVideoPlayer, or
 * plays a given url directly. A runnable reposted every 100 ms keeps the seek bar, play toggle and
 * lyric line current. While paused it reads seekToPosition, which the skip buttons, onPause and
 * onCompletion all update.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.gui.CustomButton;
import com.torvono.earlylearningacademy.gui.CustomToggleButton;
import com.torvono.earlylearningacademy.gui.SlidingUpPanelLayout;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.OnBackPressedListener;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Receives the player's completion callback in onCompletion and the application's background
 * callback. The fragment registers for the background callback in onCreate and removes itself in
 * onDestroy.
 */
public class ShoppingTheaterMoviePlayerFragment extends GenericFragment implements MediaPlayer.OnCompletionListener, CalleRelApplication.BackgroundListener {
    private static final String TAG = ShoppingTheaterMoviePlayerFragment.class.getSimpleName();
    private VideoView videoPlayer;
    private SlidingUpPanelLayout slidingUpPanelLayout;
    private TextView lyricSingleLineDisplay;
    private TextView fullLyricsDisplay;
    private LinearLayout dragHandle;
    private FrameLayout lyricsContainer;
    private CustomToggleButton videoControlPlay;
    private CustomToggleButton lyricsButton;
    private ToggleButton closeButton;
    private SeekBar progressBar;
    private CustomButton videoControlBack;
    private CustomButton videoControlForward;
    private CustomButton allVideosButton;
    private ABCImageView fullScreenButton;
    private LinearLayout controlsFrame;
    /**
     * Length in milliseconds from getDuration in onPrepared; it stays 0 until the player is
     * prepared, so a paused forward skip before then clamps to 0.
     */
    private int movieDuration;
    /**
     * Stays null until volleySuccess parses the response; initVideoPlayer hides the lyrics views
     * while it is null.
     */
    private ShoppingTheaterMoviePlayerFragmentDTO shoppingTheaterDTO;
    /**
     * Read from the "url" argument, which newInstance never puts in the bundle, so it is empty
     * unless a caller supplies that argument.
     */
    private String movieUrl;
    private String movieId;
    private String groupId;
    private String pathId;
    private String lessonId;
    private String pageArea;
    private ABCActivityController.Params params;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch, so the runnable's own
     * setProgress calls never seek the video.
     */
    private boolean shouldUpdateVideoPosition;
    private boolean startFullScreen;
    private boolean hideControls;
    /**
     * Position in ms shown and used while paused: the runnable draws the bar from it, and paused
     * skips start from it.
     */
    private int seekToPosition;
    /**
     * Saved in onPause and replayed in onResume; it starts at 0 and onCompletion resets it to 0.
     */
    private int stopPosition;
    /**
     * Ten seconds, in milliseconds, as VideoView positions are.
     */
    private final int SKIP_DURATION = 10000;
    /**
     * Extensions that initVideoPlayer hands to Utils.renameFileExtension with ".mp4".
     */
    private String[] blackListedFileTypes = new String[] {"f4v"};
    /**
     * Set when the app goes to the background so the next onPrepared does not auto-start; a press
     * on play clears it.
     */
    private boolean isPlayPressRequired = false;
    private ABCActivityController mABCActivityController;
    /**
     * Once true, updateSeekBar stops reposting the runnable, which ends the 100 ms polling loop.
     */
    private boolean isDestroy;
    private boolean isFullscreen;
    /**
     * These four sizes are captured only on the first switch to full screen and are reused for
     * every later restore.
     */
    private Point previousParams = null;
    private Point previousContentWrapperParams = null;
    private Point previousShellContainerParams = null;
    private Point previousDrawerLayoutParams = null;
    /**
     * Value the back-press listener returns to GenericActivity.
     */
    public static final int FULLSCREEN_MOVIE = 1;

    /**
     * Returns a plain ShoppingTheaterFragment when the url has no cid, which is why the return
     * type is Fragment rather than this class.
     */
    public static Fragment newInstance(String url, String pathId, String lessonId) {
        Logger.d(TAG, "newInstance() url: " + url + ", pathId: " + pathId + ", lessonId: " + lessonId);
        String cid = Uri.parse(url).getQueryParameter("cid");
        // Without a cid (the theater's index page) the movie list opens
        if (cid == null) {
            return new ShoppingTheaterFragment();
        }
        ShoppingTheaterMoviePlayerFragment fragment = new ShoppingTheaterMoviePlayerFragment();
        Bundle extras = new Bundle();
        String movieId;
        String groupId;
        // The part before the first comma is the movie id and the second part is the group id;
        // "123,4" gives movie "123" and group "4", while "123" alone gives group "0".
        String[] args = cid.split(",");
        groupId = args.length > 1 ? args[1] : "0";
        movieId = args[0];
        extras.putString("movieId", movieId);
        extras.putString("groupId", groupId);
        extras.putString("pathid", pathId);
        extras.putString("lessonid", lessonId);
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Expects the arguments bundle set by newInstance or a caller; missing keys fall back to empty
     * strings or false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mABCActivityController = new ABCActivityController();
        Bundle extras = getArguments();
        movieUrl = extras.getString("url", "");
        movieId = extras.getString("movieId", "");
        groupId = extras.getString("groupId", "");
        pathId = extras.getString("pathid", "");
        lessonId = extras.getString("lessonid", "");
        startFullScreen = extras.getBoolean("startFullScreen", false);
        hideControls = extras.getBoolean("hideControls", false);
        // Paired with removeBackgroundListener in onDestroy so the application keeps no listener
        // for a destroyed fragment.
        CalleRelApplication.getInstance().addBackgroundListener(this);
    }

    /**
     * Calling start and then pause right away leaves the player paused at the restored position,
     * and updateSeekBar restarts the polling that onPause removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (stopPosition >= 0) {
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.seekTo(stopPosition);
            videoPlayer.start();
            videoPlayer.pause();
            updateSeekBar();
        }
    }

    /**
     * Stops the polling loop before pausing. Once the ABC activity has completed, the saved
     * position is left unchanged, so the zeros set by onCompletion survive.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            videoPlayer.removeCallbacks(mUpdateSeekBarRunnable);
            videoPlayer.pause();
            if (!mABCActivityController.isActivityCompleted()) {
                stopPosition = videoPlayer.getCurrentPosition();
                // Copies the saved position into seekToPosition so the paused seek bar and the
                // next paused skip start from it.
                seekToPosition = stopPosition;
            }
        }
    }

    /**
     * Reads pageArea lazily from AnalyticsController. It then adds one event tagged with the movie
     * id as cid, in its legacy copy, to mEventList.
     */
    @Override
    protected void configureAnalytics() {
        if (Utils.isEmpty(pageArea)) {
            pageArea = AnalyticsController.getPageArea();
        }
        super.configureAnalytics(pageArea);

        Event event = new Event("native member::native shop plaza::native theater::native theater video");
        event.setLearningMode(AnalyticsController.areaToLearningMode(pageArea));
        event.addContextData(Event.FIELD_CID, movieId);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.shopping_theater_movie_player_fragment, container, false);
        slidingUpPanelLayout = (SlidingUpPanelLayout) root.findViewById(R.id.slidingUpPanelLayout);
        slidingUpPanelLayout.setPanelHeight((int) getResources().getDimension(R.dimen.theater_handle_height));
        slidingUpPanelLayout.setIsTransparent(true);
        dragHandle = (LinearLayout) root.findViewById(R.id.dragHandle);
        slidingUpPanelLayout.setDragView(dragHandle);
        // Keeps closeButton's checked state matching the panel whether the user drags it or the
        // button moves it.
        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                closeButton.setChecked(false);
            }

            @Override
            public void onPanelExpanded(View panel) {
                closeButton.setChecked(true);
            }

            @Override
            public void onPanelAnchored(View panel) {
            }
        });
        controlsFrame = (LinearLayout) root.findViewById(R.id.controlsFrame);
        // With the controls removed, the panel keeps its width and height but gets a layout weight
        // of 10 to take over the freed space.
        if (hideControls) {
            controlsFrame.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slidingUpPanelLayout.getLayoutParams();
            slidingUpPanelLayout.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height, 10));
        }
        videoPlayer = (VideoView) root.findViewById(R.id.videoPlayer);
        lyricsContainer = (FrameLayout) root.findViewById(R.id.lyricsContainer);
        progressBar = (SeekBar) root.findViewById(R.id.progressBar);
        lyricSingleLineDisplay = (TextView) root.findViewById(R.id.lyricSingleLineDisplay);
        fullLyricsDisplay = (TextView) root.findViewById(R.id.fullLyricsDisplay);
        closeButton = (ToggleButton) root.findViewById(R.id.closeButton);
        // Checked means expanded; the panel listener above sets the same state back after a drag.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeButton.isChecked()) {
                    slidingUpPanelLayout.expandPane();
                } else {
                    slidingUpPanelLayout.collapsePane();
                }
            }
        });
        allVideosButton = (CustomButton) root.findViewById(R.id.allVideosButton);
        // Full screen is left first so the shell's saved sizes and navigation come back before the
        // content fragment is replaced.
        allVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullscreen) {
                    toggleFullScreenMode();
                }
                ((GenericShellActivity) getActivity()).replaceContentFragment(new ShoppingTheaterFragment());
            }
        });
        if (Utils.isEmpty(pageArea)) {
            pageArea = AnalyticsController.getPageArea();
        }
        // The all-videos button appears only when the page area is "native theater".
        if (!"native theater".equals(pageArea)) {
            allVideosButton.setVisibility(View.GONE);
        }
        videoControlBack = (CustomButton) root.findViewById(R.id.videoControlBack);
        // While playing, seeks 10 s back from the live position with no clamp. While paused, it
        // clamps at 0 (4000 gives 0, 25000 gives 15000) and then resumes playback.
        videoControlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.seekTo(videoPlayer.getCurrentPosition() - SKIP_DURATION);
                } else {
                    seekToPosition = seekToPosition - SKIP_DURATION > 0 ? seekToPosition - SKIP_DURATION : 0;
                    videoPlayer.seekTo(seekToPosition);
                    videoPlayer.start();
                }
            }
        });
        videoControlPlay = (CustomToggleButton) root.findViewById(R.id.videoControlPlay);
        // Checked means play. Pausing stores the live position in seekToPosition so the paused bar
        // does not jump back to an older value.
        videoControlPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoControlPlay.isChecked()) {
                    isPlayPressRequired = false;
                    videoPlayer.start();
                } else {
                    videoPlayer.pause();
                    seekToPosition = videoPlayer.getCurrentPosition();
                }
            }
        });
        videoControlForward = (CustomButton) root.findViewById(R.id.videoControlForward);
        // While paused, it clamps to movieDuration; with a 60000 ms movie, 55000 becomes 60000
        // rather than 65000. It then starts playback.
        videoControlForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoPlayer.isPlaying()) {
                    videoPlayer.seekTo(videoPlayer.getCurrentPosition() + SKIP_DURATION);
                } else {
                    seekToPosition = seekToPosition + SKIP_DURATION <= movieDuration ? seekToPosition + SKIP_DURATION : movieDuration;
                    videoPlayer.seekTo(seekToPosition);
                    videoPlayer.start();
                }
            }
        });
        lyricsButton = (CustomToggleButton) root.findViewById(R.id.lyricsButton);
        // Shows or hides the whole lyrics pane, separate from expanding or collapsing it with
        // closeButton.
        lyricsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingUpPanelLayout.isPaneVisible()) {
                    slidingUpPanelLayout.hidePane();
                } else {
                    slidingUpPanelLayout.showPane();
                }
            }
        });
        fullScreenButton = (ABCImageView) root.findViewById(R.id.fullScreenButton);
        fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFullScreenMode();
            }
        });
        // Gives the full-screen button a scaled left margin of 10, with zero on the other sides.
        DisplayHelper.getInstance().setScaledMargin(10, 0, 0 , 0, fullScreenButton);
        // With a movie id, the JSON details are fetched first and playback begins in
        // volleySuccess. The fragment itself is passed as the Volley error listener, and the
        // loading screen shown here is hidden in volleySuccess.
        if (!Utils.isEmpty(movieId)) {
            String requestUrl = Config.getInstance().constructUrl("/html5/abc/sitemap/movie"
                    + "?cid="
                    + movieId
                    + "&type=json");
            requestUrl = Utils.withInternationalCookie(requestUrl);
            Logger.d(TAG, "requestUrl: " + requestUrl);
            if (getActivity() != null) {
                ((GenericActivity) getActivity()).showLoadingScreen();
            }
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            volleySuccess(response);
                        }
                    }, this);
            VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
        } else {
            // A url without a scheme is treated as relative and resolved through Config before
            // playback.
            if (!movieUrl.contains("://")) {
                movieUrl = Config.getInstance().constructUrl(movieUrl);
            }
            initVideoPlayer(movieUrl);
        }
        ((GenericActivity) getActivity()).setOnBackPressedListenter(new OnBackPressedListener() {
            @Override
            public int onBackPressed() {
                if (isFullscreen) {
                    toggleFullScreenMode();
                }
                if (getActivity() != null) {
                    ((GenericActivity) getActivity()).hideLoadingScreen();
                }
                return FULLSCREEN_MOVIE;
            }
        });
        return root;
    }

    /**
     * Setting isDestroy stops the 100 ms loop from reposting itself, and any ABC activity still
     * running is cancelled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        mABCActivityController.cancelABCActivity();
        CalleRelApplication.getInstance().removeBackgroundListener(this);
        videoPlayer.destroyDrawingCache();
    }

    /**
     * Starts ABC activity tracking with the movie's ids, which onCompletion later ends and
     * onDestroy cancels. It then builds the playable URL and wires the player callbacks.
     */
    private void initVideoPlayer(String url) {
        params = new ABCActivityController.Params();
        params.cId = movieId;
        params.groupId = groupId;
        params.pathId = pathId;
        params.lessonId = lessonId;
        params.trackEvent = true;
        mABCActivityController.startABCActivity(params);

        String fileType = Utils.getFileTypeFromFilePath(url);
        String videoUrl;
        // A path with no file type gets ".mp4" appended, so "clip" becomes "clip.mp4".
        if (Utils.isEmpty(fileType)) {
            videoUrl = url + ".mp4";
        } else {
            videoUrl = url;
        }
        for (String blacklistedType : blackListedFileTypes) {
            if (blacklistedType.equalsIgnoreCase(fileType)) {
                videoUrl = Utils.renameFileExtension(videoUrl, ".mp4");
            }
        }
        // The international cookie is added last, after any extension change, so the change
        // applies to the bare path.
        videoUrl = Utils.withInternationalCookie(videoUrl);
        Logger.d(TAG, "videoUrl: " + videoUrl);
        videoPlayer.setVideoPath(videoUrl);
        videoPlayer.setOnCompletionListener(this);
        videoPlayer.setVisibility(View.VISIBLE);
        isDestroy = false;
        // Resets the destroy and drag flags so updateSeekBar can start the polling loop for this
        // playback.
        shouldUpdateVideoPosition = false;
        updateSeekBar();

        // On the direct-url path there is no DTO and so no lyrics; volleySuccess sets the DTO
        // before calling here, and its own branch then decides whether the lyrics show.
        if (shoppingTheaterDTO == null) {
            lyricsContainer.setVisibility(View.GONE);
            lyricsButton.setVisibility(View.GONE);
        }

        // Returning false lets MediaPlayer go on to call the completion listener, so an error ends
        // the activity the same way a finished movie does.
        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.d(TAG, "Error " + what);
                return false;
            }
        });

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Seeks only for drags by the user and starts playback if it was paused, so
                // dragging a paused movie resumes it.
                if (shouldUpdateVideoPosition) {
                    videoPlayer.seekTo(progress);
                    if (!videoPlayer.isPlaying()) {
                        videoPlayer.start();
                    }
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                shouldUpdateVideoPosition = true;
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                shouldUpdateVideoPosition = false;

            }
        });

        // Starts automatically unless the app went to the background meanwhile; the duration is
        // read here because the player does not know it before preparation.
        videoPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!isPlayPressRequired) {
                    videoPlayer.start();
                }
                movieDuration = videoPlayer.getDuration();
            }
        });
        if (startFullScreen) {
            // Once the view is attached: onCreateView calls this before getView() is set
            videoPlayer.post(new Runnable() {
                @Override
                public void run() {
                    if (getView() != null) {
                        toggleFullScreenMode();
                    }
                }
            });
        }
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it parses the response with Gson,
     * prefers movieUrl over the DTO's videoURL, starts the player and then builds the full lyrics
     * text.
     */
    private void volleySuccess(JSONObject response) {
        if (getActivity() != null) {
            Gson gson = new Gson();
            shoppingTheaterDTO = gson.fromJson(response.toString(), ShoppingTheaterMoviePlayerFragmentDTO.class);
            ((GenericActivity) getActivity()).hideLoadingScreen();
            String videoUrl;
            if (Utils.isEmpty(movieUrl)) {
                videoUrl = shoppingTheaterDTO.videoURL;
            } else {
                videoUrl = movieUrl;
            }
            initVideoPlayer(videoUrl);
            StringBuilder stringBuilder = new StringBuilder();
            int lyricsLineNumber = shoppingTheaterDTO.lyrics.length;
            if (lyricsLineNumber > 0) {
                lyricsContainer.setVisibility(View.VISIBLE);
                lyricsButton.setVisibility(View.VISIBLE);
                // Each line is followed by "<br>" unless the line is itself "<br>", so blank lines
                // are not doubled; lines "A", "<br>", "B" give "A<br><br>B<br>".
                for (int i = 0; i < lyricsLineNumber; i++) {
                    stringBuilder.append(shoppingTheaterDTO.lyrics[i].line);
                    if (!shoppingTheaterDTO.lyrics[i].line.equalsIgnoreCase("<br>")) {
                        stringBuilder.append("<br>");
                    }
                }
                fullLyricsDisplay.setText(Html.fromHtml(stringBuilder.toString()));
            } else {
                lyricsContainer.setVisibility(View.GONE);
                // INVISIBLE here, unlike GONE in initVideoPlayer, keeps the button's space in the
                // layout.
                lyricsButton.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * The runnable is posted on the VideoView, so onPause and onCompletion can remove it through
     * the same view.
     */
    public void updateSeekBar() {

        if (!isDestroy) {
            videoPlayer.postDelayed(mUpdateSeekBarRunnable, 100);
        }
    }

    /**
     * Resets the bar's maximum on each pass because movieDuration is known only after onPrepared.
     */
    private Runnable mUpdateSeekBarRunnable = new Runnable() {
        public void run() {
            progressBar.setMax(movieDuration);
            if (videoPlayer.isPlaying()) {
                progressBar.setProgress(videoPlayer.getCurrentPosition());
                // Lyric timing is in whole seconds: integer division turns 12345 ms into 12.
                currentLyricsLine(videoPlayer.getCurrentPosition() / 1000);
            } else {
                progressBar.setProgress(seekToPosition);
                currentLyricsLine(seekToPosition / 1000);
            }
            // Reposts itself before syncing the play toggle, so the loop runs until isDestroy is
            // set or a caller removes the callback.
            updateSeekBar();
            videoControlPlay.setChecked(videoPlayer.isPlaying());
        }
    };

    /**
     * The first line whose inclusive start-to-end range holds the time wins; with no match, the
     * previous line stays on screen.
     */
    public void currentLyricsLine(float time) {
        if (shoppingTheaterDTO != null) {
            int lyricsLineLength = shoppingTheaterDTO.lyrics.length;

            if (lyricsLineLength > 0) {
                for (int i = 0; i < lyricsLineLength; i++) {
                    if (time <= shoppingTheaterDTO.lyrics[i].endTime &&
                            time >= shoppingTheaterDTO.lyrics[i].startTime) {
                        lyricSingleLineDisplay.setText(Html.fromHtml(shoppingTheaterDTO.lyrics[i].line));
                        return;
                    }
                }
            }
        }
    }

    /**
     * Leaves full screen, ends the ABC activity only once, stops polling and resets both positions
     * to 0. The next onResume therefore shows the movie from the start.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (isFullscreen) {
            toggleFullScreenMode();
        }
        if (!mABCActivityController.isActivityCompleted()) {
            mABCActivityController.endABCActivity("");
        }
        videoPlayer.removeCallbacks(mUpdateSeekBarRunnable);
        stopPosition = 0;
        seekToPosition = 0;
        videoPlayer.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs an attached view and the activity's contentWrapper, shellContainer and
     * ticketMachineDrawer views. It changes their existing LayoutParams objects in place.
     */
    private void toggleFullScreenMode() {
        ViewGroup.LayoutParams params = getView().getLayoutParams();
        ViewGroup.LayoutParams contentWrapperParams = getActivity().findViewById(R.id.contentWrapper).getLayoutParams();
        ViewGroup.LayoutParams shellContainerParams = getActivity().findViewById(R.id.shellContainer).getLayoutParams();
        ViewGroup.LayoutParams drawerLayoutParams = getActivity().findViewById(R.id.ticketMachineDrawer).getLayoutParams();
        if (!isFullscreen) {
            if (previousParams == null) {
                previousParams = new Point(params.width, params.height);
                previousContentWrapperParams = new Point(contentWrapperParams.width, contentWrapperParams.height);
                previousShellContainerParams = new Point(shellContainerParams.width, shellContainerParams.height);
                previousDrawerLayoutParams = new Point(drawerLayoutParams.width, drawerLayoutParams.height);
            }
            ((GenericShellActivity) getActivity()).hideNavigation();
            DisplayMetrics metrics = CalleRelApplication.getInstance().getResources().getDisplayMetrics();
            // width parameter
            int mWidth = metrics.widthPixels;
            // Full screen sets the fragment and all three shell containers to the display's pixel
            // width and height.
            params.width = mWidth;
            contentWrapperParams.width = mWidth;
            shellContainerParams.width = mWidth;
            drawerLayoutParams.width = mWidth;
            // height parameter
            int mHeight = metrics.heightPixels;
            params.height = mHeight;
            contentWrapperParams.height = mHeight;
            shellContainerParams.height = mHeight;
            drawerLayoutParams.height = mHeight;

            fullScreenButton.setImageResource(R.drawable.theater_fullscreen_on);
        } else {
            // Restores the sizes captured on the first switch to full screen.
            params.width = previousParams.x;
            params.height = previousParams.y;
            contentWrapperParams.width = previousContentWrapperParams.x;
            contentWrapperParams.height = previousContentWrapperParams.y;
            shellContainerParams.width = previousShellContainerParams.x;
            shellContainerParams.height = previousShellContainerParams.y;
            drawerLayoutParams.width = previousDrawerLayoutParams.x;
            drawerLayoutParams.height = previousDrawerLayoutParams.y;
            ((GenericShellActivity) getActivity()).showNavigation();
            fullScreenButton.setImageResource(R.drawable.theater_fullscreen_off);
        }
        isFullscreen = !isFullscreen;
    }

    /**
     * Does nothing, so after a return to the foreground, playback resumes only when the user
     * presses play.
     */
    @Override
    public void onBecameForeground() {

    }

    /**
     * Makes the next onPrepared skip its automatic start.
     */
    @Override
    public void onBecameBackground() {
        isPlayPressRequired = true;
    }
}
