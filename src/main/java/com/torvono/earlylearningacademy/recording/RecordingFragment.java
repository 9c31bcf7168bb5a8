/*
 * Shows a recorder screen on which the user can record audio, play back the new take or a
 * previously stored one, and upload the new take. A tap on the record button drives the circular
 * progress view. That view's state listener starts and stops RecordingController. The controller's
 * listener, registered in onResume, updates the record flags and unblocks the UI. Playback uses a
 * fresh MediaPlayer each time, and saving sends a multipart request through APIController. Whether
 * or not the upload succeeds, the fragment pops itself, and onDestroy reports the cid, the type
 * and isSaved to the hosting GenericActivity.
 */
package com.torvono.earlylearningacademy.recording;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.gui.ABCCircularAnimProgressView;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordingFragment extends GenericFragment
{
	private static final String TAG = RecordingFragment.class.getName();

	/**
	 * Argument keys written by newInstance and read back in onCreateView.
	 */
	private static final String PARAM_CID              = "cid";
	private static final String PARAM_RECORD_TYPE      = "type";
	private static final String PARAM_STORED_RECORD_URI = "storedRecordUri";
	private static final String PARAM_PAGE_SECTION     = "pageSection";

	/**
	 * Used both as the JSON value mapped from the cid and as the attachment name in sendRecording,
	 * so the request pairs the cid with the uploaded file.
	 */
	private static final String FILE_NAME              = "file1";

	/**
	 * These select the upload endpoint in sendRecording; any type other than "card" goes to the
	 * activity endpoint.
	 */
	private static final String RECORD_TYPE_ACTIVITY   = "activity";
	private static final String RECORD_TYPE_CARD       = "card";

	private String  mCid;
	private String  mRecordType;
	private String  mStoredRecordUri;
	private String  mPageSection;

	private boolean isPlaying;
	private boolean isSaved;
	/**
	 * isNewRecordExists refers to a take made in this fragment, and isStoredRecordExists to the
	 * URI passed in; setRecordState clears the stored flag on every controller report.
	 */
	private boolean isNewRecordExists;
	private boolean isStoredRecordExists;
	/**
	 * Set on a record tap and cleared by the controller callbacks, so further record taps are
	 * ignored until the controller reacts.
	 */
	private boolean isUIBlocked;

	private MediaPlayer  mPlayer;

	private View mMainLayout;
	private ABCCircularAnimProgressView mRecordView;
	private ABCImageView  mPlayView;
	private ABCImageView  mSaveView;

	public static RecordingFragment newInstance(String cid, String type, String storedRecordUri,String pageSection)
	{
		RecordingFragment frag = new RecordingFragment();

		Bundle args = new Bundle();
		args.putString(PARAM_CID, cid);
		args.putString(PARAM_RECORD_TYPE, type);
		args.putString(PARAM_STORED_RECORD_URI, storedRecordUri);
		args.putString(PARAM_PAGE_SECTION,pageSection);

		frag.setArguments(args);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {    	
		mCid  = getArguments().getString(PARAM_CID);
		
		mRecordType = getArguments().getString(PARAM_RECORD_TYPE, RECORD_TYPE_ACTIVITY); // store default value in case of null was passed to method  
		
		mStoredRecordUri = getArguments().getString(PARAM_STORED_RECORD_URI);
		if (!Utils.isEmpty(mStoredRecordUri))
				{
			isStoredRecordExists = true;
		}
		
		mPageSection = getArguments().getString(PARAM_PAGE_SECTION,"undefined");


		View v = inflater.inflate(R.layout.recording_fragment, container, false);

		mMainLayout = v.findViewById(R.id.mainLayout);
		// A tap on the background closes the recorder unsaved; that isSaved value is what
		// onDestroy reports.
		mMainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSaved = false;
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});

		mRecordView = (ABCCircularAnimProgressView) v.findViewById(R.id.recordView);
		mRecordView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A running progress is stopped, which fires onStop and so stopRecording;
				// otherwise any playback is stopped first so the player and recorder are not used
				// together.
				if(!isUIBlocked) {
					setUIBlockState(true, 0);
					if(mRecordView.isRunning()) mRecordView.stopProgress();
					else {
						if(isPlaying) stopPlaying();
						mRecordView.startProgress();
						trackEvent("record");
					}
				}
			}
		});
		// onTimeEnd stops the recording when the progress runs out without a second tap.
		mRecordView.setProgressStateListener(new ABCCircularAnimProgressView.ProgressStateListener() {
			@Override
			public void onStart() {
				RecordingController.getInstance().startRecording();
			}

			@Override
			public void onStop() {
				RecordingController.getInstance().stopRecording();
			}

			@Override
			public void onTimeEnd() {
				RecordingController.getInstance().stopRecording();
			}
		});

		mPlayView = (ABCImageView) v.findViewById(R.id.playView);
		mPlayView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPlaying) stopPlaying();
				else  {
					// A new take wins over the stored one. A stored network URL is played as
					// given, and any other value is first resolved through getCDN.
					if(isNewRecordExists)  {
						startPlaying(RecordingController.getInstance().getRecordPath());
					}
					else if(isStoredRecordExists){
						if(URLUtil.isNetworkUrl(mStoredRecordUri)) startPlaying(Utils.withInternationalCookie(mStoredRecordUri));
						else startPlaying(Utils.withInternationalCookie(APIController.getInstance().getCDN(mStoredRecordUri)));
					}
					trackEvent("play");
				}
			}
		});

		mSaveView = (ABCImageView) v.findViewById(R.id.saveView);
		mSaveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading screen shown here is hidden again in either API callback.
				if(isNewRecordExists) {
					((GenericActivity)getActivity()).showLoadingScreen();
					sendRecording();
					trackEvent("save");
				}
			}
		});

		updateUI();

		trackEvent("start");

		return v;
	}

	@Override 
	public void onDestroy() {
		super.onDestroy();

		((GenericActivity)getActivity()).notifyRecorderClosed(mCid, mRecordType, isSaved);
	}

	@Override
	public void onResume() {
		super.onResume();

		// The listener is installed again on each resume, after onPause has released the
		// controller's resources.
		RecordingController.getInstance().setRecordingListener(new RecordingController.RecordingListener() {
			@Override
			public void onRecordingStart() {
				setRecordState(false);
				setUIBlockState(false, 0);
			}

			@Override
			public void onRecordingEnd() {
				setRecordState(true);
				setUIBlockState(false, 0);
			}

			@Override
			public void onRecordingFail() {
				// On failure the UI is unblocked only after 100 ms, while the other callbacks
				// unblock at once.
				setRecordState(false);
				Context c = getActivity();
				String title = c.getString(R.string.popup_rec_failed_title);
				String body = c.getString(R.string.popup_rec_failed_body);
				String ok = c.getString(R.string.affirm);
				PopupMessage.newInstance(title, body, true, ok).show(getActivity().getSupportFragmentManager(), null);
				mRecordView.stopProgress();
				setUIBlockState(false, 100);
			}

			@Override
			public void onAudioLevelChanged(int level) {
				mRecordView.setAnimationLevel(level);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		// Progress and playback are stopped before the controller's resources are released;
		// stopping the progress also calls stopRecording through the state listener.
		if (mRecordView.isRunning())
			mRecordView.stopProgress();
		if(isPlaying) stopPlaying();
		RecordingController.getInstance().releaseResources();
	}

	@Override
	protected void configureAnalytics()
	{
		super.configureAnalytics();
	}
	private void trackEvent(String actionSource)
	{
		// For example, action "save" with no page section and cid "abc" gives "native
		// recorder:save:undefined:abc"; the data map is sent empty.
		String linkname = "native recorder:" + actionSource + ":" + mPageSection + ":" + mCid;

		Map <String,String> data = new HashMap<String,String>();
		AnalyticsController.trackLinkClickData(linkname, data);
	}
	/**
	 * The JSON body maps the cid to "file1", and the file at the controller's record path is
	 * attached under the same name. Both callbacks close the fragment and differ only in isSaved.
	 */
	private void sendRecording() {
		final JSONObject jObj = new JSONObject();
		try {
			jObj.put(mCid, FILE_NAME);
		} catch (JSONException e) { e.printStackTrace(); }
		APIController.Listener apiListener = new APIController.Listener() {
			@Override
			public void onSuccess(String response) {
				isSaved = true;
				((GenericActivity) getActivity()).hideLoadingScreen();
				getActivity().getSupportFragmentManager().popBackStack();
			}

			@Override
			public void onFailure(GenericFailureDTO failure) {
				isSaved = false;
				((GenericActivity) getActivity()).hideLoadingScreen();
				getActivity().getSupportFragmentManager().popBackStack();
			}
		};
		String endpoint;
		switch (mRecordType) {
			case RECORD_TYPE_CARD:
				endpoint = APIController.getInstance().getEndpoints().uploadCardRecordingUrl;
				break;
			case RECORD_TYPE_ACTIVITY:
			default:
				endpoint = APIController.getInstance().getEndpoints().uploadActivityRecordingUrl;
				break;
		}
		APIRequest request = new APIRequest(endpoint, null, jObj, apiListener);
		request.addAttachment(FILE_NAME, RecordingController.getInstance().getRecordPath());
		APIController.getInstance().makeRequest(request);
	}

	/**
	 * prepare() runs synchronously, so a slow network source holds the calling thread until it is
	 * ready.
	 */
	private void startPlaying(String fileName) {
		Logger.d(TAG, "RecordingFragment.startPlaying() filename = " + fileName);
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// A finished player is released too, as a stopped one is.
				stopPlaying();
			}
		});
		try {
			mPlayer.setDataSource(fileName);
			mPlayer.prepare();
			mPlayer.start();
			setPlayingState(true);
		} catch (Exception e) {
			// If the source cannot be set, prepared or started, the player is released and the
			// button shows play again.
			setPlayingState(false);
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Requires a live player; callers check isPlaying first, which is true only after start()
	 * succeeded.
	 */
	private void stopPlaying() {
		mPlayer.release();
		mPlayer = null;

		setPlayingState(false);
	}

	/**
	 * The flag change is posted to a Handler, so even a zero delay applies it only after the
	 * current click handling has returned.
	 */
	private void setUIBlockState(final boolean state, long delay) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				isUIBlocked = state;
			}
		}, delay);
	}

	private void setPlayingState(boolean state) {
		isPlaying = state;
		updateUI();
	}

	private void setRecordState(boolean state) {
		isNewRecordExists = state;
		isStoredRecordExists = false;
		updateUI();
	}

	/**
	 * While playing, the play button shows the stop image; play is visible if either recording
	 * exists, and save only for a new take.
	 */
	private void updateUI() {
		mPlayView.setImageResource(isPlaying 
				? R.drawable.rec_stop_btn_blue
				: R.drawable.rec_play_btn);
		mPlayView.setVisibility(isNewRecordExists || isStoredRecordExists ? View.VISIBLE : View.INVISIBLE);
		mSaveView.setVisibility(isNewRecordExists ? View.VISIBLE : View.INVISIBLE);
	}
}
