/*
 * Routes navigation in the app's WebViews. shouldOverrideUrlLoading checks each URL against a
 * fixed, ordered list of substrings and sends the first match to a native screen (login,
 * registration, parent home, video player, or a content fragment), returning true so the WebView
 * does not load it. URLs that match nothing are opened in a new WebFragment, reloaded with display
 * dimension parameters, or left for the WebView to load. onPageStarted repeats part of that
 * routing for loads the override hook never sees, and otherwise hides the keyboard and shows the
 * loading screen. onPageFinished can inject a script from the assets and passes the page-area
 * cookie to analytics. Most branches cast the context to GenericActivity or GenericShellActivity.
 */
package com.torvono.earlylearningacademy.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.classroom.ClassroomFragment;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.farm.FarmMapFragment;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.learningPath.LearningPathFragment;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.readToMe.ReadToMeBookFragment;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.shopping.ShoppingFragment;
import com.torvono.earlylearningacademy.shopping.ShoppingFurnitureFragment;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.toddlerTime.ToddlerTimeFragment;
import com.torvono.earlylearningacademy.unity.UnityActivityFragment;
import com.torvono.earlylearningacademy.unity.UnityFragment;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.videoPlayer.VideoPlayerActivity;
import com.torvono.earlylearningacademy.zoo.ZooMapFragment;

import java.io.IOException;
import java.io.InputStream;

public class WebClient extends WebViewClient
{
    /**
     * Log tag shared by every log call in this class.
     */
    public static String TAG = WebClient.class.getSimpleName();
    /**
     * Static, so it is shared by all instances; it holds the last URL that onPageStarted saw or
     * that shouldOverrideUrlLoading let the WebView load.
     */
    public static String currentUrl;

    /**
     * When true, any popup is closed on navigation, and URLs that no other rule matches open in a
     * new WebFragment on the host GenericShellActivity rather than in this WebView.
     */
    private Boolean updateParentWebView = false;
    /**
     * Defaults to true, so unmatched URLs are reissued with dimension parameters unless a caller
     * turns this off.
     */
    private boolean appendDimensionParams = true;
    /**
     * Read on each onPageFinished, so changing it affects the next page that finishes loading.
     */
    private boolean injectKeyboardJS = false;
    private final Context context;

    /**
     * The context doubles as the navigation host, so it should be a GenericActivity, or a
     * GenericShellActivity when updateParentWebView is true, because the branches below cast it.
     */
    public WebClient(Boolean updateParentWebView, Context context)
    {
        this.updateParentWebView = updateParentWebView;
        this.context = context;
    }

