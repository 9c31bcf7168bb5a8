/*
 * Base activity that checks for a valid session, watches connectivity to show offline and online
 * popups, lays lazily built loading overlays over the content, hosts one managed popup, and routes
 * back presses and recorder or video callbacks to the visible fragment. Receivers for phone state,
 * network observation, local exception broadcasts and offline status are registered in onResume
 * and removed in onPause, so they act only while the activity is in the foreground.
 * getCurrentFragment is the shared lookup that many popup and callback decisions rely on.
 * CalleRelApplication's current-activity slot points at this instance from onResume until the next
 * onPause or onDestroy.
 */
package com.torvono.earlylearningacademy.generic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.broadcastReceiver.OfflineStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.broadcastReceiver.PhoneStateReceiver;
import com.torvono.earlylearningacademy.controller.LanguageController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.offline.OfflineActivity;
import com.torvono.earlylearningacademy.popups.PopupError;
import com.torvono.earlylearningacademy.popups.PopupExitApplication;
import com.torvono.earlylearningacademy.popups.PopupFragment;
import com.torvono.earlylearningacademy.popups.PopupOffline;
import com.torvono.earlylearningacademy.popups.PopupOnline;
import com.torvono.earlylearningacademy.recording.RecordingFragment;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.ticketMachine.BaseTicketMachine;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.OnBackPressedListener;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.FullscreenWebActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class GenericActivity extends FragmentActivity
		implements NetworkStatusBroadcastReceiver.NetworkStatusObserver {

	private static final String TAG = GenericActivity.class.getSimpleName();

	// Shared state for all subclasses
	private int mOrientation;
	/**
	 * Overlays are built on first use and added on top of the content view; they stay null until
	 * then, which the hide methods rely on.
	 */
	private FrameLayout mLoadingScreen, mAnimatedLoadingScreen;
	private ImageView mLoadingAnimationHolder;
	/**
	 * When true, onCreate restarts the app and finishes instead of setting up the screen; onCreate
	 * sets it when a required session is invalid.
	 */
	protected boolean stopActivityLoading;
	/**
	 * A new receiver is created on every onResume and unregistered in onPause.
	 */
	private PhoneStateReceiver phoneStateReceiver;
	/**
	 * Popup most recently opened by showPopup; hidePopup clears it, and the created callback
	 * compares against it by identity.
	 */
	private PopupFragment popupFragment;
	/**
	 * onBackPressed consults this first; a return value of 0 means the press was consumed.
	 */
	private OnBackPressedListener onBackPressedListener;
	private BroadcastReceiver exceptionReceiver;
	private OfflineStatusBroadcastReceiver offlineStatusBroadcastReceiver;

	@Override
	public void notifyConnectionChange(boolean bIsConneted) {
		Logger.d(TAG, "GenericActivity.notifyConnectionChange");

		FragmentManager fm = getSupportFragmentManager();

		// There are three outcomes. Disconnected while offline status is not set shows
		// PopupOffline, unless one is already the current fragment. Connected while offline status
		// is set offers PopupOnline, looked up by tag so only one is added. Connected otherwise
		// dismisses a current PopupOffline. Disconnected while offline status is set changes
		// nothing.
		if ((!bIsConneted) && (!OfflineStatusBroadcastReceiver.isStatusOffline())) {

			if (!(getCurrentFragment() instanceof PopupOffline)) {
				PopupOffline.newInstance().show(getSupportFragmentManager());
			}

		} else if (bIsConneted) {

			if (OfflineStatusBroadcastReceiver.isStatusOffline()) {
				if (fm.findFragmentByTag(PopupOnline.class.getName()) == null) {
					PopupOnline.newInstance().show(getSupportFragmentManager(),
							PopupOnline.class.getName());
				}
			} else {
				dismissOfflinePopup();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// A listener returning 0 swallows the press, but the listener is bypassed while a
		// RecordingFragment is current, so the press falls through to the normal handling.
		if (onBackPressedListener != null && !isRecordingFragmentVisible()
				&& onBackPressedListener.onBackPressed() == 0)
			return;

		// At the bottom of the task, or in one of the activities treated as roots, with an empty
		// fragment back stack, back offers the exit popup instead of closing the activity.
		if ((isTaskRoot() || isFakeRoot())
				&& getSupportFragmentManager().getBackStackEntryCount() == 0) {
			PopupExitApplication.newInstance().show(
					getSupportFragmentManager());
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Activities listed here get the exit prompt even when other activities sit below them in the
	 * task.
	 */
	private boolean isFakeRoot() {
		return this instanceof NonMemberActivity
				|| this instanceof OfflineActivity
				|| this instanceof IntroActivity
				|| this instanceof RegpathActivity
				|| this instanceof FullscreenWebActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only allow access if session is valid
		if (isSessionRequired() && !SessionController.isSessionValid()) {
			// Dropping the saved state keeps FragmentActivity from restoring fragments for a
			// screen that is about to be finished.
			savedInstanceState = null;
			stopActivityLoading = true;
		}

		super.onCreate(savedInstanceState);

		// Passing zero for both resources disables the window transition animation; the same call
		// follows pause and stop.
		overridePendingTransition(0, 0);

		// Only launch valid activities --- prevents navigation to
		// secured content
		if (stopActivityLoading) {
			// Restarts the app and closes this screen; none of the setup in the else branch runs.
			CalleRelApplication.doRestart(getApplicationContext());
			finish();
		} else {

			// The locale follows the current user's language before subclasses continue their own
			// onCreate.
			LanguageController.getInstance().updateLocale(
					SessionController.getInstance().getCurrentUserLanguage());
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// The configuration orientation is cached so that onResume can reapply it to
			// DisplayHelper.
			mOrientation = getResources().getConfiguration().orientation;
			DisplayHelper.getInstance().setDisplayDimension(mOrientation);

			offlineStatusBroadcastReceiver = new OfflineStatusBroadcastReceiver();

			// Handles the local ACTION_EXCEPTION broadcast. A missing message arrives as null and
			// a missing fatal flag as false.
			exceptionReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Any loading overlay is hidden first, and no error popup is added once the
					// activity is finishing.
					hideLoadingScreen();
					String error = intent
							.getStringExtra(CalleRelApplication.KEY_EXCEPTION_MESSAGE);
					boolean isFatal = intent.getBooleanExtra(
							CalleRelApplication.KEY_IS_FATAL, false);
					if (!GenericActivity.this.isFinishing()) {
						PopupError.newInstance(error, isFatal).show(
								GenericActivity.this.getSupportFragmentManager(),
								null);
					}
				}
			};

		}

	}

	private void clearActivityReferences() {
		Activity currActivity = CalleRelApplication.getInstance()
				.getCurrentActivity();
		// Only clear the slot while it still points here: another activity's onResume may already
		// have replaced it before this one's onDestroy runs, and that newer value must survive.
		if (currActivity != null && currActivity.equals(this))
			CalleRelApplication.getInstance().setCurrentActivity(null);
	}

	@Override
	protected void onDestroy() {
		clearActivityReferences();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		clearActivityReferences();
		super.onPause();
		overridePendingTransition(0, 0);

		// Turn OFF phone state receiver
		unregisterReceiver(phoneStateReceiver);
		// The phone state receiver and its listener are torn down here and rebuilt in onResume.
		PhoneStateReceiver.removePhoneStateListener();

		// Stops notifyConnectionChange calls while the activity is paused.
		NetworkStatusBroadcastReceiver.removeObserver(this);

		// Unregister the exception receiver
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(exceptionReceiver);

		// Unregister the OfflineStatusBroadcastReceiver
		LocalBroadcastManager.getInstance(getApplicationContext())
				.unregisterReceiver(offlineStatusBroadcastReceiver);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Becomes the app's current activity; onPause or onDestroy clears it again.
		CalleRelApplication.getInstance().setCurrentActivity(this);
		DisplayHelper.getInstance().setDisplayDimension(mOrientation);
		// Turn on phone state receiver
		phoneStateReceiver = new PhoneStateReceiver();
		// A fresh receiver per resume matches the unregister call in onPause.
		registerReceiver(phoneStateReceiver, new IntentFilter(
				TelephonyManager.ACTION_PHONE_STATE_CHANGED));

		NetworkStatusBroadcastReceiver.addObserver(this);

		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						exceptionReceiver,
						new IntentFilter(CalleRelApplication.ACTION_EXCEPTION));

		LocalBroadcastManager.getInstance(getApplicationContext())
				.registerReceiver(
						offlineStatusBroadcastReceiver,
						new IntentFilter(
								OfflineStatusBroadcastReceiver.OFFLINE_ACTION));

		// For screens that need the network, resume shows PopupOffline when offline, unless
		// finishing or one is already current, and otherwise dismisses a current PopupOffline.
		if (isConnectionRequired()) {
			if (!NetworkStatusBroadcastReceiver.isNetworkConnected()) {
				if (!isFinishing() && !(getCurrentFragment() instanceof PopupOffline)) {
					PopupOffline.newInstance().show(getSupportFragmentManager());
				}
			} else {
				dismissOfflinePopup();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		overridePendingTransition(0, 0);
	}

	/**
	 * Subclasses return true so that onCreate sends users without a valid session through an app
	 * restart.
	 */
	public boolean isSessionRequired() {
		// Override if validating session
		return false;
	}

	/**
	 * Defaults to true; returning false skips only the offline check in onResume, while
	 * notifyConnectionChange still reacts either way.
	 */
	public boolean isConnectionRequired() {
		// Override if validating connection
		return true;
	}

	// #### LOADING SCREENS ############################################

	public void showLoadingScreen() {
		// A valid session picks the animated overlay, otherwise the basic one; each is built on
		// first use.
		boolean isValidSession = SessionController.getInstance()
				.isSessionValid();
		if (isValidSession) {
			showAnimatedLoadingScreen();
		} else {
			showBasicLoadingScreen();
		}
	}

	private void showBasicLoadingScreen() {
		if (mLoadingScreen == null) {
			initLoadingScreen();
		}
		mLoadingScreen.setVisibility(View.VISIBLE);
	}

	public void showAnimatedLoadingScreen() {

		if (mAnimatedLoadingScreen == null) {
			initAnimatedLoadingScreen();
		}

		// The listener restarts the same animation object each time it ends, which makes it
		// repeat.
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.loading_screen_animation);

		final Animation AnimationFinal = animation;
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation Animation) {
			}

			@Override
			public void onAnimationRepeat(Animation Animation) {
			}

			@Override
			public void onAnimationEnd(Animation Animation) {
				// Restart to loop the animation
				mLoadingAnimationHolder.startAnimation(AnimationFinal);
			}
		});

		mLoadingAnimationHolder.startAnimation(animation);
		mAnimatedLoadingScreen.setVisibility(View.VISIBLE);
	}

	public void hideLoadingScreen() {
		// Hides both overlays; each step does nothing if that overlay was never built.
		hideBasicLoadingScreen();
		hideAnimatedLoadingScreen();
	}

	private void hideBasicLoadingScreen() {
		if (mLoadingScreen != null) {
			mLoadingScreen.setVisibility(View.GONE);
		}
	}

	private void hideAnimatedLoadingScreen() {
		if (mAnimatedLoadingScreen != null) {
			mAnimatedLoadingScreen.setVisibility(View.GONE);
			mLoadingAnimationHolder.clearAnimation();
		}
	}

	private void initLoadingScreen() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and attached with addContentView at full size so it covers the
		// content; this happens once, and later calls only toggle visibility.
		mLoadingScreen = (FrameLayout) inflater.inflate(
				R.layout.basic_loading_screen, null);
		FrameLayout loadingWidget = (FrameLayout) mLoadingScreen
				.findViewById(R.id.loadingWidget);
		adjustLoadingWidget(loadingWidget);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		addContentView(mLoadingScreen, layoutParams);
	}

	private void initAnimatedLoadingScreen() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Same overlay approach as initLoadingScreen; in this layout the loadingWidget id is cast
		// to an ImageView and becomes the animation holder.
		mAnimatedLoadingScreen = (FrameLayout) inflater.inflate(
				R.layout.animated_loading_screen, null);
		mLoadingAnimationHolder = (ImageView) mAnimatedLoadingScreen
				.findViewById(R.id.loadingWidget);
		adjustLoadingWidget(mLoadingAnimationHolder);

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		addContentView(mAnimatedLoadingScreen, layoutParams);
	}

	/**
	 * Lets subclasses reapply the menu offset to the animated widget; does nothing before the
	 * animated overlay exists.
	 */
	protected void adjustLoadingWidget() {
		adjustLoadingWidget(mLoadingAnimationHolder);
	}

	private void adjustLoadingWidget(View view) {
		// Only GenericShellActivity gets the offset, which sets the left margin to half the menu
		// width, so a 240 px menu gives a 120 px margin. The cast requires the view's layout
		// params to be FrameLayout.LayoutParams.
		if (view != null && this instanceof GenericShellActivity) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			params.leftMargin = DisplayHelper.getInstance().getMenuWidth() / 2;
			view.setLayoutParams(params);
		}
	}

	public void setLoadingScreenBackgroundColor(int color) {
		// Builds the basic overlay first if needed, which also adds it to the content view.
		if (mLoadingScreen == null) {
			initLoadingScreen();
		}
		mLoadingScreen.setBackgroundColor(color);
	}

	// #### POPUP FRAGMENT ############################################

	public void showPopup(final Fragment fragment,
			final int popupFragmentWidth, final int popupFragmentHeight) {
		Logger.d(TAG, "showPopup() " + fragment);
		// Each call creates a new PopupFragment and overwrites the field; an earlier popup is not
		// dismissed here.
		popupFragment = new PopupFragment();
		final PopupFragment popup = popupFragment;
		// Content and size are applied only once the popup reports its view was created, and only
		// while it is still the stored one: a later showPopup or a hidePopup may have replaced or
		// cleared the field by then.
		popupFragment.setOnPopupCreatedListener(new PopupFragment.OnPopupCreatedListener() {
			@Override
			public void onPopupCreated() {
				if (popup == popupFragment) {
					popupFragment.replaceFragment(fragment);
					popupFragment.setPopupLayoutParams(popupFragmentWidth,
							popupFragmentHeight);
				}
			}
		});
		// The popup is added under the content fragment's class name as its tag.
		popupFragment.show(getSupportFragmentManager(), fragment.getClass()
				.getName());
	}

	public void hidePopup() {
		if (popupFragment != null) {
			// Only the popup stored by the last showPopup is dismissed; the field is nulled
			// afterwards, so a second call does nothing.
			popupFragment.dismiss();
			popupFragment = null;
		}
	}

	private void dismissOfflinePopup() {

		// Skipped while finishing; only a PopupOffline that is the current fragment is dismissed,
		// so one sitting behind another visible fragment stays.
		if (!isFinishing()) {
			PopupOffline offlineFragment = null;
			// dismiss the current fragment if it is a PopupOffline
			Fragment currentFragment = getCurrentFragment();
			if (currentFragment instanceof PopupOffline) {
				offlineFragment = (PopupOffline) currentFragment;
				offlineFragment.dismiss();
			}
		}
	}

	// #### ON BACK PRESSED LISTENER ############################################
	public void setOnBackPressedListenter(OnBackPressedListener listener) {
		// Replaces any earlier listener; passing null disables the hook in onBackPressed.
		this.onBackPressedListener = listener;
	}

	public Fragment getCurrentFragment() {
		// Never returns null: with no match the result is a new, detached Fragment, so callers can
		// apply instanceof checks directly. Among added, visible fragments other than
		// BaseTicketMachine, the last one in the manager's list wins.
		Fragment frag = new Fragment();
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (f != null && f.isAdded() && f.isVisible() && !(f instanceof BaseTicketMachine))
					frag = f;
			}
		}
		return frag;
	}

	public boolean isFragmentInStack(Class fragmentClass) {
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment f : fragments) {
			if (f != null) {
				// The class must match exactly, so subclasses of fragmentClass are not counted,
				// and the fragment does not need to be visible.
				if (f.getClass() == fragmentClass)
					return true;
			}
		}
		return false;
	}

	public boolean isRecordingFragmentVisible() {
		// True only when the fragment chosen by getCurrentFragment is a RecordingFragment.
		Fragment fragment = getCurrentFragment();
		if (fragment instanceof RecordingFragment) {
			return true;
		}
		return false;
	}

	// #### FULLSCREEN & ORIENTATION ############################################

	/** Checks flag to see if activity is fullscreen. */
	public boolean isFullScreen() {
		boolean isFullScreen;
		try {
			isFullScreen = (this.getWindow().getAttributes().flags &
					WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
		} catch (Exception e) {
			// If the window attributes cannot be read, the screen is treated as fullscreen.
			isFullScreen = true;
		}
		return isFullScreen;
	}

	public void notifyRecorderClosed(String widgetId, String eventName,
			boolean isSuccess) {
		Fragment activeFragment = getCurrentFragment();
		// Forwards only when a WebFragment is current; otherwise the result is dropped.
		if (activeFragment instanceof WebFragment) {
			((WebFragment) activeFragment).onRecorderClose(widgetId, eventName,
					isSuccess);
		}
	}

	protected void notifyVideoPlayerClosed(String videoName, String position) {
		Fragment activeFragment = getCurrentFragment();
		if (activeFragment instanceof WebFragment) {
			((WebFragment) activeFragment).onVideoPlayerClose(videoName,
					position);
		}
	}

	// Landscape on tablets, portrait otherwise
	public boolean setPreferredOrientation() {

		// Tablets request landscape and other devices portrait; the result says whether this
		// differs from the current configuration.
		boolean isTablet = Utils.isTablet(this);

		return (isTablet) ? setSpecifiedOrientation("landscape")
				: setSpecifiedOrientation("portrait");

	}

	public boolean setSpecifiedOrientation(String orientationSpec) {

		boolean changed = false;

		// orientationSpec must not be null; any value other than landscape, ignoring case, is
		// treated as portrait.
		int oldOrientation = getResources().getConfiguration().orientation;
		int newOrientation;

		// Check input
		if (orientationSpec.equalsIgnoreCase("landscape")) {

			newOrientation = Configuration.ORIENTATION_LANDSCAPE;
			// Set orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		} else {

			newOrientation = Configuration.ORIENTATION_PORTRAIT;
			// Set orientation
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);

		}

		// If changed
		if (newOrientation != oldOrientation) {

			// The orientation request is made even when nothing changes, but the cached
			// orientation and DisplayHelper update only on a change. With the current
			// configuration in portrait and landscape requested, this returns true and stores
			// ORIENTATION_LANDSCAPE.
			changed = true;
			mOrientation = newOrientation;
			DisplayHelper.getInstance().setDisplayDimension(mOrientation);
		}

		return changed;
	}

	// #### LOGGING FRAGMENT BACK STACK #############################################

	public String getInstanceInfo() {
		String toStr = this.toString();
		// Keeps what follows the last dot of toString, so com.example.MainActivity@1a2b becomes
		// MainActivity@1a2b.
		return toStr.substring(toStr.lastIndexOf(".") + 1);
	}

	public void logFragmentBackStack() {
		Logger.d(TAG, "---" + getInstanceInfo());
		List<Fragment> addedFragments = getSupportFragmentManager().getFragments();
		if (addedFragments != null) {
			// Copies the list before reversing so the manager's own list is left untouched;
			// fragments are logged in the reverse of the manager's order.
			List<Fragment> fragments = new ArrayList<>(addedFragments);
			Collections.reverse(fragments);
			for (Fragment f : fragments) {
				if (f != null)
					Logger.d(TAG, f.toString());
			}
		}
	}

	public PopupFragment getPopupFragment() {
		return popupFragment;
	}

	public void handleError(String errorMsg) {
		// Nothing is reported while finishing or without a network connection; otherwise the
		// message goes to CalleRelApplication.handleException with the flag set to true.
		if (isFinishing()) {
			return;
		}
		if (NetworkStatusBroadcastReceiver.isNetworkConnected()) {
			CalleRelApplication.handleException(errorMsg, true);
		}
	}
}
