/*
 * Runs the main town map: onCreate loads map items from a bundled JSON asset through the base map
 * fragment's setData, then changes a few items when the master account is a teacher. Each public
 * method taking a map item name handles one destination and replaces the shell activity's content
 * fragment, none using the name it gets. sign1Click puts the parent or teacher home behind a
 * password popup, unless the session is already authorized or the account is a library account.
 * The host activity must be a GenericShellActivity.
 */
package com.torvono.earlylearningacademy.townMap;

import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.basics.BasicsLandingFragment;
import com.torvono.earlylearningacademy.classroom.ClassroomFragment;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.farm.FarmFragment;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.shopping.ShoppingFragment;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragment;
import com.torvono.earlylearningacademy.teacherHome.TeacherHomeFragment;
import com.torvono.earlylearningacademy.toddlerTime.ToddlerTimeFragment;
import com.torvono.earlylearningacademy.unity.UnityFragment;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.zoo.ZooFragment;

import org.json.JSONObject;

public class TownMapFragment extends GenericMapFragment implements LaunchOptions {
    private final String TAG = TownMapFragment.class.getName();

    /**
     * Initialize all of the analytics for this screen
     */
    @Override
    protected void configureAnalytics() {
        // The base call comes first, then the screen-specific analytics prefix is read from
        // resources.
        super.configureAnalytics("native map");
        mAnalyticsPrefix = getString(R.string.anl_town_map_prefix);

        Event launchEvent = new Event("native member::native main map::native main map::native main map");
        launchEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(launchEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setData parses the asset text as GenericMapDTO, and the loop below reads
        // mMapDTO.mapItems, so it must run after this call.
        JSONObject json = Utils.getJSONFromAsset("json/townmap.json");
        setData(json.toString(), GenericMapDTO.class);

        // Fix up strings that differ for a teacher
        UserDTO currentUser = SessionController.getInstance().getMasterAccountUser();
        for (GenericMapDTO.MapItem mapItem : mMapDTO.mapItems) {
            // Only items that already have an image are changed. The parentsSection image becomes
            // the decimal id of the teachers drawable, kept as a string.
            if (mapItem.image != null && currentUser.type.equals("teacher"))
            {
                if (mapItem.name.equals("parentsSection"))
                {
                    mapItem.image = String.valueOf(R.drawable.map_teachers_section);
                }
            }

            // This runs whether or not the item has an image, so sign1's rollover audio key is
            // swapped for every teacher.
            if(currentUser.type.equals("teacher"))
            {
                if(mapItem.name.equals("sign1"))
                {
                    mapItem.audioUrl = "siteMapTeacherRollOverAudioURL";
                }
            }
        }
    }

    /**
     * Like the handlers after it, this builds a new fragment on each tap and ignores mapItemName.
     */
    public void farmClick(String mapItemName)
    {
        FarmFragment fragment = new FarmFragment();
        ((GenericShellActivity) getActivity()).replaceContentFragment(fragment);
    }
    public void zooClick(String mapItemName)
    {
        ZooFragment fragment = new ZooFragment();
        ((GenericShellActivity) getActivity()).replaceContentFragment(fragment);
    }
    public void classroomClick(String mapItemName)
    {
        ClassroomFragment fragment = new ClassroomFragment();
        ((GenericShellActivity) getActivity()).replaceContentFragment(fragment);
    }
    public void toddlerTimeClick(String mapItemName)
    {
        ToddlerTimeFragment fragment = new ToddlerTimeFragment();
        ((GenericShellActivity) getActivity()).replaceContentFragment(fragment);
    }
    public void basicsClick(String mapItemName)
    {
        BasicsLandingFragment fragment = new BasicsLandingFragment();
        ((GenericShellActivity) getActivity()).replaceContentFragment(fragment);
    }
    public void shoppingClick(String mapItemName)
    {
        ShoppingFragment fragment = new ShoppingFragment();
        ((GenericShellActivity) getActivity()).replaceContentFragment(fragment);
    }
    /**
     * Unlike sign1Click, this uses the current user's level: above 6 gives "first-library",
     * otherwise "tk-library". For example, level 7 gives first-library and level 6 gives
     * tk-library. learningPathInfo must be non-null.
     */
    public void libraryClick(String mapItemName)
    {
        UserDTO currentUser = SessionController.getInstance().getCurrentUser();
        String spid = "tk-library";
        if (currentUser.learningPathInfo.level > 6)
        {
            spid = "first-library";
        }
        UnityFragment fragment = UnityFragment.newSubjectPageFragment(spid);
        ((GenericShellActivity) getActivity()).replaceContentFragment(fragment);
    }
    /**
     * Navigation is left to NavigationHelper with the shell activity.
     */
    public void learningPathClick(String mapItemName)
    {
        NavigationHelper.gotoLearningPath((GenericShellActivity) getActivity());
    }
    /**
     * Library accounts only see a not-supported message. Otherwise a teacher gets
     * TeacherHomeFragment and any other type gets ParentHomeFragment, either at once if already
     * authorized or after a valid password.
     */
    public void sign1Click(String mapItemName)
    {
        final UserDTO masterAccountUserDTO = SessionController.getInstance().getMasterAccountUser();

        if (masterAccountUserDTO.isLibraryAccount()) {
            NavigationHelper.actionNotSupported((GenericActivity) getActivity(),
                    getActivity().getString(R.string.library_action_not_available_title),
                    getActivity().getString(R.string.library_action_not_available_body));

        } else {
            // Created on every non-library tap but shown only in the unauthorized branch.
            PopupPassword popupPassword = PopupPassword.newInstance();

            // if a user is already in a logged in state, this has already been authenticated
            // so skip the password popup
            if (SessionController.getInstance().currentUserIsAuthorized()) {
                if (masterAccountUserDTO.type.equals("teacher")) {
                    ((GenericShellActivity) getActivity()).replaceContentFragment(new TeacherHomeFragment());
                } else {
                    goHome(true);
                }
            } else {
                // The listener uses the final master account captured above. Only a valid password
                // leads anywhere, so dismissing the popup leaves the map as it is.
                popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                    @Override
                    public void onPasswordValid() {
                        if (masterAccountUserDTO.type.equals("teacher")) {
                            ((GenericShellActivity) getActivity()).replaceContentFragment(new TeacherHomeFragment());
                        } else {
                            goHome(true);
                        }
                    }
                });
                // Shown through the support fragment manager with a null tag.
                popupPassword.show(getActivity().getSupportFragmentManager(), null);
            }
        }
    }
    /**
     * The student home opens directly, with no password or account-type check.
     */
    public void sign2Click(String mapItemName)
    {
        goHome(false);
    }

    /**
     * true opens ParentHomeFragment; false opens a StudentHomeFragment made with
     * newInstance(false).
     */
    private void goHome(boolean isParentHome)
    {
        if (isParentHome) {
            ((GenericShellActivity) getActivity()).replaceContentFragment(new ParentHomeFragment());
        } else {
            ((GenericShellActivity) getActivity()).replaceContentFragment(StudentHomeFragment.newInstance(false));
        }
    }

    /**
     * Asks the shell to keep at most one instance of the map.
     */
    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }
}
