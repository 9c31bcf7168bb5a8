/*
 * Shows one web page in a WebView, set up from a fragment argument Bundle that WebFragmentBuilder
 * fills and onCreate reads to resolve the url and option flags. onCreateView wires the WebView to
 * WebInterface (exposed to page JavaScript as "Android"), ChromeClient and WebClient, then sets
 * cookies and settings; onActivityCreated loads the page. The lifecycle methods drive
 * MediaController using url as the tag and keep the session-update receiver registered only
 * between onResume and onPause. The BackgroundListener callbacks set flags that onResume and
 * onStop read to choose between reloading, resuming or detaching media, and onDestroy tears the
 * WebView down.
 */
package com.torvono.earlylearningacademy.web;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.broadcastReceiver.OfflineStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.BaseFragment;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.login.CookieDTO;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.OnBackPressedListener;
import com.torvono.earlylearningacademy.utils.Utils;

public class WebFragment extends BaseFragment implements CalleRelApplication.BackgroundListener{

	private static String TAG = WebFragment.class.getSimpleName();
	
	private View view;
	/**
	 * Both the address loaded into the WebView and the tag passed to every MediaController call,
	 * so changing it after load changes which media is paused, resumed or detached.
	 */
	protected String url;

	/**
	 * These four are created in onCreateView; recycleWebView clears the WebView and its interface.
	 */
	private ChromeClient webViewChromeClient;
	private WebClient webViewClient;
	private WebView webView;
	private WebInterface mWebViewInterface;
	
	/**
	 * Built in onCreate, registered in onResume and unregistered in onPause, so it only reacts
	 * while the fragment is resumed.
	 */
	private BroadcastReceiver userUpdatedReceiver;

	/**
	 * Bundle keys written by WebFragmentBuilder and read back in onCreate.
	 */
	protected static final String PARAM_URL            = "url";
	protected static final String PARAM_INIT_URL_WO_HOST = "initUrlWithoutHost";
	protected static final String PARAM_UPDATE_PARENT_WEBVIEW = "updateParentWebView";
	protected static final String PARAM_APPEND_DIMEN_PARAMS = "appendDimenParams";
	protected static final String PARAM_INJECT_KEYBOARD_JS = "injectKeyboardJS";
	protected static final String PARAM_USE_WIDE_VIEWPORT = "useWideViewPort";
	protected static final String PARAM_BLOCK_DOUBLE_TAP = "blockDoubleTap";

	/**
	 * Defaults that stay in force when an argument is absent, because onCreate passes each current
	 * value as the getBoolean fallback.
	 */
	private boolean updateParentWebView = false;
	private boolean appendDimenParams = true;
	private boolean injectKeyboardJS = true;
	private boolean useWideViewPort = false;
	private boolean blockDoubleTap = false;

	/**
	 * inBackground is true while the app is in the background; resumeFromBackground is set on
	 * returning to the foreground and cleared at the end of onResume, so only the first resume
	 * afterwards skips the reload.
	 */
	private boolean inBackground = false;
	private boolean resumeFromBackground = false;
	
	/**
	 * Set by MyGestureListener on a double tap and cleared by the touch listener once the blocking
	 * window has passed.
	 */
	private boolean mPreventAction = false;
	private long mPreventActionTime = 0;
	
	/**
	 * System double-tap timeout in milliseconds; the touch listener blocks touches for 1.5 times
	 * this value.
	 */
	private final long mDblTapTimeout = ViewConfiguration.getDoubleTapTimeout();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle args = getArguments();
		String initUrl = "";
		String initUrlWithoutHost = "";
		if (args != null) {
			// With arguments present but a key missing, the current url field is used as the
			// fallback; without arguments both stay empty and url is left untouched.
			initUrl = args.getString(PARAM_URL, url);
			initUrlWithoutHost = args.getString(PARAM_INIT_URL_WO_HOST, url);
			updateParentWebView = args.getBoolean(PARAM_UPDATE_PARENT_WEBVIEW, updateParentWebView);
			appendDimenParams = args.getBoolean(PARAM_APPEND_DIMEN_PARAMS, appendDimenParams);
			injectKeyboardJS = args.getBoolean(PARAM_INJECT_KEYBOARD_JS, injectKeyboardJS);
			useWideViewPort = args.getBoolean(PARAM_USE_WIDE_VIEWPORT, useWideViewPort);
			blockDoubleTap = args.getBoolean(PARAM_BLOCK_DOUBLE_TAP, blockDoubleTap);
		}
		if(!Utils.isEmpty(initUrl)){
			url = Config.getInstance().constructUrl(initUrl);
		}
		// Runs second, so a host-less URL overrides the constructed one: initUrl "a" with
		// initUrlWithoutHost "b" leaves url as "b", unchanged by constructUrl.
		if(!Utils.isEmpty(initUrlWithoutHost)){
			url = initUrlWithoutHost;
		}

