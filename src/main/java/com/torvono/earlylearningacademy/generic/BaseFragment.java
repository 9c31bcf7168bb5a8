/*
 * Base class for the app's fragments that ties each one to its host's lifecycle. On start it
 * pushes the fragment's mContentMode to a GenericShellActivity host, and on stop it restores the
 * fit-screen default, so a subclass changes mContentMode before onStart to get a different layout.
 * On each resume it takes the pending session message once and shows a feedback popup, a rating
 * popup, an API-driven web popup or a system informative message. adjustSafeArea pads a
 * placeholder view by the system bar sizes.
 */
package com.torvono.earlylearningacademy.generic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.URLUtil;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.LanguageController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.login.LoginDTO;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.popups.PopupAppFeedback;
import com.torvono.earlylearningacademy.popups.PopupAppRate;
import com.torvono.earlylearningacademy.systemAction.SystemActionHelper;
import com.torvono.earlylearningacademy.unity.AppInitFragment;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.FullscreenWebActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

/**
 * Generic base fragment. All fragments within the framework should extend this
 * in order to utilize common functionality.
 */
public class BaseFragment extends Fragment implements LanguageController.ToggleLanguage {
	private static final String TAG = BaseFragment.class.getSimpleName();

	/**
	 * This default matches the mode restored in onStop, so a subclass that never changes it leaves
	 * the host's mode as it was.
	 */
	protected GenericShellActivity.ContentMode mContentMode = GenericShellActivity.ContentMode.WITH_SHELL_FIT_SCREEN;
	/**
	 * Holds the view last looked up by adjustSafeArea; it is null if that id was not found in the
	 * given view.
	 */
	protected View mSafeArea;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        AnalyticsController.resumeAnalytics();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Hosts that are not a GenericShellActivity are skipped, so the content mode only takes
		// effect inside the shell.
		if (getActivity() instanceof GenericShellActivity) {
			((GenericShellActivity) getActivity())
					.setContentMode(this.mContentMode);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		showAPIMessage();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (getActivity() instanceof GenericShellActivity) {
			((GenericShellActivity) getActivity())
					.setContentMode(GenericShellActivity.ContentMode.WITH_SHELL_FIT_SCREEN);
		}
	}

    @Override
    public void toggleLanguage() { }

	/**
	 * This method is used to apply insets to the safe area. The safe area is
	 * simply a placeholder resource (usually a layout or frame layout) which
	 * will be concerned with the size of the status bar and the like.
	 *
	 * @param v The view to get the safe area contained within.
	 */
	protected void adjustSafeArea(View v) {
		adjustSafeArea(v, R.id.safeArea, false);
	}

	protected void adjustSafeArea(View view, int viewId, boolean override) {
		mSafeArea = view.findViewById(viewId);
		if (mSafeArea != null) {
			DisplayHelper displayHelper = DisplayHelper.getInstance();

			// With override, the padding is replaced by the bar sizes; otherwise the bar sizes are
			// added to the existing padding, so each call adds them again. The vertical bar size
			// goes left and right, and the horizontal bar size goes top and bottom. For example,
			// bars of 0 and 24 with an existing padding of 8 give left 8, top 32, right 8, bottom
			// 32.
			if(override) {
				mSafeArea.setPadding(displayHelper.getVerticalBarSize(),
						displayHelper.getHorizontalBarSize(),
						displayHelper.getVerticalBarSize(),
						displayHelper.getHorizontalBarSize());
			} else {
				mSafeArea.setPadding(
						displayHelper.getVerticalBarSize() + mSafeArea
								.getPaddingLeft(),
						displayHelper.getHorizontalBarSize() + mSafeArea
								.getPaddingTop(),
						displayHelper.getVerticalBarSize() + mSafeArea
								.getPaddingRight(),
						displayHelper.getHorizontalBarSize() + mSafeArea
								.getPaddingBottom());
			}
		}
	}

	private void showAPIMessage() {
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		if (this instanceof AppInitFragment) {
			// don't do it on startup
			return;
		}

		if (activity instanceof FullscreenWebActivity
                || activity instanceof NonMemberActivity) {
			// don't show any messages on our special Activities
			return;
		}

		// The message is read and then cleared before anything is shown, so it is handled at most
		// once even if showing it fails.
		String message = SessionController.getInstance().getMessage();
		LoginDTO.LoginMessage messageType = LoginDTO.getMessageType(message);
		// reset message
		SessionController.getInstance().cleanMessage();

		switch (messageType) {
		case MESSAGE_POPUP_FEEDBACK:
			PopupAppFeedback.newInstance().show(activity.getSupportFragmentManager());
			break;

		case MESSAGE_POPUP_RATE:
			// The rate popup appears only when the resource flag enables it; otherwise the message
			// is dropped.
			if(getResources().getBoolean(R.bool.rate_this_app_enabled)) {
				PopupAppRate.newInstance().show(activity.getSupportFragmentManager());
			}
			break;
		default:

			// Any other message is looked up as an API popup path. If it builds a valid URL, the
			// web popup is shown and the break skips the informative message. An empty lookup, an
			// invalid URL or any exception, including a host that is not a GenericActivity, falls
			// through to the system informative message.
			try {
				String msgvalue = APIController.getInstance()
						.getPopupMessage(message);
				if (!Utils.isEmpty(msgvalue)) {
					String url = Config.getInstance()
							.constructUrl(msgvalue);
					if (URLUtil.isValidUrl(url)) {
						WebFragment webFragment = WebFragment.builder()
								.initUrlWithoutHost(url).updateParentWebView(true)
								.build();
						((GenericActivity) getActivity()).showPopup(
								webFragment, DisplayHelper.getInstance()
										.getPopupWidth(),
								DisplayHelper.getInstance().getPopupHeight());
						break;
					}
				}
			} catch (Exception ex) {
				Logger.d(TAG,
						"Error displaying API driven popup message. "
								+ ex);
			}

			SystemActionHelper.showSystemInformativeMessage(activity);
			break;
		}
	}
}
