/*
 * Shows the parents' community page: nine image buttons that open links read from a bundled JSON
 * asset, with rollover audio on long press. onCreate registers seven rollover sounds under the
 * fragment's tag, and onCreateView parses the asset into communityDTO and wires the buttons.
 * onClick passes the chosen entry's webViewUrl to startActivity, which picks an in-app web
 * fragment or an external opener. onLongClick resumes the sound whose resource key matches the
 * pressed button, so the keys used in onCreate and onLongClick must stay in step.
 * configureAnalytics adds a legacy community page event.
 */
package com.torvono.earlylearningacademy.parentHome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.google.gson.Gson;

public class ParentHomeCommunityFragment extends GenericFragment implements View.OnClickListener,View.OnLongClickListener,LaunchOptions {

    /**
     * Filled anew in each onCreateView from the asset; onClick reads it and skips the click while
     * it is null.
     */
    private ParentHomeCommunityFragmentDTO communityDTO;
    /**
     * Asset path handed to Utils.getJSONFromAsset; its keys must match the SerializedName values
     * in ParentHomeCommunityFragmentDTO.
     */
    private static final String mLocalDataURI = "json/parentshomecommunity.json";
    /**
     * These are bound in onCreateView, and onLongClick compares against their ids, so they must be
     * set before any long press arrives.
     */
    private CustomNetworkImageView facebookButton,pinterestButton,twitterButton,youtubeButton,referAFriendButton,testimonialsButton,
            giveAGiftButton,forumsButton,instagramButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each sound is keyed by this fragment's tag plus its URL string from resources, which is
        // the same pair onLongClick later passes to resume.
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityFacebookRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityPinterestRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityTwitterRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityYouTubeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityFriendRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityTestimonialRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(),
                getString(R.string.parentsHomeCommunityGiftRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
    }

