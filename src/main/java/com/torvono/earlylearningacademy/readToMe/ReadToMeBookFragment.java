/*
 * Plays a read-to-me book by fetching a JSON description from the URL in the fragment's arguments,
 * then loading a video, a foreground image and the button and slider images it names. The play
 * button and seek bar are laid over the foreground image by scaling server coordinates by the
 * ratio of displayed to source image size. Control runs from onCreate, which parses the arguments,
 * through onCreateView and onViewCreated into afterViewsData, whose response handler calls
 * volleySuccess. That starts playback, an ABC activity through ABCActivityController, and a 100 ms
 * loop that mirrors the video position on the seek bar. The dto, ratios and play and pause bitmaps
 * are shared by asynchronous image callbacks, and the lifecycle methods pause, resume and stop
 * playback using stopPosition and isFromBackground.
 */
package com.torvono.earlylearningacademy.readToMe;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * General fragment for every other Read-To-Me
 */
public class ReadToMeBookFragment extends GenericFragment implements MediaPlayer.OnCompletionListener{

    private static final String TAG = ReadToMeBookFragment.class.getSimpleName();

    /**
     * Keys for the arguments bundle, written by newInstance and read back in onCreate.
     */
    private static final String PARAM_URL       = "url";
    private static final String PARAM_PATH_ID   = "pathId";
    private static final String PARAM_LESSON_ID = "lessonId";

    private View backgroundImage;
    private NetworkImageView foregroundImage;
    private ToggleButton playButton;
    private SeekBar seekBar;
    private VideoView videoView;
    /**
     * Book description parsed by Gson in volleySuccess; it is set before any image callback that
     * reads it can run.
     */
    private ReadToMeBookFragmentDTO dto;
    private final Handler handler = new Handler();
    /**
     * True only while the user drags the seek bar, so the setProgress calls made by setDuration do
     * not seek the video.
     */
    private boolean shouldUpdateVideoPosition;
    /**
     * Polls every 500 ms after the video is prepared until playback has passed 500 ms, then hides
     * backgroundImage.
     */
    private Runnable videoPositionThread;

    /**
     * Bitmaps for the toggle's two states, filled by image callbacks, so either may still be null
     * when onPlayButton runs.
     */
    private Bitmap play;
    private Bitmap pause;
    private String url;
    private String cid;
    private String groupId;
    private String pathId;
    private String lessonId;
    /**
     * Set in onPause and cleared on the next resume or play press; onPlayButton uses it to seek
     * back to stopPosition before starting.
     */
    private boolean isFromBackground = false;
    /**
     * Video position in milliseconds, saved in onPause.
     */
    private int stopPosition;
    /**
     * Displayed size over source size of the foreground image; both stay 0 until the foreground
     * image callback runs.
     */
    private double ratioWidth;
    private double ratioHeight;

    /**
     * Stops the setDuration loop once onDestroy has run.
     */
    private boolean isDestroy;
    private ImageLoader imageLoader;

    /**
     * Analytics area, taken from AnalyticsController only when not already set.
     */
    private String pageArea;

    private ABCActivityController mABCActivityController;

    /**
     * Public for the system, which recreates the fragment through it with its arguments; callers
     * use newInstance, so onCreate always finds the arguments bundle.
     */
    public ReadToMeBookFragment(){

    }

