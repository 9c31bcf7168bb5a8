/*
 * Shows a classroom sign-in screen with three parts: a row of teacher avatars, a spinner of
 * classrooms headed by an "all" entry, and a grid of student avatars. Tapping an avatar switches
 * the session to that user. Once the session is on the master account, init() reads users,
 * classroom membership and classroom names from SessionController. It fills the teacher row and
 * the full student list, then wires the spinner so each choice refills the grid adapter. A teacher
 * switch rebuilds the screen through init(), while a student switch replaces the content with the
 * student home screen.
 */
package com.torvono.earlylearningacademy.teacherHome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.gui.RoundedNetworkImageView;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.navigation.ABCNavigation;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragment;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ClassroomLoginFragment extends GenericFragment implements LaunchOptions
{
    private static final String TAG = ClassroomLoginFragment.class.getName();

    /**
     * Set when an avatar tap starts a switch, so further taps are ignored. It is cleared by
     * init(), by the failure callbacks, and right after the password popup is shown.
     */
    private boolean  isActionInProgress;
    private Spinner  mClassroomNamesSpinner;
    private GridView mStudentContainer;
    private LinearLayout mTeachersContainer;
    private StudentGridAdapter mStudentContainerAdapter;
    private Button           mTeacherLogoutButton;
    private Button           mTeacherHomeButton;

    /**
     * Users keyed by user id, loaded in init(). The grid adapter looks each student id up here, so
     * it must be filled before the grid draws rows.
     */
    private Map<String, UserDTO>      mUsers;
    /**
     * Classroom id mapped to the ids of that classroom's students; the spinner's non-"all" entries
     * index into it.
     */
    private Map<String, List<String>> mClassroomStudents;
    private int                       mUserSwitchAttempt = 0;
    /**
     * Ids of every user whose type is not "teacher", used when the "all" entry is selected. It is
     * cleared at the start of each init() so a rebuild does not duplicate ids.
     */
    private final LinkedList<String> mAllStudents = new LinkedList<String>();

    @Override public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override public void onResume()
    {
        super.onResume();
        final GenericShellActivity activity = (GenericShellActivity) getActivity();
        // Removes the navigation's change-user handler while this screen is shown; onPause calls
        // resetListeners on the navigation.
        activity.getNavigation().setChangeUserClickListener(null);
        // The screen must run as the master account, so if another user is current, switch back to
        // it first and only build the lists once that switch succeeds; a failure lifts the loading
        // screen and reports the error.
        String masterAccountId = SessionController.getInstance().getMasterAccountUser().userId;
        if(SessionController.getInstance().getCurrentUser().userId.equals(masterAccountId))
        {
            init();
        }
        else
        {
            activity.showLoadingScreen();
            SessionController.getInstance().switchToTeacher(masterAccountId, new SessionController.Listener()
            {
                @Override public void onSuccess(final String data)
                {
                    super.onSuccess(data);
                    activity.hideLoadingScreen();
                    init();
                }

                @Override public void onFailure(final GenericFailureDTO failure)
                {
                    activity.hideLoadingScreen();
                    CalleRelApplication.handleException(failure.message, false);
                }
            });
        }
    }

    @Override public void onPause()
    {
        super.onPause();
        final ABCNavigation navigation = ((GenericShellActivity) getActivity()).getNavigation();
        // getNavigation can return null here, so listeners are reset only when a navigation
        // exists.
        if(navigation != null)
        {
            navigation.resetListeners();
        }
    }

    @Override protected void configureAnalytics()
    {
        super.configureAnalytics();
        // Registers one screen event in the inherited event list, converted to the legacy
        // analytics type.
        final Event event = new Event("native member::native teacher::native teacher home::native teacher main");
        // add event
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        final View rootView = inflater.inflate(R.layout.classroom_login_fragment, container, false);

        mTeachersContainer = (LinearLayout) rootView.findViewById(R.id.teacher_switch_user_teachers);
        mStudentContainer = (GridView) rootView.findViewById(R.id.teacher_switch_user_students);
        mClassroomNamesSpinner = (Spinner) rootView.findViewById(R.id.classroom_spinner);
        mTeacherLogoutButton = (Button) rootView.findViewById(R.id.teacher_logout);
        mTeacherHomeButton = (Button) rootView.findViewById(R.id.teacher_home);


        // Logging out needs the password first. After a successful logout, the non-member screen
        // is launched and the shell activity is reset.
        mTeacherLogoutButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(final View v)
            {
                final PopupPassword popupPassword = PopupPassword.newInstance();
                popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener()
                {
                    @Override public void onPasswordValid()
                    {
                        SessionController.getInstance().logout(new SessionController.Listener()
                        {
                            @Override public void onSuccess(final String data)
                            {
                                NavigationHelper.launchNonMember(getActivity());
                                ((GenericShellActivity) getActivity()).resetActivity();
                            }
                        });

                    }
                });
                popupPassword.show(getActivity().getSupportFragmentManager(), null);
            }
        });
        // Going back to the teacher home screen is also gated by the password popup, then replaces
        // this fragment's content.
        mTeacherHomeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(final View v)
            {
                final PopupPassword popupPassword = PopupPassword.newInstance();
                popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener()
                {
                    @Override public void onPasswordValid()
                    {
                        ((GenericShellActivity) getActivity()).replaceContentFragment(new TeacherHomeFragment());
                    }
                });
                popupPassword.show(getActivity().getSupportFragmentManager(), null);
            }
        });
        // The grid adapter starts empty and is filled by updateClassroomGrid once init() runs.
        mStudentContainerAdapter = new StudentGridAdapter();
        mStudentContainer.setAdapter(mStudentContainerAdapter);
        return rootView;
    }

    private void init()
    {
        // Clears the teacher row so that re-running init() after a teacher switch rebuilds it,
        // with the new current teacher highlighted, instead of stacking a second set of avatars.
        mTeachersContainer.removeAllViews();

        mAllStudents.clear();

        mUsers = SessionController.getInstance().getUsers();
        mClassroomStudents = SessionController.getInstance().getClassroomStudents();

        updateTeacherContainer();

        final Map<String, String> classroomInfo = SessionController.getInstance().getClassroomInfo();
        // ids and names come from keySet and values of the same map, relying on both iterating in
        // the same order so that index i pairs an id with its name.
        final ArrayList<String> ids = new ArrayList<String>(Arrays.asList(classroomInfo.keySet().toArray(new String[classroomInfo.size()])));
        final ArrayList<String> names = new ArrayList<String>(Arrays.asList(classroomInfo.values().toArray(new String[classroomInfo.size()])));
        // Position 0 is the "all" entry, with the id "0" that updateClassroomGrid treats as every
        // student. For example, classroomInfo {c1: "Room A"} gives ids ["0", "c1"] and names
        // ["All", "Room A"].
        ids.add(0, "0");
        names.add(0, getResources().getString(R.string.all));

        // Each row shows the classroom name and tags its label with the id. getItem returns the
        // id, which is what the selection listener and getSelectedItem pass on as a String.
        mClassroomNamesSpinner.setAdapter(new BaseAdapter()
        {
            @Override public View getView(final int i, final View view, final ViewGroup viewGroup)
            {
                // Reuses the recycled row when the spinner supplies one and inflates a new one
                // only when it is null.
                FrameLayout v = (FrameLayout) view;
                if(v == null)
                {
                    v = (FrameLayout)LayoutInflater.from(getActivity()).inflate(R.layout.teacher_classroom_spinner_item, viewGroup, false);
                }


                final TextView textView = (TextView) v.findViewById(R.id.classroom_spinner_label);
                textView.setTag(ids.get(i));
                textView.setText(names.get(i));
                return v;
            }

            @Override public long getItemId(final int i)
            {
                return i;
            }

            @Override public Object getItem(final int i)
            {
                return ids.get(i);
            }

            @Override public int getCount()
            {
                return names.size();
            }
        });

        // The position is turned into a classroom id through the adapter's getItem; for example,
        // position 1 gives ids.get(1).
        mClassroomNamesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override public void onItemSelected(final AdapterView<?> adapterView, final View view, final int i, final long l)
            {
                updateClassroomGrid((String) mClassroomNamesSpinner.getItemAtPosition(i));
            }

            @Override public void onNothingSelected(final AdapterView<?> adapterView)
            {

            }
        });
        // Fills the grid at once for the current selection, which is position 0 ("all") on a new
        // adapter. The selection listener may fire for the same entry, but updateClassroomGrid
        // clears before adding, so ids are not doubled.
        updateClassroomGrid((String) mClassroomNamesSpinner.getSelectedItem());

        // Cleared last so that a successful teacher switch, which ends in init(), makes avatars
        // tappable again.
        isActionInProgress = false;

    }

    private void updateTeacherContainer()
    {
        // Follows the map's iteration order. Users of type "teacher" get a fresh avatar in the
        // row, and every other type is counted as a student.
        for(UserDTO user : mUsers.values())
        {
            if(user.type.equals("teacher"))
            {
                mTeachersContainer.addView(constructUserInfoContainer(user, null));
            }
            else
            {
                mAllStudents.add(user.userId);
            }
        }
    }

    private void updateClassroomGrid(final String classroomId)
    {
        // "0" selects every student; any other id selects that classroom's list. Both branches
        // clear the adapter first so reselecting a classroom replaces the grid rather than
        // appending to it.
        if(classroomId.equals("0"))
        {
            mStudentContainerAdapter.clearAllStudents();
            mStudentContainerAdapter.addAllStudents(mAllStudents);
        }
        else
        {
            mStudentContainerAdapter.clearAllStudents();
            mStudentContainerAdapter.addAllStudents(mClassroomStudents.get(classroomId));
        }

        // Tells the grid its rows changed so it redraws from the new id list.
        mStudentContainerAdapter.notifyDataSetChanged();
    }

    /**
     * With a null container it inflates a new avatar view, as for the teacher row; otherwise it
     * refills the grid's recycled view. A null user returns the view untouched, so a grid id
     * missing from mUsers shows an empty or stale cell. The user id is stored as the tag, which
     * the click handlers read back.
     */
    private View constructUserInfoContainer(UserDTO user, final LinearLayout container)
    {
        LinearLayout userInfoContainer;
        if(container == null)
        {
            userInfoContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.teacher_switch_user_avatar, null);
        }
        else
        {
            userInfoContainer = container;
        }

        if(user != null)
        {
            TextView userInfo = (TextView) userInfoContainer.findViewById(R.id.userInfo);
            userInfoContainer.setTag(user.userId);
            userInfo.setText(user.firstName);

            ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();
            RoundedNetworkImageView avatar = (RoundedNetworkImageView) userInfoContainer.findViewById(R.id.userAvatar);
            if(user.type.equals("teacher"))
            {
                avatar.setCornerRaidus(getResources().getDimension(R.dimen.user_frame_corner_radius));
                avatar.setFrameStroke(getResources().getDimension(R.dimen.user_frame_stroke));
                // The signed-in teacher is drawn orange and gets no click handler, so it cannot be
                // chosen again. Other teachers are drawn green and are tappable.
                if(SessionController.getInstance().getCurrentUser().equals(user))
                {
                    avatar.setColor(getResources().getColor(R.color.user_orange));
                }
                else
                {
                    avatar.setColor(getResources().getColor(R.color.user_green));
                    userInfoContainer.setOnClickListener(new View.OnClickListener()
                    {
                        @Override public void onClick(final View v)
                        {
                            onTeacherSelected(v);
                        }
                    });
                }

            }
            else
            {
                // Students are always drawn green and tappable. A recycled grid view keeps its
                // listener, but the tag set above now points to the new student.
                avatar.setCornerRaidus(getResources().getDimension(R.dimen.user_frame_corner_radius));
                avatar.setFrameStroke(getResources().getDimension(R.dimen.user_frame_stroke));
                avatar.setColor(getResources().getColor(R.color.user_green));
                userInfoContainer.setOnClickListener(new View.OnClickListener()
                {
                    @Override public void onClick(final View v)
                    {
                        onStudentSelected(v);
                    }
                });
            }

            // Volley shows this drawable while the avatar URL loads or when it is null.
            avatar.setDefaultImageResId(R.drawable.no_user);
            avatar.setImageUrl(user.avatarUrl, imageLoader);
            avatar.setTag(user.userId);
        }


        return userInfoContainer;
    }

    private void onTeacherSelected(final View v)
    {
        // Ignores the tap while another switch is under way. An authorized current user switches
        // directly; otherwise the password popup comes first.
        if(!isActionInProgress)
        {
            isActionInProgress = true;
            String userId = (String) v.getTag();
            if(SessionController.getInstance().currentUserIsAuthorized())
            {
                switchToTeacher(userId);
            }
            else
            {
                switchUserWithPassword(userId, true);
            }
        }
    }

    private void onStudentSelected(final View v)
    {
        // Same guard and authorization rule as for teachers, leading to the student switch
        // instead.
        if(!isActionInProgress)
        {
            isActionInProgress = true;
            String userId = (String) v.getTag();
            if(SessionController.getInstance().currentUserIsAuthorized())
            {
                switchToStudent(userId);
            }
            else
            {
                switchUserWithPassword(userId, false);
            }
        }
    }

    /**
     * Shows the popup and clears the busy flag at once, so avatars stay tappable while the popup
     * is open. The chosen switch runs only after a valid password.
     */
    private void switchUserWithPassword(final String userId, final boolean isTeacher)
    {
        final PopupPassword popupPassword = PopupPassword.newInstance();
        popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener()
        {
            @Override public void onPasswordValid()
            {
                if(isTeacher)
                {
                    switchToTeacher(userId);
                }
                else
                {
                    switchToStudent(userId);
                }
            }
        });
        popupPassword.show(getActivity().getSupportFragmentManager(), null);
        isActionInProgress = false;
    }

    /**
     * On success, init() rebuilds the teacher row and grid for the new current teacher and clears
     * the busy flag. On failure, the flag is cleared and the message is passed to the
     * application's error handler.
     */
    private void switchToTeacher(final String userId)
    {
        SessionController.getInstance().switchToTeacher(userId, new SessionController.Listener()
        {
            @Override public void onSuccess(final String data)
            {
                init();
            }

            @Override public void onFailure(final GenericFailureDTO failure)
            {
                isActionInProgress = false;
                CalleRelApplication.handleException(failure.message, false);
            }
        });
    }

    /**
     * On success, the content is replaced with the student home screen and the busy flag is left
     * set, since this screen is leaving. On failure, the flag is cleared and the error is
     * reported.
     */
    private void switchToStudent(final String userId)
    {
        SessionController.getInstance().switchToUser(userId, new SessionController.Listener()
        {
            @Override public void onSuccess(final String data)
            {
                ((GenericShellActivity) getActivity()).replaceContentFragment(StudentHomeFragment.newInstance());
            }

            @Override public void onFailure(final GenericFailureDTO failure)
            {
                isActionInProgress = false;
                CalleRelApplication.handleException(failure.message, false);
            }
        });
    }

    /**
     * Holds only the ids of the students now shown. Each row's name and avatar are looked up in
     * the outer mUsers map.
     */
    private class StudentGridAdapter extends BaseAdapter
    {
        private final LinkedList<String> mSelectedClassroomStudents = new LinkedList<String>();

        @Override public int getCount()
        {
            return mSelectedClassroomStudents.size();
        }

        @Override public LinearLayout getView(final int i, final View view, final ViewGroup viewGroup)
        {
            // getItem gives the student id at this position. If mUsers has no entry for it,
            // constructUserInfoContainer receives null and returns the view without filling it.
            UserDTO student = mUsers.get(getItem(i));
            LinearLayout userInfoContainer = (LinearLayout) view;
            userInfoContainer = (LinearLayout) constructUserInfoContainer(student, userInfoContainer);
            return userInfoContainer;
        }

        /**
         * Appends ids without clearing, so callers clear first to replace the list.
         */
        public void addAllStudents(final Collection studentIds)
        {
            mSelectedClassroomStudents.addAll(studentIds);
        }

        @Override public long getItemId(final int i)
        {
            return i;
        }

        public void clearAllStudents()
        {
            mSelectedClassroomStudents.clear();
        }

        @Override public Object getItem(final int i)
        {
            String studentId = mSelectedClassroomStudents.get(i);
            return studentId;
        }
    }


    /**
     * Marks this fragment with the ROOT flag for the shell's launch handling.
     */
    @Override public int getOptions()
    {
        return FragmentFlags.ROOT;
    }
}
