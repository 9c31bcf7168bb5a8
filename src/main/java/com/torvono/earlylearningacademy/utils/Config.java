/*
 * Lazily created singleton that holds app-wide settings. The first getInstance call builds a
 * custom user-agent string and then loads the host and debug values, with preferences overriding
 * resource defaults. constructUrl turns a relative path into an absolute URL, preferring a site
 * host from APIController over the stored host, and getInitUrl applies it to the init API path.
 * The static user-agent getters return null until that first call has run setUserAgent. Every
 * getter for the stored host and debug values throws Error instead of returning it.
 */
package com.torvono.earlylearningacademy.utils;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;

public class Config {
	private static final String TAG = Config.class.getName();

	private static Config instance = null;

	/**
	 * The instance is built on the first call and the same object is returned afterwards, so
	 * settings reload only through updateSettingsFromSharedPreferences.
	 */
	public static Config getInstance() {
    	if (instance == null) {
    		instance = new Config();
    	}
    	return instance;
    }
	
	// User agent strings
	private static String USER_AGENT;
	private static String STANDARD_USER_AGENT;

	/**
	 * Separates the user-agent segments, and also sits inside the app-version segment itself.
	 */
	public static final String UA_DIV = "|";

	// Constants
	public static final String JAVA_SCRIPT_NAMESPACE = "Android";
	/**
	 * The value is concatenated into INIT_URL as text, giving the path segment "0.2".
	 */
	public static final double API_VERSION = 0.2;
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public static final String BASE_PACKAGE_NAME = "com.torvono.earlylearningacademy";
	public static final String QA_SETTINGS = "qa_settings";

	/**
	 * Public and mutable, starting false; any class may change it at runtime.
	 */
	public static boolean NETWORK_CALLS_ENABLED = false;

	/** Base host for constructed URLs */
	private String host = "https://www.app-host.example";
	/** Default email for debugging */
	private String defaultEmail;
	/** Default password for debugging */
	private String defaultPassword;
	/** JavaScript debugging hash */
	private String debugJSHash;
	/** Go to URL for debugging */
	private String defaultGoToUrl;
	/** Build date for debugging */
	private String debugBuildDate;
	/** Verbose debug messaging setting */
	private String debugVerboseMessaging;

	// Preference keys
	public static final String QA_SANDBOX = "qa_sandbox";
	public static final String QA_EMAIL = "qa_email";
	public static final String QA_PASSWORD = "qa_password";
	public static final String QA_DEBUG_JS_HASH = "qa_debug_js_hash";
	public static final String QA_GO_TO_URL = "qa_go_to_url";
	public static final String LAST_DISPLAYED_DATE = "lastDisplayDate";
	public static final String DISPLAY_COUNT = "displayCount";
	public static final String RESOURCE_QUALITY = "resource_quality";
	public static final String RESOURCE_QUALITY_NORMAL = "normal";
	public static final String RESOURCE_QUALITY_HIGH = "high";
	public static final String QA_VERBOSE_MESSAGING = "qa_verbose_messaging";
	public static final String QA_GO_TO_CID = "qa_go_to_cid";
	public static final String APP_EXIT_TIMESTAMP = "app_exit_timestamp";
	public static final String BACKGROUND_MILLIS = "background_millis";
	public static final String LAST_TOKEN = "lastToken";
	public static final String DEFAULT_CLASSROOM_SHOWN = "default_classroom_shown";
	public static final String HOMEPAGE_ANIMATION_SHOWN = "homepage_animation_shown_"; // key prefix
	public static final String QUEST_COMPLETED = "quest_completed_"; // key prefix
	public static final String TRACKER_COOKIE = "trackerCookie";
	public static final String TRACKER_TIMESTAMP_DELTA = "trackerTimestampDelta";
	public static final String CONTENT_HASH = "contentHash";
	public static final String ANALYTICS_TIMEZONE_OFFSET = "analyticsTimeZoneOffset";

	/**
	 * Resolves to "/apis/mws/0.2/json/Resource/Enumerate/init" and is turned into a full URL only
	 * through constructUrl.
	 */
	private static final String INIT_URL = "/apis/mws/" + API_VERSION + "/json/Resource/Enumerate/init";
	
	/**
	 * The user agent is built before the settings are loaded, and both steps read
	 * CalleRelApplication.getInstance(), so that application object must exist before getInstance
	 * is first called.
	 */
	private Config() {
		// hide default constructor
		setUserAgent();
		updateSettingsFromSharedPreferences();
	}

