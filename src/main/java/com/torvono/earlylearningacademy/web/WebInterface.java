/*
 * Connects JavaScript running in a WebView to native features. Page scripts call the
 * @JavascriptInterface methods with an argument string, which Utils.convertToHashtable turns into
 * key/value pairs. The methods then drive sound playback through the shared MediaController,
 * learning games through this bridge's own ABCActivityController, and popups, video, recording,
 * session and navigation through helper classes. Bridge calls do not arrive on the UI thread, so
 * any work that touches views or the page is posted with runOnUiThread. Replies reach the page as
 * javascript: URLs, with arguments escaped by toJsStringContent. After destroy, the media methods
 * return early, many others test isDestroyed, and posted callbacks skip a null webView.
 */
package com.torvono.earlylearningacademy.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.appsflyer.AppsFlyerController;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.WelcomeController;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.popups.PopupAppFeedback;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.recording.RecordingController;
import com.torvono.earlylearningacademy.recording.RecordingFragment;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * An instance holds per-page state: the page URL that groups its sounds, and the game controller
 * whose cId tags them. Both are fixed or owned here for the life of the bridge.
 */
public class WebInterface {

    /**
     * The hosting activity. Methods cast it to GenericActivity, GenericShellActivity,
     * FragmentActivity, NonMemberActivity or RegpathActivity as each one needs, so a context of
     * another type fails with ClassCastException in those methods.
     */
    private final Context mContext;
    /**
     * The page this bridge answers. destroy sets it to null, so every posted runnable checks it
     * before loading a javascript: URL into it.
     */
    private WebView webView;
    /**
     * Passed as the first argument of every MediaController call, next to the page's uniqueID, so
     * sound IDs are registered and looked up under this page URL.
     */
    private String mURL;
    /**
     * The log tag for every message here, including those from the static dispatchEvent. It is
     * public and not final.
     */
    public static String TAG = WebInterface.class.getSimpleName();

    /**
     * Set once by destroy and never cleared. While it is set, the popup, video, game, recording,
     * reward, session-refresh and print entry points return at once.
     */
    private boolean isDestroyed;
    /**
     * The shared singleton, taken in the constructor. destroy drops only this reference, and the
     * null test at the start of each media method is what stops those methods afterwards.
     */
    private MediaController mediaController;
    /**
     * Owned by this bridge. startActivity, cancelActivity and endActivity drive it, while addSound
     * and isActivityInProgress read its cId and game id.
     */
    private ABCActivityController mABCActivityController;

    /** Instantiate the interface and set the context */
    public WebInterface(Context context, WebView webView, String url) {
        mContext = context;
        this.webView = webView;
        mURL = url;
        // All bridges share the same MediaController, which is why every call into it carries mURL
        // to keep each page's sounds apart.
        mediaController = MediaController.getInstance();
        mABCActivityController = new ABCActivityController();
    }

    public boolean isActivityCompleted() {
        return mABCActivityController.isActivityCompleted();
    }

    public boolean isActivityInProgress() {
        // A game counts as in progress while the controller's game id is positive. For example, an
        // id of 2538345 gives true, while 0 gives false.
        return mABCActivityController.getGameId() > 0;
    }

    public void destroy() {
        // Only sets the flag and drops references. It makes no MediaController call itself and
        // leaves the game controller as it is.
        isDestroyed = true;
        mediaController = null;
        webView = null;
    }

