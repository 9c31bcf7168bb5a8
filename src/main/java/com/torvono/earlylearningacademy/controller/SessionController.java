/*
 * Keeps the app's signed-in session in one instance for the whole process. Login,
 * re-authentication and user-switch requests go out through APIController, and each response is
 * parsed with Gson into a LoginDTO. From that response the class applies the cookies, rebuilds a
 * map of users keyed by id, picks the master account user and the current user, and records the
 * plog and ulog cookie strings. It announces changes through local broadcasts. Callers get results
 * through the nested Listener, whose callbacks do nothing by default except onError. Getters that
 * read the LoginDTO or the current user need a successful login first, and logout clears that
 * state.
 */
package com.torvono.earlylearningacademy.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.aboutMe.UserUsageStatisticsDTO;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.QuestManager;
import com.torvono.earlylearningacademy.generic.WelcomeController;
import com.torvono.earlylearningacademy.listeners.ErrorListener;
import com.torvono.earlylearningacademy.listeners.NavigationListener;
import com.torvono.earlylearningacademy.listeners.ResponseListener;
import com.torvono.earlylearningacademy.login.CookieDTO;
import com.torvono.earlylearningacademy.login.LoginDTO;
import com.torvono.earlylearningacademy.login.RotationInfoDTO;
import com.torvono.earlylearningacademy.login.SubscriptionInfoDTO;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.parentHome.AssessmentCenterDTO;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionController {

    private static final String TAG = SessionController.class.getName();

    /**
     * Read once, when the class first loads, from an app boolean resource. When true,
     * re-authentication asks for reward popups for time-limited master accounts, and each session
     * start runs a quest check.
     */
    private static boolean HAS_QUESTS = CalleRelApplication.getInstance().getResources().getBoolean(R.bool.has_quests);

    /**
     * Action names for local broadcasts sent without extras; the user action goes out on a user
     * switch and the avatar action after updateAvatar.
     */
    public static final String ACTION_SESSION_UPDATED = "actionSessionUpdated";
    public static final String ACTION_USER_UPDATED    = "actionUserUpdated";
    public static final String ACTION_AVATAR_UPDATED  = "actionAvatarUpdated";

    /**
     * Last parsed server response. Each successful login, relogin, refresh or teacher switch
     * replaces it, and logout sets it to null. Getters such as getMasterAccountType read it
     * without a null check, so they need a prior login.
     */
    private LoginDTO mLoginDTO;
    /**
     * Master account password, used by checkPasssword and sent when switching users while the
     * current user is not authorized. Empty means unknown; it is cleared on logout and on a failed
     * switch.
     */
    private String mPrimaryUserPassword = "";
    private UserDTO mMasterAccountUserDTO;
    private UserDTO mCurrentUserDTO;
    private String mMessage;
    /**
     * Cookie strings built by updateCookies from the master and current users; logout sets both to
     * empty.
     */
    private String mPlog, mUlog;
    /**
     * Users from the last response, keyed by userId. resetUsers creates the map once and
     * afterwards only clears it, so the map returned by getUsers is the same object and its
     * contents change on the next login or refresh.
     */
    private Map<String, UserDTO> mUsers;
    private AssessmentCenterDTO mAssessmentCenter;
    private UserUsageStatisticsDTO mCurrentUserUsageStatisticsDTO;


    ///////////////////////////////////
    // public methods

    public static SessionController getInstance() {
       // The holder class is initialized the first time this runs, so the constructor and its
       // receiver registration happen lazily and once, under the JVM's class initialization rules.
       return SessionController.SingletonHelper.instance;
    }

    /**
     * Re-authenticates with an empty argument array, so no credentials are sent. On success it
     * starts a new session from the response, as login does, then gives the listener the raw
     * response followed by the response's navigateTo.
     */
    public void relogin( final Listener listener ) {
        APIController.Listener apiListener = new APIController.Listener() {
            @Override
            public void onSuccess( String response ) {
                Gson json = new Gson();
                mLoginDTO = json.fromJson(response, LoginDTO.class);
                setCookies();
                startSession();
                if (listener != null) {
                    listener.onSuccess(response);
                    listener.onNavigateTo(mLoginDTO.navigateTo);
                }
            }

            @Override
            public void onFailure( GenericFailureDTO failure ) {
                if (listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        // Extra request parameters; reward_popups=required is added only when quests are enabled
        // and the master account user exists and is time limited.
        Map<String, String> addlArgs = new HashMap();
        if (HAS_QUESTS) {
            UserDTO currentUser = SessionController.getInstance().getMasterAccountUser();
            if (currentUser != null && currentUser.isTimeLimited()) {
                addlArgs.put("reward_popups", "required");
            }
        }

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().reauthenticateURL, new String[0], apiListener);
        APIController.getInstance().makeRequest(request, addlArgs);
    }

    /**
     * Sends the email and password as the two request arguments. The password is stored only after
     * the server accepts it, so a failed login keeps whatever was stored before.
     */
    public void login( final String primaryUserEmail, final String primaryUserPassword, final Listener listener ) {
        String[] args = { primaryUserEmail, primaryUserPassword };

        // Captured before the request so the success handler can tell whether the login moved to
        // another user. For example, previous "42" and new current "57" saves the background time,
        // while the same id or no earlier user does not.
        final String previousUserId = getCurrentUser() != null ? getCurrentUser().userId : null;

        APIController.Listener apiListener = new APIController.Listener() {
            // This two-argument success form only rebuilds the session and navigates; it never
            // calls onSuccess on the caller's listener.
            @Override
            public void onSuccess( String response, String layout) {
                Gson json = new Gson();
                mLoginDTO = json.fromJson(response, LoginDTO.class);

                mPrimaryUserPassword = primaryUserPassword;
                setCookies();
                startSession();

                if ((previousUserId != null) && !previousUserId.equals(getCurrentUser().userId)) {
                    WelcomeController.getInstance().saveBackgroundTime();
                }

                if (listener != null) {
                    listener.onNavigateTo(mLoginDTO.navigateTo);
                }
            }

            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.onError(e);
                }
            }

            @Override
            public void onFailure( GenericFailureDTO failure ) {
                if (listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().loginURL, args, apiListener);
        APIController.getInstance().makeRequest(request);
    }

    public void refreshSession( final Listener listener ) {
        refreshSession(listener, true);
    }
    /**
     * Re-authenticates like relogin but updates the session in place and keeps the current user
     * instead of taking the server's. With updateUser false, the switch neither saves the
     * background time nor broadcasts ACTION_USER_UPDATED.
     */
    public void refreshSession( final Listener listener, final boolean updateUser) {
        APIController.Listener apiListener = new APIController.Listener() {
            @Override
            public void onSuccess( String response ) {
                // A response that arrives when there is no current user, such as after logout, is
                // dropped, and the listener gets no callback.
                if (SessionController.getInstance().getCurrentUser() != null) {
                    Gson json = new Gson();
                    mLoginDTO = json.fromJson(response, LoginDTO.class);
                    setCookies();
                    updateSession(updateUser);
                    if (listener != null) {
                        listener.onSuccess(response);
                    }
                }
            }

            @Override
            public void onFailure( GenericFailureDTO failure) {
                if (listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        Map<String, String> addlArgs = new HashMap();
        if (HAS_QUESTS) {
            UserDTO currentUser = SessionController.getInstance().getMasterAccountUser();
            if (currentUser != null && currentUser.isTimeLimited()) {
                addlArgs.put("reward_popups", "required");
            }
        }

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().reauthenticateURL, new String[0], apiListener);
        APIController.getInstance().makeRequest(request, addlArgs);
    }

    /**
     * Clears local state only and makes no request; the listener gets onSuccess with an empty
     * response at once.
     */
    public void logout( final Listener listener ) {
        endSession();

        if (listener != null) {
            listener.onSuccess("");
        }
    }

    /**
     * An authorized current user switches with the target id alone; otherwise the stored master
     * password goes along as a second argument. currentUserIsAuthorized reads the current user, so
     * a session must exist.
     */
    public void switchToUser( final String userId, final Listener listener ) {
        String[] args;
        if (currentUserIsAuthorized()) {
            args = new String[ 1 ];
            args[ 0 ] = userId;
        } else {
            args = new String[ 2 ];
            args[ 0 ] = userId;
            args[ 1 ] = mPrimaryUserPassword;
        }
        APIController.Listener apiListener = new APIController.Listener() {
            @Override
            public void onSuccess( String response ) {
                // The server accepted the switch. The local switch takes the user from the map,
                // refreshes the cookie strings and broadcasts the user change.
                switchToUser( userId );

                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailure( GenericFailureDTO failure ) {
                // A rejected switch clears the stored password, so isPasswordSet then returns
                // false and the next checkPasssword asks the server again.
                mPrimaryUserPassword = "";
                if (listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().switchUserURL, args, apiListener);
        APIController.getInstance().makeRequest(request);
    }


    /**
     * Unlike switchToUser, the teacher switch returns a whole login response, so the session is
     * rebuilt from it with startSession.
     */
    public void switchToTeacher( final String teacherUserId, final Listener listener ) {
        String[] args = { teacherUserId };

        APIController.Listener apiListener = new APIController.Listener() {
            @Override
            public void onSuccess( String response ) {
                Gson json = new Gson();
                mLoginDTO = json.fromJson(response, LoginDTO.class);
                setCookies();
                startSession();

                if (listener != null) {
                    listener.onSuccess(response);
                }
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                mPrimaryUserPassword = "";
                if (listener != null) {
                    listener.onFailure(failure);
                }
            }
        };

        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().switchTeacherURL, args, apiListener);
        APIController.getInstance().makeRequest(request);
    }

    /**
     * Looks the target up in the current user map, so the id must belong to a user from the last
     * response.
     */
    public boolean isPasswordRequired(String userId){
        UserDTO userToSwitchTo = getUserById( userId );
        return userToSwitchTo.requiresPassword;
    }

    /**
     * Valid means the API layer reports it is set up and a current user has been chosen. The
     * update methods below do nothing when this is false.
     */
    public static boolean isSessionValid() {
        return APIController.getInstance().isAPIset() && SessionController.getInstance().getCurrentUser() != null;
    }

    public UserDTO getCurrentUser() {
        return mCurrentUserDTO;
    }

    public UserDTO getMasterAccountUser() {
        return mMasterAccountUserDTO;
    }

    public String getMasterAccountType() {
        return mLoginDTO.masterAccountTypeString;
    }

    public Map<String, UserDTO> getUsers() {
        return mUsers;
    }

    public Map<String, List<String>> getClassroomStudents() {
        return mLoginDTO.classroomStudents;
    }

    public Map<String, String> getClassroomInfo() {
        return mLoginDTO.classroomInfo;
    }

    public Map<String, RotationInfoDTO> getRotations() {
        return mLoginDTO.rotations;
    }

    public RotationInfoDTO getRotationInfo(String classroomUserID) {
        // Returns null when the response has no rotations map or no entry for the id.
        return (mLoginDTO.rotations == null ? null : mLoginDTO.rotations.get(classroomUserID));
    }

    public SubscriptionInfoDTO getSubscriptionInfoDTO() {
        return mLoginDTO.subscriptionInfo;
    }

    public String getMessage() {
        return mMessage;
    }

    /** Destroys the login key-value pair so it only gets called once per login */
    public void cleanMessage() {
        mMessage = null;
    }

    /**
     * Precondition: a current user exists, since its authorization flag is read directly.
     */
    public Boolean currentUserIsAuthorized() {
        return mCurrentUserDTO.isAuthorized();
    }

    /**
     * Check the password matches that of the master account.
     * If no password is stored yet, it will ping the server to confirm.
     * @param password String attempt to be matched
     * @param listener Listener to catch successful password checks.
     */
    public void checkPasssword( final String password, final Listener listener ) {
        // With no current user, nothing happens and the listener is never called. If no password
        // is stored, the server checks it through two switches: first to the master account with
        // the candidate password, then back to the user who was current. On success the visible
        // user ends where it started.
        if (mCurrentUserDTO != null) {
            if (Utils.isEmpty(mPrimaryUserPassword)) {
                final String masterUserId = mMasterAccountUserDTO.userId;
                final String userId = mCurrentUserDTO.userId;
                // Stored before the request because switchToUser sends it when the current user is
                // not authorized. If the master switch fails, it is cleared again.
                mPrimaryUserPassword = password;

                this.switchToUser(masterUserId, new Listener() {
                    @Override
                    public void onSuccess(String response) {
                        // Switches back to the user id captured before the first switch.
                        SessionController.getInstance().switchToUser(userId, new Listener() {
                            @Override
                            public void onSuccess(String response) {
                                listener.onSuccess(response);
                            }

                            @Override
                            public void onFailure(GenericFailureDTO failure) {
                                listener.onFailure(failure);
                            }
                        });
                    }

                    @Override
                    public void onFailure(GenericFailureDTO failure){
                        mPrimaryUserPassword = "";
                        listener.onFailure(failure);
                    }
                });
            } else {
                // With a stored password the check is local. A non-empty exact match succeeds;
                // anything else, including an empty candidate, fails with an empty failure object.
                if (!Utils.isEmpty(password) && password.equals(mPrimaryUserPassword)) {
                    if (listener != null) {
                        listener.onSuccess("");
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(new GenericFailureDTO());
                    }
                }
            }
        }
    }

    /**
     * Updates the stored password, but unlike checkPassword, it will not validate it with the server.
     * @param password String new password
     */
    public void updatePasssword( final String password ) {
        mPrimaryUserPassword = password;
    }

    /**
     * @return Boolean true if password set is not empty.
     */
    public boolean isPasswordSet() {
        return !Utils.isEmpty(mPrimaryUserPassword);
    }

    /**
     * @return String PLOG value of current session
     */
    public String getPlogCookie() {
        return mPlog;
    }

    /**
     * @return String ULOG value of current session
     */
    public String getUlogCookie() {
        return mUlog;
    }

    /**
     * @return assessment center of current session
     */
    public AssessmentCenterDTO getAssessmentCenter() {
        return mAssessmentCenter;
    }

    public void setAssessmentCenter(AssessmentCenterDTO assessmentCenterDTO) {
        mAssessmentCenter = assessmentCenterDTO;
    }

    public String getCurrentUserAvatarURL() {
        return mCurrentUserDTO != null ? mCurrentUserDTO.avatarUrl : null;
    }

    /**
     * Sets the count and broadcasts it as actionTicketsUpdated with the total under
     * keyTicketTotal. ticketUpdateReceiver on this same instance also receives that broadcast and
     * writes the same value again.
     */
    public void updateTicketTotal( int totalTickets ) {
        if (!SessionController.isSessionValid()) {
            return;
        }

        mCurrentUserDTO.totalTickets = totalTickets;

        final Intent i = new Intent("actionTicketsUpdated");
        i.putExtra( "keyTicketTotal", mCurrentUserDTO.totalTickets );
        final Context c = CalleRelApplication.getInstance().getApplicationContext();
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);
        lbm.sendBroadcast(i);
    }

    public void updateAvatar( String avatarUrl ) {
        if (SessionController.isSessionValid()) {
            mCurrentUserDTO.avatarUrl = avatarUrl;
            sendBroadcast(ACTION_AVATAR_UPDATED);
        }
    }

    public UserUsageStatisticsDTO getCurrentUserUsageStatisticsDTO() {
        return mCurrentUserUsageStatisticsDTO;
    }

    public void setCurrentUserUsageStatisticsDTO(UserUsageStatisticsDTO dto){
        mCurrentUserUsageStatisticsDTO = dto;
    }

    public List< String > getAvailableLanguages() {
         // Falls back to an empty immutable list when there is no current user or no language
         // info.
         return mCurrentUserDTO != null && mCurrentUserDTO.languageInfo != null ?
                                 mCurrentUserDTO.languageInfo.availableLanguages :
                                 Collections.EMPTY_LIST;
    }

    public String getCurrentUserLanguage() {
        // Without a current user or language info, the default_language string resource is
        // returned.
        return mCurrentUserDTO != null && mCurrentUserDTO.languageInfo != null ?
                mCurrentUserDTO.languageInfo.userLanguage :
                CalleRelApplication.getInstance().getApplicationContext().getResources().getString( R.string.default_language );
    }

    public void setCurrentUserLanguage( String userLanguage ) {
       // Ignored when there is no current user with language info, so the language cannot be set
       // before login.
       if (mCurrentUserDTO != null && mCurrentUserDTO.languageInfo != null) {
           mCurrentUserDTO.languageInfo.userLanguage = userLanguage;
       }
    }

    ///////////////////////////////////
    // private methods

    private static class SingletonHelper{
        /**
         * Holder idiom: created when getInstance first touches SingletonHelper.
         */
        private final static SessionController instance = new SessionController();
    }

    /**
     * Registers the ticket receiver on the application context; the class never unregisters it, so
     * it stays registered as long as the singleton lives.
     */
    private SessionController() {
        final Context c = CalleRelApplication.getInstance().getApplicationContext();
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(c);

        lbm.registerReceiver( ticketUpdateReceiver, new IntentFilter("actionTicketsUpdated") );
    }

    /**
     * Order matters. The caller applies cookies before this runs. The user map must be filled
     * before the master and current users are looked up. The master must be set before switching,
     * because updateCookies inside switchToUser reads it. The response must list the master
     * account user among its users.
     */
    private void startSession() {
        // Tags crash reports with the master account id; logout resets it to empty.
        Crashlytics.getInstance().core.setUserIdentifier(mLoginDTO.masterAccountUserId);

        resetUsers();
        for (UserDTO user : mLoginDTO.users) {
            mUsers.put(user.userId, user);
        }

        mMasterAccountUserDTO = getUserById(mLoginDTO.masterAccountUserId);
        mMasterAccountUserDTO.setLoginGoTo(mLoginDTO.navigateTo);
        mMessage = mLoginDTO.message;

        // Selects the user the server marks as current. As with any switch, this saves the
        // background time if a user was current before and broadcasts ACTION_USER_UPDATED.
        switchToUser( mLoginDTO.currentUserId );
        
        // Quests
        if (HAS_QUESTS) {
            Logger.d(QuestManager.TAG, "login");
            QuestManager.checkQuestInfo();
        }

        // Records an analytics event when the login message asks for a rate or feedback popup.
        trackMessage();
    }

    /**
     * Same rebuild as startSession, but with no crash-report id, quest check or message tracking.
     * It reselects the previously current user by id instead of the server's currentUserId,
     * replacing the old object with the fresh one from the new map. If that id is missing from the
     * new response, the current user becomes null.
     */
    private void updateSession(boolean updateUser) {
        resetUsers();
        for (UserDTO user : mLoginDTO.users) {
            mUsers.put(user.userId, user);
        }

        mMasterAccountUserDTO = getUserById(mLoginDTO.masterAccountUserId);
        mMasterAccountUserDTO.setLoginGoTo(mLoginDTO.navigateTo);
        mMessage = mLoginDTO.message;

        switchToUser(mCurrentUserDTO.userId, updateUser);
    }

    /**
     * The API session is ended and the saved session preferences are wiped before the in-memory
     * users, password, response and current user are dropped.
     */
    private void endSession() {
        APIController.getInstance().endAPISession();

        resetSessionPreferences();

        resetUsers();

        mPrimaryUserPassword = "";
        mLoginDTO = null;
        mCurrentUserDTO = null;

        mPlog = "";
        mUlog = "";
        Crashlytics.getInstance().core.setUserIdentifier("");
    }

    private static void resetSessionPreferences() {
        // Clears every entry in the preference file named SessionSharedPreferences.
        SharedPref sharedPref = new SharedPref(CalleRelApplication.getInstance().getApplicationContext(), "SessionSharedPreferences");
        sharedPref.clearAllPreferences();
    }

    /**
     * Reuses the existing map, so references handed out by getUsers keep pointing at the live map.
     */
    private void resetUsers() {
        if (mUsers == null) {
            mUsers = new HashMap();
        } else {
            mUsers.clear();
        }
    }

    private boolean switchToUser( String userId ) {
        return switchToUser(userId, true);
    }
    /**
     * Background time is saved before the lookup, and only when a user was already current and
     * updateUser is true. An unknown id still overwrites the current user with null and returns
     * false, which makes isSessionValid false.
     */
    private boolean switchToUser( String userId, final boolean updateUser ) {
        if (mCurrentUserDTO != null && updateUser) {
            WelcomeController.getInstance().saveBackgroundTime();
        }
        mCurrentUserDTO = getUserById(userId);

        boolean success = false;
        if (mCurrentUserDTO != null) {
            updateCookies();
            if (updateUser) {
                sendBroadcast(ACTION_USER_UPDATED);
            }
            // Runs on every successful switch, including refreshes with updateUser false.
            AnalyticsController.startSession();
            success = true;
        }

        return success;
    }

    /**
     * Applies the cookies returned with the login response.
     */
    private void setCookies() {
        Logger.d(TAG, "setCookies()");
        // Hands each cookie from the response to Utils.setCookie in list order; if the response or
        // its list is missing, nothing is applied.
        if (mLoginDTO != null) {
            List<CookieDTO> cookies = mLoginDTO.cookies;
            if (cookies != null) {
                for (CookieDTO cookie : cookies) {
                    Logger.d(TAG, "***cookie set");
                    Utils.setCookie(cookie);
                }
            }
        }
    }

    /**
     * Stores the plog and ulog cookie values of the current session.
     */
    private void updateCookies() {
        // plog always comes from the master account's cookie. An authorized current user gets an
        // empty ulog value; otherwise ulog is the current user's own cookie. Does nothing until
        // the master account user is set.
        if (mMasterAccountUserDTO != null) {
            mPlog = mMasterAccountUserDTO.cookie.toString();

            if ((mCurrentUserDTO != null) && mCurrentUserDTO.isAuthorized()) {
                mUlog = "ulog=;";
            } else {
                mUlog = mCurrentUserDTO.cookie.toString();
            }
        }
    }

    /**
     * Returns null for unknown ids; resetUsers must have created the map first.
     */
    private UserDTO getUserById(String userId) {
        return mUsers.get(userId);
    }

    private void trackMessage() {
        // LoginDTO classifies the message string; only the rate and feedback popup types produce
        // an event, each a legacy ACTION event.
        switch (LoginDTO.getMessageType( mMessage )) {
            case MESSAGE_POPUP_RATE:
                Event event = new Event( AnalyticsController.ACTION_RATE_APP_READY, AnalyticsController.AnalyticsType.LEGACY, Event.EventType.ACTION);
                AnalyticsController.trackEvent( event );
                break;
            case MESSAGE_POPUP_FEEDBACK:
                event = new Event( AnalyticsController.ACTION_APP_FEEDBACK_READY, AnalyticsController.AnalyticsType.LEGACY, Event.EventType.ACTION );
                AnalyticsController.trackEvent( event );
                break;
            default:
                break;
        }
    }

    /**
     * The intent carries only the action, no extras, and LocalBroadcastManager delivers it within
     * this app.
     */
    private void sendBroadcast( String action ) {
        final Intent i = new Intent( action );
        final Context c = CalleRelApplication.getInstance().getApplicationContext();
        final LocalBroadcastManager lbm = LocalBroadcastManager.getInstance( c );
        lbm.sendBroadcast( i );
    }

    ///////////////////////////////////
    // listeners

    private final BroadcastReceiver ticketUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, and the value is dropped when no session is valid.
            final int ticketTotal = intent.getIntExtra("keyTicketTotal", 0);
            if (SessionController.isSessionValid()) {
                mCurrentUserDTO.totalTickets = ticketTotal;
            }
        }
    };


    ///////////////////////////////////
    // class definitions

    public static abstract class Listener implements ResponseListener, NavigationListener, ErrorListener {

        /**
         * Empty by default; the two-argument form forwards here, so overriding this one method
         * catches both success forms.
         */
        @Override
        public void onSuccess( String response ) {}

        @Override
        public void onSuccess( String response, String layout ) {
            onSuccess(response);
        }

        @Override
        public void onNavigateTo( String navigateTo ) {}

        @Override
        public void onResponse( String rawResponse ) {}

        @Override
        public void onFailure( GenericFailureDTO failure ) {}

        /**
         * Default error handling passes the exception message, or the exception's simple class
         * name when the message is empty, to the application's handler with false.
         */
        @Override
        public void onError(Exception e) {
            String errorMsg = e.getMessage();
            if (Utils.isEmpty(errorMsg)) {
                errorMsg = e.getClass().getSimpleName();
            }
            CalleRelApplication.handleException(errorMsg, false);
        }
    }
}