    /**
     * Private helper taking a URL string, not the Fragment startActivity. An empty URL does
     * nothing. A URL containing html5 anywhere is shown inside the app by replacing the shell
     * content with a WebFragment, which needs a GenericShellActivity host. Any other URL goes to
     * NavigationHelper.openExternalURL.
     */
    private void startActivity(String url) {

        if(!Utils.isEmpty(url)) {
            // The test is a plain substring match, so html5 counts whether it appears in a path or
            // in a query string.
            if(url.contains("html5")) {
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(url).build());
            } else {
                NavigationHelper.openExternalURL(getActivity(), url);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.parents_homepage_community_fragment, container, false);

        Gson gson = new Gson();
        // Parsing on each view creation means a recreated view rereads the asset, and a key absent
        // from the JSON leaves the matching DTO field null under Gson.
        communityDTO = gson.fromJson(Utils.getJSONFromAsset(mLocalDataURI).toString(),
                ParentHomeCommunityFragmentDTO.class);

        facebookButton = (CustomNetworkImageView)v.findViewById(R.id.facebookButton);
        pinterestButton = (CustomNetworkImageView)v.findViewById(R.id.pinterestButton);
        twitterButton = (CustomNetworkImageView)v.findViewById(R.id.twitterButton);
        youtubeButton = (CustomNetworkImageView)v.findViewById(R.id.youtubeButton);
        forumsButton =  (CustomNetworkImageView)v.findViewById(R.id.forumsButton);
        instagramButton = (CustomNetworkImageView)v.findViewById(R.id.instagramButton);
        referAFriendButton = (CustomNetworkImageView)v.findViewById(R.id.referAFriendButton);
        testimonialsButton = (CustomNetworkImageView)v.findViewById(R.id.testimonialsButton);
        giveAGiftButton = (CustomNetworkImageView)v.findViewById(R.id.giveAGiftButton);

        // Default images come from drawables; none of the DTO imageUrl values is applied here.
        facebookButton.setDefaultImageResId(R.drawable.community_facebook_btn);
        pinterestButton.setDefaultImageResId(R.drawable.community_pinterest_btn);
        twitterButton.setDefaultImageResId(R.drawable.community_twitter_btn);
        youtubeButton.setDefaultImageResId(R.drawable.community_youtube_btn);
        forumsButton.setDefaultImageResId(R.drawable.community_forums_btn_cs);
        instagramButton.setDefaultImageResId(R.drawable.community_instagram_btn);
        referAFriendButton.setDefaultImageResId(R.drawable.community_refer_btn_cs);
        testimonialsButton.setDefaultImageResId(R.drawable.community_testimonials_btn);
        giveAGiftButton.setDefaultImageResId(R.drawable.community_gift_btn_cs);

        facebookButton.setOnClickListener(this);
        pinterestButton.setOnClickListener(this);
        twitterButton.setOnClickListener(this);
        youtubeButton.setOnClickListener(this);
        forumsButton.setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        referAFriendButton.setOnClickListener(this);
        testimonialsButton.setOnClickListener(this);
        giveAGiftButton.setOnClickListener(this);

        // Only the seven buttons with registered rollover sounds get long-press handling; forums
        // and instagram respond to taps only.
        facebookButton.setOnLongClickListener(this);
        pinterestButton.setOnLongClickListener(this);
        twitterButton.setOnLongClickListener(this);
        youtubeButton.setOnLongClickListener(this);
        referAFriendButton.setOnLongClickListener(this);
        testimonialsButton.setOnLongClickListener(this);
        giveAGiftButton.setOnLongClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {
        // The view id picks which DTO entry's webViewUrl goes to startActivity. The null check on
        // communityDTO covers a click that arrives before the asset is parsed, and unknown ids
        // fall to the default and do nothing.
        switch (v.getId()) {
            case R.id.facebookButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.facebook.webViewUrl);
                }
                break;
            case R.id.pinterestButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.pinterest.webViewUrl);
                }
                break;
            case R.id.twitterButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.twitter.webViewUrl);
                }
                break;
            case R.id.youtubeButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.youtube.webViewUrl);
                }
                break;
            case R.id.forumsButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.forums.webViewUrl);
                }
                break;
            case R.id.instagramButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.instagram.webViewUrl);
                }
                break;
            case R.id.referAFriendButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.referAFriend.webViewUrl);
                }
                break;
            case R.id.testimonialsButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.testimonials.webViewUrl);
                }
                break;
            case R.id.giveAGiftButton:
                if (communityDTO != null) {
                    startActivity(communityDTO.giveAGift.webViewUrl);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics();
        // After the base setup, this page's event is copied for the LEGACY analytics type and
        // appended to the inherited mEventList.
        Event event = new Event("native member::native parent::native parent home::native parent community");
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public boolean onLongClick(View view) {
        // Matches against the bound button fields rather than R.id constants. The pressed view's
        // id resolves to one rollover sound, and an unmatched id plays nothing.
        int control = view.getId();
        if (control == facebookButton.getId()) {
            // Uses the same tag and URL pair that onCreate registered with addSound.
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeCommunityFacebookRollOverAudioURL));
        } else if (control == pinterestButton.getId()){
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeCommunityPinterestRollOverAudioURL));
        } else if (control == twitterButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeCommunityTwitterRollOverAudioURL));
        } else if (control == youtubeButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeCommunityYouTubeRollOverAudioURL));
        } else if (control == referAFriendButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeCommunityFriendRollOverAudioURL));
        } else if (control == testimonialsButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeCommunityTestimonialRollOverAudioURL));
        } else if (control == giveAGiftButton.getId()) {
            MediaController.getInstance().resume(getTag(), getString(R.string.parentsHomeCommunityGiftRollOverAudioURL));
        }
        // Returning true marks the long press as consumed, so Android does not also deliver
        // onClick when the finger lifts. A long press therefore plays audio without opening the
        // link.
        return true;
    }

    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }
}
