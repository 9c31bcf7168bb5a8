/*
 * Wraps the Android MediaPlayer and mirrors its lifecycle in mState, so that calls made in a state
 * the framework would reject are ignored or deferred instead of reaching it. configure turns a uri
 * into a data source: a uri without "http" goes through APIController's getRealCDN, and every uri
 * passes through Utils.withInternationalCookie. A start() issued before preparation sets
 * mStartIsCalled, and onPrepared replays it. Framework callbacks update mState first and are then
 * forwarded to the optional ABC listeners. Background sounds play at half volume, loop, and
 * restart themselves on completion. The timestamp is the only key used to order players.
 */
package com.torvono.earlylearningacademy.controller;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import java.io.IOException;

/**
 * Registers itself in the constructor as its own prepared, seek, error and completion listener, so
 * every framework event passes through the overrides below.
 */
public class ABCSoundPlayer extends MediaPlayer
        implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener, Comparable<ABCSoundPlayer> {

    static public enum SoundType {
        CONTENT, BACKGROUND, ROLLOVER, EFFECT, BUTTON
    }

    public interface OnABCCompleteListener {
        void onComplete(ABCSoundPlayer mp);
    }

    public interface OnABCPreparedListener {
        void onPrepared(ABCSoundPlayer mp);
    }

    public interface OnABCSeekListener {
        void onSeek(ABCSoundPlayer mp);
    }

    public interface OnABCPauseListener {
        void onPause();
    }

    private static final String TAG = ABCSoundPlayer.class.getSimpleName();

    /**
     * The values rise through the lifecycle, so isResetable can use a single >= PREPARED test.
     * There is no error state: onError maps failures to PLAYBACK_COMPLETED.
     */
    public static final int IDLE = 0;
    public static final int INITIALIZED = 1;
    public static final int PREPARING = 2;
    public static final int PREPARED = 3;
    public static final int STARTED = 4;
    public static final int PAUSED = 5;
    public static final int PLAYBACK_COMPLETED = 6;
    public static final int STOPPED = 7;

    // state listener
    protected OnABCCompleteListener mABCOnCompleteListener;
    protected OnABCPreparedListener mABCOnPreparedListener;
    protected OnABCSeekListener mABCOnSeekListener;
    protected OnABCPauseListener mABCOnPauseListener;

    // player properties
    protected int mState;
    /**
     * Set when start() arrives before playback is possible. onPrepared consumes it, and pause,
     * reset and onError clear it.
     */
    protected boolean mStartIsCalled;
    private int cId;

    protected final SoundType mSoundType;
    private String uniqueId;
    private String uri;

    /**
     * Read only by compareTo and getTimeStamp; nothing in this class assigns it except
     * setTimeStamp.
     */
    private long timestamp;

    private boolean isUserPaused = false;

    public ABCSoundPlayer(SoundType type) {
        super();
        mSoundType = type;
        mState = IDLE;

        setOnPreparedListener(this);
        setOnSeekCompleteListener(this);
        setOnErrorListener(this);
        setOnCompletionListener(this);
    }

    /**
     * Requires IDLE, because it sets the data source. It does not prepare, so the caller still
     * needs prepare() or prepareAsync(). The "http" test matches anywhere in the string, so
     * "sounds/a.mp3" is resolved through the CDN lookup while a full web address is used
     * unchanged.
     */
    public void configure(final String configurUri) throws IOException {
        setUri(configurUri);

        String finalUri = configurUri;
        if (!configurUri.contains("http")) {
            finalUri = APIController.getInstance().getRealCDN(configurUri);
        }

        finalUri = Utils.withInternationalCookie(finalUri);

        Logger.d(TAG, "configure() uri: " + finalUri);
        setDataSource(finalUri);

        setAudioStreamType(AudioManager.STREAM_MUSIC);

        if (this.getSoundType() == SoundType.BACKGROUND) {
            setVolume(0.5f, 0.5f);
            setLooping(true);
        }
    }

    /**
     * The descriptor overload is not overridden, so INITIALIZED is set here by hand. A failure is
     * only logged, leaving mState unchanged. The finally block closes the descriptor whether or
     * not the framework accepted it.
     */
    public void setDataSource(Context context, int resid) {
        // Find the content by id
        AssetFileDescriptor afd;
        try {
            afd = context.getResources().openRawResourceFd(resid);
            if (afd != null) {
                try {
                    this.setDataSource(afd.getFileDescriptor(),
                            afd.getStartOffset(), afd.getLength());
                    mState = INITIALIZED;
                } finally {
                    afd.close();
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "create failed:", e);
            // fall through
        }
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mState = INITIALIZED;
        super.setDataSource(path);
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        // Synchronous path: PREPARED is recorded only if the framework call returns without
        // throwing.
        super.prepare();
        mState = PREPARED;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // In any other state the call does nothing. A second prepareAsync() sees PREPARING and
        // returns, so it never reaches the framework.
        if ((mState == INITIALIZED) || (mState == STOPPED)) {
            mState = PREPARING;
            super.prepareAsync();
        }
    }

    @Override
    public void start() throws IllegalStateException {
        Logger.d(TAG, "start() uri: " + uri);
        // From IDLE, INITIALIZED, PREPARING or STOPPED the request is only recorded. For example,
        // prepareAsync() followed by start() sets the flag, and onPrepared then starts playback.
        if ((mState == PREPARED) || (mState == PLAYBACK_COMPLETED) || (mState == PAUSED)) {
            mState = STARTED;
            super.start();
        } else {
            mStartIsCalled = true;
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        Logger.d(TAG, "stop() uri: " + uri);
        // Ignored in IDLE, INITIALIZED, PREPARING and STOPPED.
        if (mState == PREPARED || mState == PLAYBACK_COMPLETED || mState == PAUSED
                || mState == STARTED) {
            mState = STOPPED;
            super.stop();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        Logger.d(TAG, "pause() uri: " + uri);

        // The flag is cleared before the state test, so a pause during preparation cancels the
        // pending start even when nothing is paused.
        mStartIsCalled = false;
        // Looping players are paused even when they are not STARTED, but only in a state the
        // framework can pause from.
        if ((mState == STARTED) || (this.isLooping() && (mState == PAUSED || mState == PLAYBACK_COMPLETED))) {
            mState = PAUSED;
            // The listener runs before the framework pause, while mState already reads PAUSED.
            if (mABCOnPauseListener != null) {
                mABCOnPauseListener.onPause();
            }
            super.pause();
        }
    }

    @Override
    public void seekTo(int msec) throws IllegalStateException {
        // Outside these states the seek is skipped, and no seek callback follows.
        if (mState == PREPARED || mState == PLAYBACK_COMPLETED || mState == PAUSED
                || mState == STARTED) {
            super.seekTo(msec);
        }
    }

    @Override
    public int getDuration() {
        // Returns -1 in other states or when the framework throws.
        if (mState == PREPARED || mState == PLAYBACK_COMPLETED || mState == PAUSED
                || mState == STARTED || mState == STOPPED) {
            try {
                return super.getDuration();
            } catch (IllegalStateException e) {
                Logger.e(TAG, e.toString());
            }
        }
        return -1;
    }

    @Override
    public void reset() {
        // Returning to IDLE lets configure be called again on the same player.
        mState = IDLE;
        // A start still waiting for the old sound's preparation must not start the next one.
        mStartIsCalled = false;
        super.reset();
        Logger.d(TAG, "reset() uniqueId: " + uniqueId + ", uri: " + uri + ", type: " + mSoundType);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The state is set before the deferred start so that start() passes its PREPARED check.
        // Playback therefore begins before the listener hears of it.
        mState = PREPARED;
        ABCSoundPlayer player = (ABCSoundPlayer) mp;
        Logger.d(TAG, "onPrepared() uniqueId: " + player.getUniqueId() + ", uri: "
                + player.getUri() + ", type: " + player.getSoundType());
        if (mStartIsCalled) {
            mStartIsCalled = false;
            this.start();
        }
        if (mABCOnPreparedListener != null) {
            mABCOnPreparedListener.onPrepared((ABCSoundPlayer) mp);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.d(TAG, "onCompletion() uri: " + uri);
        // Background restart trace: stop() moves to STOPPED, prepareAsync() to PREPARING, and
        // start() only sets mStartIsCalled, so playback resumes in onPrepared.
        mState = PLAYBACK_COMPLETED;
        if (mSoundType == SoundType.BACKGROUND) {
            this.stop();
            this.prepareAsync();
            this.start();
        } else if (mABCOnCompleteListener != null) {
            mABCOnCompleteListener.onComplete((ABCSoundPlayer) mp);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mABCOnSeekListener != null) {
            mABCOnSeekListener.onSeek((ABCSoundPlayer) mp);
        }
    }

    /**
     * Clears the ABC and framework listeners, then releases the native player. The object cannot
     * play again afterwards.
     */
    public void detach() throws IllegalStateException {
        this.setABCOnCompleteListener(null);
        this.setABCOnPreparedListener(null);
        this.setABCOnSeekListener(null);
        this.setOnCompletionListener(null);
        this.setOnPreparedListener(null);
        this.setOnSeekCompleteListener(null);
        this.release();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the framework does not also call
        // onCompletion. PLAYBACK_COMPLETED makes isResetable report true for a failed player.
        ABCSoundPlayer ABCmp = (ABCSoundPlayer) mp;
        Logger.e(TAG, "onError state: " + mState + ", uri: " + ABCmp.getUri());
        mStartIsCalled = false;
        mState = PLAYBACK_COMPLETED;
        return true;
    }

    @Override
    public int compareTo(ABCSoundPlayer another) {
        final long otherTimestamp = another.getTimeStamp();
        // Compares explicitly rather than subtracting, so large timestamps cannot overflow an int
        // result. Equal timestamps give 0.
        return timestamp < otherTimestamp ? -1 : timestamp == otherTimestamp ? 0 : 1;
    }

    public boolean isResetable() {
        // For example, PAUSED (5) and not playing gives true, while PREPARING (2) gives false.
        return getState() >= PREPARED && !this.isPlaying();
    }

    public int getState() {
        return mState;
    }

    public SoundType getSoundType() {
        return mSoundType;
    }

    /**
     * Seconds as text, for example 1500 ms gives "1.5". Returns null while PREPARING or if the
     * framework throws.
     */
    public String getPosition() {
        if (mState != PREPARING) {
            try {
                Double msec = getCurrentPosition() / 1000.0;
                return Double.toString(msec);
            } catch (IllegalStateException e) {
                Logger.e(TAG, e.toString());
            }
        }
        return null;
    }

    public void setPosition(final String sec) {
        // Seconds are converted to whole milliseconds by truncation: "2.0005" becomes 2000. Text
        // that is not a number throws NumberFormatException. The seek still obeys the state rules
        // in seekTo.
        int msec = (int) (Double.parseDouble(sec) * 1000);
        Logger.d(TAG, "setPosition: " + msec);
        seekTo(msec);
    }

    public String getDurationInSec() {
        // States from PREPARED onward reach getDuration, which accepts all of them, so "-0.001"
        // appears only when the framework throws. For example, 2500 ms gives "2.5".
        if (mState == IDLE || mState == INITIALIZED || mState == PREPARING) {
            return null;
        }
        Double msec = getDuration() / 1000.0;
        return Double.toString(msec);
    }

    // Setters for state listeners

    public void setABCOnCompleteListener(OnABCCompleteListener listener) {
        mABCOnCompleteListener = listener;
    }

    public void setABCOnPreparedListener(OnABCPreparedListener listener) {
        mABCOnPreparedListener = listener;
    }

    public void setABCOnSeekListener(OnABCSeekListener listener) {
        mABCOnSeekListener = listener;
    }

    public void setABCOnPauseListener(OnABCPauseListener listener) {
        mABCOnPauseListener = listener;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(final String uri) {
        this.uri = uri;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String id) {
        this.uniqueId = id;
    }

    public int getCId() {
        return cId;
    }

    public void setCId(int id) {
        this.cId = id;
    }

    public long getTimeStamp() {
        return timestamp;
    }

    public void setTimeStamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Lets callers arm or cancel a deferred start directly; onPrepared acts on it.
     */
    public void setStartIsCalled(boolean startIsCalled) {
        mStartIsCalled = startIsCalled;
    }

    public boolean getStartIsCalled() {
        return mStartIsCalled;
    }

    /**
     * Only stored here; pause() and start() never read or change it.
     */
    public void setIsUserPaused(boolean isUserPaused) {
        this.isUserPaused = isUserPaused;
    }

    public boolean isUserPaused() {
        return isUserPaused;
    }
}