		Logger.d(TAG, "onCreate() url: " + url);
		userUpdatedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads only when the page currently shown contains "html5/efl"; it listens for
				// the "actionSessionUpdated" local broadcast.
				if(!Utils.isEmpty(webView.getUrl()) && webView.getUrl().contains("html5/efl")){
					reload();
				}
			}
		};
		
		// Removed again in onDestroy, so the flags keep being updated for the fragment's whole
		// life.
		CalleRelApplication.getInstance().addBackgroundListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.d(TAG, "onResume() url: " + url);
		webView.onResume();
		if(getActivity() != null && mWebViewInterface.isActivityCompleted() ){
			((GenericShellActivity)getActivity()).showTicketMachineTab();
		}
		if(!Utils.isEmpty(webView.getUrl())) {
			// Outside a return from background, an in-progress activity or a page containing
			// "basics" is reloaded; otherwise the page is kept and the media tagged with url
			// resumes.
			if (!resumeFromBackground && (mWebViewInterface.isActivityInProgress() || webView.getUrl().contains("basics")) ){
				reload();
			} else {
				MediaController.getInstance().resumeByTag(url);
			}
		}
		
		LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
				.registerReceiver(userUpdatedReceiver, new IntentFilter("actionSessionUpdated"));
		resumeFromBackground = false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Logger.d(TAG, "onStop() url: " + url);
		// Media is detached only when the stop does not come from the app going to the background
		// and an activity is in progress.
		if (!inBackground && mWebViewInterface.isActivityInProgress()){
			MediaController.getInstance().detachByTag(url);
		}
	}

	@Override
	public void toggleLanguage(){
		Logger.d(TAG, "toggleLanguage()");
		// Reloads whatever page the WebView currently shows, not necessarily url.
		reload();
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateView()");

		// The inflated view is reused across view recreation; recycleWebView nulls it so the next
		// call inflates a fresh one.
		if(view == null) {
			view = inflater.inflate(R.layout.web_fragment, container, false);
		}
		webView = (WebView) view.findViewById(R.id.webView);
		Button doneButton = (Button) view.findViewById(R.id.doneButton);

		// Ends an in-progress activity with an empty argument, otherwise only shows a toast.
		doneButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				if(mWebViewInterface.isActivityInProgress()){
					mWebViewInterface.endActivity("");
				}else{
					Toast.makeText(getActivity(), "No activity is currently in progress.", Toast.LENGTH_SHORT).show();
				}
				
			}
		});

		// Created here, after onCreate has resolved url and the flags the clients receive.
		mWebViewInterface = new WebInterface(getActivity(),webView,url);
		webViewChromeClient = new ChromeClient(getActivity());
		webViewClient = new WebClient(updateParentWebView,getActivity());

		webViewClient.setAppendDimensionParams(appendDimenParams);
		webViewClient.setInjectKeyboardJS(injectKeyboardJS);
		// Only a top-level fragment gets the background drawable and, further down, the safe-area
		// adjustment.
		if(getParentFragment() == null) {
	 		view.findViewById(R.id.webFragment).setBackgroundResource(R.drawable.letter_background);
		}

		//webview
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webViewChromeClient);
		webView.addJavascriptInterface(mWebViewInterface,"Android");

		//scroll
		webView.setScrollContainer(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		//transparent background
		webView.setBackgroundColor(Color.TRANSPARENT);
		
		if (blockDoubleTap) {

			// With blocking on, events go to the gesture detector first so a double tap sets
			// mPreventAction before the same event could reach the WebView.
			final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new MyGestureListener());

			webView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean result = true;
	                final int action = event.getAction();
	                // Extracts the acting pointer's index from the action bits; only events whose
	                // acting pointer has id 0 continue, others return true and are consumed
	                // without reaching the WebView.
	                int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
	                final int pointerId = event.getPointerId(pointerIndex);        
	                if (pointerId == 0) {
	                    // drop everything from Secondary finger
	                	gestureDetector.onTouchEvent(event);
	                	if (mPreventAction){
		                	// If the timeout were 300 ms, every touch within 450 ms of the last
		                	// double-tap event would be consumed; after that the flag clears and
		                	// the touch passes through.
		                	if (System.currentTimeMillis() - mPreventActionTime > (mDblTapTimeout * 1.5)){
		                		// double tap has timed out, allow the current touch
		                		mPreventAction = false;
		                	}else{
		                		// double tap is still active, block current touch action
		                		return result;
		                	}
	                	}
                		result = webView.onTouchEvent(event);
	                } //else drop
	                return result;
				}
			});
		}
		
		// Software rendering for the device and URL combinations listed in requiresSoftwareLayer;
		// other cases keep the default layer.
		if(requiresSoftwareLayer()) {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
			Logger.d(TAG, "Use Layer Type: Software");
		}
		else {
			Logger.d(TAG, "Use Layer Type: Hardware");
		}

		// set cookies
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Session cookies are set only when online, while the tracker and pageArea cookies are set
		// regardless of offline status.
		if(!OfflineStatusBroadcastReceiver.isStatusOffline()) {
			SessionController sessionController = SessionController.getInstance();
			String pLog = sessionController.getPlogCookie();
			String uLog = sessionController.getUlogCookie();
			cookieManager.setCookie(Utils.getCookieUrl(), pLog);
			cookieManager.setCookie(Utils.getCookieUrl(), uLog);
			Logger.d(TAG, "***pLog set: " + !Utils.isEmpty(pLog));
			Logger.d(TAG, "***uLog set: " + !Utils.isEmpty(uLog));
		}
		CookieDTO trackerCookie = APIController.getInstance().getTrackerCookie();
		if(trackerCookie != null) {
			cookieManager.setCookie(Utils.getCookieUrl(), trackerCookie.toString());
		}
		CookieDTO pageAreaCookie = Utils.constructCookie("pageArea", AnalyticsController.getPageArea());
		// The pageArea cookie is skipped when its value is empty.
		if(!Utils.isEmpty(pageAreaCookie.value)){
			cookieManager.setCookie(Utils.getCookieUrl(), pageAreaCookie.toString());
		}
		Logger.d(TAG, "onCreateView() cookies set: " + !Utils.isEmpty(cookieManager.getCookie(Utils.getCookieUrl())));
		
		Logger.d(TAG, "onCreateView() cookie.lastactivityarea: " + Utils.getCookie("lastactivityarea"));
		Logger.d(TAG + "@PA", "onCreateView() cookie.pageArea: " + Utils.getCookie("pageArea"));
		Utils.setCookie(Utils.constructResourceQualityCookie());

		//set web view settings
		WebSettings webSettings = webView.getSettings();
		// JavaScript must stay enabled for the "Android" interface to be callable; zoom is off and
		// text zoom fixed at 100 so system font scaling does not change the page layout.
		webSettings.setJavaScriptEnabled(true);
		String userAgent = Config.getUserAgent();
		webSettings.setUserAgentString(userAgent);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setDisplayZoomControls(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setUseWideViewPort(useWideViewPort);
		webSettings.setDomStorageEnabled(true);
		webSettings.setTextZoom(100);

		//OnClick Back button interface
		((GenericActivity) getActivity()).setOnBackPressedListenter(new OnBackPressedListener() {

			@Override
			public int onBackPressed() {
				// Returning 0 tells the host that the WebView handled back by moving through its
				// history; 1 lets the host handle back itself.
				int webViewBack = 1; //whether to allow back button to function on host page
				WebBackForwardList webviewHistory = webView.copyBackForwardList();
				Logger.d(TAG, "webview history size: " + webviewHistory.getSize());
				// Only logs the history entries; it does not affect the decision.
				for (int i = 0; i < webviewHistory.getSize(); i++) {
					WebHistoryItem wh = webviewHistory.getItemAtIndex(i);
					Logger.d(TAG, "webview history item: " + wh.getUrl());
				}
				if (webView.canGoBack()) {
					webViewBack = 0;
					// Media for this tag is detached before navigating back.
					MediaController.getInstance().detachByTag(url);
					webView.goBack();

					// Below KitKat, landing on a page containing "dot2dot" triggers a second step
					// back.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && webView.getUrl().contains("dot2dot")) {
						webView.goBack();
					}
				}
				return webViewBack;
			}
		});

		if(getParentFragment() == null) {
			adjustSafeArea(view, R.id.webFragment,true);
		}
		
		return view;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Logger.d(TAG, "onActivityCreated()");
		// Copied to a final local for the Runnable; dimension parameters are appended only when
		// the appendDimenParams flag allows it.
		final String newUrl = url;
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
					webView.loadUrl(appendDimenParams ? DisplayHelper.getInstance().appendDimenParams(newUrl) : newUrl);
				}
		});
		// The keyboard resize workaround is skipped for RegpathActivity and NonMemberActivity
		// hosts.
		if(!(getActivity() instanceof RegpathActivity) && !(getActivity() instanceof NonMemberActivity)) {
			AndroidBug5497Workaround.assistActivity(getActivity(),injectKeyboardJS);
			Logger.v(TAG, "trigger keyboard resize inside application");
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.d(TAG, "onPause() url: " + url);
		webView.onPause();
		MediaController.getInstance().pauseByTag(url);
		// If the soft keyboard is showing, the page is told it was hidden before the keyboard is
		// closed.
		if(webView != null && CalleRelApplication.isKeyboardVisible()) {
			dispatchKeyboardEvent();
		}
		
		// Pairs with the registration in onResume.
		LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
		.unregisterReceiver(userUpdatedReceiver);
	}

	@Override
	public void onDestroyView() {
		Logger.d(TAG, "onDestroyView() url: " + url);

		GenericActivity activity = ((GenericActivity) getActivity());
		// Clears the back listener so the activity stops routing back presses into this fragment's
		// WebView once its view is gone.
		activity.setOnBackPressedListenter(null);
		activity.hideLoadingScreen();

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		Logger.d(TAG, "onDestroy() url: " + url);
		// Detaches this tag's media before the WebView is recycled.
		MediaController.getInstance().detachByTag(url);

		recycleWebView();
		CalleRelApplication.getInstance().removeBackgroundListener(this);
		super.onDestroy();
	}

	
	private boolean requiresSoftwareLayer() {
		// True on API 16 and lower, on one Amazon model, on Amazon devices whose url contains
		// "/basics/example", on every Onda device and on the Nexus 6 at API 21.
		return Build.VERSION.SDK_INT <= 16 ||
				 (Build.MANUFACTURER.equalsIgnoreCase("amazon") && Build.MODEL.equalsIgnoreCase("KFFOWI")) ||
				 (Build.MANUFACTURER.equalsIgnoreCase("amazon") && !Utils.isEmpty(url) && url.contains("/basics/example")) ||
				 (Build.MANUFACTURER.equalsIgnoreCase("onda")) || // All Onda devices
				 (Build.MANUFACTURER.equalsIgnoreCase("motorola") && Build.MODEL.equalsIgnoreCase("Nexus 6") && Build.VERSION.SDK_INT == 21); // Nexus 6 Lollipop

	}	

	protected void recycleWebView(){
		Logger.d(TAG, "recycleWebView()");

		// The null check makes a second call do nothing, since the end of this block sets webView
		// to null.
		if(webView != null) {
			// Teardown order: the JavaScript bridge is removed and destroyed first, loading stops
			// and about:blank replaces the page, then clients and child views are detached before
			// destroy.
			webView.removeJavascriptInterface("Android");

			mWebViewInterface.destroy();
			mWebViewInterface = null;

			webView.stopLoading();
			webView.loadUrl("about:blank");

			webView.setWebChromeClient(null);
			webView.setWebViewClient(null);
			webView.removeAllViews();

			// A null manufacturer also skips destroy, as does the "BN LLC" manufacturer.
			if (Build.MANUFACTURER != null && !Build.MANUFACTURER.equals("BN LLC")) {//if device is not nook classic, then destroy the view as normal
				webView.destroy();
			}

			webView = null;
			view = null;
		}
	}

	public void reload() {
		Logger.d(TAG, "reload() url: " + url);
		// Reloads the page currently shown, which may differ from url after in-page navigation.
		webView.reload();
	}

	/**
	 * Builds a JavaScript call with cid and type quoted and isSaved bare: cid "7", type "audio",
	 * true gives javascript:onRecorderClose("7", "audio", true).
	 */
	public void onRecorderClose(String cid, String type, boolean isSaved) {
		webView.loadUrl("javascript:onRecorderClose(\"" + cid + "\", \"" + type + "\", " + isSaved + ")");
	}

	/**
	 * Same pattern as onRecorderClose, with both values quoted as strings.
	 */
	public void onVideoPlayerClose(String fileName, String progress){
		webView.loadUrl("javascript:onAndroidVideoClosed(\""+fileName+"\", \""+progress+"\")");
	}

	/**
	 * Sends the "softKeyboardHidden" event to the page through WebInterface, then hides the
	 * keyboard.
	 */
	private void dispatchKeyboardEvent() {
		WebInterface.dispatchEvent( webView, "softKeyboardHidden" );
		CalleRelApplication.getInstance().hideKeyboard();
	}

	@Override
	public void onBecameForeground() {
		// Setting resumeFromBackground makes the next onResume resume media instead of reloading.
		inBackground = false;
		resumeFromBackground = true;
	}

	@Override
	public void onBecameBackground() {
		inBackground = true;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Both callbacks restart the blocking window; onDoubleTapEvent also fires on the later events
	 * of the second tap, so the window is counted from the last of them.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
        	mPreventAction = true;
			mPreventActionTime = System.currentTimeMillis();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
        	mPreventAction = true;
			mPreventActionTime = System.currentTimeMillis();
            return true;
        }
    }

	public static WebFragmentBuilder builder() {
		return new WebFragmentBuilder();
	}

	/**
	 * Collects options in a Bundle; any option left unset keeps the field default in WebFragment.
	 */
	public static class WebFragmentBuilder {
		private final Bundle args;

		private WebFragmentBuilder() {
			args = new Bundle();
		}

		/**
		 * The Bundle becomes the fragment's arguments, which onCreate reads.
		 */
		public WebFragment build() {
			final WebFragment frag = new WebFragment();
			frag.setArguments(args);
			return frag;
		}

		/**
		 * This URL goes through Config.constructUrl in onCreate, unless a non-empty
		 * initUrlWithoutHost overrides it.
		 */
		public WebFragmentBuilder initUrl(String initUrl){
			args.putString(PARAM_URL, initUrl);
			return this;
		}

		/**
		 * Used as given without host construction, and takes priority over initUrl when non-empty.
		 */
		public WebFragmentBuilder initUrlWithoutHost(String initUrlWithoutHost){
			args.putString(PARAM_INIT_URL_WO_HOST, initUrlWithoutHost);
			return this;
		}

		public WebFragmentBuilder updateParentWebView(boolean updateParentWebView){
			args.putBoolean(PARAM_UPDATE_PARENT_WEBVIEW, updateParentWebView);
			return this;
		}

		public WebFragmentBuilder appendDimenParams(boolean appendDimenParams){
			args.putBoolean(PARAM_APPEND_DIMEN_PARAMS, appendDimenParams);
			return this;
		}

		public WebFragmentBuilder injectKeyboardJS(boolean injectKeyboardJS){
			args.putBoolean(PARAM_INJECT_KEYBOARD_JS, injectKeyboardJS);
			return this;
		}

		public WebFragmentBuilder useWideViewPort(boolean useWideViewPort){
			args.putBoolean(PARAM_USE_WIDE_VIEWPORT, useWideViewPort);
			return this;
		}

		public WebFragmentBuilder blockDoubleTap(boolean blockDoubleTap){
			args.putBoolean(PARAM_BLOCK_DOUBLE_TAP, blockDoubleTap);
			return this;
		}
	}
	
	
}
