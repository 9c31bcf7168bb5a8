/*
 * Hosts the app's content screens in one activity: content fragments go into one container, a
 * navigation menu into another, and a ticket-machine panel slides in from the end edge of a
 * drawer. Screens arrive through replaceContentFragment, either called directly or built from a
 * deep-link URI in handleIntent, and launch flags decide whether the back stack is cleared,
 * trimmed or pushed. Three local broadcasts, registered in onStart and unregistered in onStop,
 * drive the ticket machine and language changes: a start broadcast arms readyForTicketMachine, and
 * an end broadcast hands game results to the ticket machine and opens the drawer only if armed.
 * The contentMode field decides, through adjustLayout, whether the menu is shown and how large the
 * drawer and menu are. For time-limited master users the activity observes QuestManager between
 * onResume and onPause and shows incoming quest messages as web content.
 */
package com.torvono.earlylearningacademy.generic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.aboutMe.AboutMeFragment;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.broadcastReceiver.NetworkStatusBroadcastReceiver;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.controller.LanguageController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.gui.CustomDrawerLayout;
import com.torvono.earlylearningacademy.learningPath.LearningPathFragment;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.readToMe.ReadToMeBookFragment;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragment;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragmentUnity;
import com.torvono.earlylearningacademy.ticketMachine.BaseTicketMachine;
import com.torvono.earlylearningacademy.ticketMachine.GameTrackerDTO;
import com.torvono.earlylearningacademy.ticketMachine.TicketMachineFragment;
import com.torvono.earlylearningacademy.unity.AppInitFragment;
import com.torvono.earlylearningacademy.unity.UnityFragment;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;

import java.util.Observable;
import java.util.Observer;

/**
 * Also acts as a java.util Observer of QuestManager; update receives the quest message key as its
 * data argument.
 */