    /**
     * The checks run top to bottom and the first matching substring wins; for example, a URL
     * containing both "logout" and "student_home" goes to login. Returning true stops the WebView
     * from loading the URL.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url)
    {
        Logger.d(TAG, "shouldOverrideUrlLoading() url: "+url);

        // The mailto link is parsed into an email intent for an external app, and the WebView then
        // reloads its current page.
        if(url.startsWith("mailto:"))
        {
            MailTo mt = MailTo.parse(url);
            Intent i = NavigationHelper.getEmailIntent(mt.getTo(), mt.getSubject(), mt.getBody(), mt.getCc());
            context.startActivity(i);
            view.reload();
            return true;
        }

        // Runs before all other routing, so every non-mailto URL closes an open popup when this
        // client drives a parent WebView.
        if(context instanceof GenericActivity && updateParentWebView)
        {
            ((GenericActivity) context).hidePopup();
        }

        // Registration URLs launch the registration flow unless the URL is the "regpath_efl"
        // variant or the registration activity is already showing. For example,
        // ".../regpath/step1" launches it, while ".../regpath_efl" falls through to the later
        // checks.
        if (url.contains("regpath") && !url.contains("regpath_efl") && !(context instanceof RegpathActivity))
        {
            GenericActivity activity = (GenericActivity)context;
            NavigationHelper.launchRegpath( activity );
            return true;
        }

        if(url.contains("logout"))
        {
            NavigationHelper.launchLogin(context, null);
            return true;
        }

        if(url.contains("student_home"))
        {
            goHome(url);
            return true;
        }

        // Parent pages are gated: a user who is not authorized must pass a password popup, unless
        // the parent home fragment is already on the stack.
        if(url.contains("parents/home") || url.contains("parent_home"))
        {
            final GenericActivity activity = (GenericActivity)context;

            // if current user is not a parent AND
            // if Parent Home page is not on the stack
            final boolean currentUserAuthorized = SessionController.getInstance().currentUserIsAuthorized();
            final boolean isParentPageOnStack = activity.isFragmentInStack( ParentHomeFragment.class );

            // The popup result is asynchronous, so true is returned at once and parent home starts
            // only from onPasswordValid; if the password is never accepted, nothing is opened.
            if( !currentUserAuthorized && !isParentPageOnStack )
            {
                final PopupPassword popupPassword = PopupPassword.newInstance();
                popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener()
                {
                    @Override
                    public void onPasswordValid()
                    {
                        activity.startActivity(NavigationHelper.getParentHomeIntent());
                    }
                });
                popupPassword.show(activity.getSupportFragmentManager(), null);
                return true;
            }
            else
            {
                activity.startActivity(NavigationHelper.getParentHomeIntent());
                return true;
            }
        }

        if(url.contains("forgotpwd"))
        {
            NavigationHelper.launchLogin(context, "forgotpwd");
            return true;
        }

        if(url.contains("/login/html5"))
        {
            NavigationHelper.goToLogin(context, null);
            return true;
        }

        // if Parents Teacher's Video click, launch Video Player
        if( url.contains( "p_t_video" ) )
        {
            // The clicked URL is ignored; the video address comes from a string resource resolved
            // through the CDN lookup.
            String videoURL = APIController.getInstance().getCDN(context.getString(R.string.videoTeachersTalk));
            Intent intent = new Intent( context, VideoPlayerActivity.class );
            intent.putExtra( "videoURL", videoURL );
            context.startActivity(intent);
            return true;
        }

        // Content-fragment routing applies only inside the shell activity. The ticket machine is
        // hidden before matching, even when no branch below matches.
        if(context instanceof GenericShellActivity)
        {
            final GenericShellActivity activity = (GenericShellActivity) context;
            Fragment currentFragment = activity.getCurrentFragment();

            activity.hideTicketMachine();
            activity.hideTicketMachineTab();

            // TODO: Pull out if/elses into separate handle<FragmentType> functions
            if(url.contains("movie") || url.contains("theater_index"))
            {
                // TODO: Use UrlHelper to get pathid and lessonid
                // TODO: Use Theater Fragment constants instead of placeholders.
                Fragment fragment = ShoppingTheaterMoviePlayerFragment.newInstance( url, Utils.getCookie("pathid"), Utils.getCookie("lessonid") );

                // A "bid" query parameter selects the POP_BACK_STACK flag. For example,
                // ".../theater_index?bid=12" uses it, while ".../movie?x=1" does a plain replace.
                Uri uri = Uri.parse(url);
                String bundleBid = uri.getQueryParameter("bid");
                if(!Utils.isEmpty(bundleBid)){
                    activity.replaceContentFragment( fragment, FragmentFlags.POP_BACK_STACK);
                }else{
                    activity.replaceContentFragment( fragment );
                }

                return true;
            }
            else if(url.contains("busy_box"))
            {
                Fragment fragment = new ToddlerTimeFragment();
                activity.replaceContentFragment(fragment);
                return true;
            }
            else if(url.contains("abc/classroom"))
            {
                Fragment fragment = new ClassroomFragment();
                activity.replaceContentFragment(fragment);
                return true;
            }
            else if(url.contains("furnitureshop"))
            {
                Fragment fragment = new ShoppingFurnitureFragment();
                activity.replaceContentFragment(fragment);
                return true;
            }
            else if(url.contains("shopplaza"))
            {
                Fragment fragment = new ShoppingFragment();
                activity.replaceContentFragment(fragment);
                return true;
            }
            else if(url.contains("farmtour"))
            {
                Fragment fragment = new FarmMapFragment();
                activity.replaceContentFragment(fragment);
                return true;
            }
            else if(url.contains("zootour"))
            {
                Fragment fragment = new ZooMapFragment();
                activity.replaceContentFragment(fragment);
                return true;
            }
            else if(url.contains("storybooks"))
            {
                // TODO: Use UrlHelper to get pathid and lessonid
                // TODO: Use RTM Fragment constants instead of placeholders.
                Fragment fragment = ReadToMeBookFragment.newInstance( url + "&type=json", Utils.getCookie("pathid"), Utils.getCookie("lessonid") );
                activity.replaceContentFragment(fragment);
                return true;
            }
            else if(url.contains("subject_pages"))
            {
                Uri uri = Uri.parse(url);
                // The nodeid query value is passed on as is, so a URL without it passes null.
                String nodeid = uri.getQueryParameter("nodeid");
                Fragment fragment = UnityFragment.newSubjectPageFragment( nodeid );
                activity.replaceContentFragment(fragment);

                return true;
            }
            else if(NavigationHelper.isUnityActivity(url))
            {
                Fragment fragment = UnityActivityFragment.newInstance(url);
                activity.replaceContentFragment(fragment);
                return true;
            }
            else if((url.contains("/basics/") && !url.contains("cid=")) || url.contains("basics_homepage"))
            {
                // if it'll be handled, don't let WebView load
                if(NavigationHelper.handleUri(context, url, false))
                {
                    return true;
                }
            }

            // for all following NavigationHelpers, if it'll be handled, don't let WebView load
            else if(currentFragment instanceof LearningPathFragment && !url.contains(context.getString(R.string.learningPath)))
            {
                Logger.d(TAG, "Attempting to open a non LearningPath URL in LearningPathFragment - open in WebFragment instead - url: "+url);

                Fragment fragment = WebFragment.builder().initUrlWithoutHost(url).build();
                activity.replaceContentFragment(fragment);

                return true;
            }
            else if(!(currentFragment instanceof LearningPathFragment) && url.contains(context.getString(R.string.learningPath)))
            {
                Logger.d(TAG, "Attempting to open a LearningPath URL in WebFragment - open in LearningPathFragment instead - url: "+url);

                NavigationHelper.gotoLearningPath(activity);
                return true;
            }

            // Intercept assessment center urls
            else if((url.contains("/parents/assessment_center") || url.contains("/parents/parent_assessment")) && NavigationHelper.handleUri(context, url, false))
            {
                return true;
            }
        }

        // Reached only when no rule above claimed the URL; the cast requires a
        // GenericShellActivity context.
        if(updateParentWebView)
        {
            GenericShellActivity activity = (GenericShellActivity) context;
            Fragment webFragment = WebFragment.builder().initUrlWithoutHost(url).build();
            activity.replaceContentFragment(webFragment);

            return true;
        }

        if(appendDimensionParams)
        {
            // The URL is reissued through loadUrl with the dimension parameters appended. Loads
            // started by loadUrl do not come back through this hook, so this does not loop;
            // currentUrl is then updated by onPageStarted.
            view.loadUrl(DisplayHelper.getInstance().appendDimenParams(url));
            return true;
        }

        // This is the only path in this method that records currentUrl and lets the WebView load
        // the URL unchanged.
        currentUrl = url;
        return false; // Load URL
    }

    /**
     * Runs for every load, including ones started by loadUrl that shouldOverrideUrlLoading never
     * sees. It cannot cancel the load, so the early returns below only swap in a native fragment
     * and skip the keyboard and loading-screen steps.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        Logger.d(TAG, "onPageStarted() url: "+url);

        // Update current url
        currentUrl = url;
        // currentUrl and the analytics page info are updated before any routing, so intercepted
        // URLs are recorded too.
        AnalyticsController.setPageInfo(url);

        if(context instanceof GenericShellActivity)
        {
            final GenericShellActivity activity = (GenericShellActivity) context;
            // Unlike in shouldOverrideUrlLoading, the movie screen here always uses
            // POP_BACK_STACK, whatever the "bid" parameter says.
            if(url.contains("movie") || url.contains("theater_index"))
            {
                // TODO: Use UrlHelper to get pathid and lessonid
                // TODO: Use Theater Fragment constants instead of placeholders.
                Fragment fragment = ShoppingTheaterMoviePlayerFragment.newInstance( url, Utils.getCookie("pathid"), Utils.getCookie("lessonid") );
                activity.replaceContentFragment( fragment, FragmentFlags.POP_BACK_STACK);

                return; // handled
            }
            else if(url.contains("abc/classroom"))
            {
                Fragment fragment = new ClassroomFragment();
                activity.replaceContentFragment(fragment, FragmentFlags.POP_BACK_STACK);
                return;
            }
            else if(url.contains("storybooks"))
            {
                // "&type=json" is appended as is; for example, ".../storybooks?id=5" becomes
                // ".../storybooks?id=5&type=json".
                Fragment fragment = ReadToMeBookFragment.newInstance( url + "&type=json", Utils.getCookie("pathid"), Utils.getCookie("lessonid") );
                activity.replaceContentFragment(fragment, FragmentFlags.POP_BACK_STACK);
                return; // handled
            }
            else if(url.contains("subject_pages"))
            {
                Uri uri = Uri.parse(url);
                String nodeid = uri.getQueryParameter("nodeid");
                Fragment fragment = UnityFragment.newSubjectPageFragment( nodeid );
                activity.replaceContentFragment(fragment, FragmentFlags.POP_BACK_STACK);

                return;
            }
            else if(NavigationHelper.isUnityActivity(url))
            {
                Fragment fragment = UnityActivityFragment.newInstance(url);
                activity.replaceContentFragment(fragment, FragmentFlags.POP_BACK_STACK);
                return;
            }
            else if((url.contains("/basics/") && !url.contains("cid=")) || url.contains("basics_homepage"))
            {
                // if it'll be handled, don't let WebView load
                if(NavigationHelper.handleUri(context, url, false))
                {
                    return; // handled
                }
            }

            // Intercept assessment center urls
            else if(url.contains("/parents/assessment_center") || url.contains("/parents/parent_assessment"))
            {
                // Falls through to the keyboard and loading-screen steps when handleUri declines
                // the URL.
                if (NavigationHelper.handleUri(context, url, false)){
                    return; // handled
                }
            }

            // for all following NavigationHelpers, if it'll be handled, don't let WebView load
            else
            {
                // Learning-path consistency is checked here only when no earlier branch matched.
                Fragment currentFragment = activity.getCurrentFragment();
                if(currentFragment instanceof LearningPathFragment)
                {
                    // The settings popup URL is left alone inside LearningPathFragment: no
                    // fragment change, no keyboard hiding and no loading screen.
                    if(url.contains(context.getString(R.string.settingsPopUp)))
                    {
                        Logger.d(TAG, "Attempting to open settings popup in LearningPathFragment - url: "+url);
                        return;
                    }
                    else
                    if(!url.contains(context.getString(R.string.learningPath)))
                    {
                        Logger.d(TAG, "Attempting to open a non LearningPath URL in LearningPathFragment - open in WebFragment instead - url: "+url);
                        Fragment webFragment = WebFragment.builder().initUrlWithoutHost(url).build();
                        activity.replaceContentFragment(webFragment);
                        return; // handled
                    }
                }
                else if(url.contains(context.getString(R.string.learningPath)))
                {
                    Logger.d(TAG, "Attempting to open a LearningPath URL in WebFragment - open in LearningPathFragment instead - url: "+url);
                    // Unlike shouldOverrideUrlLoading, which calls gotoLearningPath, this path
                    // swaps in a new LearningPathFragment directly with POP_BACK_STACK.
                    activity.replaceContentFragment(new LearningPathFragment(), FragmentFlags.POP_BACK_STACK);
                    return; // handled
                }
            }

        }

        // The keyboard is dismissed through the application-level input service, using the
        // WebView's window token with no flags, before the loading screen is shown.
        InputMethodManager inputManager = (InputMethodManager) CalleRelApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

        ((GenericActivity)context).showLoadingScreen();

        // The loading screen shown above is not dismissed anywhere in this class.
        super.onPageStarted(view, url, favicon);
    }

    /**
     * The script injection happens before the superclass call, then cookies are read for logging
     * and analytics.
     */
    @Override
    public void onPageFinished(WebView view, String url)
    {
        if(injectKeyboardJS) {
            injectScriptFile(view, "js/onfocus.js");
        }

        super.onPageFinished(view, url);

        CookieManager cookieManager = CookieManager.getInstance();
        // The full cookie string for the app's cookie URL is logged through the large-message
        // logger.
        String cookieString = cookieManager.getCookie(Utils.getCookieUrl());
        Logger.large(TAG, "onPageFinished() cookies", cookieString);

        // Both cookie values come from Utils.getCookie and are logged; only pageArea is passed on,
        // to analytics.
        String lastActivityArea = Utils.getCookie("lastactivityarea");
        Logger.d(TAG, "onPageFinished() cookie.lastactivityarea: "+lastActivityArea);

        String pageArea = Utils.getCookie("pageArea");
        Logger.d(TAG+"@PA", "onPageFinished() cookie.pageArea: "+pageArea);

        // update analytic pageArea
        AnalyticsController.setPageArea(pageArea);
    }