    /**
     * Stores the three values in the arguments bundle so they survive recreation of the fragment
     * by the system.
     */
    public static ReadToMeBookFragment newInstance(String url, String pathId, String lessonId){
        Logger.d(TAG, "newInstance() url: " + url + ", pathId: " + pathId + ", lessonId: " + lessonId);

        ReadToMeBookFragment frag = new ReadToMeBookFragment();
        Bundle args = new Bundle();

        args.putString(PARAM_URL, url);
        args.putString(PARAM_PATH_ID, pathId);
        args.putString(PARAM_LESSON_ID, lessonId);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mABCActivityController = new ABCActivityController();
        url = getArguments().getString(PARAM_URL);
        pathId = getArguments().getString(PARAM_PATH_ID);
        lessonId = getArguments().getString(PARAM_LESSON_ID);
        // The cid query parameter may carry a group id after a comma: for cid=123,7 the fragment
        // keeps cid 123 and groupId 7, and for cid=123 groupId becomes "0".
        cid = Uri.parse(url).getQueryParameter("cid");
        String [] args = cid.split(",");
        groupId = args.length > 1 ? args[1] : "0";
        cid = args[0];
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes only if the view exists and the toggle is checked; playback restarts from
        // stopPosition unless the controller reports the activity completed, in which case only
        // the background image is hidden.
        if(videoView != null && playButton.isChecked() ){
            if(isFromBackground){
                isFromBackground = false;
            }
            if(!mABCActivityController.isActivityCompleted()) {
                videoView.seekTo(stopPosition);
                videoView.start();
            } else {
                backgroundImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the move to background so the next play press seeks back to stopPosition; the
        // background image covers the paused video.
        isFromBackground = true;
        stopPosition = videoView.getCurrentPosition();
        if(videoView != null) {
            videoView.pause();
            backgroundImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void configureAnalytics() {
        // Once pageArea is set it is kept, so later calls reuse the same area.
        if (Utils.isEmpty(pageArea)) {
            pageArea = AnalyticsController.getPageArea();
        }
        super.configureAnalytics(pageArea);

        Event event = new Event("native member::native activities::native books::native read to me");
        event.setLearningMode(AnalyticsController.areaToLearningMode(pageArea));
        event.addContextData(Event.FIELD_CID, cid);

        // Only the legacy copy of the event is queued in mEventList.
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.read_to_me_fragment, container, false);

        videoView                   = (VideoView) view.findViewById(R.id.videoView);
        backgroundImage            = view.findViewById(R.id.background);
        foregroundImage             = (NetworkImageView) view.findViewById(R.id.foregroundImage);
        playButton                  = (ToggleButton) view.findViewById(R.id.playButton);
        // Both controls stay hidden until their images and the foreground ratios arrive;
        // initPlayButton and the thumb callback in setSeekBar then lay them out and show them.
        playButton.setVisibility(View.GONE);
        seekBar                     = (SeekBar) view.findViewById(R.id.seekBar);
        seekBar.setVisibility(View.GONE);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayButton();
            }
        });

        adjustSafeArea(view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound by now, so afterViewsData can use seekBar and videoView.
        afterViewsData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops playback, and isDestroy stops setDuration from rescheduling; the activity
        // controller is cancelled here, while onCompletion ends it instead.
        if(videoView != null) {
            videoView.pause();
            videoView.stopPlayback();
            videoView.destroyDrawingCache();
        }
        isDestroy = true;
        mABCActivityController.cancelABCActivity();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Reaching the end of the video ends the ABC activity, which onResume then reads through
        // isActivityCompleted.
        mABCActivityController.endABCActivity("");
    }

    public void afterViewsData(){
        // Returns early when the fragment is detached or its activity is closing, since the
        // loading screen and the views need a live activity.
        if( getActivity() == null  || getActivity().isFinishing() || !isAdded())return;

        Logger.d(TAG, "afterViewsData()");
        ((GenericActivity)getActivity()).showLoadingScreen();

        // load R2M books information
        isDestroy = false;
        // Reset so the seek bar listener ignores progress changes until the user touches the bar.
        shouldUpdateVideoPosition = false;
        String requestUrl = Utils.withInternationalCookie(url);
        Logger.d(TAG, "requestUrl: " + requestUrl);

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, requestUrl, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response may arrive after the user has left, so the same liveness
                        // check runs again before any view is touched.
                        if( getActivity() == null  || getActivity().isFinishing() || !isAdded())return;

                        Logger.d(TAG, "onResponse: " + response);
                        if( isAdded() ){
                            volleySuccess(response);
                        }

                    }
                }
                , this);

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);

        // on seekbar change update video seek time
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, each progress change seeks the video, starts it if stopped, and
                // reapplies the toggle state through onPlayButton, which pauses it again if the
                // toggle is unchecked.
                if(shouldUpdateVideoPosition){
                    videoView.seekTo(progress);
                    if(!videoView.isPlaying()){
                        videoView.start();
                    }
                    onPlayButton();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                shouldUpdateVideoPosition = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                shouldUpdateVideoPosition = false;
            }
        });

    }

    protected void volleySuccess(JSONObject response ) {
        Logger.d(TAG, "volleySuccess()");
        Gson gson = new Gson();
        // Gson maps JSON keys onto the DTO's field names, so values such as slider_bar_width come
        // straight from the response.
        dto = gson.fromJson(response.toString(), ReadToMeBookFragmentDTO.class);

        /** in case of exceptional values from server */
        if(dto.slider_bar_width == 32.0f) {
            dto.slider_bar_width = 370;
        }

        imageLoader = VolleySingleton.getInstance().getImageLoader();
        // The NetworkImageView displays the image; the separate request below fetches the same URL
        // only to learn the bitmap's source size.
        foregroundImage.setImageUrl(Utils.withInternationalCookie(dto.foregroundPath), imageLoader);

        // image size
        ImageRequest foregroundIR = new ImageRequest( Utils.withInternationalCookie(dto.foregroundPath),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // These ratios are displayed size over source bitmap size. For example, a
                        // 1024 px wide view showing a 2048 px image gives 0.5. Every server
                        // coordinate and size below is multiplied by them. If the view is not laid
                        // out yet, the ratio is 0 and initPlayButton keeps the button hidden, as
                        // setSeekBar's response keeps the seek bar.
                        ratioWidth = foregroundImage.getWidth() / ((double) response.getWidth());
                        ratioHeight = foregroundImage.getHeight() / ((double) response.getHeight());
                        // setSeekBar needs the ratios, so it is started only from here.
                        setSeekBar();
                        initPlayButton();
                    }
                }
                , 0, 0, null, null );

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance().getRequestQueue().add(foregroundIR);

        // image for play
        ImageRequest playButtonIR = new ImageRequest( Utils.withInternationalCookie(dto.playButtonPath),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        Logger.d(TAG, "ImageRequest onResponse() play");
                        // Kept for onPlayButton's unchecked state.
                        play = response;
                    }
                }
                , 0, 0, null, null );

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance().getRequestQueue().add(playButtonIR);

        // image for pause
        ImageRequest pauseButtonIR = new ImageRequest( Utils.withInternationalCookie(dto.pauseButtonPath),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        Logger.d(TAG, "ImageRequest onResponse() pause");
                        pause = response;

                        // Whichever of the foreground and pause callbacks finishes last lets
                        // initPlayButton pass its check.
                        initPlayButton();
                    }
                }
                , 0, 0, null, null );

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance().getRequestQueue().add(pauseButtonIR);

        // video source
        String videoUrl =  Utils.withInternationalCookie(dto.animationPath);
        Logger.d(TAG, "videoUrl: " + videoUrl);
        // Playback starts before the images arrive; the loading screen stays up until onPrepared.
        videoView.setVideoPath(videoUrl);
        videoView.start();

        ABCActivityController.Params params = new ABCActivityController.Params();
        params.cId = cid;
        params.groupId = groupId;
        params.pathId = pathId;
        params.lessonId = lessonId;
        params.trackEvent = true;
        // cid and groupId come from the cid parameter split in onCreate.
        mABCActivityController.startABCActivity(params);

        // on video completion
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                ((GenericActivity)getActivity()).hideLoadingScreen();
                videoPositionThread = new Runnable() {
                    @Override
                    public void run() {
                        // Without an activity the runnable does not repost itself, so polling
                        // stops.
                        if( getActivity() !=  null) {
                            // hide the background once the video has actually started rendering
                            if (mp.isPlaying() && mp.getCurrentPosition() > 500) {
                                backgroundImage.setVisibility(View.GONE);
                                handler.removeCallbacks(videoPositionThread);
                            } else {
                                handler.postDelayed(videoPositionThread, 500);
                            }
                        }
                    }
                };
                handler.postDelayed(videoPositionThread, 500);
            }
        });

        // Starts the seek bar update loop whether or not the video has been prepared yet.
        setDuration();
    }

    private void initPlayButton() {

        Logger.d(TAG, "initPlayButton() pause: " + pause + ", ratioWidth: " + ratioWidth);
        // Needs both the pause bitmap and a nonzero ratio, so it acts only after the later of the
        // two callbacks.
        if(pause != null && ratioWidth != 0){
            playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), pause) );
            FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(
                    (int)(pause.getWidth() * ratioWidth), (int)(pause.getHeight() * ratioHeight));

            // Example: playPause_top 600 at ratioHeight 0.5 gives 300 px, from which the bar
            // height from DisplayHelper is then subtracted.
            int topMargin = ((int)(dto.playPause_top * ratioHeight));
            //Hide safe area height
            topMargin = topMargin - DisplayHelper.getInstance().getHorizontalBarSize();
            layoutParams.setMargins((int)(dto.playPause_left * ratioWidth), topMargin, 0, 0);

            playButton.setLayoutParams(layoutParams);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches the thumb image; its callback builds the scaled thumb, the track drawable and the
     * layout from scaled dto values.
     */
    private void setSeekBar(){
        /** seekbar thumb(image source) and track(color code) */

        Logger.d(TAG, "setSeekBar()");
        ImageRequest thumb = new ImageRequest( Utils.withInternationalCookie(dto.sliderPath),
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        // A zero ratio would scale the thumb to nothing, which throws.
                        if( isAdded() && ratioWidth != 0 && ratioHeight != 0 ){
                            Logger.d(TAG, "setSeekBar() onResponse");
                            int newWidth = (int) (response.getWidth() * ratioWidth);
                            int newHeight = (int) (response.getHeight() * ratioHeight);
                            Bitmap b = Bitmap.createScaledBitmap(response, newWidth, newHeight, false );
                            BitmapDrawable thumb = new BitmapDrawable(getResources(), b);
                            thumb.setGravity(Gravity.CENTER);
                            seekBar.setThumb(thumb);
                            seekBar.setThumbOffset(0);

                            int borderRadius        = (int) dto.slider_bar_borderRadius;
                            // parseColor takes a '#' hex string or a colour name, so trim drops
                            // surrounding spaces first; the progress colour uses slider_bar_color,
                            // or slider_color when that is empty.
                            int bgColor             = Color.parseColor(dto.slider_bar_bgColor.trim());
                            int progressColor;
                            if(!Utils.isEmpty(dto.slider_bar_color)) {
                                progressColor = Color.parseColor(dto.slider_bar_color.trim());
                            } else {
                                progressColor = Color.parseColor(dto.slider_color.trim());
                            }
                            int centerY             = 0;
                            int height              = (int) (dto.slider_bar_height * ratioHeight);
                            int width               = (int) (dto.slider_bar_width * ratioWidth);
                            // If the thumb is taller than the track, the bar grows to the thumb's
                            // height and centerY insets the track evenly: a thumb of 40 and a
                            // track of 10 give 15 above and below.
                            if(newHeight > height){
                                int interval        = newHeight - height;
                                centerY             = interval/2;
                                height              = newHeight;
                            }

                            setSeekBarProgress(width, height, borderRadius, centerY, bgColor, progressColor);

                            FrameLayout.LayoutParams seekBarLayoutParam = new FrameLayout.LayoutParams(
                                    width, height);

                            int topMargin;
                            // A zero slider_bar_top or slider_bar_left is read as unset, and the
                            // slider_top or slider_left value is used instead.
                            if( dto.slider_bar_top == 0.0f ){
                                topMargin = (int)(dto.slider_top * ratioHeight);
                            } else {
                                topMargin = (int)(dto.slider_bar_top * ratioHeight);
                            }
                            //Hide safe area height
                            topMargin = topMargin - DisplayHelper.getInstance().getHorizontalBarSize();
                            int leftMargin;
                            if( dto.slider_bar_left == 0.0f ){
                                leftMargin = (int)(dto.slider_left * ratioWidth);
                            } else {
                                leftMargin = (int)(dto.slider_bar_left * ratioWidth);
                            }
                            seekBarLayoutParam.setMargins(leftMargin, topMargin, 0, 0);
                            seekBar.setLayoutParams(seekBarLayoutParam);
                            seekBar.setVisibility(View.VISIBLE);

                        }
                    }
                }
                , 0, 0, null, null );

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance().getRequestQueue().add(thumb);
    }

    /**
     * Builds a two-layer progress drawable: a rounded background and a left-gravity ClipDrawable
     * that reveals the progress colour in proportion to the seek bar's level.
     */
    private void setSeekBarProgress(int width, int height, int radius, int centerY, int bgColor, int progressColor){

        GradientDrawable shape1 = new GradientDrawable();
        shape1.setColor(bgColor);
        shape1.setSize(width, height);
        shape1.setCornerRadius(radius);
        // Inset by centerY at top and bottom so the track sits vertically centred within the
        // taller bar.
        InsetDrawable background = new InsetDrawable(shape1, 0, centerY, 0, centerY);

        GradientDrawable shape2 = new GradientDrawable();
        shape2.setColor(progressColor);
        shape2.setCornerRadius(radius);
        shape2.setSize(width, height);
        ClipDrawable progress = new ClipDrawable (shape2, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] layers = {background, progress};
        LayerDrawable layerDrawable = new LayerDrawable (layers);

        seekBar.setProgressDrawable(layerDrawable);
    }

    /**
     * Reposts itself every 100 ms on the video view until isDestroy is set; while the video plays,
     * max is its duration and progress its position in ms, so onProgressChanged can pass values
     * straight to seekTo.
     */
    private void setDuration() {
        if(!isDestroy){
            videoView.postDelayed(new Runnable(){
                public void run() {
                    if(videoView.isPlaying()) {
                        seekBar.setMax(videoView.getDuration());
                        seekBar.setProgress(videoView.getCurrentPosition());
                    }
                    setDuration();
                }
            }, 100);
        }
    }

    /**
     * Runs after the click has already flipped the toggle: checked starts the video, first seeking
     * to stopPosition after a return from background, and shows the pause image, while unchecked
     * pauses and shows the play image.
     */
    private void onPlayButton(){
        Logger.d(TAG, "onPlayButton() playButton.isChecked(): " + playButton.isChecked());
        if(playButton.isChecked()){
            if(isFromBackground){
                isFromBackground = false;
                videoView.seekTo(stopPosition);
            }
            videoView.start();
            playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), pause) );
        } else {
            videoView.pause();
            playButton.setBackgroundDrawable(new BitmapDrawable(getResources(), play) );
        }
    }
}