    /**
     * Adds a sound object to the current story child object.
     * @param argumentString The arguments (uniqueID, url, type)
     */
    @JavascriptInterface
    public void addSound(String argumentString) {
        Logger.d(TAG, "addSound() arguments: "+argumentString);
        if (mediaController == null) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        // uniqueID is the page's own key for the sound. It is echoed back to the page in every
        // updateMediaPlayer call for that sound.
        final String uniqueId = arguments.get("uniqueID");
        final String url = arguments.get("url");
        // type is required and is matched by its upper-cased form, so a lower-case name maps to
        // the constant of the same upper-case name. A missing type, or one with no matching
        // constant, throws out of the bridge call.
        ABCSoundPlayer.SoundType soundType = ABCSoundPlayer.SoundType.valueOf(arguments.get("type").toUpperCase());
        // Reports readiness to the page. The callback hops to the UI thread because
        // WebView.loadUrl must run there, then sends updateMediaPlayer(id, 'onLoaded').
        final ABCSoundPlayer.OnABCPreparedListener onPrepared = new ABCSoundPlayer.OnABCPreparedListener() {
            @Override
            public void onPrepared(final ABCSoundPlayer mp) {
                ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The bridge may have been destroyed between preparation and this
                        // runnable, so a null webView means the reply is dropped.
                        if (webView != null) {
                            webView.loadUrl("javascript:updateMediaPlayer('" + toJsStringContent(mp.getUniqueId()) + "', 'onLoaded')");
                            Logger.d(TAG, "webcall onPrepared() uniqueId: " + mp.getUniqueId() + ", uri: " + mp.getUri());
                        }
                    }
                });
            }
        };
        // Registers or reuses the sound under this page URL, tagged with the current game's cId. A
        // null result skips the direct notification below.
        final ABCSoundPlayer player = mediaController.addSound(mURL, url, soundType, onPrepared, uniqueId, mABCActivityController.getCId());

        // The player is already prepared or has completed playback
        if (player != null && (ABCSoundPlayer.PREPARED == player.getState() || player.getState() == ABCSoundPlayer.PLAYBACK_COMPLETED)) {
            ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (webView != null) {
                        webView.loadUrl("javascript:updateMediaPlayer('" + toJsStringContent(player.getUniqueId()) + "', 'onLoaded')");
                        Logger.d(TAG, "addSound onLoaded: unique id: " + player.getUniqueId() + " player is prepared or playback completed " + player.getState());
                    }
                }
            });

        }
    }

    /**
     * Plays the sound specified by the unique ID
     * @param argumentString The arguments required (uniqueID)
     */
    @JavascriptInterface
    public void play(final String argumentString) {
        Logger.d(TAG, "play() arguments: "+argumentString);
        if (mediaController == null) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        final String uniqueId = arguments.get("uniqueID");
        // Answers onComplete at once while the app is in the background, so a page waiting on this
        // sound can move on without playback. This runs before any player lookup, and also when no
        // player exists.
        respondOnCompleteIfInBackground(uniqueId);

        // Null when the page never added this sound, or after stop detached it.
        ABCSoundPlayer player = mediaController.getSound(mURL, arguments.get("uniqueID"));

        if (player != null) {
            // Clears the user-paused mark that pause() sets, since the page is asking for playback
            // again.
            player.setIsUserPaused(false);
            // A pause of this player sends onComplete to the page only if the app is in the
            // background at that moment. In the foreground, a pause sends the page nothing.
            player.setABCOnPauseListener(new ABCSoundPlayer.OnABCPauseListener() {
                @Override
                public void onPause() {
                    respondOnCompleteIfInBackground(uniqueId);
                }
            });
        }
        // Built once and given to MediaController.resume on every branch below. When playback
        // finishes, the page gets updateMediaPlayer(id, 'onComplete') on the UI thread.
        final ABCSoundPlayer.OnABCCompleteListener onComplete = new ABCSoundPlayer.OnABCCompleteListener() {
            @Override
            public void onComplete(final ABCSoundPlayer mp) {
                ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The log line comes before the webView check, so completions after
                        // destroy are still logged.
                        Logger.d(TAG, "webcall onComplete() uniqueId: " + mp.getUniqueId() + ", uri: " + mp.getUri());
                        if (webView != null) {
                            webView.loadUrl("javascript:updateMediaPlayer('" + toJsStringContent(mp.getUniqueId()) + "', 'onComplete')");
                        }
                    }
                });
            }
        };
        // Used only when the player is still preparing. It first tells the page the sound has
        // loaded, then starts playback if the page is visible, or answers onComplete if the app is
        // in the background.
        final ABCSoundPlayer.OnABCPreparedListener onPrepared = new ABCSoundPlayer.OnABCPreparedListener() {
            @Override
            public void onPrepared(final ABCSoundPlayer mp) {
                ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (webView != null) {
                            webView.loadUrl("javascript:updateMediaPlayer('" + toJsStringContent(mp.getUniqueId()) + "', 'onLoaded')");
                        }
                    }
                });

                // View.isShown is false when the view or any ancestor is not visible, so a hidden
                // page does not start playback.
                Logger.d(TAG, "play() resume: " + (webView != null && webView.isShown()));
                if (webView != null && webView.isShown()) {
                    mediaController.resume(mURL, uniqueId, onComplete);
                } else {
                    // With the app in the foreground and the view hidden, this sends nothing, so
                    // the sound stays unplayed and the page gets no reply.
                    respondOnCompleteIfInBackground(uniqueId);
                }
            }
        };

        // There are three cases. An initialized player resumes at once. A preparing player defers
        // to onPrepared above. Any other state, or no player at all, resumes only while the page
        // is shown. For example, a PREPARED player on a visible page plays now, while the same
        // player on a hidden page does not.
        if (player != null && ABCSoundPlayer.INITIALIZED == player.getState()) {
            mediaController.resume(mURL, uniqueId, onComplete);
        } else if (player != null && ABCSoundPlayer.PREPARING == player.getState()) {
            player.setABCOnPreparedListener(onPrepared);
        } else {
            if (webView != null && webView.isShown()) {
                mediaController.resume(mURL, uniqueId, onComplete);
            } else {
                respondOnCompleteIfInBackground(uniqueId);
            }
        }
    }

    /**
     * Tells the page a sound finished without playing it, but only while the application reports
     * being in the background; in the foreground it does nothing. play calls it at the start, from
     * the pause listener, and whenever playback is skipped.
     */
    private void respondOnCompleteIfInBackground(final String uniqueId){
        // The background check runs on the calling thread. The reply itself is posted, since
        // loadUrl needs the UI thread.
        if (CalleRelApplication.getInstance().isBackground()) {
            ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:updateMediaPlayer('" + toJsStringContent(uniqueId) + "', 'onComplete')");
                    }
                }
            });
        }
    }

    /**
     * Pauses the sound specified by the unique ID
     * @param argumentString The arguments required (uniqueID)
     */
    @JavascriptInterface
    public void pause(String argumentString) {
        Logger.d(TAG, "pause() arguments: "+argumentString);
        if (mediaController == null) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, arguments.get("uniqueID"));
        // Only a playing sound is paused and marked user-paused. Pausing an unknown or idle sound
        // does nothing, and play clears the mark again.
        if ( mediaPlayer != null && mediaPlayer.isPlaying() ) {
            mediaPlayer.pause();
            mediaPlayer.setIsUserPaused(true);
        }
    }

    /**
     * Stops the sound specified by the unique ID
     * @param argumentString The arguments required (uniqueID)
     */
    @JavascriptInterface
    public void stop(String argumentString) {
        Logger.d(TAG, "stop() arguments: "+argumentString);
        if (mediaController == null) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        // Stopping works by detaching the sound from MediaController under this page URL, not by
        // pausing the player.
        mediaController.detachSound(mURL, arguments.get("uniqueID"));
    }
    
    /**
     * Sets the loop status of the sound specified by the unique ID
     * @param argumentString The arguments required (uniqueID, loop)
     */
    @JavascriptInterface
    public void setLoop(String argumentString) {
        if (mediaController == null) { return; }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, arguments.get("uniqueID"));
        if (mediaPlayer != null) {
            // Boolean.parseBoolean is true only for "true" in any case. So loop true or TRUE turns
            // looping on, and a missing, numeric or other value turns it off.
            mediaPlayer.setLooping(Boolean.parseBoolean(arguments.get("loop")));
        }
    }

    /**
     * Returns the duration in seconds of the sound specified by the unique ID
     * @apiSample <code>getDuration({"uniqueID":"soundObjectID"})</code><br><br>
     * <code>ex: getDuration({"uniqueID":"queenboldapic18"})</code>
     * @param argumentString The arguments required (uniqueID)
     *
     * @return The duration of the file in seconds as a String.
     * If the sound is not available, the duration will be 0.
     */
    @JavascriptInterface
    public String getDuration(String argumentString) {
        // The bridge returns strings to the page, so every failure path gives "0" instead of null:
        // after destroy, for an unknown uniqueID, or when the player has no duration yet.
        if (mediaController == null) {
            return "0";
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, arguments.get("uniqueID"));
        if (mediaPlayer != null && mediaPlayer.getDurationInSec() != null) {
            return mediaPlayer.getDurationInSec();
        }
        return "0";
    }

    /**
     * Returns the position of the sound specified by the unique ID
     * @apiSample <code>getPosition({"uniqueID":"soundObjectID"})</code><br><br>
     * <code>eg: getPosition({"uniqueID":"queenboldapic18"})</code>
     * @param argumentString The arguments required (uniqueID)
     *
     * @return The position of the file as a String.
     * If the sound is not available, the position will be 0.
     */
    @JavascriptInterface
    public String getPosition(String argumentString) {
        if (mediaController == null) {
            return "0";
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, arguments.get("uniqueID"));
        // As with getDuration, "0" also covers a player whose position is still null.
        if (mediaPlayer != null && mediaPlayer.getPosition() != null) {
            return mediaPlayer.getPosition();
        }
        return "0";
    }

    /**
     * Seeks to a position of the sound specified by the unique ID
     * @apiSample <code>setPosition({"uniqueID":"soundObjectID", "position":30})</code><br><br>
     * <code>eg: setPosition({"uniqueID":"queenboldapic18", "position":30})</code>
     * @param argumentString The arguments required (uniqueID, position)
     *
     * If the sound is not available, it will do nothing.
     */
    @JavascriptInterface
    public void setPosition(String argumentString) {
        Logger.d(TAG, "setPosition() argumentString: "+argumentString);
        if (mediaController == null) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        // The position string goes to the player unconverted. For example, setPosition({uniqueID,
        // position:30}) passes "30". An unknown or empty uniqueID does nothing.
        ABCSoundPlayer mediaPlayer = mediaController.getSound(mURL, arguments.get("uniqueID"));
        if (mediaPlayer != null) {
            if (!Utils.isEmpty(arguments.get("uniqueID"))) {
                mediaController.getSound(mURL, arguments.get("uniqueID")).setPosition(arguments.get("position"));
            }
        }
    }

    /**
     * Displays a popup of the url specified
     * @apiSample <code>showPopup({"url":"<url>"})</code>
     * @param argumentString The arguments required (url)
     */
    @JavascriptInterface
    public void showPopup(String argumentString) {
        Logger.d(TAG, "showPopup() argumentString: "+argumentString);
        if (isDestroyed) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        String url = arguments.get("url");

        // A password value of "true", in any case, puts PopupPassword in front of the popup. Only
        // a valid password leads on to it, and a cancelled prompt shows nothing.
        if ("true".equalsIgnoreCase(arguments.get("password"))) {
            PopupPassword popupPassword = PopupPassword.newInstance();
            popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                @Override
                public void onPasswordValid() {
                    // Re-enters with a key=value string that carries only the url, so the second
                    // pass has no password flag and reaches the popup branch. This relies on
                    // Utils.convertToHashtable reading that form.
                    showPopup("url=" + url);
                }
            });
            popupPassword.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
        }
        else {
            try {
                // An empty or missing url shows nothing and raises no error.
                if (!Utils.isEmpty(url)) {
                    // Any url containing feedback.php opens the native feedback popup instead of a
                    // web page.
                    if(url.contains("feedback.php")) {
                        PopupAppFeedback popupAppFeedback = PopupAppFeedback.newInstance();
                        popupAppFeedback.show(((GenericActivity) mContext).getSupportFragmentManager());
                    }
                    else {
                        // The url arrives URL-encoded and is decoded first, so %2Fpage.html
                        // becomes /page.html. The popup's WebFragment is built with
                        // updateParentWebView(true), and its size comes from DisplayHelper.
                        WebFragment webFragment = WebFragment
                                .builder()
                                .initUrlWithoutHost(URLDecoder.decode(url, "UTF-8"))
                                .updateParentWebView(true)
                                .build();
                        ((GenericActivity) mContext).showPopup(webFragment, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
                    }
                }
            }
            catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this path only logs.
                Logger.e(TAG,"showPopup() Failed to pop up a webview: "+e.toString());
            }
        }
    }

    /**
     * Opens a native video player to play the url specified.
     * OR opens the theater movie player for the specified movieId
     *
     * @apiSample <code>showVideo({"url":"<video url>"})</code>
     *
     * @param argumentString The arguments required (url)
     */
    @JavascriptInterface
    public void showVideo(final String argumentString) {
        Logger.d(TAG, "showVideo() argumentString: "+argumentString);
        if (isDestroyed) {
            return;
        }
        ((GenericActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
                try {
                    // A movieId key, even with an empty value, selects the in-app theater player.
                    // Without it, the url goes to VideoPlayerActivity.
                    if( arguments.containsKey("movieId") ){
                        // Show the theater movie player fragment
                        ShoppingTheaterMoviePlayerFragment frag   =  new ShoppingTheaterMoviePlayerFragment();
                        // Missing keys become "" or false, so the fragment always finds every
                        // entry it reads.
                        Bundle args = new Bundle();
                        args.putString("url", arguments.get("url"));
                        args.putString("movieId", arguments.get("movieId") != null ? arguments.get("movieId") : "");
                        args.putString("groupId", arguments.get("groupId") != null ? arguments.get("groupId") : "");
                        args.putString("pathid", arguments.get("pathid") != null ? arguments.get("pathid") : "");
                        args.putString("lessonid", arguments.get("lessonId") != null ? arguments.get("lessonId") : "");
                        args.putBoolean("startFullScreen", arguments.get("startFullScreen") != null ? Boolean.parseBoolean(arguments.get("startFullScreen")) : false);
                        args.putBoolean("hideControls", arguments.get("hideControls") != null ? Boolean.parseBoolean(arguments.get("hideControls")) : false);
                        args.putString("pathid", arguments.get("pathid") != null ? arguments.get("pathid") : "");
                        // lessonid can come from either spelling. It is filled from lessonId
                        // first, then overwritten by lessonid when that key exists. For example,
                        // {lessonId:7} gives "7", and {lessonId:7, lessonid:9} gives "9".
                        args.putString("lessonid", arguments.get("lessonid") != null ? arguments.get("lessonid") : args.getString("lessonid"));
                        // Once the arguments are attached, the fragment replaces the shell's
                        // content. popWebView "true" passes FragmentFlags.POP_BACK_STACK; anything
                        // else passes no flags.
                        frag.setArguments(args);

                        ((GenericShellActivity)mContext).replaceContentFragment(
                                frag, Boolean.parseBoolean(arguments.get("popWebView")) ? FragmentFlags.POP_BACK_STACK : 0);
                    }
                    else {
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        // The url is URL-decoded into the videoURL extra. A NonMemberActivity
                        // starts the player for a result under its VIDEO_PLAYER request code, so
                        // it is called back when the player closes; any other context starts the
                        // player plainly.
                        intent.putExtra("videoURL", URLDecoder.decode(arguments.get("url"), "UTF-8"));

                        // Start the activity
                        if (mContext instanceof NonMemberActivity) {
                            ((NonMemberActivity) mContext).startActivityForResult(intent, NonMemberActivity.VIDEO_PLAYER);
                        }
                        else {
                            mContext.startActivity(intent);
                        }
                    }
                }
                catch (UnsupportedEncodingException e) {
                    Logger.e(TAG,"Failed to open a video activity.",e);
                }
            }
        });
    }

    /**
     * Closes and removes the popup
     * @apiSample <code>hidePopup()</code><br>
     * or
     * <code>hidePopup({"url":"load://home-nonmember-feedwindow.html?","popup":"true"})</code>
     */
    @JavascriptInterface
    public void hidePopup() {
        if (isDestroyed) {
            return;
        }
        ((GenericActivity) mContext).hidePopup();
    }

    /**
     * Closes and removes the popup when arguments are provided
     * @apiSample <code>{"url":"load://home-nonmember-feedwindow.html?","popup":"true"}</code>
     *
     * @param argumentString The arguments required (url, popup)
     */
    @JavascriptInterface
    public void hidePopup(String argumentString) {
        Logger.d(TAG,"hidePopup() argumentString: "+argumentString);
        if (isDestroyed) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);

        // popup defaults to false when absent, and any value other than "true" also counts as
        // false.
        boolean popup = (arguments.get("popup") != null) ? Boolean.parseBoolean(arguments.get("popup")) : false;

        if (Utils.isEmpty(arguments.get("url"))) {
            hidePopup();
        }
        else if (!popup) {
            // The popup is closed before the content is replaced, so the new WebFragment becomes
            // the visible screen and not the popup's.
            hidePopup();
            ((GenericShellActivity) mContext).replaceContentFragment(WebFragment
                    .builder()
                    .initUrl(arguments.get("url"))
                    .build());
        }
        else {
            // If no popup is open, the popup true case does nothing at all.
            PopupFragment popupFragment = ((GenericActivity) mContext).getPopupFragment();
            if (popupFragment != null) {
                popupFragment.replaceFragment(WebFragment
                        .builder()
                        .initUrl(arguments.get("url"))
                        .build());
            }
        }
    }

    /**
     * Begins an ABCActivity
     * @apiSample <code>startActivity({"cid":"2538345", "gameid" : "2538345"})</code>
     * @param argumentString The arguments required (cid, gameid)
     */
    @JavascriptInterface
    public void startActivity(String argumentString) {
        Logger.d(TAG, "startActivity() argumentString: "+argumentString);
        if (isDestroyed) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);

        // JavaScript keys map onto Params with some renaming: cid to cId, gameid to gameId,
        // groupid to groupId, pathid to pathId, lessonid to lessonId and goToUrl to goTo. Absent
        // keys leave the matching fields null.
        ABCActivityController.Params params = new ABCActivityController.Params();
        params.cId = arguments.get("cid");
        params.gameId = arguments.get("gameid");
        params.instance = arguments.get("instance");
        params.level = arguments.get("level");
        params.groupId = arguments.get("groupid");
        params.pathId = arguments.get("pathid");
        params.lessonId = arguments.get("lessonid");
        params.memberLessonId = arguments.get("memberLessonId");
        params.goTo = arguments.get("goToUrl");
        // Event tracking is always requested for games started from a page.
        params.trackEvent = true;

        // addSound and isActivityInProgress later read this same controller's cId and game id.
        mABCActivityController.startABCActivity(params);
    }

    /**
     * Cancels an ABCActivity
     * @apiSample <code>cancelActivity()</code>
     * Currently takes no arguments.
     */
    @JavascriptInterface
    public void cancelActivity() {
        Logger.d(TAG,"cancelActivity()");
        if (isDestroyed) {
            return;
        }
        mABCActivityController.cancelABCActivity();
    }

    /**
     * Ends an ABCActivity with the score provided.
     * @apiSample <code>endActivity({"score":"87"})</code>
     * @param argumentString The arguments required (score)
     */
    @JavascriptInterface
    public void endActivity(String argumentString) {
        Logger.d(TAG,"endActivity() argumentString: "+argumentString);
        if (isDestroyed) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        // score is passed as the raw string, for example "87", or as null when the key is missing.
        mABCActivityController.endABCActivity(arguments.get("score"));
    }

    /**
     * Opens the recording fragment, or shows a message if the microphone
     * or the recording permission is missing.
     * @apiSample <code>startRecording({"cid":"2538345", "type":"English Male", "uri":"/recordingfragment.html","pageSection":"storyStage"})</code>
     *
     * @param argumentString The arguments required (cId, type, uri, pageSection)
     */
    @JavascriptInterface
    public void startRecording(String argumentString) {
        Logger.d(TAG,"startRecording() argumentString: "+argumentString);
        if(isDestroyed) {
            return;
        }

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);

        // The checks run in order, microphone before permission, and each failure only shows a
        // message popup. The fragment opens only when both pass, and a recording fragment already
        // on screen is not added a second time.
        if(!RecordingController.hasMicrophone()){
            final String title = mContext.getString(R.string.popup_rec_missing_microphone_title);
            final String body = mContext.getString(R.string.popup_rec_missing_microphone_body);
            PopupMessage.newInstance(title, body, true)
                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
        }
        else if(!RecordingController.hasRecordingPermission()){
            final String title = mContext.getString(R.string.popup_rec_missing_permission_title);
            final String body = mContext.getString(R.string.popup_rec_missing_permission_body);
            PopupMessage.newInstance(title, body, true)
                    .show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
        }
        else if (!((GenericActivity) mContext).isRecordingFragmentVisible())
            ((GenericShellActivity) mContext).addFragment(
                    RecordingFragment.newInstance(
                        arguments.get("cid"),
                        arguments.get("type"),
                        arguments.get("uri"),
                        arguments.get("pageSection")
            ),
                    RecordingFragment.class.getSimpleName()
            );
    }

    /**
     * Pet Park - sends a pet experience reward for the used item.
     * @param argumentString The arguments required (petItemId)
     */
    @JavascriptInterface
    public void updatePetParkRewards(String argumentString) {
        Logger.d(TAG,"updatePetParkRewards() argumentString: "+argumentString);
        if (isDestroyed) {
            return;
        }

        // Convert the argument string to a hashtable
        final Hashtable<String, String> args = Utils.convertToHashtable(argumentString);
        // Posts a form request to the petParkRewards endpoint through the shared Volley queue. The
        // response body is ignored and no error listener is set, so the page gets no reply either
        // way.
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST, Config.getInstance().constructUrl(mContext.getString(R.string.petParkRewards)),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // do nothing for success
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it builds the body, so the current user's id is read
                // at send time. The page's petItemId is sent as useditemid.
                Map<String, String> params = new HashMap<>();
                params.put("action","give_pet_exp");
                params.put("useditemid", args.get("petItemId"));
                params.put("userid", SessionController.getInstance().getCurrentUser().userId);
                return params;
            }
        };

        VolleySingleton.getInstance().getRequestQueue().add(jsObjRequest);
    }

    /**
     * Updates the User session
     * @apiSample <code>updateUser()</code>
     * Takes no arguments.
     */
    @JavascriptInterface
    public void updateUser() {
        Logger.d(TAG, "updateUser()");
        if (isDestroyed) {
            return;
        }

        // Refreshes the session asynchronously, and only success is handled.
        SessionController.getInstance().refreshSession(new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                // Notify activities subscribed to session updates
                Intent intent = new Intent("actionSessionUpdated");
                // Sent through LocalBroadcastManager on the application context, so any receiver
                // registered for actionSessionUpdated hears it, whichever activity owns it.
                LocalBroadcastManager.getInstance(CalleRelApplication
                        .getInstance()
                        .getApplicationContext())
                        .sendBroadcast(intent);
            }
        });
    }

    /**
     * Updates the user session avatar to the url provided.
     * @apiSample <code> updateAvatar({"url":"avatar.png"})</code>
     * @param argumentString The arguments required (url)
     */
    @JavascriptInterface
    public void updateAvatar(String argumentString) {
        Logger.d(TAG,"updateAvatar() argumentString: "+argumentString);

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        String url = arguments.get("url");
        SessionController.getInstance().updateAvatar(url);
    }

    /**
     * @deprecated Use updatePassword & SessionController.relogin()
     *
     * @param argumentString The arguments required (password)
     */
    @JavascriptInterface
    @Deprecated
    public void reloginUser(String argumentString) {
        Logger.d(TAG, "reloginUser()");
        // Stores the new password first. An empty one sends the user to login, and the relogin
        // below is still attempted.
        updatePassword(argumentString);
        final SessionController sessionController = SessionController.getInstance();
        ((GenericActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A valid session with an API token logs in again with no listener. A valid
                // session without a token does nothing. An invalid session opens the intro screen.
                if(SessionController.isSessionValid()) {
                    if(APIController.getInstance().isTokenSet()) {
                        sessionController.relogin(null);
                    }
                } else {
                    NavigationHelper.launchIntro(mContext);
                }
            }
        });
    }

    /**
     * Updates the user session password to the new password provided.
     * @apiSample <code> updatePassword("password")</code>
     * @param argumentString The arguments required (password)
     */
    @JavascriptInterface
    public void updatePassword(String argumentString) {
        Logger.d(TAG, "updatePassword()");

        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        String password = arguments.get("password");

        // An empty or missing password is not stored. The user is sent to login with the relogin
        // message instead, posted to the UI thread.
        if(Utils.isEmpty(password)) {
            ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NavigationHelper.launchLogin(mContext, mContext.getString(R.string.account_update_relogin));
                }
            });
        } else {
            SessionController.getInstance().updatePasssword(password);
        }
    }
    
    /**
     * Updates the users total tickets to the newly provided amount
     * @apiSample <code>updateTotalTickets({"ticketTotal":5000})</code>
     * @param argumentString The arguments required (ticketTotal)
     */
    @JavascriptInterface
    public void updateTotalTickets(String argumentString) {
        Logger.d(TAG,"updateTotalTickets() argumentString: "+argumentString);

        // Convert the argument string to a hashtable
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        // ticketTotal must be an integer: 5000 or "5000" gives 5000. A missing or non-numeric
        // value makes Integer.valueOf throw NumberFormatException out of the bridge call.
        int ticketTotal = Integer.valueOf( arguments.get("ticketTotal") );
        SessionController.getInstance().updateTicketTotal(ticketTotal);
    }

    /**
     *
     * @param step Sets the step in the RegPath activity.
     */
    @JavascriptInterface
    public void progressRegPath(int step) {
        Logger.d(TAG,"progressRegPath() step: "+step);
        // Acts only when hosted by RegpathActivity; anywhere else it does nothing. Any exception
        // from the step change is logged and not rethrown.
        try {
            if(mContext instanceof  RegpathActivity) {
                ((RegpathActivity) mContext).progressRegPath(step);
            }
        } catch(Exception e) {
            Logger.e(TAG,"Failed to open a video activity.",e);
        }
    }

    /**
     * Relogin the user.
     * @param argumentString Unused
     */
    @JavascriptInterface
    public void registrationComplete(String argumentString) {
        Logger.d(TAG,"registrationComplete() argumentString: "+argumentString);

        relogin();
    }

    /**
     * @deprecated
     */
    @JavascriptInterface
    @Deprecated
    public void regpathComplete() {
        Logger.d(TAG,"regpathComplete()");
        // Delegates to the one-argument form with an empty string, which is ignored there.
        regpathComplete("");
    }

    /**
     * Relogin the user.
     */
    @JavascriptInterface
    public void regpathComplete(String argumentString) {
        Logger.d(TAG,"regpathComplete() argumentString: "+argumentString);
        relogin();
    }

    private void relogin() {
        Logger.d(TAG, "relogin()");
        // Read before branching, because both the failure path and the missing-token path show it
        // on the login screen.
        final String message = mContext.getResources().getString(R.string.thank_you_for_registering);

        final SessionController sessionController = SessionController.getInstance();

        // A valid session with a token logs in again, then follows the server's navigateTo, or
        // falls back to login on failure. A valid session without a token goes straight to login.
        // An invalid session goes to the intro screen.
        if (SessionController.isSessionValid()) {
            if(APIController.getInstance().isTokenSet()) {
                sessionController.relogin(new SessionController.Listener() {

                    @Override
                    public void onNavigateTo(String navigateTo) {
                        NavigationHelper.handleGoToNavigation((GenericActivity) mContext, navigateTo, true);
                    }

                    @Override
                    public void onFailure(GenericFailureDTO failure) {
                        NavigationHelper.launchLogin(mContext, message);
                    }
                });
            } else {
                NavigationHelper.launchLogin(mContext, message);
            }
        } else {
            NavigationHelper.gotoIntro(mContext);
        }
    }


    /**
     * Load the puzzle in the webView
     */
    @JavascriptInterface
    public void makePuzzle(String argumentString) {
        Logger.d(TAG, "makePuzzle() argumentString: " + argumentString);

        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        // Builds the jigsaw address from the configured base, appends imgurl as given without
        // encoding, and lets DisplayHelper add the screen dimension parameters. For example,
        // imgurl pic.png yields the jigsaw url, then ?imgurl=pic.png, then those parameters.
        final String url = DisplayHelper
                .getInstance()
                .appendDimenParams(
                        Config.getInstance().constructUrl(mContext.getString(R.string.puzzles_jigsaw)) +
                        "?imgurl=" + arguments.get("imgurl")
                );

        ((GenericActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Replaces the current page in this same WebView instead of opening a new screen.
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Goes the the LoginActivity and can display a message
     * @apiSample
     * <code>goLogin({"message":"Invalid username or password.", "cangoback", "true"})</code>
     * The cangoback is a boolean value for allowing the back button on the LoginActivity.
     */
    @JavascriptInterface
    public void goLogin(String argumentString) {
        Logger.d(TAG, "goLogin() argumentString: " + argumentString);

        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        // The defaults are cangoback true, popup false and message empty, so goLogin() with no
        // keys calls goToLogin with an empty message.
        final boolean canGoBack = (arguments.get("cangoback") != null) ? Boolean.parseBoolean(arguments.get("cangoback")) : true;
        final boolean isPopup = (arguments.get("popup") != null) ? Boolean.parseBoolean(arguments.get("popup")) : false;
        final String message = (arguments.get("message") != null) ? arguments.get("message") : "";

        ((GenericActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // popup wins over cangoback. Otherwise cangoback true uses goToLogin and false
                // uses launchLogin, both passing the message.
                if (isPopup) {
                    NavigationHelper.showLoginPopup(mContext);
                } else if (canGoBack) {
                    NavigationHelper.goToLogin(mContext, message);
                } else {
                    NavigationHelper.launchLogin(mContext, message);
                }
            }
        });
    }

    /**
     * Opens an external URL
     * @apiSample <code>openUrl({"url":"http://www.example"}</code>
     * @param argumentString The arguments required (url)
     */
    @JavascriptInterface
    public void openUrl(String argumentString) {

        Logger.d(TAG, "openUrl() argumentString: " + argumentString);
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        final String url = arguments.get("url");
        // An empty or missing url is only logged, and no external view is opened.
        if (!Utils.isEmpty(url)) {
            ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NavigationHelper.openExternalURL(mContext, url);
                }
            });
        } else {
            Logger.d(TAG, "Attempting to open an empty url via openUrl.");
        }

    }

    /**
     * Opens a full-screen URL in the platform web view
     * @apiSample <code>openInternalUrl({"url":"http://", "orientation":"landscape", "device":"all")</code>
     *
     * @param argumentString The arguments required is a url, and the orientation can be specified (url, orientation, device)
     */    
    @JavascriptInterface
    public void openInternalUrl(String argumentString) {
        Logger.d(TAG, "openInternalUrl() argumentString: " + argumentString);
        
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        String url = arguments.get("url");

        // orientation defaults to landscape and device to all, so a bare url opens in landscape on
        // any device.
        String orientation = (arguments.get("orientation") != null) ? arguments.get("orientation") : "landscape";
        String device = (arguments.get("device") != null) ? arguments.get("device") : "all";

        Intent intent = new Intent(mContext, FullscreenWebActivity.class);
        intent.putExtra("url", url);

        // The orientation extra is added only when device matches the hardware. For example,
        // device tablet on a phone adds no orientation, and neither does an unknown device value.
        if (device.equalsIgnoreCase("all")) {
            intent.putExtra("orientation", orientation);
        }
        else if (device.equalsIgnoreCase("phone") && !Utils.isTablet(mContext)) {
            intent.putExtra("orientation", orientation);
        }
        else if (device.equalsIgnoreCase("tablet") && Utils.isTablet(mContext)) {
            intent.putExtra("orientation", orientation);
        }

        // The current activity finishes straight after, so the full-screen page replaces it and is
        // not stacked on top of it.
        mContext.startActivity(intent);
        ((GenericActivity) mContext).finish();
    }

    /**
     * Logs out the current user and then navigates to the NonMemeberActivity
     * @param argumentString The arguments (none)
     */
    @JavascriptInterface
    public void logout(String argumentString) {
        Logger.d(TAG, "logout() argumentString: " + argumentString);
        // The background time is saved before the logout request. Navigation to the non-member
        // screen waits for logout success and runs on the UI thread; on failure nothing moves.
        WelcomeController.getInstance().saveBackgroundTime();
        SessionController.getInstance().logout(new SessionController.Listener() {
            @Override
            public void onSuccess(String response) {
                ((GenericActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NavigationHelper.launchNonMember(mContext);
                    }
                });
            }
        });
    }


    /**
     * Logs in the current user and then navigates to the proper page
     * @apiSample <code>login({"username":"user@example", "password":"************"})</code>
     * @param argumentString The arguments required (username, password, navigate)
     */
    @JavascriptInterface
    public void login(String argumentString) {
        Logger.d(TAG, "login()");
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);

        String username = arguments.get("username");
        String password = arguments.get("password");
        final String navigate = arguments.get("navigate");

        // Nothing happens when either the username or the password is empty, and the page gets no
        // reply.
        if(!Utils.isEmpty(username) && !Utils.isEmpty(password)) {
            SessionController.getInstance().login(username, password, new SessionController.Listener() {
                @Override
                public void onNavigateTo(String navigateTo) {
                    // navigate "false", in any case, makes the login silent: no navigation on
                    // success and no login screen on failure. Any other value, or none, navigates.
                    // For example, navigate false with a wrong password leaves the page where it
                    // is.
                    if (!"false".equalsIgnoreCase(navigate)) {
                        NavigationHelper.handleGoToNavigation((GenericActivity) mContext,
                                navigateTo, true);
                    }
                }

                @Override
                public void onFailure(GenericFailureDTO failure) {
                    if (!"false".equalsIgnoreCase(navigate)) {
                        NavigationHelper.launchLogin(mContext,
                                failure.message);
                    }
                }
            });
        }
    }

    /**
     * An interface to help with floating header and scroll
     * @apiSample <code>setKeyboardOffset({"offset":"0", "scale":"1"})</code>
     */
    @JavascriptInterface
    public void setKeyboardOffset(String argumentString) {
        Logger.d(TAG, "setKeyboardOffset() argumentString: " + argumentString);

        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        float scale = 1;
        // scale falls back to 1 when it is missing or not a number, because Float.parseFloat
        // throws for null or for text such as abc, and the catch resets it.
        try {
            scale = Float.parseFloat(arguments.get("scale"));
        }
        catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            scale = 1;
        }

        // offset has no fallback: it must be present and numeric, for example "0". The pair goes
        // to the static state of AndroidBug5497Workaround.
        AndroidBug5497Workaround.setWebpageData(Float.parseFloat(arguments.get("offset")), scale);
    }

    /**
     * Switch the user
     * @apiSample <code>switchUser({"userId":"12345"})</code>
     * @param argumentString The argument required is the userId
     */
    @JavascriptInterface
    public void switchUser(String argumentString) {
        Logger.d(TAG, "switchUser() argumentString: " + argumentString);

        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        String userId = arguments.get("userId");

        // An empty or missing userId switches nothing.
        if(!Utils.isEmpty(userId)) {
            final SessionController sessionController = SessionController.getInstance();
            // Switches the session to userId, then logs in again once the switch succeeds. Only a
            // navigateTo from that relogin moves the app.
            sessionController.switchToUser(userId, new SessionController.Listener() {
                @Override
                public void onError(Exception error) {

                }

                @Override
                public void onFailure(GenericFailureDTO failure) {

                }

                @Override
                public void onSuccess(String response) {
                    sessionController.relogin( new SessionController.Listener() {
                        @Override
                        public void onFailure(GenericFailureDTO failure) {
                            if(failure.code == APIController.ERROR_INVALID_TOKEN) {

                            } else if (failure.code == APIController.ERROR_ACTION_INVALID) {
                                // TODO: Display Error Message to the User
                            }
                        }

                        @Override
                        public void onSuccess(String response) {
                            Logger.d(TAG,"switchUser() relogin success: "+response);
                        }

                        @Override
                        public void onNavigateTo(String navigateTo) {
                        // Navigation happens only when the context is a GenericActivity. Otherwise
                        // the target is just logged.
                        if(mContext instanceof GenericActivity) {
                            NavigationHelper.handleGoToNavigation((GenericActivity) mContext, navigateTo, true);
                        }
                            Logger.d(TAG,"switchUser() onNavigateTo: "+navigateTo);
                        }
                    });
                }
            });
        }
    }

    /**
     * Output a debug log message with the given tag
     * @apiSample <code>consoleLog({"tag":"QuizShowGameActivity", "message":"this is the message"})</code>
     *
     * @param argumentString The arguments required (tag, message)
     */
    @JavascriptInterface
    public void consoleLog(String argumentString) {
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        // Logs under the tag supplied by the page, not under TAG, and writes a null tag or message
        // as given.
        Logger.d(arguments.get("tag"), arguments.get("message"));
    }

    /**
     * Logs a Swrve user property call; nothing is sent.
     *
     * @param argumentString The arguments
     */
    @JavascriptInterface
    public void trackSwrveUserProperty(String argumentString) {
        Logger.d(TAG, "trackSwrveUserProperty() argumentString: "+argumentString);

    }

    /**
     * Logs a Swrve event call; nothing is sent.
     *
     * @param argumentString The arguments
     */
    @JavascriptInterface
    public void trackSwrveEvent(String argumentString) {
        Logger.d(TAG, "trackSwrveEvent() argumentString: "+argumentString);

    }

    /**
     * Show the soft keyboard
     *
     * @param argumentString No args
     */
    @JavascriptInterface
    public void showSoftKeyboard(String argumentString) {
        Logger.d(TAG, "showSoftKeyboard() argumentString: " + argumentString);

        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Shown for the page's view: a toggle would hide a keyboard already shown.
        if (webView != null) {
            inputMethodManager.showSoftInput(webView, InputMethodManager.SHOW_FORCED);
        }
        // The application-wide keyboard flag is set even when webView is null and no keyboard was
        // requested.
        CalleRelApplication.setKeyboardVisible(true);
    }

    /**
     * Hide the soft keyboard
     *
     * @param argumentString No args
     */
    @JavascriptInterface
    public void hideSoftKeyboard(String argumentString) {
        Logger.d(TAG, "hideSoftKeyboard() argumentString: " + argumentString);

        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hidden through the page's window: a toggle would show a keyboard already hidden.
        if (webView != null) {
            inputMethodManager.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
        // The flag is cleared even when webView is null and nothing was hidden.
        CalleRelApplication.setKeyboardVisible(false);
    }

    /**
     * Print the content at the designated url or if image send the base64 encoded image
     * @apiSample <code>print({"url":"<image url>", "encodedString":"<base64 image>"})</code>
     *
     * @param argumentString The arguments specify url of image or the base64 encoded image string
     */
    @JavascriptInterface
    public void print(String argumentString) {
        Logger.d(TAG, "print() argumentString: " + argumentString);
        if (isDestroyed) {
            return;
        }
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);

        // A non-empty encodedString takes priority over url. It is printed as a base64 image;
        // otherwise url is printed.
        boolean isBitmap = !Utils.isEmpty(arguments.get("encodedString"));

        String s = isBitmap ? arguments.get("encodedString") : arguments.get("url");
        Utils.print((FragmentActivity) mContext, s, isBitmap);
    }

    /**
     * Shows a loading spinner
     * @apiSample <code>showSpinner()</code>
     *
     * @param argumentString Unused
     */
    @JavascriptInterface
    public void showSpinner(String argumentString) {
        Logger.d(TAG, "showSpinner() argumentString: " + argumentString);
        final GenericActivity activity = (GenericActivity) mContext;
        // Posted because bridge calls arrive off the UI thread. The cast to GenericActivity
        // happens before posting, on the calling thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showLoadingScreen();
            }
        });
    }

    /**
     * Forwards eventName and eventValue to AppsFlyerController exactly as given. Either may be
     * null if its key is absent.
     */
    @JavascriptInterface
    public void trackAppsFlyerEventWithParameters(String argumentString) {
        Logger.d(TAG, "trackAppsFlyerEventWithParameters() argumentString: "+argumentString);

        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        String eventName = arguments.get("eventName");
        String eventValue = arguments.get("eventValue");

        AppsFlyerController.getInstance().sendEvent(eventName, eventValue);
    }

    @JavascriptInterface
    public void setAppsFlyerCustomerID(String argumentString) {
        Logger.d(TAG, "setAppsFlyerCustomerID() argumentString: "+argumentString);

        // The customer id is read from the customer_id key and passed through as given.
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        String customerId = arguments.get("customer_id");
        AppsFlyerController.getInstance().setCustomerId(customerId);
    }

    @JavascriptInterface
    public void setAppsFlyerCurrencyCode(String argumentString) {
        Logger.d(TAG, "setAppsFlyerCurrencyCode() argumentString: "+argumentString);

        // The currency code is read from the currency_code key and passed through unchanged.
        Hashtable<String, String> arguments = Utils.convertToHashtable(argumentString);
        String currencyCode = arguments.get("currency_code");
        AppsFlyerController.getInstance().setCurrency(currencyCode);
    }

    /**
     * Hides the loading spinner
     * @apiSample <code>hideSpinner()</code>
     *
     * @param argumentString Unused
     */
    @JavascriptInterface
    public void hideSpinner(String argumentString) {
        Logger.d(TAG, "hideSpinner() argumentString: " + argumentString);

        final GenericActivity activity = (GenericActivity) mContext;
        // Like showSpinner, this only posts the change. The loading screen hides when the UI
        // thread runs it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideLoadingScreen();
            }
        });
    }

    /**
     * Dispatch an event.
     * @param webView  The webview that will intercept the event
     * @param event    The javascript event to dispatch
     */
    public static void dispatchEvent(WebView webView, String event) {
        Logger.d(TAG, "dispatchEvent() event: " + event);
        // Must run on the UI thread, as WebView.loadUrl requires, and webView must not be null. It
        // calls the page's androidDispatchEvent with the event escaped, so done becomes
        // androidDispatchEvent('done').
        webView.loadUrl("javascript:androidDispatchEvent('" + toJsStringContent(event) + "');");
    }

    /**
     * Encodes a value as the content of a single-quoted JavaScript string literal.
     * Characters other than ASCII letters and digits are written as unicode escapes.
     */
    private static String toJsStringContent(String value) {
        // String.valueOf turns a null value into the text null, so a missing id reaches the page
        // as 'null'.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only ASCII letters and digits pass through. Everything else, including quotes,
            // backslashes and line breaks, is written as a four-digit hex escape.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }
}