    /**
     * Only connection and host-lookup failures close the popup and report the connection as lost;
     * all other error codes are only logged.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        // update connection
        if ((WebViewClient.ERROR_CONNECT == errorCode) || (WebViewClient.ERROR_HOST_LOOKUP == errorCode)) {
            ((GenericActivity)context).hidePopup();
            ((GenericActivity)context).notifyConnectionChange(false);
        }

        Logger.d(TAG, "WebView Error! ErrorCode: "+errorCode+" -- "+description+" @ URL: "+failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // The default WebViewClient handling cancels the load on an SSL error; this override only
        // adds a log line.
        super.onReceivedSslError(view, handler, error);
        Logger.d(TAG, "onReceivedSslError SslError: "+error);
    }

    /**
     * With a valid session, the user goes to the master account's mLoginGoTo target; otherwise,
     * the login screen opens. The context must be a GenericActivity for the first path.
     */
    private void goHome(String url)
    {
        if(SessionController.isSessionValid())
        {
            SessionController sessionController = SessionController.getInstance();
            NavigationHelper.handleGoToNavigation((GenericActivity)context, sessionController.getMasterAccountUser().mLoginGoTo);
        }
        else
        {
            NavigationHelper.launchLogin(context, null);
        }
    }

    /**
     * Set this to false to make unmatched URLs load unchanged in this WebView.
     */
    public void setAppendDimensionParams(boolean appendDimensionParams)
    {
        this.appendDimensionParams = appendDimensionParams;
    }

