/*
 * Routes the user between screens, either by building intents for activities and for aofl
 * MainActivity URLs, or by swapping fragments inside a GenericShellActivity. enterApplication is
 * the launch entry point: once an API is set, it reads the master user's goTo from a valid session
 * and passes it to handleGoToNavigation. That method maps the string onto LoginDTO.LoginGoTos and
 * starts the matching screen, or logs out and shows a popup. handleUri turns in-app web URLs into
 * fragments, popups or external launches and reports whether it consumed the URL. All flag helpers
 * call setFlags, which replaces any earlier flags, and then add NO_ANIMATION.
 */
package com.torvono.earlylearningacademy.navigation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.broadcastReceiver.OfflineStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.intro.IntroActivity;
import com.torvono.earlylearningacademy.learningPath.LearningPathFragment;
import com.torvono.earlylearningacademy.library.WelcomeLibraryActivity;
import com.torvono.earlylearningacademy.login.LoginActivity;
import com.torvono.earlylearningacademy.login.LoginDTO;
import com.torvono.earlylearningacademy.login.LoginFragment;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.offline.OfflineActivity;
import com.torvono.earlylearningacademy.parentHome.AssessmentCenterFragment;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.readToMe.ReadToMeBookFragment;
import com.torvono.earlylearningacademy.regPath.RegpathActivity;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.unity.UnityActivityFragment;
import com.torvono.earlylearningacademy.unity.UnityFragment;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.FullscreenWebActivity;
import com.torvono.earlylearningacademy.web.ShellWebActivity;
import com.torvono.earlylearningacademy.web.WebFragment;

/**
 * Static helpers that build intents and route the user between screens. Most launches choose their
 * task flags by whether CalleRelApplication.mUnityPlayer is set.
 */
public class NavigationHelper {
    /**
     * Log tag passed to every Logger.d call in this class.
     */
    public static final String TAG = NavigationHelper.class.getSimpleName();

    /**
     * MAIN
     */
    public static Intent getUnityAppInitIntent()
    {
        // Each MAIN builder passes a fixed aofl URL through Utils.formatAoflUrl and hands it to
        // getMainIntent, so all of them share its flag choice.
        String url = Utils.formatAoflUrl("aofl://callerel.com/MainActivity#.unity.AppInitFragment");
        return getMainIntent(url);
    }

    public static Intent getLimitedParentIntent()
    {
        String url = Utils.formatAoflUrl("aofl://callerel.com/MainActivity#.parentHome.LimitedParentFragment");
        return getMainIntent(url);
    }

    public static Intent getStudentHomeIntent()
    {
        String url = Utils.formatAoflUrl("aofl://callerel.com/MainActivity#.studentHome.StudentHomeFragment");
        return getMainIntent(url);
    }

    public static Intent getParentHomeIntent()
    {
        String url = Utils.formatAoflUrl("aofl://callerel.com/MainActivity#.parentHome.ParentHomeFragment");
        return getMainIntent(url);
    }

    public static Intent getClassroomLoginIntent()
    {
        String url = Utils.formatAoflUrl("aofl://callerel.com/MainActivity#.teacherHome.ClassroomLoginFragment");
        return getMainIntent(url);
    }

    public static Intent getTeacherHomeIntent()
    {
        String url = Utils.formatAoflUrl("aofl://callerel.com/MainActivity#.teacherHome.TeacherHomeFragment");
        return getMainIntent(url);
    }

    public static Intent getMainIntent(String uri)
    {
        // Implicit ACTION_VIEW intent with no component set, so the target is found by matching
        // the URI against intent filters rather than by class.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // With no Unity player, NEW_TASK plus CLEAR_TASK wipes the current task. With one,
        // CLEAR_TOP plus SINGLE_TOP reuses an existing instance in the task and closes only the
        // activities above it.
        if (CalleRelApplication.mUnityPlayer == null)
        {
            setNewTaskFlags(intent);
        }
        else
        {
            setClearTopFlags(intent);
        }
        return intent;
    }

