/*
 * Builds the parent home screen: seven image tiles that open web pages, native sub-screens or a
 * popup, plus a panel that shows either an assessment-center button or a swipeable pager of
 * "what's new" items. onCreate registers one rollover sound per tile and one for the panel under
 * the fragment's tag, and long presses resume them. Each onStart fetches the parent homepage data.
 * The listener parses that one response twice: once for the welcome-back message, and once for
 * assessment-center settings, which it stores in the session and uses to rebuild the panel. The
 * view fields are bound in onCreateView, and onActivityCreated and the listener read them, so
 * onCreateView must run first.
 */
package com.torvono.earlylearningacademy.parentHome;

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
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.generic.WelcomeController;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.gui.NetworkImageViewViewPagerAdapter;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.studentHome.ChildInfoDTO;
import com.torvono.earlylearningacademy.studentHome.HomepageHelper;
import com.torvono.earlylearningacademy.studentHome.WelcomeBackInfoDTO;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.android.volley.toolbox.NetworkImageView;
import com.google.gson.Gson;

public class ParentHomeFragment extends GenericFragment implements View.OnLongClickListener, View.OnClickListener, LaunchOptions {

    private static final String TAG = ParentHomeFragment.class.getSimpleName();

    /**
     * Seven tiles; onCreateView gives each a click and a long-click listener, and
     * onActivityCreated gives each a default drawable.
     */
    private CustomNetworkImageView progressTrackerButton;
    private CustomNetworkImageView childSettingsButton;
    private CustomNetworkImageView curriculumOverviewButton;
    private CustomNetworkImageView communityButton;
    private CustomNetworkImageView howToVideosButton;
    private CustomNetworkImageView myAccountButton;
    private CustomNetworkImageView customerSupportButton;
    /**
     * Frame of the what's-new panel. onCreateView gives it only a long-click listener; it becomes
     * clickable only when a response turns the assessment center on.
     */
    private NetworkImageView whatsNewBorder;
    /**
     * Filled with an adapter only when the response turns the assessment center off.
     */
    private ViewPager whatsNewViewPager;

