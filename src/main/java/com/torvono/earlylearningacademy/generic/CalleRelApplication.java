/*
 * Application object that sets up app-wide services at process start and tracks whether the app as
 * a whole is in the foreground or the background. onCreate stores the static instance that the
 * static helpers rely on, then sets up crash reporting, the network receiver, the Volley cache and
 * the version info. Activity lifecycle callbacks drive two flags that detect moves to the
 * background and back, and these moves notify WelcomeController and the registered
 * BackgroundListeners. exitApplication and doRestart share a stored exit timestamp, so a restart
 * right after an exit is skipped.
 */
package com.torvono.earlylearningacademy.generic;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.inputmethod.InputMethodManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.appsflyer.AppsFlyerController;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.crashlytics.android.Crashlytics;
import com.unity3d.player.UnityPlayer;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CalleRelApplication extends Application implements
		Application.ActivityLifecycleCallbacks {

	private static String TAG = CalleRelApplication.class.getSimpleName();

	/**
	 * isInBackground is true from a qualifying onActivityStopped until the next onActivityResumed.
	 * isToBackground is set on pause and cleared on start or resume, so it survives to
	 * onActivityStopped only when no other activity has come up.
	 */
	private boolean isInBackground;
	private boolean isToBackground;
	/**
	 * Assigned in onCreate; every static helper below dereferences it, so they need onCreate to
	 * have run first.
	 */
	private static CalleRelApplication instance;
	public static String platformName;
	public static String appVersion;
	public static int appVersionCode;
	public static UnityPlayer mUnityPlayer;
	public static final String ACTION_EXCEPTION = "actionException";
	public static final String KEY_EXCEPTION_MESSAGE = "keyExceptionMessage";
	public static final String KEY_IS_FATAL = "keyIsFatal";
	/**
	 * Only records what callers report through the setter and hideKeyboard; nothing here detects
	 * the keyboard itself.
	 */
	private static boolean keyboardVisible;

	 public static boolean isKeyboardVisible(){
	 return keyboardVisible;
     }

	 public static void setKeyboardVisible(boolean isKeyboardShown){
	 keyboardVisible = isKeyboardShown;
     }

	public static interface BackgroundListener {
		public void onBecameForeground();

		public void onBecameBackground();
	}

	/**
	 * Copy-on-write, so a listener can add or remove listeners while the list is being iterated
	 * without a ConcurrentModificationException.
	 */
	private final List<BackgroundListener> mBackgroundListeners = new CopyOnWriteArrayList<BackgroundListener>();

	public void onTerminate () {
		super.onTerminate();
		if(null != mUnityPlayer) { mUnityPlayer.quit();  }
	}

	@Override
	public void onCreate() {
		super.onCreate();
		WelcomeController.init(this);
		Fabric.with(this, new Crashlytics());

		// The instance is assigned before the callbacks are registered, so the callbacks and the
		// static helpers can reach it.
		instance = this;
		this.registerActivityLifecycleCallbacks(instance);
		registerReceiver(new NetworkStatusBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		initVolley();
		AppsFlyerController.init(getApplicationContext());
		platformName = this.getString(R.string.platform_name);
		// If the lookup fails, appVersion and appVersionCode keep their defaults of null and 0.
		try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
			appVersion = packageInfo.versionName;
            appVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
			Logger.d(TAG, "Error retreiving app version.", e);
		}
	}


	/**
	 * Sizes the Volley memory cache to one eighth of the VM's maximum heap; for example, a heap of
	 * 268435456 bytes gives 33554432 bytes.
	 */
	public void initVolley() {
		// Get max available VM memory in bytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory());

		// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		Logger.d(TAG, "Setting cache size to: " + cacheSize + " bytes.");

		VolleySingleton.initialize(getApplicationContext(), cacheSize);
	}

	public static CalleRelApplication getInstance() {
		return instance;
	}

	/**
	 * Handle an exception. Logs the current stack trace and broadcasts the
	 * exception locally.
	 * 
	 * @param exceptionMessage
	 *            The message to broadcast.
	 * @param isFatal
	 *            Whether the exception was fatal.
	 */
	public static void handleException(String exceptionMessage, boolean isFatal) {

		// The broadcast stays inside this process; receivers registered for ACTION_EXCEPTION read
		// the message and the fatal flag from the extras.
		Intent intent = new Intent(ACTION_EXCEPTION);

		String stackTrace = Utils.getStackTrace();

		Logger.d(TAG, stackTrace);

		intent.putExtra(KEY_EXCEPTION_MESSAGE, exceptionMessage);
		intent.putExtra(KEY_IS_FATAL, isFatal);

		LocalBroadcastManager.getInstance(getInstance().getApplicationContext())
				.sendBroadcast(intent);

	}

	public static void exitApplication() {
		Logger.d(TAG, "exitApplication()");

		// track exit time
		SharedPref prefs = new SharedPref(
				getInstance().getApplicationContext());
		// The timestamp is written before the process is killed, so doRestart can tell that an
		// exit has just happened.
		prefs.setPref(Config.APP_EXIT_TIMESTAMP,
				System.currentTimeMillis());

		// close the app!
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    public static void doRestart(Context c) {
		Logger.d(TAG, "doRestart()");

		// we rely on the exit timestamp saved in exitApplication(). To make
		// sure this timestamp is set properly
		// we skip trying to restart when not enough time has passed...
		SharedPref prefs = new SharedPref(
				getInstance().getApplicationContext());
		long exitTimestamp = prefs.getLongPref(
				Config.APP_EXIT_TIMESTAMP, 0L);
		// Restart is skipped within one second of the last exit. For example, an exit stored at
		// 10000 ms and a call at 10400 ms give 400, so the method returns. With no stored exit,
		// the default of 0 makes the difference the current time, so the restart goes ahead.
		if (System.currentTimeMillis() - exitTimestamp < 1000) {
			Logger.d(TAG, "doRestart() skipped");
			return;
		}

        try {
            // A null context or a failed launch is only logged, and no restart happens.
            if(c != null) {
                NavigationHelper.launchIntro(c);
            }
            else {
                Logger.v(TAG, "Was not able to restart application, Context null");
            }
        }
        catch(Exception ex) {
            Logger.v(TAG, "Was not able to restart application", ex);
        }
	}

	/**
	 * Checks if the lock screen is involved.
	 * 
	 * @return true if locked, false otherwise.
	 */
	public static boolean isScreenLocked() {
		boolean isLock = false;
		KeyguardManager myKM = (KeyguardManager) getInstance()
				.getApplicationContext().getSystemService(
						Context.KEYGUARD_SERVICE);
		if (myKM.inKeyguardRestrictedInputMode()) {
			isLock = true;
		}
		return isLock;
	}

	public boolean isBackground() {
		return isInBackground;
	}

	public void addBackgroundListener(BackgroundListener listener) {
		mBackgroundListeners.add(listener);
	}

	public void removeBackgroundListener(BackgroundListener listener) {
		mBackgroundListeners.remove(listener);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
		// Pausing marks a possible move to the background. Switching from activity A to B pauses
		// A, then starts B, which clears the flag before A stops, so only leaving the app keeps it
		// set.
		isToBackground = true;

		logBackgroundState("onActivityPaused", activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		isToBackground = false;

		// Foreground work runs once per return: WelcomeController's check for shell activities,
		// then each listener. A listener's exception is logged so the rest still run.
		if (isInBackground) {
			isInBackground = false;
			if(activity instanceof GenericShellActivity) {
				WelcomeController.getInstance().checkLastBackgroundTimeAndShowMessage((GenericShellActivity)activity);
			}
			logBackgroundState("onActivityResumed", activity);

			for (BackgroundListener l : mBackgroundListeners) {
				try {
					l.onBecameForeground();
				} catch (Exception exc) {
					Logger.e(TAG, "Listener threw exception!", exc);
				}
			}
			Logger.d(TAG, "listener onBecameForeground()");
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		isToBackground = false;

		logBackgroundState("onActivityStarted", activity);
	}

	@Override
	public void onActivityStopped(Activity activity) {
		// The flag is still set here only when no activity has started since the last pause, as
		// when the user presses Home. In that case the app is marked as backgrounded, the
		// background time is saved and the listeners are notified.
		if (isToBackground) {
			isInBackground = true;

			logBackgroundState("onActivityStopped", activity);

			trackToBackgroundEvent();
			WelcomeController.getInstance().saveBackgroundTime();
			for (BackgroundListener l : mBackgroundListeners) {
				try {
					l.onBecameBackground();
				} catch (Exception exc) {
					Logger.e(TAG, "Listener threw exception!", exc);
				}
			}
			Logger.d(TAG, "listener onBecameBackground()");
		}
	}

	private void logBackgroundState(String event, Activity activity) {
	}

	/**
	 * Not updated by the lifecycle callbacks here; it holds whatever was last passed to
	 * setCurrentActivity and may be null.
	 */
	private Activity mCurrentActivity;

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public void setCurrentActivity(Activity currentActivity) {
		Logger.d(TAG, "setCurrentActivity() activity: " + currentActivity);
		this.mCurrentActivity = currentActivity;
	}

	private static void trackToBackgroundEvent() {
	}

	public void hideKeyboard()
    {
        InputMethodManager imm = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hidden through the shown activity's window: a toggle would show a keyboard already hidden.
        if (mCurrentActivity != null) {
            imm.hideSoftInputFromWindow(mCurrentActivity.getWindow().getDecorView().getWindowToken(), 0);
        }
        // The flag is cleared even when no activity is set and nothing was hidden.
        CalleRelApplication.setKeyboardVisible(false);
    }
}