    /**
     * Turns on injection of js/onfocus.js after each page finishes loading.
     */
    public void setInjectKeyboardJS(boolean injectKeyboardJS)
    {
        this.injectKeyboardJS = injectKeyboardJS;
    }

    /**
     * The asset is read fully into memory and Base64 encoded, so quotes and newlines in the script
     * cannot break the single-quoted JavaScript string literal; the page decodes it with atob and
     * appends it as a script element in the head. If the asset cannot be opened or read, the
     * IOException is logged and nothing is injected.
     */
    private void injectScriptFile(WebView view, String scriptFile)
    {
        try
        {
            InputStream input;
            input = context.getAssets().open(scriptFile);

            byte[] buffer = new byte[input.available()];
            input.read(buffer);
            input.close();

            // String-ify the script byte-array using BASE64 encoding !!!
            String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);

            // The javascript: URL runs an immediately invoked function in the current page instead
            // of navigating away from it.
            view.loadUrl("javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var script = document.createElement('script');" +
                    "script.type = 'text/javascript';" +
                    // Tell the browser to BASE64-decode the string into your script !!!
                    "script.innerHTML = window.atob('" + encoded + "');" +
                    "parent.appendChild(script)" +
                    "})()");
        }
        catch (IOException e)
        {
            Logger.e(TAG, e.getMessage(), e);
        }
    }
}
