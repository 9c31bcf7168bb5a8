/*
 * Wraps one MediaRecorder at a time in a process-wide singleton. startRecording builds and starts
 * it, a main-thread Handler then polls its amplitude every 100 ms, and stopRecording or
 * releaseResources ends both. Start and stop outcomes are posted to the same Handler, so listener
 * callbacks arrive after the call returns and on the main thread, whichever thread made the call.
 * Every recording writes the same cache file, replacing the previous one.
 */
package com.torvono.earlylearningacademy.recording;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Logger;

import java.io.File;

/**
 * Records the microphone to a file in the cache folder. The listener hears on the main thread of
 * each start (started or failed), each stop (ended or failed) and of the audio level meanwhile.
 */
public class RecordingController {

	private static final String TAG = RecordingController.class.getSimpleName();
	private static final String FILE_NAME = "recording.m4a";
	private static final long LEVEL_INTERVAL_MS = 100;

	public interface RecordingListener {
		void onRecordingStart();
		void onRecordingEnd();
		void onRecordingFail();
		void onAudioLevelChanged(int level);
	}

	/**
	 * The holder class is loaded on the first getInstance call, which makes creation lazy and
	 * thread-safe.
	 */
	private static class SingletonHelper {
		private static final RecordingController instance = new RecordingController();
	}

	public static RecordingController getInstance() {
		return SingletonHelper.instance;
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mRecorder;
	private RecordingListener mListener;

	/**
	 * Reposts itself while a recorder exists; releaseResources removes the pending post and nulls
	 * the recorder, which ends the loop. getMaxAmplitude reports the peak since its previous call,
	 * so each value covers one interval.
	 */
	private final Runnable mLevelPoll = new Runnable() {
		@Override
		public void run() {
			if (mRecorder != null) {
				if (mListener != null) {
					mListener.onAudioLevelChanged(mRecorder.getMaxAmplitude());
				}
				mHandler.postDelayed(this, LEVEL_INTERVAL_MS);
			}
		}
	};

	private RecordingController() {
	}

	private static Context getContext() {
		return CalleRelApplication.getInstance().getApplicationContext();
	}

	public static boolean hasMicrophone() {
		return getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
	}

	public static boolean hasRecordingPermission() {
		return ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED;
	}

	public String getRecordPath() {
		return new File(getContext().getCacheDir(), FILE_NAME).getAbsolutePath();
	}

	public void setRecordingListener(RecordingListener listener) {
		mListener = listener;
	}

	public void startRecording() {
		// Releasing first means a second start discards the running recording without an end or
		// fail callback.
		releaseResources();
		mRecorder = new MediaRecorder();
		try {
			// MediaRecorder needs this order: source, then format, then encoder and file, then
			// prepare before start.
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mRecorder.setOutputFile(getRecordPath());
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Logger.e(TAG, "startRecording() failed", e);
			releaseResources();
			// The recorder is released before the failure is posted, so a later stopRecording
			// returns at once.
			notifyListener(true, false);
			return;
		}
		notifyListener(true, true);
		mHandler.postDelayed(mLevelPoll, LEVEL_INTERVAL_MS);
	}

	/**
	 * Does nothing when no recording runs, e.g. after a failed start.
	 */
	public void stopRecording() {
		if (mRecorder == null) {
			return;
		}
		boolean ended = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// Thrown when nothing was recorded; the file is not usable then.
			Logger.e(TAG, "stopRecording() failed", e);
			new File(getRecordPath()).delete();
			ended = false;
		}
		releaseResources();
		notifyListener(false, ended);
	}

	/**
	 * Stops level polling and frees the recorder without telling the listener; calling it again
	 * does nothing further.
	 */
	public void releaseResources() {
		mHandler.removeCallbacks(mLevelPoll);
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void notifyListener(final boolean isStart, final boolean success) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The listener is read when the post runs, so a listener replaced in the meantime
				// is the one that receives the callback.
				if (mListener == null) return;
				if (!success) mListener.onRecordingFail();
				else if (isStart) mListener.onRecordingStart();
				else mListener.onRecordingEnd();
			}
		});
	}
}