    /**
     * Any exception is logged and swallowed. USER_AGENT is then left null, and STANDARD_USER_AGENT
     * is null as well if the failure happens before it is read.
     */
    private static void setUserAgent() { 
        try {
			CalleRelApplication app = CalleRelApplication.getInstance();
			// The WebView exists only to read the platform's default user agent and is destroyed
			// once the string is built.
			WebView floatWebView = new WebView(app);
			STANDARD_USER_AGENT = floatWebView.getSettings().getUserAgentString();
			// With an app version of 3.1 this gives "NATIVE_ANDROID|appversion:3.1".
			String appVersionUA = "NATIVE_ANDROID" + Config.UA_DIV + "appversion:" + CalleRelApplication.appVersion;	
			String storeUA = "store:" + MarketHelper.getMarketTechnicalName(app);
			
			String networkTypeUA = "Connection Type:" + Utils.getNetworkType();
			
			
			String aspectRatioUA = "Aspect Ratio";
			DisplayMetrics metrics = CalleRelApplication.getInstance().getResources().getDisplayMetrics();
			int screenWidth = metrics.widthPixels;
			int screenHeight = metrics.heightPixels;
			// Report the smaller dimension as W and the larger as H
			if (screenWidth > screenHeight) {
				int temp = screenWidth;
				screenWidth = screenHeight;
				screenHeight = temp;
			}
			// On a 1920x1080 landscape screen the values are swapped first, giving "Aspect
			// Ratio:W1080H1920".
			aspectRatioUA = aspectRatioUA + ":W" + screenWidth + "H" + screenHeight;
	
			// The result has the form "<standard
			// UA>|NATIVE_ANDROID|appversion:<v>|store:<name>|Connection Type:<type>|Aspect
			// Ratio:W<w>H<h>".
			StringBuffer uaBuf = (new StringBuffer(STANDARD_USER_AGENT))
				.append(Config.UA_DIV)
				.append(appVersionUA)
				.append(Config.UA_DIV)
				.append(storeUA)
				.append(Config.UA_DIV)
				.append(networkTypeUA)
				.append(Config.UA_DIV)
				.append(aspectRatioUA);
			USER_AGENT = uaBuf.toString();
			Logger.d(TAG, "STANDARD_USER_AGENT: " + STANDARD_USER_AGENT);
			Logger.d(TAG, "USER_AGENT: " + USER_AGENT);
			
			floatWebView.destroy();
		} catch (Exception ex) {
			Logger.d(TAG, "Error setting user agent: " + ex);
		}
    }
    
    public static String getStandardUserAgent() {
    	return STANDARD_USER_AGENT;
    }
    
    public static String getUserAgent() {
    	return USER_AGENT;
    }
	
	/**
	 * Each fallback is built by Utils.getDefaultOption from a string resource and the field's
	 * current value. A saved preference under the matching QA key then takes precedence. Calling
	 * this again re-reads the preferences.
	 */
	public void updateSettingsFromSharedPreferences() {
		CalleRelApplication app = CalleRelApplication.getInstance();
		Resources res = app.getResources();

		String defHost = Utils.getDefaultOption(res.getString(R.string.default_host), this.host);
		String defEmail = Utils.getDefaultOption(res.getString(R.string.default_email), this.defaultEmail);
		String defPass = Utils.getDefaultOption(res.getString(R.string.default_password), this.defaultPassword);		
		String defJSHash = Utils.getDefaultOption(res.getString(R.string.default_debug_js_hash), this.debugJSHash);		
		String defGoToUrl = Utils.getDefaultOption(res.getString(R.string.default_goto), this.defaultGoToUrl);			
		String defBuildDate = Utils.getDefaultOption(res.getString(R.string.default_build_date), this.debugBuildDate);
		String defVerboseOutput = Utils.getDefaultOption(res.getString(R.string.default_verbose_messaging), this.debugVerboseMessaging);
		// Reads the preferences file "com.torvono.earlylearningacademy.preferences".
		SharedPref sharedPref = new SharedPref(CalleRelApplication.getInstance().getApplicationContext(), BASE_PACKAGE_NAME + ".preferences");
		this.host = sharedPref.getStringPref(QA_SANDBOX, defHost);
		this.defaultEmail = sharedPref.getStringPref(QA_EMAIL, defEmail);
		this.defaultPassword = sharedPref.getStringPref(QA_PASSWORD, defPass);	
		this.debugJSHash = sharedPref.getStringPref(QA_DEBUG_JS_HASH, defJSHash);	
		this.defaultGoToUrl = sharedPref.getStringPref(QA_GO_TO_URL, defGoToUrl);	
		// The build date has no preference key, so only the resource-based default applies.
		this.debugBuildDate = defBuildDate;	
		this.debugVerboseMessaging = sharedPref.getStringPref(QA_VERBOSE_MESSAGING, defVerboseOutput);
	}

	/** Constructs a host-specific URL */
	public String constructUrl(String url) {
		// http and https URLs are returned unchanged, so callers may pass either a full URL or a
		// path.
		if (!URLUtil.isNetworkUrl(url)) {
			// Prefer a site-specific URL if the API controller provides one
			String siteHost = APIController.getInstance().getSiteHost(url);
			if (!Utils.isEmpty(siteHost)) {
				url = siteHost;
			} else {
				// Otherwise the configured host, which may come from the qa_sandbox preference, is
				// prepended to the path.
				url = this.host + Utils.withForwardSlash(url);
			}
		}
		return url;
	}

	/**
	 * Returns the initial URL to load
	 */
	public String getInitUrl() {
		// Yields the init path on the configured host, or the APIController site host if one is
		// given for that path.
		return constructUrl(Config.INIT_URL);
	}
	
	/**
	 * Error is unchecked and is not an Exception, so this ends the calling thread unless something
	 * explicitly catches Error.
	 */
	public String getHost() throws Error {
		throw new Error("Config.getHost() is for deugging purposes only! Use constructUrl()");
	}

	public String getDefaultEmail() {
		throw new Error("Config.getDefaultEmail() is for deugging purposes only!");
	}

	public String getDefaultPassword() {
		throw new Error("Config.getDefaultPassword() is for deugging purposes only!");
	}

	public String getDefaultGoToUrl() {
		throw new Error("Config.getDefaultGoToUrl() is for deugging purposes only!");
	}
	
	public boolean isDebugJSEnabled() {
		throw new Error("Config.isDebugJSEnabled() is for deugging purposes only!");
	}
	
	public boolean isDebugVerboseMessaging() {
		throw new Error("Config.isDebugVerboseMessaging() is for debugging purposes only!");
	}

	public String getDebugJSHash() {
		throw new Error("Config.getDebugJSHash() is for deugging purposes only!");
	}
	
	public String getDebugBuildDate() {
		throw new Error("Config.getDebugBuildDate() is for deugging purposes only!");
	}
}