    public static Intent getEmailIntent(String address, String subject, String message, String cc)
    {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        email.putExtra(Intent.EXTRA_TEXT, message);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null cc stores a null extra under EXTRA_CC instead of a one-element array, so mail
        // apps get no CC address.
        email.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[]{cc});
        //need this to prompts email client only
        email.setType("message/rfc822");
        return email;
    }

    /**
     * Finds the location of a user after login and redirects to correct activity
     */
    public static void handleGoToNavigation(GenericActivity activity, String goTo)
    {
        // Defaults unityAppInit to false, so every destination opens its own screen rather than
        // the Unity AppInit screen.
        handleGoToNavigation(activity, goTo, false);
    }

    public static void handleGoToNavigation(GenericActivity activity, String goTo, boolean unityAppInit)
    {
        Logger.d(TAG, "handleGoToNavigation: " + goTo + ", unityAppInit: " + unityAppInit);
        // When the resource flag turns off classroom linked account support, a master user of type
        // "parent_demo" is logged out and shown the not-available popup before goTo is even
        // parsed. A null master user skips this check.
        if(!activity.getResources().getBoolean(R.bool.supports_classroom_linked_account))
        {
            UserDTO masterUser = SessionController.getInstance().getMasterAccountUser();
            if(masterUser != null && "parent_demo".equals(masterUser.type))
            {
                // Demo accounts are not handled without classroom linked account support
                unhandledAccount(activity, activity.getString(R.string.account_not_available_title),
                                          activity.getString(R.string.account_not_available_body));
                return;
            }
        }

        Intent intent = new Intent();
        LoginDTO.LoginGoTos myEnum = null;
        try
        {
            // Enum.valueOf throws for an unknown name or a null goTo, and both are caught. So
            // "LOCATION_FOO" or null becomes LOCATION_UNHANDLED, which has no case of its own and
            // falls to the default logout popup.
            myEnum = Enum.valueOf(LoginDTO.LoginGoTos.class, goTo);
        }
        catch(Exception e)
        {
            myEnum = LoginDTO.LoginGoTos.LOCATION_UNHANDLED;
        }

        // Some branches finish the calling activity after starting the next screen and others
        // leave it on the back stack. Keep this difference in mind before adding or moving a
        // finish() call.
        switch (myEnum)
        {
            case LOCATION_ASSESSMENT_CENTER:
            case LOCATION_UNSUB_ASSESSMENT_CENTER:
                // With unityAppInit set, the assessment center, class login, teacher home, limited
                // parent and parent home cases all open the Unity AppInit screen instead of their
                // own.
                if(unityAppInit)
                {
                    activity.startActivity(getUnityAppInitIntent());
                }
                else
                {
                    launchAssessmentCenter(activity);
                }
                break;
            case LOCATION_LIBRARY_HOME:
                // launchLibraryWelcome does not finish anything, so the caller is finished here to
                // drop it from the stack.
                launchLibraryWelcome(activity);
                activity.finish();
                break;
            case LOCATION_CLASS_LOGIN:
                if (unityAppInit)
                {
                    activity.startActivity(getUnityAppInitIntent());
                }
                else
                {
                    activity.startActivity(getClassroomLoginIntent());
                }
                break;
            case LOCATION_TEACHER_HOME:
                if (unityAppInit)
                {
                    activity.startActivity(getUnityAppInitIntent());
                }
                else
                {
                    activity.startActivity(getTeacherHomeIntent());
                }
                break;
            case LOCATION_LIMITED_PARENT:
                if (unityAppInit)
                {
                    activity.startActivity(getUnityAppInitIntent());
                }
                else
                {
                    activity.startActivity(getLimitedParentIntent());
                }
                break;
            case LOCATION_LIMITED_PARENT_REGPATH:
                // Same support flag as the demo check above, but here every account that reaches
                // this goTo is refused, not only demo users.
                if(!activity.getResources().getBoolean(R.bool.supports_classroom_linked_account))
                {
                    unhandledAccount(activity, activity.getString(R.string.account_not_available_title),
                                              activity.getString(R.string.account_not_available_body));
                }
                else
                {
                    // The server location is looked up by the enum name. An empty result falls
                    // back to the native RegpathActivity through launchRegpath, which finishes the
                    // activity itself.
                    String url = APIController.getInstance().getLocation(LoginDTO.LoginGoTos.LOCATION_LIMITED_PARENT_REGPATH.name());
                    if (!Utils.isEmpty(url))
                    {
                        intent.setClass(activity, FullscreenWebActivity.class);
                        intent.putExtra("url", url);
                        setClearTopFlags(intent);
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        launchRegpath(activity);
                    }
                }
                break;
            case LOCATION_TEACHER_REGPATH:
                // Teacher regpath accounts always get the not-available popup after logout,
                // whatever the support flag says.
                unhandledAccount(activity, activity.getString(R.string.account_not_available_title),
                                          activity.getString(R.string.account_not_available_body));
                break;
            case LOCATION_EFL_PARENT_REGPATH:
                intent.setClass(activity, FullscreenWebActivity.class);
                // The location is passed as returned, without the emptiness check the other
                // regpath cases make, and the caller is not finished.
                intent.putExtra("url", APIController.getInstance().getLocation(LoginDTO.LoginGoTos.LOCATION_EFL_PARENT_REGPATH.name()));
                setClearTopFlags(intent);
                activity.startActivity(intent);
                break;
            case LOCATION_TIME_LIMITED_HOME:
            case LOCATION_QUEST_1_LANDING:
                intent.setClass(activity, ShellWebActivity.class);
                // Both goTos share this branch; myEnum.name() picks the location stored under
                // whichever of the two matched.
                intent.putExtra("url", APIController.getInstance().getLocation(myEnum.name()));
                setClearTopFlags(intent);
                activity.startActivity(intent);
                activity.finish();
                break;
            case LOCATION_RENEW_SUBSCRIPTION:
                // launchRegistration opens the subscription page and finishes the activity, so no
                // finish() is needed here.
                launchRegistration(activity);
                break;
            case LOCATION_PARENT_HOME:
                if(unityAppInit)
                {
                    activity.startActivity(getUnityAppInitIntent());
                }
                else
                {
                    // An authorized current user goes to parent home; anyone else goes to student
                    // home.
                    if(SessionController.getInstance().currentUserIsAuthorized())
                    {
                        activity.startActivity(getParentHomeIntent());
                    }
                    else
                    {
                        activity.startActivity(getStudentHomeIntent());
                    }
                }
                break;
            case LOCATION_PARENT_REGPATH:
                // Unlike LOCATION_LIMITED_PARENT_REGPATH, this path opens the web regpath without
                // finishing the caller and needs no support flag.
                String regpathUrl = APIController.getInstance().getLocation(LoginDTO.LoginGoTos.LOCATION_PARENT_REGPATH.name());
                if (!Utils.isEmpty(regpathUrl))
                {
                    intent.setClass(activity, FullscreenWebActivity.class);
                    intent.putExtra("url", regpathUrl);
                    setClearTopFlags(intent);
                    activity.startActivity(intent);
                }
                else
                {
                    //if url is empty just take the user to launch normal regpath
                    launchRegpath(activity);
                }
                break;
            case LOCATION_OUT_OF_TIME:
                intent.setClass(activity, FullscreenWebActivity.class);
                // The out-of-time page is full screen, and the caller is finished so Back cannot
                // return to it.
                intent.putExtra("url", APIController.getInstance().getLocation(myEnum.name()));
                setClearTopFlags(intent);
                activity.startActivity(intent);
                activity.finish();
                break;
            default:
                // Reached both for goTo values that failed to parse and for valid enum values that
                // have no case above.
                unhandledAccount(activity, activity.getString(R.string.account_not_available_title),
                                          activity.getString(R.string.account_not_available_body));
                break;
        }
    }

    /**
     * INTRO
     */

    public static void gotoIntro(Context context)
    {
        // Clear-top keeps the rest of the task, while launchIntro below wipes the whole task
        // before showing the intro.
        Intent i = new Intent(context, IntroActivity.class);
        NavigationHelper.setClearTopFlags(i);
        context.startActivity(i);
    }

    public static void launchIntro(Context context)
    {
        Intent intent = new Intent(context, IntroActivity.class);
        // setFlags replaces any flags, and NO_ANIMATION is not added here, unlike setNewTaskFlags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * REGISTRATION PATH
     */

    public static void launchRegistration(FragmentActivity activity)
    {
        //Show regpath with the correct orientation depending on the device type
        Intent regIntent = new Intent(activity, FullscreenWebActivity.class);
        // The URL is the subscription string resource, and the orientation extra is "landscape" on
        // tablets and "portrait" otherwise.
        regIntent.putExtra("url", activity.getString(R.string.subscription));
        regIntent.putExtra("orientation", Utils.isTablet(activity) ? "landscape" : "portrait");
        // Only CLEAR_TOP is set here, without the SINGLE_TOP that setClearTopFlags adds, and the
        // caller is finished after the launch.
        regIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        regIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(regIntent);
        activity.finish();
    }

    public static void launchOffline(Context context)
    {
        Intent intent = new Intent(context, OfflineActivity.class);
        // Same flags as setClearTopFlags, written out inline.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    /**
     * Assessment center
     **/
    public static void launchAssessmentCenter(FragmentActivity activity)
    {
        // Phones get an unsupported-device popup instead of a screen change.
        if (Utils.isTablet(activity))
        {
            // the assessment center is only opened on a tablet
            String uri = "aofl://callerel.com/MainActivity?url=/html5/parents/assessment_center#.web.WebFragment";
            // Tablets open the assessment center web page through WebFragment by default. When
            // Unity assessment rotation is active they open the native AssessmentCenterFragment
            // instead. No flags are set, unlike getMainIntent.
            if (AssessmentCenterFragment.isUnityAssessmentRotationActive())
            {
                uri = "aofl://callerel.com/MainActivity#.parentHome.AssessmentCenterFragment";
            }
            uri = Utils.formatAoflUrl(uri);

            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            activity.startActivity(intent);
        }
        else
        {
            PopupMessage pm = PopupMessage.newInstance(activity.getString(R.string.popup_assessment_unsupported_device_title), activity.getString(R.string.popup_assessment_unsupported_device_body), true, activity.getString(R.string.affirm));
            pm.show(activity.getSupportFragmentManager(), null);
        }
    }

    public static void launchRegpath(FragmentActivity activity)
    {
        // Clear-top with single-top, and the caller is finished so regpath replaces it.
        Intent intent = new Intent(activity, RegpathActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * NON MEMBER HOME
     */

    public static void launchNonMember(Context context)
    {
        Logger.d(TAG, "launchNonMember()");

        // clear cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes all WebView cookies before the non-member screen starts, so web pages there do
        // not see the previous session's cookies.
        cookieManager.removeAllCookie();

        // recycle the shell navigation before leaving it
        if(context instanceof GenericShellActivity)
        {
            ((GenericShellActivity)context).recycleNavigation();
        }

        // The flag choice depends on the Unity player, the same way as in getMainIntent.
        Intent nonMemberIntent = new Intent(context, NonMemberActivity.class);
        if (CalleRelApplication.mUnityPlayer == null)
        {
            setNewTaskFlags(nonMemberIntent);
        }
        else
        {
            setClearTopFlags(nonMemberIntent);
        }
        context.startActivity(nonMemberIntent);
    }

    /**
     * LOGIN
     */

    public static void launchLogin(Context context, String message)
    {
        // Logs out with no listener, recycles shell navigation, and then starts login with flags
        // chosen by the Unity player, mirroring launchNonMember.
        Logger.d(TAG, "launchLogin()");

        // clear cookies and session if necessary
        SessionController.getInstance().logout(null);

        // recycle the shell navigation before leaving it
        if(context instanceof GenericShellActivity)
        {
            ((GenericShellActivity)context).recycleNavigation();
        }

        Intent loginIntent = new Intent(context, LoginActivity.class);
        // The message extra is added only when it is non-empty, so the login screen can treat a
        // missing extra as no message.
        if(!Utils.isEmpty(message))
        {
            loginIntent.putExtra("message", message);
        }

        if (CalleRelApplication.mUnityPlayer == null)
        {
            setNewTaskFlags(loginIntent);
        }
        else
        {
            setClearTopFlags(loginIntent);
        }

        context.startActivity(loginIntent);
    }

    public static void goToLogin(Context context, String message)
    {
        // clear cookies and session if necessary
        SessionController.getInstance().logout(null);

        // Unlike launchLogin, this does not recycle shell navigation and always uses clear-top
        // flags through goToActivity, whether or not a Unity player exists.
        Intent loginIntent = new Intent(context, LoginActivity.class);

        if(!Utils.isEmpty(message))
        {
            loginIntent.putExtra("message", message);
        }

        goToActivity(context, loginIntent);
    }

    /**
     * LOGIN POPUP
     */

    public static void showLoginPopup(Context context)
    {
        //use login fragment login in popups
        if (context instanceof GenericActivity)
        {
            // Only GenericActivity contexts can show the popup; any other context makes this a
            // no-op. The width comes from a dimension resource and the height wraps content.
            LoginFragment lf = LoginFragment.newInstance("", true);
            int width = (int) context.getResources().getDimension(R.dimen.login_fragment_login_container_width);
            ((GenericActivity) context).showPopup(lf, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * LIBRARY HOME
     */

    public static void launchLibraryWelcome(Context context)
    {
        // Flags are chosen by the Unity player; the caller decides whether to finish itself, as
        // handleGoToNavigation does.
        Intent welcomeIntent = new Intent(context, WelcomeLibraryActivity.class);
        if (CalleRelApplication.mUnityPlayer == null)
        {
            setNewTaskFlags(welcomeIntent);
        }
        else
        {
            setClearTopFlags(welcomeIntent);
        }
        context.startActivity(welcomeIntent);
    }

    /*
    GENERIC NAVIGATION IN SHELL
     */

    public static void goToActivity(Context context, Intent intent)
    {
        // Overwrites any flags the caller already set on the intent, so callers cannot add their
        // own launch flags beforehand.
        setClearTopFlags(intent);
        context.startActivity(intent);
    }

    public static void gotoLearningPath(GenericShellActivity activity)
    {
        // Swaps the shell's content fragment in place, with no new activity or intent.
        activity.replaceContentFragment(new LearningPathFragment());
    }

    public static void bringToFrontActivity(Context context, Class<?> activityClass)
    {
        // Builds an explicit intent for the class and delegates to the Intent overload.
        Intent intent = new Intent(context, activityClass);
        bringToFrontActivity(context, intent);
    }

    public static void bringToFrontActivity(Context context, Intent intent)
    {
        // REORDER_TO_FRONT moves an existing instance to the top without closing the activities
        // above it; a new instance is created if none exists.
        setBringToFrontFlags(intent);
        context.startActivity(intent);
    }

    // Flag Definitions

    public static void setNewTaskFlags(Intent intent)
    {
        // setFlags replaces every flag already on the intent, so callers must add their own flags
        // after this call, not before.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    public static void setClearTopFlags(Intent intent)
    {
        // CLEAR_TOP closes the activities above an existing instance, and SINGLE_TOP delivers the
        // intent to that instance rather than recreating it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    public static void setBringToFrontFlags(Intent intent)
    {
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    }

    /* Logs out and shows a popup with the given title and body */
    public static void unhandledAccount(final GenericActivity activity, final String title, final String body)
    {
        // The popup and hideLoadingScreen run only from the logout listener's onSuccess, so they
        // happen after logout reports success.
        SessionController.getInstance().logout(new SessionController.Listener()
        {
            @Override
            public void onSuccess(String message)
            {
                // The activity may have started finishing while logout ran, and showing a fragment
                // then would be pointless, so it is skipped.
                if(activity != null && !activity.isFinishing())
                {
                    // Posted with runOnUiThread so the popup's fragment transaction runs on the UI
                    // thread, whichever thread delivers onSuccess.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PopupMessage pm = PopupMessage.newInstance(title, body, true, activity.getString(R.string.affirm));
                            pm.show(activity.getSupportFragmentManager(), null);
                        }
                    });
                    activity.hideLoadingScreen();
                }
            }
        });
    }


    public static void actionNotSupported(final GenericActivity activity, final String title, final String body)
    {
        // Same popup as unhandledAccount but without logging out, and shown under the fragment tag
        // "library_feature_not_available".
        if(activity != null && !activity.isFinishing())
        {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    PopupMessage pm = PopupMessage.newInstance(title, body, true, activity.getString(R.string.affirm));
                    pm.show(activity.getSupportFragmentManager(), "library_feature_not_available");
                }
            });
            activity.hideLoadingScreen();
        }
    }

    /*
    Central place for launch screen stuff
     */

    public static void enterApplication(GenericActivity activity, boolean unityAppInit)
    {
        // only navigate once an api is set
        if (APIController.getInstance().isAPIset())
        {
            // Does nothing until the API is set, so a caller must call again once it is. A session
            // that is not valid leaves navigateTo null, which takes the offline or non-member
            // fallback.
            String navigateTo = null;
            SessionController sm = SessionController.getInstance();
            if (SessionController.isSessionValid())
            {
                // isSessionValid is checked first, so getMasterAccountUser is only read when the
                // session is valid.
                navigateTo = sm.getMasterAccountUser().mLoginGoTo;
            }

            if (!Utils.isEmpty(navigateTo))
            {
                NavigationHelper.handleGoToNavigation(activity, navigateTo, unityAppInit);
            }
            else
            {
                // With no goTo, an offline status opens OfflineActivity and otherwise the
                // non-member home opens.
                if (OfflineStatusBroadcastReceiver.isStatusOffline())
                {
                    NavigationHelper.launchOffline(activity);
                }
                else
                {
                    NavigationHelper.launchNonMember(activity);
                }
            }
        }
    }

    public static Intent getVerifiedIntent(Context context, Uri uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // MATCH_DEFAULT_ONLY resolves only activities declaring CATEGORY_DEFAULT, which is what
        // startActivity needs for implicit intents. If nothing matches, null is returned instead
        // of an intent that would throw ActivityNotFoundException.
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null)
        {
            intent = null;
        }

        return intent;
    }

    /**
     * Open external url in the browser or other app
     */
    public static void openExternalURL(Context context, String url)
    {
        Intent intent = getVerifiedIntent(context, Uri.parse(url));

        if (intent != null)
        {
            context.startActivity(intent);
        }
        else
        {
            // No app can handle the URL, so a short toast is shown instead of launching.
            Toast.makeText(context, context.getString(R.string.popup_rec_failed_body), Toast.LENGTH_SHORT).show();
        }
    }

    /*
    Handles web urls that should navigate within the app
     */

    public static boolean handleUri(Context context, String url)
    {
        // Defaults handleWebView to true, so any URL not matched by the rules below still opens in
        // a WebFragment.
        return handleUri(context, url, true);
    }

    public static boolean handleUri(Context context, String url, boolean handleWebView)
    {
        Logger.d(TAG, "handleUri uri: " + url + ", handleWebUri: " + handleWebView);
        boolean handled = false;
        // Only a GenericShellActivity that is not finishing, with a non-empty url, is handled;
        // anything else returns false so the caller can handle the URL itself.
        if (context != null && context instanceof GenericShellActivity && !Utils.isEmpty(url))
        {
            GenericShellActivity activity = (GenericShellActivity) context;
            if (activity.isFinishing())
            {
                return handled;
            }

            // The UrlToAofl mapping is tried first, and a non-empty result overrides every
            // substring rule below.
            String aoflUrl = UrlToAofl.parse(url);
            if (!Utils.isEmpty(aoflUrl))
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(aoflUrl));
                activity.startActivity(intent);
                handled = true;
            }
            else if (url.contains("/curricgroup"))
            {
                // The substring tests below run in order and the first match wins. For example, a
                // URL containing both "movie" and "storybooks" opens the movie player.
                String cid = Uri.parse(url).getQueryParameter("cid");
                if(Utils.isEmpty(cid))
                {
                    // Without a cid the original URL opens in a popup sized by DisplayHelper.
                    Fragment webFragment = WebFragment.builder().initUrl(url).build();
                    activity.showPopup(webFragment, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
                }
                else
                {
                    // With a cid the activity group page is built from it and flagged to update
                    // the parent web view. For example, cid=7 gives
                    // /html5/popups/activity_group.php?cid=7.
                    Fragment webFragment = WebFragment.builder().initUrl("/html5/popups/activity_group.php?cid="+cid).updateParentWebView(true).build();
                    activity.showPopup(webFragment, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
                }
                handled = true;
            }
            else if (url.contains("movie") || url.contains("theater_index"))
            {
                // The pathid and lessonid cookies go to the player along with the URL.
                Fragment frag = ShoppingTheaterMoviePlayerFragment.newInstance(url, Utils.getCookie("pathid"), Utils.getCookie("lessonid"));
                activity.replaceContentFragment(frag);

                handled = true;
            }
            else if (url.contains("storybooks"))
            {
                // Storybooks
                Fragment frag = ReadToMeBookFragment.newInstance(Config.getInstance().constructUrl(url) + "&type=json", Utils.getCookie("pathid"), Utils.getCookie("lessonid"));
                // The URL goes through Config.constructUrl, and "&type=json" is appended before
                // the book fragment gets it.
                activity.replaceContentFragment(frag);

                handled = true;
            }
            else if (url.contains("/subject_pages"))
            {
                // Android subject page
                String nodeId = Uri.parse(url).getQueryParameter("nodeid");
                // A missing nodeid query parameter gives null, which is passed on as is.
                activity.replaceContentFragment(UnityFragment.newSubjectPageFragment(nodeId));
                handled = true;
            }
            else if (url.contains("/holidaycard_2015"))
            {
                // Opens the site-host form of the URL in an outside app through openExternalURL
                // rather than inside the shell.
                openExternalURL(activity, APIController.getInstance().getSiteHost(url));
                handled = true;
            }
            else if (url.contains("/parents/assessment_center") || url.contains("/parents/parent_assessment"))
            {
                // On a tablet without Unity assessment rotation, handled stays false and the later
                // branches are skipped, so the method returns false even when handleWebView is
                // true.
                if (Utils.isTablet(activity))
                {
                    // the assessment center is only opened on a tablet
                    if (AssessmentCenterFragment.isUnityAssessmentRotationActive())
                    {
                        activity.replaceContentFragment(new AssessmentCenterFragment(), FragmentFlags.POP_BACK_STACK);
                        handled = true;
                    }
                }
                else
                {
                    // Phones get the unsupported-device popup, and the URL counts as handled.
                    PopupMessage pm = PopupMessage.newInstance(activity.getString(R.string.popup_assessment_unsupported_device_title), activity.getString(R.string.popup_assessment_unsupported_device_body), true, activity.getString(R.string.affirm));
                    pm.show(activity.getSupportFragmentManager(), null);
                    handled = true;
                }
            }
            else if(isUnityActivity(url))
            {
                // Android only UnityActivityFragment-enabled urls
                activity.replaceContentFragment(UnityActivityFragment.newInstance(url));
                handled = true;
            }
            else if (handleWebView)
            {
                // Generic fallback: any other URL replaces the content with a WebFragment, but
                // only when handleWebView is true.
                Fragment webFragment = WebFragment.builder().initUrl(url).build();
                activity.replaceContentFragment(webFragment);
                handled = true;
            }
        }
        return handled;
    }

    public static boolean isUnityActivity(String url)
    {
        // Placeholder for android only UnityActivityFragment-enabled urls
        // Use case: Set rotation for a single game/component when navigating to the UnityActivityFragment
        //     ex: return url.contains("exampleURL");
        return false;
    }
}
