/*
 * Saves the moment the app is left as a millisecond time in SharedPref under BACKGROUND_MILLIS,
 * with 0 meaning "nothing to greet". On return, checkLastBackgroundTimeAndShowMessage compares
 * that time with now and calls showWelcome. showWelcome resets the time to 0, toasts the server's
 * or the default message, and plays the server's audio when a URL is given, logging analytics
 * events for each audio outcome. init must run before getInstance, which otherwise returns null.
 */
package com.torvono.earlylearningacademy.generic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.studentHome.ChildInfoDTO;
import com.torvono.earlylearningacademy.studentHome.WelcomeBackInfoDTO;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * Remembers when the app or a user was left and greets the user with a welcome-back message after
 * enough time away.
 */
public class WelcomeController {

	private static final String TAG = WelcomeController.class.getSimpleName();
	/** Time away after which the welcome-back message shows. */
	private static final long WELCOME_BACK_AFTER_MILLIS = 30 * 60 * 1000L;

	private static WelcomeController instance;
	private final Context mContext;

	private WelcomeController(Context context) {
		mContext = context;
	}

	/**
	 * Runs in Application.onCreate before the application instance is set, so it only keeps the
	 * context.
	 */
	public static void init(Context context) {
		instance = new WelcomeController(context);
	}

	public static WelcomeController getInstance() {
		return instance;
	}

	/**
	 * Overwrites any earlier time, so only the latest departure counts.
	 */
	public void saveBackgroundTime() {
		new SharedPref(mContext).setPref(Config.BACKGROUND_MILLIS, System.currentTimeMillis());
	}

	/**
	 * True when a leave time is saved and at least WELCOME_BACK_AFTER_MILLIS have passed since.
	 */
	public boolean isShowWelcomeWithTime() {
		long leftAt = new SharedPref(mContext).getLongPref(Config.BACKGROUND_MILLIS, 0L);
		// Example: leaving at time t and checking at t + 29 min gives false, and at t + 30 min
		// gives true; a stored 0 always gives false.
		return leftAt > 0 && System.currentTimeMillis() - leftAt >= WELCOME_BACK_AFTER_MILLIS;
	}

	/**
	 * On return to the foreground. The parent home shows the server's welcome once its data
	 * arrives, so it is left to do that.
	 */
	public void checkLastBackgroundTimeAndShowMessage(GenericShellActivity activity) {
		// The fragment in the content container, or null if it is empty.
		Fragment current = activity.getSupportFragmentManager().findFragmentById(R.id.contentFragmentContainer);
		if (isShowWelcomeWithTime() && !(current instanceof ParentHomeFragment)) {
			// Without server data the default message shows and no audio plays; the sound is filed
			// under the current fragment's tag.
			showWelcome(null, null, current != null ? current.getTag() : null);
		}
	}

	/**
	 * Shows the welcome-back text (the server's or the default) and plays its audio, if any, under
	 * fragTag. Clears the saved leave time, so it shows once per time away.
	 */
	public void showWelcome(WelcomeBackInfoDTO welcomeBackInfoDTO, ChildInfoDTO childInfoDTO, final String fragTag) {
		new SharedPref(mContext).setPref(Config.BACKGROUND_MILLIS, 0L);

		WelcomeBackInfoDTO.WelcomeBackInfo info = welcomeBackInfoDTO != null ? welcomeBackInfoDTO.welcomeBackInfo : null;
		// Falls back to the welcome_back string when there is no info or its message is empty.
		String message = info != null && !Utils.isEmpty(info.message) ? info.message : mContext.getString(R.string.welcome_back);
		Logger.d(TAG, "showWelcome() message: " + message);
		Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();

		// This is tracked from the child info alone, whether or not an audio URL follows.
		if (childInfoDTO != null && childInfoDTO.childInfo != null && childInfoDTO.childInfo.hasCustomUsernameAudio) {
			track(AnalyticsController.ACTION_USERNAME_AUDIO_READY);
		}
		final String audioUrl = info != null ? info.audioUrl : null;
		// No URL means no playback, and only the did-not-start event is logged.
		if (Utils.isEmpty(audioUrl)) {
			track(AnalyticsController.ACTION_USERNAME_AUDIO_DIDNOT_START);
			return;
		}
		// Playback starts in onPrepared, so the start event is logged only after the sound has
		// prepared.
		MediaController.getInstance().addSound(fragTag, audioUrl, ABCSoundPlayer.SoundType.CONTENT,
				new ABCSoundPlayer.OnABCPreparedListener() {
					@Override
					public void onPrepared(ABCSoundPlayer mp) {
						MediaController.getInstance().resume(fragTag, audioUrl);
						track(AnalyticsController.ACTION_USERNAME_AUDIO_START);
					}
				});
	}

	/**
	 * Every event from this class is a LEGACY STATE event.
	 */
	private static void track(String action) {
		AnalyticsController.trackEvent(new Event(action, AnalyticsController.AnalyticsType.LEGACY, Event.EventType.STATE));
	}
}