    /**
     * Settings from the latest successful response; null until the first one arrives, which is why
     * onResume checks it.
     */
    private AssessmentCenterDTO assessmentCenter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sounds are keyed by fragment tag plus the URL string, and onLongClick and the pager
        // resume them by that same pair, so each string resource here must match the one used
        // there.
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentProgressTrackRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentChildSettingRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentCurriculumRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentCommunityRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentHowToVideoRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentMyAccountRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.parentsHomeFragmentCustomerSupportRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen refetches the data and rebuilds the
        // panel; the request gets an empty argument array.
        APIController.getInstance().makeRequest(new APIRequest(APIController.getInstance().getEndpoints().homepageParentUrl, new String[]{}, apiListener));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers a resume before any response has arrived. Only the default
        // drawable is reapplied; the click listener set by the earlier response stays on the view.
        if (assessmentCenter != null && assessmentCenter.assessmentCenterInfo.showButton) {
            whatsNewBorder.setDefaultImageResId(R.drawable.homepage_assessment_center);
        }
    }

    /**
     * Runs when the homepage request finishes; success reconfigures the what's-new panel from the
     * response body.
     */
    final APIController.Listener apiListener = new APIController.Listener() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            // The same JSON is parsed into two classes. Gson skips fields a class does not
            // declare, so each class picks out its own part of the response.
            WelcomeBackInfoDTO welcomeBackInfoDTO = gson.fromJson(response, WelcomeBackInfoDTO.class);
            // No child info is passed; WelcomeController shows the message only when its timed
            // check allows it.
            loadWelcomeInfoAndTryToShowMessage(welcomeBackInfoDTO, null);

            assessmentCenter = gson.fromJson(response, AssessmentCenterDTO.class);
            //Session assessment center settings for the user
            SessionController.getInstance().setAssessmentCenter(assessmentCenter);
            if (assessmentCenter.assessmentCenterInfo.showButton) {
                // Setting both the default and the current image shows the assessment drawable at
                // once and keeps it when the view falls back to its default.
                whatsNewBorder.setDefaultImageResId(R.drawable.homepage_assessment_center);
                whatsNewBorder.setImageResource(R.drawable.homepage_assessment_center);
                whatsNewBorder.setClickable(true);
                whatsNewBorder.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnalyticsController.trackLinkClick(getString(R.string.anl_parent_assessments), mAnalyticsPrefix);
                        // With access the user goes straight to the assessment center. Without it,
                        // a web popup loads the message that APIController looks up under the
                        // assessment-center popup key.
                        if (assessmentCenter.assessmentCenterInfo.hasAccess) {
                            NavigationHelper.launchAssessmentCenter(getActivity());
                        } else {
                            // The popup is sized by DisplayHelper and can update the parent web
                            // view.
                            WebFragment frag = WebFragment.builder()
                                    .initUrl(APIController.getInstance().getPopupMessage("POPUP_ASSESSMENT_CENTER"))
                                    .injectKeyboardJS(true)
                                    .updateParentWebView(true)
                                    .build();
                            ((GenericShellActivity) getActivity()).showPopup(
                                    frag,
                                    DisplayHelper.getInstance().getPopupWidth(),
                                    DisplayHelper.getInstance().getPopupHeight());
                        }
                    }
                });
            } else {
                // An earlier response's assessment center button goes: its click and image.
                whatsNewBorder.setOnClickListener(null);
                whatsNewBorder.setClickable(false);
                // The pager pages come from the raw response body.
                final NetworkImageViewViewPagerAdapter whatsNewAdapter = HomepageHelper.generateWhatsNewAdapter(getActivity(), response);
                whatsNewViewPager.setAdapter(whatsNewAdapter);
                // Chevrons appear only when there is more than one page to swipe. For example, a
                // count of 3 uses homepage_whats_new, while a count of 1 or 0 uses the no-chevrons
                // drawable.
                if (whatsNewAdapter.getCount() > 1) {
                    whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new);
                    whatsNewBorder.setImageResource(R.drawable.homepage_whats_new);
                } else {
                    whatsNewBorder.setDefaultImageResId(R.drawable.homepage_whats_new_no_chevrons);
                    whatsNewBorder.setImageResource(R.drawable.homepage_whats_new_no_chevrons);
                }

                // Long-pressing a page plays the same what's-new sound as long-pressing the
                // border.
                whatsNewAdapter.setOnItemLongClickListener(new NetworkImageViewViewPagerAdapter.ItemLongClickListener() {
                    @Override
                    public void onItemLongClickListener(View view, int position) {
                        MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL));
                    }
                });
            }

        }

        @Override
        public void onFailure(GenericFailureDTO failure) {
            // Failure is only logged; the panel keeps whatever an earlier response or the layout
            // put there.
            Logger.e(TAG, "An error occured fetching WhatsNewActivities: " + failure);
        }
    };

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native parents");
        // Every trackLinkClick call in this class passes this prefix.
        mAnalyticsPrefix = getString(R.string.anl_parent_prefix);
        Event event = new Event("native member::native parent::native parent home::native parent home");
        // The page-view event is queued as its legacy-analytics copy.
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View root = inflater.inflate(R.layout.parents_homepage_fragment, container, false);

        progressTrackerButton = (CustomNetworkImageView) root.findViewById(R.id.progressTrackerButton);
        childSettingsButton = (CustomNetworkImageView) root.findViewById(R.id.childSettingsButton);
        curriculumOverviewButton = (CustomNetworkImageView) root.findViewById(R.id.curriculumOverviewButton);
        communityButton = (CustomNetworkImageView) root.findViewById(R.id.communityButton);
        howToVideosButton = (CustomNetworkImageView) root.findViewById(R.id.howToVideosButton);
        myAccountButton = (CustomNetworkImageView) root.findViewById(R.id.myAccountButton);
        customerSupportButton = (CustomNetworkImageView) root.findViewById(R.id.customerSupportButton);
        whatsNewBorder = (NetworkImageView) root.findViewById(R.id.whatsNewBorder);
        whatsNewViewPager = (ViewPager) root.findViewById(R.id.whatsNewViewPager);

        progressTrackerButton.setOnLongClickListener(this);
        childSettingsButton.setOnLongClickListener(this);
        curriculumOverviewButton.setOnLongClickListener(this);
        howToVideosButton.setOnLongClickListener(this);
        myAccountButton.setOnLongClickListener(this);
        customerSupportButton.setOnLongClickListener(this);
        communityButton.setOnLongClickListener(this);
        // The border gets no click listener here; onSuccess adds one only for the
        // assessment-center case.
        whatsNewBorder.setOnLongClickListener(this);

        progressTrackerButton.setOnClickListener(this);
        childSettingsButton.setOnClickListener(this);
        curriculumOverviewButton.setOnClickListener(this);
        howToVideosButton.setOnClickListener(this);
        myAccountButton.setOnClickListener(this);
        customerSupportButton.setOnClickListener(this);
        communityButton.setOnClickListener(this);
        adjustSafeArea(root);
        return root;
    }

    /**
     * Its only caller passes null for the child info.
     */
    private void loadWelcomeInfoAndTryToShowMessage(WelcomeBackInfoDTO welcomeBackInfoDTO, ChildInfoDTO childInfoDTO) {
        if (WelcomeController.getInstance().isShowWelcomeWithTime()) {
            WelcomeController.getInstance().showWelcome(welcomeBackInfoDTO, childInfoDTO, getTag());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Each tile shows this drawable as its default image. These are set before the superclass
        // handles onActivityCreated.
        progressTrackerButton.setDefaultImageResId(R.drawable.homepage_progress_tracker);
        childSettingsButton.setDefaultImageResId(R.drawable.homepage_child_settings);
        curriculumOverviewButton.setDefaultImageResId(R.drawable.homepage_curriculum_overview);
        communityButton.setDefaultImageResId(R.drawable.homepage_community);
        howToVideosButton.setDefaultImageResId(R.drawable.homepage_how_to_videos);
        myAccountButton.setDefaultImageResId(R.drawable.homepage_my_account);
        customerSupportButton.setDefaultImageResId(R.drawable.homepage_customer_support);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onLongClick(View v) {
        // Tiles are matched by comparing ids with the bound fields; an id that matches none plays
        // nothing.
        int id = v.getId();
        if (id == progressTrackerButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentProgressTrackRollOverAudioURL));
        } else if (id == childSettingsButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentChildSettingRollOverAudioURL));
        } else if (id == curriculumOverviewButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCurriculumRollOverAudioURL));
        } else if (id == howToVideosButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentHowToVideoRollOverAudioURL));
        } else if (id == whatsNewBorder.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentWhatsNewRollOverAudioURL));
        } else if (id == myAccountButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentMyAccountRollOverAudioURL));
        } else if (id == customerSupportButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCustomerSupportRollOverAudioURL));
        } else if (id == communityButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeFragmentCommunityRollOverAudioURL));
        }
        // Returning true consumes the long press, so Android does not also fire onClick and
        // navigate away when the finger lifts.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Each case records a link click and then navigates. Four tiles replace the content with a
        // WebFragment page, community and how-to videos open native fragments, and customer
        // support opens a popup.
        switch (v.getId()) {
            case R.id.progressTrackerButton:
                AnalyticsController.trackLinkClick(getString(R.string.anl_parent_progress_tracker), mAnalyticsPrefix);
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.progressTracker)).build());
                break;
            case R.id.childSettingsButton:
                AnalyticsController.trackLinkClick(getString(R.string.anl_parent_child_settings), mAnalyticsPrefix);
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.childSettings)).build());
                break;
            case R.id.curriculumOverviewButton:
                AnalyticsController.trackLinkClick(getString(R.string.anl_parent_curriculum_overview), mAnalyticsPrefix);
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.curriculumOverview)).build());
                break;
            case R.id.communityButton:
                AnalyticsController.trackLinkClick(getString(R.string.anl_parent_community), mAnalyticsPrefix);
                // The replacement happens only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    ((GenericShellActivity) getActivity()).replaceContentFragment(new ParentHomeCommunityFragment());
                }
                break;
            case R.id.howToVideosButton:
                AnalyticsController.trackLinkClick(getString(R.string.anl_parent_how_to_videos), mAnalyticsPrefix);
                if (getActivity() != null) {
                    ((GenericShellActivity) getActivity()).replaceContentFragment(new ParentHomeHowToVideosFragment());
                }
                break;
            case R.id.myAccountButton:
                AnalyticsController.trackLinkClick(getString(R.string.anl_parent_my_account), mAnalyticsPrefix);
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.parentMyAccount)).build());
                break;
            case R.id.customerSupportButton:
                AnalyticsController.trackLinkClick(getString(R.string.anl_parent_customer_support), mAnalyticsPrefix);
                if (getActivity() != null) {
                    // A relative path is passed to initUrl, and the popup takes the DisplayHelper
                    // popup size.
                    WebFragment customerSupportWebView = WebFragment.builder()
                                    .initUrl("/html5/popups/customer_support.php")
                                    .updateParentWebView(true)
                                    .build();
                    ((GenericShellActivity) getActivity()).showPopup(
                            customerSupportWebView,
                            DisplayHelper.getInstance().getPopupWidth(),
                            DisplayHelper.getInstance().getPopupHeight());
                }
                break;
            default:
        }
    }

    @Override
    public int getOptions() {
        // Reported through LaunchOptions as a single-instance fragment.
        return FragmentFlags.SINGLE_INSTANCE;
    }
}