@SuppressWarnings("WeakerAccess")
public class GenericShellActivity extends GenericActivity implements NetworkStatusBroadcastReceiver
        .NetworkStatusObserver, Observer {
    /**
     * Query parameter names read by handleIntent after the main fragment is shown: withPopup names
     * a DialogFragment class in the popups package, and withPopupURL carries an encoded URL for a
     * WebFragment popup, which wins when both are present.
     */
    public static final String WITH_POPUP = "withPopup";
    public static final String WITH_POPUP_URL = "withPopupURL";
    private static final String TAG = GenericShellActivity.class.getSimpleName();
    protected FrameLayout contentFragmentContainer;
    protected FrameLayout menuContainer;
    protected ABCNavigation navigation;
    /**
     * Drawer that wraps the content and ticket-machine containers; adjustLayout sizes it to the
     * content dimensions from DisplayHelper.
     */
    private CustomDrawerLayout drawerLayout;
    private BroadcastReceiver endActivityReceiver;
    private BroadcastReceiver startActivityReceiver;
    private BroadcastReceiver languageToggleReceiver;
    private FrameLayout ticketMachineContainer;
    private ImageView ticketMachineTab;
    /**
     * Created lazily by the end-activity receiver, so it stays null until the first game result
     * arrives; the drawer callbacks, showTicketMachineTab and toggleLanguage all check for null.
     */
    private BaseTicketMachine ticketMachine;
    /**
     * Armed by the start-activity broadcast and cleared when the drawer opens, when the machine is
     * hidden, or on any content replacement; it decides whether a game result opens the drawer or
     * only refreshes the count.
     */
    private boolean readyForTicketMachine;
    /**
     * The default is applied by the adjustLayout call in onCreate; setContentMode re-lays out only
     * when the mode actually changes.
     */
    private ContentMode contentMode = ContentMode.WITH_SHELL_FIT_SCREEN;

    /**
     * Defines how the content fragment is displayed.
     */
    public enum ContentMode {
        /**
         * adjustLayout treats each WITH_SHELL pair and each WO_SHELL pair alike for menu
         * visibility; the difference within a pair only reaches DisplayHelper.setContentDimension.
         */
        WITH_SHELL, // menu shown
        WITH_SHELL_FIT_SCREEN, // menu shown
        WO_SHELL_SCALED, // no menu
        WO_SHELL_FIT_SCREEN // no menu
    }

    @Override
    public void onBackPressed() {
        // The drawer and its tab are closed before the back stack pops, so a panel opened for the
        // old screen does not stay over the one revealed.
        hideTicketMachine();
        hideTicketMachineTab();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // stopActivityLoading comes from GenericActivity; when it is set, no views, drawers,
        // navigation or receivers are set up here, so those fields stay null.
        if (!stopActivityLoading) {
            Logger.d(TAG, "onCreate() " + getInstanceInfo());

            setContentView(R.layout.generic_shell_activity);

            contentFragmentContainer = (FrameLayout) findViewById(R.id.contentFragmentContainer);
            drawerLayout = (CustomDrawerLayout) findViewById(R.id.ticketMachineDrawer);
            menuContainer = (FrameLayout) findViewById(R.id.menuContainer);

            ticketMachineContainer = (FrameLayout) findViewById(R.id.ticketMachineContainer);
            DrawerLayout.LayoutParams params =
                    (DrawerLayout.LayoutParams) ticketMachineContainer.getLayoutParams();
            // Gravity END makes this container the drawer pane sliding in from the end edge;
            // openDrawer/closeDrawer on it and the isDrawerOpen check in onDrawerStateChanged all
            // rely on this gravity.
            params.gravity = Gravity.END;
            ticketMachineContainer.setLayoutParams(params);

            ticketMachineTab = (ImageView) findViewById(R.id.ticketMachineTab);
            ticketMachineTab.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AnalyticsController.trackLinkClick(getString(R.string.anl_ticket_machine_expand));
                    // The tab is hidden before the drawer opens so it does not sit over the open
                    // panel.
                    hideTicketMachineTab();
                    drawerLayout.openDrawer(ticketMachineContainer);
                }
            });

            DrawerLayout debugDrawerLayout = (DrawerLayout) findViewById(R.id.debugMenuDrawerLayout);
            // Both drawers are locked closed so the user cannot swipe them open; DrawerLayout
            // still allows opening them in code, which is how the ticket machine is shown.
            debugDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    if (ticketMachine != null) {
                        // Opening plays the ticket animation; closing jumps it to its end state so
                        // a half-played animation is not left for the next opening.
                        ticketMachine.startAnimation();
                    }
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    if (ticketMachine != null) {
                        ticketMachine.jumpToEnd();
                    }
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    // Once the drawer settles (STATE_IDLE) in the closed position, the machine
                    // refreshes its total ticket count; the null checks guard against callbacks
                    // arriving before or after setup.
                    if (newState == DrawerLayout.STATE_IDLE && drawerLayout != null &&
                            ticketMachineContainer != null &&
                            ticketMachineContainer.getLayoutParams() != null &&
                            !drawerLayout.isDrawerOpen(((DrawerLayout.LayoutParams)
                                    ticketMachineContainer.getLayoutParams()).gravity)) {

                        if (ticketMachine != null) {
                            ticketMachine.updateTicketCountWithTotal();
                        }
                    }
                }
            });

            // Order matters: adjustLayout needs the views found above, setReceivers must create
            // the receivers before onStart registers them, and handleIntent runs last with
            // forceLaunch false so a deep link is loaded with the ROOT flag into a ready
            // container.
            adjustLayout();
            setDefaultNavigation();
            setReceivers();
            handleIntent(getIntent(), false);

        }
    }

    @Override
    public void onPause() {
        Logger.d(TAG, "onPause() " + getInstanceInfo());
        // navigation can be null after recycleNavigation, so it is checked before pausing.
        if (navigation != null) {
            navigation.pause();
        }

        // clean up observation of quest manager after pausing
        if (SessionController.getInstance().getMasterAccountUser() != null && SessionController.getInstance().getMasterAccountUser().isTimeLimited()) {
            // Mirrors the addObserver in onResume, so quest updates reach update only while the
            // activity is resumed.
            QuestManager.getInstance().deleteObserver(this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume() " + getInstanceInfo());
        // Rebuilds the menu if recycleNavigation dropped it while the activity was paused.
        if (navigation == null) {
            setDefaultNavigation();
        }
        if (navigation != null) {
            navigation.resume();
        }

        // add observation to quest manager
        if (SessionController.getInstance().getMasterAccountUser() != null && SessionController.getInstance().getMasterAccountUser().isTimeLimited()) {
            QuestManager.getInstance().addObserver(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger.d(TAG, "onStop() " + getInstanceInfo());
        // Undoes the three registrations made in onStart, so broadcasts sent while the activity is
        // stopped are not handled here.
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(endActivityReceiver);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(startActivityReceiver);
        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(languageToggleReceiver);
    }

    @Override
    public boolean isSessionRequired() {
        return true;
    }

    public void replaceContentFragment(Fragment fragment) {
        // Options 0 means "use the fragment's own LaunchOptions, otherwise default push"; a null
        // tag falls back to the fragment's simple class name.
        replaceContentFragment(fragment, 0, null);
    }

    public void replaceContentFragment(Fragment fragment, final String tag) {
        replaceContentFragment(fragment, 0, tag);
    }

    public void replaceContentFragment(Fragment fragment, int options) {
        replaceContentFragment(fragment, options, null);
    }

    /**
     * Every path first hides the ticket machine, then picks a back-stack name, inspects the first
     * fragment and the bottom back-stack entry, and settles the options. ROOT, or an
     * AppInitFragment at the bottom, empties the back stack and replaces without a back-stack
     * entry. SINGLE_INSTANCE removes earlier entries for the same name. POP_BACK_STACK swaps out
     * the top entry. Anything else pushes a new entry.
     */
    public void replaceContentFragment(Fragment fragment, int options, final String tag) {
        Logger.d(TAG, "fragReplaceContentFragment");

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment firstFragment = null;

        // Hide ticket machine if open
        hideTicketMachine();
        hideTicketMachineTab();
        // Disarming here stops a game result from the previous screen from opening the drawer over
        // the new one.
        readyForTicketMachine = false;

        // Get the classname to put in the back stack
        String possibleTag = tag;
        if (Utils.isEmpty(possibleTag)) {
            // The back-stack name defaults to the class simple name, for example
            // "ParentHomeFragment", which the SINGLE_INSTANCE branch later uses to find earlier
            // entries of the same screen.
            possibleTag = fragment.getClass().getSimpleName();
        }

        String firstFragmentName = "";
        String firstBackStackName = "";

        // Check the first fragment to be displayed in case an instance for
        // SingleTop exist
        if ((fragmentManager.getFragments() != null) && (fragmentManager.getFragments().size() > 0)) {
            // Index 0 is treated as the bottom fragment; if it is an AppInitFragment, the ROOT
            // branch below is forced.
            firstFragment = fragmentManager.getFragments().get(0);
            firstFragmentName = firstFragment.getClass().getSimpleName();
        }

        // Check the first back stack entry to be displayed in case an instance
        // for a SingleTop exist
        if (fragmentManager.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fragmentManager.getBackStackEntryAt(0);
            // Name of the bottom back-stack entry; popping inclusively to it removes every entry.
            firstBackStackName = first.getName();
        }

        Logger.d(TAG, "fragReplaceContentFragment - First Back Stack entry name: " + firstBackStackName);
        Logger.d(TAG, "fragReplaceContentFragment - new fragment class name: " + possibleTag);
        Logger.d(TAG, "fragReplaceContentFragment - first fragment class name: " + firstFragmentName);

        if (fragment instanceof LaunchOptions && options == 0) {
            // Only a caller passing 0 takes the fragment's own options, so explicit flags always
            // override LaunchOptions.
            options = ((LaunchOptions) fragment).getOptions();
        }

        // If the root flag is set or the first fragment is an {@link AppInitFragment},
        // use the root behaviour to force an initial load of the fragment.
        if (((options & FragmentFlags.ROOT) != FragmentFlags.ROOT)
                && !(firstFragment instanceof AppInitFragment)) {
            // SINGLE_INSTANCE pauses analytics while the stack is popped so the pops are not
            // tracked as screen changes.
            if ((options & FragmentFlags.SINGLE_INSTANCE) == FragmentFlags.SINGLE_INSTANCE) {
                Logger.d(TAG, "fragReplaceContentFragment - flag = FragmentFlags.SINGLE_INSTANCE");

                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                AnalyticsController.pauseAnalytics();

                if (firstFragmentName.equals(possibleTag)) {
                    // When the bottom fragment is the same class, popping inclusively to the
                    // bottom entry clears the stack and the replace below adds no back-stack
                    // entry, so the new instance becomes the root.
                    fragmentManager.popBackStackImmediate(firstBackStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    // For these fragments just pop to an existing instance, by default
                    // create a new instance
                    if (fragment instanceof AboutMeFragment || fragment instanceof LearningPathFragment
                            || fragment instanceof ParentHomeFragment) {
                        // Flag 0 pops entries above the named entry but keeps it; if that uncovers
                        // an instance of the same class, it is reused and the method returns
                        // without committing the transaction begun above.
                        fragmentManager.popBackStackImmediate(possibleTag, 0);

                        if (getCurrentFragment().getClass() == fragment.getClass()) {
                            AnalyticsController.resumeAnalytics();
                            return;
                        } else {
                            // No earlier instance was uncovered, so the new fragment is pushed
                            // under its name.
                            fragmentTransaction.addToBackStack(possibleTag);
                        }
                    } else {
                        // Queues removal of any earlier entry with this name and everything above
                        // it, ahead of the replace committed below, so one entry with this name
                        // remains on top.
                        fragmentManager.popBackStack(possibleTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        fragmentTransaction.addToBackStack(possibleTag);
                    }
                }

                // The fragment tag is its hashCode string, while possibleTag serves only as the
                // back-stack name; commitAllowingStateLoss lets this run even after state has been
                // saved.
                fragmentTransaction.replace(contentFragmentContainer.getId(), fragment, String.valueOf(fragment.hashCode()));
                fragmentTransaction.commitAllowingStateLoss();
            } else if ((options & FragmentFlags.POP_BACK_STACK) == FragmentFlags.POP_BACK_STACK) {
                Logger.d(TAG, "fragReplaceContentFragment - flag = FragmentFlags.POP_BACK_STACK");
                AnalyticsController.pauseAnalytics();
                // Drops the top entry before pushing, so the stack depth stays the same: with [A,
                // B] and new fragment C, the result is [A, C].
                fragmentManager.popBackStackImmediate();
                AnalyticsController.resumeAnalytics();

                Logger.d(TAG, "fragReplaceContentFragment - flag = Default Behavior");
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(contentFragmentContainer.getId(), fragment, String.valueOf(fragment.hashCode()));
                fragmentTransaction.addToBackStack(possibleTag);
                fragmentTransaction.commitAllowingStateLoss();
            } else {
                Logger.d(TAG, "fragReplaceContentFragment - flag = Default Behavior");
                // Default: push the new fragment, so back returns to the current one.
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(contentFragmentContainer.getId(), fragment, String.valueOf(fragment.hashCode()));
                fragmentTransaction.addToBackStack(possibleTag);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            Logger.d(TAG, "fragReplaceContentFragment - flag = FragmentFlags.ROOT");

            // If there is a student home fragment unity that is being replaced by the same
            // just pop.
            if (firstFragment instanceof StudentHomeFragmentUnity && fragment instanceof StudentHomeFragmentUnity) {
                // A StudentHomeFragmentUnity replacing another only clears the stack back to the
                // existing one; the new instance is never added.
                fragmentManager.popBackStackImmediate(firstBackStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            } else {
                AnalyticsController.pauseAnalytics();
                // Clears the whole stack, then replaces without addToBackStack, so the new
                // fragment is the root and back leaves it.
                fragmentManager.popBackStackImmediate(firstBackStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(contentFragmentContainer.getId(), fragment, String.valueOf(fragment.hashCode()));
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Unlike replaceContentFragment, the current fragment stays underneath, the caller's tag
     * becomes the fragment tag, and the back-stack name is always the class simple name.
     */
    public void addFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(contentFragmentContainer.getId(), fragment,
                tag);
        transaction.addToBackStack(fragment.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * A confirmed toggle only affects a current WebFragment, which is asked to switch language
     * itself. An unconfirmed toggle rebuilds the menu and ticket machine, lets a UnityFragment
     * switch itself, and reattaches other fragments. Read-to-me books, the movie player and
     * WebFragment are left as they are.
     */
    public void toggleLanguage(boolean isConfirmed) {
        Fragment currentFragment = getCurrentFragment();

        Logger.d(TAG, "toggleLanguage() isConfirmed: " + isConfirmed + ", currentFragment: " + currentFragment.getClass().getSimpleName());

        if (isConfirmed) {
            if (currentFragment instanceof WebFragment) {
                hideTicketMachine();
                hideTicketMachineTab();
                ((BaseFragment) currentFragment).toggleLanguage();
            }
        } else {
            // The old menu view is removed before the new one is added, and resume is called
            // directly because onResume will not run for this change.
            recycleNavigation();
            setDefaultNavigation();
            navigation.resume();
            if (ticketMachine != null) {
                ticketMachine.toggleLanguage();
            }
            if (currentFragment instanceof UnityFragment) {
                ((BaseFragment) currentFragment).toggleLanguage();
            } else if (!(currentFragment instanceof ReadToMeBookFragment) &&
                    !(currentFragment instanceof ShoppingTheaterMoviePlayerFragment) &&
                    !(currentFragment instanceof WebFragment)) {

                // Reattach the fragment so it re-renders in the new language
                getSupportFragmentManager().beginTransaction().detach(currentFragment).commit();
                // Detaching then attaching destroys and recreates the fragment's view, so it
                // reloads strings in the new locale while keeping the same instance.
                getSupportFragmentManager().beginTransaction().attach(currentFragment).commit();
            }
        }
    }

    /**
     * Drops the menu and replaces all content with an empty Fragment as the new root, which also
     * clears the back stack.
     */
    public void resetActivity() {
        Logger.d(TAG, "resetActivity() " + getInstanceInfo());
        recycleNavigation();
        replaceContentFragment(new Fragment(), FragmentFlags.ROOT);
    }

    public void recycleNavigation() {
        Logger.d(TAG, "recycleNavigation() " + getInstanceInfo());
        // Views are removed before navigation is nulled; onResume and toggleLanguage rebuild it
        // through setDefaultNavigation.
        menuContainer.removeAllViews();
        if (navigation != null) {
            navigation.pause();
            navigation = null;
        }
    }

    public void hideNavigation() {
        Logger.d(TAG, "hideNavigation() " + getInstanceInfo());
        menuContainer.setVisibility(View.GONE);
    }

    public void showNavigation() {
        Logger.d(TAG, "showNavigation() " + getInstanceInfo());
        menuContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the menu without clearing menuContainer; callers start from an empty container or call
     * recycleNavigation first, so only one menu is present.
     */
    protected void setDefaultNavigation() {
        navigation = new ABCNavigation(this);

        menuContainer.addView(navigation);
    }

    public ABCNavigation getNavigation() {
        return navigation;
    }

    @SuppressWarnings("unused")
    protected void setNavigation(View view) {
        menuContainer.removeAllViews();
        menuContainer.addView(view);
    }

    public void setContentMode(ContentMode contentMode) {
        // Re-laying out only on a real change avoids recomputing sizes for repeated calls with the
        // same mode.
        if (this.contentMode != contentMode) {
            this.contentMode = contentMode;
            adjustLayout();
        }
    }

    /**
     * Only builds the receiver objects; onStart registers them and onStop unregisters them.
     */
    private void setReceivers() {
        endActivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {

                // Get data from the intent
                if (SessionController.isSessionValid()) {
                    GameTrackerDTO gameTrackerDTO = (GameTrackerDTO) intent.getExtras().getSerializable
                            (ABCActivityController.KEY_ACTIVITY_RESULT);

                    // Update ticket machine count and pop-up it.
                    if (ticketMachineContainer.getChildCount() == 0 || ticketMachine == null) {
                        ticketMachine = TicketMachineFragment.newInstance();
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                                .beginTransaction();
                        fragmentTransaction.replace(ticketMachineContainer.getId
                                (), ticketMachine, TicketMachineFragment.class.toString());
                        fragmentTransaction.commitAllowingStateLoss();
                    }

                    ticketMachine.setGameInfo(gameTrackerDTO);
                    // Whether this opens the drawer or only refreshes the count depends on
                    // readyForTicketMachine.
                    showTicketMachine();
                }
            }
        };

        startActivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A game start arms the drawer so the matching end-activity broadcast opens it
                // once.
                readyForTicketMachine = true;

                hideTicketMachineTab();
            }
        };

        languageToggleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle bundle = intent.getExtras();
                // Missing extras count as unconfirmed, which leads toggleLanguage into the full
                // rebuild path.
                boolean isConfirmed = false;
                if (bundle != null) {
                    isConfirmed = bundle.getBoolean(LanguageController.KEY_IS_CONFIRMED);
                }

                Logger.d(TAG, "languageToggleReceiver onReceive() isConfirmed: " + isConfirmed);
                toggleLanguage(isConfirmed);
            }
        };
    }

    public void showTicketMachine() {
        Logger.d(TAG, "showTicketMachine()");
        // Posted to the UI thread because drawer and view changes must happen there. For example,
        // start then end opens the drawer and disarms it, and a second end without a new start
        // only updates the ticket count.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readyForTicketMachine) {
                    drawerLayout.openDrawer(ticketMachineContainer);
                    readyForTicketMachine = false;
                } else {
                    ticketMachine.updateTicketCountWithTotal();
                }
            }
        });
    }

    public void hideTicketMachine() {
        Logger.d(TAG, "hideTicketMachine()");
        // The flag is cleared on the calling thread right away, while the drawer close runs on the
        // UI thread.
        readyForTicketMachine = false;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ticketMachineContainer != null) {
                    drawerLayout.closeDrawer(ticketMachineContainer);
                }
            }
        });
    }

    public void showTicketMachineTab() {
        // The tab is shown only once a ticket machine exists, so clicking it never opens an empty
        // drawer; bringToFront keeps it above the content.
        if (ticketMachineTab != null && ticketMachine != null) {
            ticketMachineTab.setVisibility(View.VISIBLE);
            ticketMachineTab.bringToFront();
        }
    }

    public void hideTicketMachineTab() {
        if (ticketMachineTab != null) {
            ticketMachineTab.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the first path segment as a package name and the URI fragment (after '#') as a class
     * name with underscores removed. For example, segment "learningPath" and fragment
     * "Learning_Path_Fragment" give "LearningPathFragment", which has no dot and so resolves to
     * the base package plus ".learningPath.LearningPathFragment". A name containing a dot is
     * appended directly to the base package.
     */
    private void handleIntent(Intent intent, Boolean forceLaunch) {
        Uri uri = intent.getData();
        Logger.d(TAG, "handleIntent() uri = " + uri);

        if (uri != null) {
            String host = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
            String path = uri.getFragment();
            // A first launch uses ROOT; with forceLaunch (from onNewIntent) the fragment is passed
            // with options 0 instead, so it follows its LaunchOptions or is pushed.
            int flag = FragmentFlags.ROOT;
            Bundle contentParams = Utils.getAllUriQueryParameters(uri);

            try {
                if (Utils.isEmpty(path)) {
                    Logger.e(TAG, "URI Malformed! Open Default fragment!");
                    // Clearing the data stops this intent's URI from being handled again.
                    intent.setData(null);
                    return;
                }
                path = path.replace("_", "");

                Fragment fragment = null;
                // The two special names are matched by substring before falling back to loading a
                // class by name.
                if (path.contains("StudentHomeFragment")) {
                    fragment = StudentHomeFragment.newInstance();
                } else if (path.contains("WebFragment")) {
                    fragment = Fragment.instantiate(this, "com.torvono.earlylearningacademy.web.WebFragment");
                    // no need to update the parent's webview in onResume()
                    contentParams.putSerializable("updateParentWebView", false);
                } else {
                    if (path.indexOf(".") < 0) {
                        String pathClass = "com.torvono.earlylearningacademy." + host + "." + path;
                        fragment = Fragment.instantiate(this, pathClass);
                    } else {
                        String pathClass = "com.torvono.earlylearningacademy" + path;
                        fragment = Fragment.instantiate(this, pathClass);
                    }
                }

                if (contentParams != null) {
                    // All query parameters become the fragment's arguments.
                    fragment.setArguments(contentParams);
                }
                if (forceLaunch) {
                    replaceContentFragment(fragment);
                } else {
                    replaceContentFragment(fragment, flag);
                }

            } catch (Exception e) {
                // Any failure, such as a class that does not exist or is not a Fragment, lands
                // here; the URI is cleared and no popup is processed.
                Logger.e(TAG, "URI Malformed! Open Default fragment! Exception: " + e.getMessage());
                intent.setData(null);
                return;
            }

            // If there is a linked fragment to show above.
            String popup = uri.getQueryParameter(WITH_POPUP);
            String popupURL = uri.getQueryParameter(WITH_POPUP_URL);
            if (!Utils.isEmpty(popup) || !Utils.isEmpty(popupURL)) {
                Fragment fragment;
                if (!Utils.isEmpty(popupURL)) {
                    // the popup updates the webview below it
                    fragment = WebFragment.builder().initUrl(Uri.decode(popupURL)).updateParentWebView(true).build();
                } else {
                    try {
                        String className = "com.torvono.earlylearningacademy.popups." + popup;
                        // popups make their own window
                        ((DialogFragment) Fragment.instantiate(this, className)).show(getSupportFragmentManager(), popup);
                        return;
                    } catch (Exception e) {
                        Logger.e(TAG, "URI Malformed! Exception: " + e.getMessage());
                        return;
                    }
                }

                // The popup size comes from DisplayHelper.
                showPopup(fragment, DisplayHelper.getInstance().getPopupWidth(),
                        DisplayHelper.getInstance().getPopupHeight());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(TAG, "onNewIntent() " + getInstanceInfo());

        // Locale and content dimensions are refreshed before the new intent is handled, so the
        // fragment it creates uses the current language and sizes.
        LanguageController.getInstance().updateLocale(SessionController.getInstance().getCurrentUserLanguage());
        DisplayHelper.getInstance().setContentDimension(contentMode, isFullScreen());

        handleIntent(intent, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.d(TAG, "onStart() " + getInstanceInfo());
        // Registrations last from onStart to onStop, so these broadcasts are handled only while
        // the activity is visible.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(endActivityReceiver, new IntentFilter(ABCActivityController.ACTION_END_ACTIVITY));
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(startActivityReceiver, new IntentFilter(ABCActivityController.ACTION_START_ACTIVITY));
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(languageToggleReceiver, new IntentFilter(LanguageController.ACTION_LANGUAGE_TOGGLE));
    }

    /**
     * Menu visibility is decided first because the menu is sized only while visible. The drawer
     * then takes the content size computed by DisplayHelper for the mode and the fullscreen state.
     */
    private void adjustLayout() {
        switch (contentMode) {
            case WITH_SHELL:
            case WITH_SHELL_FIT_SCREEN:
                showNavigation();
                break;

            case WO_SHELL_SCALED:
            case WO_SHELL_FIT_SCREEN:
                hideNavigation();
                break;
        }

        DisplayHelper displayHelper = DisplayHelper.getInstance();
        displayHelper.setContentDimension(contentMode, isFullScreen());

        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) drawerLayout.getLayoutParams();
        layoutParams.width = displayHelper.getContentWidth();
        layoutParams.height = displayHelper.getContentHeight();
        drawerLayout.setLayoutParams(layoutParams);

        adjustLoadingWidget();

        // A hidden menu keeps its previous layout params, which apply again the next time it is
        // shown.
        if (menuContainer.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams menuContainerParams =
                    (RelativeLayout.LayoutParams) menuContainer.getLayoutParams();
            menuContainerParams.width = displayHelper.getMenuWidth();
            menuContainerParams.height = displayHelper.getMenuHeight();
            menuContainer.setLayoutParams(menuContainerParams);
        }
    }

    /**
     * Divides the bitmap size and the x/y position by the ratios. For example, a 200x100 bitmap
     * with both ratios at 2 and x=50, y=40 gives a 100x50 button with left margin 25 and top
     * margin 20. The work runs on the UI thread because it changes views.
     */
    public void adjustButtonSizeAndPositionX(final Bitmap bitmap, final Button button, final int x,
                                             final int y, final double ratioWidth, final double ratioHeight) {
        // Set operation runnable to main thread
        runOnUiThread(new Runnable() {
            public void run() {
                // Sets size and origin of the button

                int itemX = (int) (bitmap.getWidth() / ratioWidth);
                int itemY = (int) (bitmap.getHeight() / ratioHeight);

                FrameLayout.LayoutParams layoutParamsOrigin = new FrameLayout.LayoutParams(itemX, itemY);
                layoutParamsOrigin.topMargin = (int) (y / ratioHeight);
                layoutParamsOrigin.leftMargin = (int) (x / ratioWidth);

                // Set image drawable to button
                Drawable d = new BitmapDrawable(getResources(), bitmap);

                StateListDrawable listDrawable = new StateListDrawable();

                // Show the bitmap only while the button is pressed, no background otherwise
                listDrawable.addState(new int[]{android.R.attr.state_pressed}, d);
                listDrawable.addState(new int[]{}, null);

                button.setBackgroundDrawable(listDrawable);
                // Set button layout params
                button.setLayoutParams(layoutParamsOrigin);
                button.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * WebFragment reloads its page; any other fragment is detached and reattached so its view is
     * rebuilt.
     */
    public void reloadFragment() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof WebFragment) {
            ((WebFragment) currentFragment).reload();
        } else {
            getSupportFragmentManager().beginTransaction().detach(currentFragment).commit();
            getSupportFragmentManager().beginTransaction().attach(currentFragment).commit();
        }
    }

    private void showQuestMessage(final String key) {
        Logger.d(QuestManager.TAG, "showQuestMessage - key: " + key);

        //Route display of message to the given url
        Logger.d(QuestManager.TAG, "showQuestMessage - open quest_popup.php and clear message");
        // The message key is used directly as the URL loaded by the WebFragment, which replaces
        // the content with default options.
        WebFragment fragment = WebFragment.builder().initUrl(key).build();
        replaceContentFragment(fragment);

        //clear message
        SessionController.getInstance().cleanMessage();
    }

    @Override
    public void update(Observable o, Object data) {
        Logger.d(QuestManager.TAG, "GenericShellActivity - update");
        // Messages are shown only while the app is in the foreground and no WebFragment is on
        // screen; otherwise they are dropped here, and data is expected to be a String key.
        if (!CalleRelApplication.getInstance().isBackground() && !(getCurrentFragment() instanceof WebFragment)) {
            Logger.d(QuestManager.TAG, "GenericShellActivity - update - app in foreground, not in game activity, and not in webfragment");
            String key = (String) data;
            showQuestMessage(key);
        } else {
            Logger.d(QuestManager.TAG, "GenericShellActivity - supress message");
        }
    }
}
