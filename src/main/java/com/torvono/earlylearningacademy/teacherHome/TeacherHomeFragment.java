/*
 * Builds the teacher home screen: a set of image buttons plus a swipeable what's-new pager, each
 * button opening a screen, popup or URL, and most of them replaying a spoken prompt on long press.
 * onCreate registers six rollover sounds under this fragment's tag. onLongClick and the pager
 * items later resume those sounds using the same tag and resource strings. onCreateView inflates
 * the layout and wires click listeners, then onViewCreated requests homepage data to fill the
 * pager before setting default images and long-click listeners. Clicks pass through onClick to
 * small per-button methods, which route through the host GenericShellActivity or the private
 * startActivity(String).
 */
package com.torvono.earlylearningacademy.teacherHome;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.gui.NetworkImageViewViewPagerAdapter;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.parentHome.ParentHomeHowToVideosFragment;
import com.torvono.earlylearningacademy.studentHome.HomepageHelper;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.android.volley.toolbox.NetworkImageView;

/**
 * Acts as the shared click and long-click listener for all its buttons and reports launch flags to
 * the shell through LaunchOptions.
 */
public class TeacherHomeFragment extends GenericFragment implements View.OnClickListener,
        View.OnLongClickListener, LaunchOptions {
    private static final String TAG = TeacherHomeFragment.class.getName();

    private CustomNetworkImageView progressTrackerButton;
    private CustomNetworkImageView curriculumOverviewButton;
    private CustomNetworkImageView myAccountButton;
    private CustomNetworkImageView studentSettingsButton;
    private CustomNetworkImageView classroomLessonsButton;
    private CustomNetworkImageView inviteParentsButton;
    private CustomNetworkImageView howToVideoButton;
    private NetworkImageView whatsNewBorder;

    private CustomNetworkImageView customerButton;
    private ViewPager whatsNewViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sounds are keyed by getTag() plus the URL string, so every resume call below must pass
        // the identical tag and resource string, or the registered sound will not be found.
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentProgressTrackRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentCurriculumRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentHowToVideoRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentMyAccountRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentCustomerSupportRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Casts the host to GenericShellActivity, so this fragment assumes that shell. Navigation
        // listeners are reset on every resume, not only on first display.
        GenericShellActivity activity = (GenericShellActivity)getActivity();
        activity.getNavigation().resetListeners();
    }

    @Override
    protected void configureAnalytics() {
        // The base call receives the area name and the legacy page event is queued on mEventList
        // rather than sent here.
        super.configureAnalytics("native parents");
        Event event = new Event("native member::native teacher::native teacher home::native teacher home");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.teacher_homepage_fragment, container, false);

        progressTrackerButton = (CustomNetworkImageView)view.findViewById(R.id.progressTrackerButton);
        studentSettingsButton = (CustomNetworkImageView)view.findViewById(R.id.studentSettingsButton);
        classroomLessonsButton = (CustomNetworkImageView)view.findViewById(R.id.classroomLessonsButton);
        curriculumOverviewButton = (CustomNetworkImageView)view.findViewById(R.id.curriculumOverviewButton);
        inviteParentsButton = (CustomNetworkImageView)view.findViewById(R.id.inviteParentsButton);
        howToVideoButton = (CustomNetworkImageView)view.findViewById(R.id.howToVideoButton);
        myAccountButton = (CustomNetworkImageView)view.findViewById(R.id.myAccountButton);
        customerButton = (CustomNetworkImageView)view.findViewById(R.id.customerButton);
        whatsNewBorder = (NetworkImageView)view.findViewById(R.id.whatsNewBorder);
        whatsNewViewPager = (ViewPager)view.findViewById(R.id.whatsNewViewPager);

        // Only click listeners are set here. Long-click listeners are added in afterViewsUI, and
        // only for the five buttons that have a rollover sound.
        progressTrackerButton.setOnClickListener(this);
        studentSettingsButton.setOnClickListener(this);
        classroomLessonsButton.setOnClickListener(this);
        curriculumOverviewButton.setOnClickListener(this);
        inviteParentsButton.setOnClickListener(this);
        howToVideoButton.setOnClickListener(this);
        myAccountButton.setOnClickListener(this);
        customerButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The network request starts before the default images are applied. afterViewsUI sets the
        // border to the no-chevron image, and onSuccess replaces that image once the page count is
        // known.
        afterViewsData();
        afterViewsUI();
    }

    private void afterViewsData() {
        APIController.Listener apiListener = new APIController.Listener() {

            @Override
            public void onSuccess(String response) {
                // The adapter is built from the raw response string. A border with chevrons is
                // used only when there are at least two pages, so a count of 2 gives
                // homepage_whats_new, and a count of 1 or 0 keeps the no-chevron image.
                NetworkImageViewViewPagerAdapter whatsNewAdapter = HomepageHelper.generateWhatsNewAdapter(getActivity(), response);
                whatsNewViewPager.setAdapter(whatsNewAdapter);
                if (whatsNewAdapter.getCount() > 1) {
                    whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new);
                } else {
                    whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new_no_chevrons);
                }
                whatsNewAdapter.setOnItemLongClickListener(new NetworkImageViewViewPagerAdapter.ItemLongClickListener() {
                    @Override
                    public void onItemLongClickListener(View view, int position) {
                        // Long-pressing any page replays the same what's-new sound; the position
                        // argument is ignored.
                        MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL));
                    }
                });
            }

            @Override
            public void onFailure(GenericFailureDTO failure) {
                // A failure is only logged. The pager then has no adapter, and the border keeps
                // its no-chevron default.
                Logger.e(TAG, "An error occured fetching WhatsNewActivities: " + failure);
            }
        };
        // Calls the homepage endpoint with an empty parameter array and the listener above.
        APIController.getInstance().makeRequest(new APIRequest(APIController.getInstance().getEndpoints().homepageUrl, new String[]{}, apiListener));
    }

    private void afterViewsUI() {
        progressTrackerButton.setDefaultImageResId(R.drawable.box_progress);
        studentSettingsButton.setDefaultImageResId(R.drawable.box_kids_cs);
        classroomLessonsButton.setDefaultImageResId(R.drawable.box_classeslesson_cs);
        curriculumOverviewButton.setDefaultImageResId(R.drawable.box_curriculum);
        inviteParentsButton.setDefaultImageResId(R.drawable.box_inviteparents_cs);
        howToVideoButton.setDefaultImageResId(R.drawable.homepage_how_to_videos);
        myAccountButton.setDefaultImageResId(R.drawable.homepage_my_account);
        customerButton.setDefaultImageResId(R.drawable.homepage_customer_support);
        whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new_no_chevrons);

        progressTrackerButton.setOnLongClickListener(this);
        curriculumOverviewButton.setOnLongClickListener(this);
        howToVideoButton.setOnLongClickListener(this);
        myAccountButton.setOnLongClickListener(this);
        customerButton.setOnLongClickListener(this);
    }

    private void progressTrackerButton() {
        // The target comes from a string resource and goes through startActivity(String), so its
        // content decides whether it opens in-app or externally.
        startActivity(getString(R.string.progressTracker));
    }

    private void studentSettingsButton() {
    }

    private void classroomLessonsButton() {
    }

    private void curriculumOverviewButton() {
        startActivity(getString(R.string.curriculumOverview));
    }

    private void inviteParentsButton() {
    }

    private void howToVideosButton() {
        // The null check skips navigation when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            ((GenericShellActivity)getActivity()).replaceContentFragment(new ParentHomeHowToVideosFragment());
        }
    }

    private void myAccountButton() {
        startActivity(getString(R.string.parentMyAccount));
    }

    /**
     * Unlike the other buttons, this one does not replace the screen content. It opens a
     * WebFragment on a relative path as a popup sized by DisplayHelper.
     */
    private void customerButton() {
        // shown as a popup
        if (getActivity() != null) {
            WebFragment customerSupportWebView = WebFragment.builder()
                    .initUrl("/html5/popups/customer_support.php")
                    .updateParentWebView(true).build();
            ((GenericShellActivity)getActivity()).showPopup(customerSupportWebView, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
        }
    }

    /**
     * Private overload taking a String, not Android's Intent-based startActivity. A null or empty
     * id does nothing. Any id containing "html5" opens inside the app by replacing the content
     * with a WebFragment, so "/html5/x" stays in-app. Everything else goes to
     * NavigationHelper.openExternalURL.
     */
    private void startActivity(String activityId) {
        if (Utils.isEmpty(activityId)) {
            return;
        }

        if (activityId.contains("html5")) {
            ((GenericShellActivity)getActivity()).replaceContentFragment(WebFragment.builder().initUrl(activityId).build());
        } else {
            NavigationHelper.openExternalURL(getActivity(), activityId);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Compares against the buttons' runtime ids with an if chain. The pager's own long press
        // is handled separately by the adapter listener.
        int id = v.getId();
        if (id ==  progressTrackerButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentProgressTrackRollOverAudioURL));
        } else if (id == curriculumOverviewButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCurriculumRollOverAudioURL));
        } else if (id == howToVideoButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentHowToVideoRollOverAudioURL));
        } else if (id == myAccountButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentMyAccountRollOverAudioURL));
        } else if (id == customerButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCustomerSupportRollOverAudioURL));
        }

        // Returning true consumes the long press, so a click is not also performed on release.
        // This holds even for ids that matched no branch.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the layout ids assigned in onCreateView; an id not listed here is ignored.
        switch (v.getId()) {
            case R.id.progressTrackerButton:
                progressTrackerButton();
                break;
            case R.id.curriculumOverviewButton:
                curriculumOverviewButton();
                break;
            case R.id.myAccountButton:
                myAccountButton();
                break;
            case R.id.studentSettingsButton:
                studentSettingsButton();
                break;
            case R.id.classroomLessonsButton:
                classroomLessonsButton();
                break;
            case R.id.inviteParentsButton:
                inviteParentsButton();
                break;
            case R.id.howToVideoButton:
                howToVideosButton();
                break;
            case R.id.customerButton:
                customerButton();
                break;
        }
    }

    @Override
    public int getOptions() {
        // Reports the SINGLE_INSTANCE flag so the shell applies that launch option to this
        // fragment.
        return FragmentFlags.SINGLE_INSTANCE;
    }
}
