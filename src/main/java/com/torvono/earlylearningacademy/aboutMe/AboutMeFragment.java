/*
 * Shows the current user's About Me screen: the first name, the avatar image, and a set of
 * buttons. Each button logs a link click and swaps the shell's content fragment, either to a web
 * page or to a native stats or tickets screen. onCreate registers one rollover sound per button
 * with MediaController under this fragment's tag, and a long press on that button plays it.
 * onCreateView looks up the views and then wires the clicks and long presses, which needs those
 * lookups done first. While the fragment is resumed, a local broadcast receiver refreshes the name
 * when the session changes.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.gui.AutoResizeTextView;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageView;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.web.WebFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * getOptions comes from LaunchOptions and reports this fragment as single-instance.
 */
public class AboutMeFragment
        extends GenericFragment
        implements LaunchOptions{
    
    /**
     * View references are assigned in onCreateView and stay null before that, which is why the
     * session receiver checks aboutMeAvatarName before using it.
     */
    AutoResizeTextView aboutMeAvatarName;
    CustomNetworkImageViewWithText aboutMeHeader;
    CustomNetworkImageView changeMyAvatarButton;
    CustomNetworkImageViewWithText changeMyAvatarFrame;
    CustomNetworkImageViewWithText myAquariumButton;
    CustomNetworkImageViewWithText myFavoritesButton;
    CustomNetworkImageViewWithText myFilesButton;
    CustomNetworkImageViewWithText myHamsterButton;
    CustomNetworkImageViewWithText myLessonsButton;
    CustomNetworkImageViewWithText myPetParkButton;
    CustomNetworkImageViewWithText myRoomButton;
    CustomNetworkImageViewWithText myStatsButton;
    CustomNetworkImageViewWithText myTicketsButton;

    public static final String TAG = AboutMeFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Each sound is keyed by getTag() plus its URL string, the same pair the long-click
        // handlers pass to MediaController.resume, so the strings used here and there must match.
        super.onCreate(savedInstanceState);

        // add all sounds to this controller
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeAvatarRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeRoomRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeLessonsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeAquariumRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeFilesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeStatsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeHamsterRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeFavoritesRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMePetParkRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.aboutMeMyTicketsRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the receiver is live only while
        // the fragment is resumed and the two calls stay paired.
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).registerReceiver(sessionUpdateReceiver, new IntentFilter("actionSessionUpdated"));
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext()).unregisterReceiver(sessionUpdateReceiver);
    }

    @Override
    protected void configureAnalytics(){
        // The base class gets the screen name; the prefix read next is passed to every
        // trackLinkClick call in this fragment.
        super.configureAnalytics("native about me");
        mAnalyticsPrefix = getString(R.string.anl_about_me_main_prefix);

        Event event = new Event("native member::native about me::native about me::native about me main");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);

        // Queues the result of copyFor(LEGACY) in the inherited mEventList, not the event built
        // above.
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.about_me_fragment, container, false);
        // find elements
        aboutMeAvatarName = (AutoResizeTextView)v.findViewById(R.id.aboutMeAvatarName);
        changeMyAvatarButton = (CustomNetworkImageView)v.findViewById(R.id.changeMyAvatarButton);
        myAquariumButton = (CustomNetworkImageViewWithText)v.findViewById(R.id.myAquariumButton);
        myFavoritesButton = (CustomNetworkImageViewWithText)v.findViewById(R.id.myFavoritesButton);
        myFilesButton = (CustomNetworkImageViewWithText)v.findViewById(R.id.myFilesButton);
        myHamsterButton = (CustomNetworkImageViewWithText)v.findViewById(R.id.myHamsterButton);
        myLessonsButton = (CustomNetworkImageViewWithText)v.findViewById(R.id.myLessonsButton);
        myRoomButton = (CustomNetworkImageViewWithText)v.findViewById(R.id.myRoomButton);
        myPetParkButton = (CustomNetworkImageViewWithText)v.findViewById(R.id.myPetParkButton);
        changeMyAvatarFrame = (CustomNetworkImageViewWithText)v.findViewById(R.id.changeMyAvatarFrame);
        myStatsButton = (CustomNetworkImageViewWithText)v.findViewById(R.id.myStatsButton);
        myTicketsButton = (CustomNetworkImageViewWithText)v.findViewById(R.id.myTicketsButton);
        aboutMeHeader = (CustomNetworkImageViewWithText)v.findViewById(R.id.aboutMeHeader);

        FrameLayout changeMyAvatarWrapper = (FrameLayout)v.findViewById(R.id.changeMyAvatarWrapper);
        DisplayHelper.getInstance().setScaledMargin(0,0,0,3,changeMyAvatarWrapper);
        // add click handlers
        afterViewsData();
        // Both wiring steps dereference the button fields, so they must run after every
        // findViewById above; an id absent from the layout would throw at the first
        // setOnClickListener or setOnLongClickListener.
        addRollOverListeners();
        adjustSafeArea(v);
        return v;
    }
    /**
     * Decodes the "%uXXXX" escapes (UTF-16 units in hex) a first name may carry: "Zo%u00eb" gives
     * "Zo" and the character U+00EB. A missing name stays null.
     */
    private static String decodeName(String name) {
        if (name == null) {
            return null;
        }
        // Exactly four hex digits must follow %u; a shorter run such as %u12 or non-hex text is
        // copied through unchanged.
        Matcher escape = Pattern.compile("%u([0-9a-fA-F]{4})").matcher(name);
        // appendReplacement and appendTail copy the text between matches into this buffer.
        StringBuffer decoded = new StringBuffer();
        while (escape.find()) {
            // quoteReplacement is needed because a decoded character can be special in a
            // replacement; %u0024 decodes to "$", which appendReplacement would otherwise read as
            // a group reference. Each escape yields one UTF-16 unit, so a character outside the
            // basic plane needs two consecutive escapes.
            escape.appendReplacement(decoded, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(escape.group(1), 16))));
        }
        // appendTail adds the text after the last match; a name with no escapes comes back as it
        // was.
        return escape.appendTail(decoded).toString();
    }

    /**
     * Fills the name and avatar from SessionController and attaches a click handler to each
     * button. getCurrentUser() is dereferenced without a check, so a current user must already be
     * set when the view is created.
     */
    private void afterViewsData() {

        String firstName = decodeName(SessionController.getInstance().getCurrentUser().firstName);
        aboutMeAvatarName.setText(firstName);

        // The top margin comes from an integer resource, so it can differ by configuration; the
        // other margin values and the 140 by 30 size are literals handed to the view's own
        // scaling.
        aboutMeAvatarName.setScaledMargin(20,getResources().getInteger(R.integer.about_me_avatar_text_margin_top),0,0);
        aboutMeAvatarName.setScaledSize(140, 30);

        // The avatar is fetched by URL through the ImageLoader shared by VolleySingleton.
        changeMyAvatarButton.setImageUrl(SessionController.getInstance().getCurrentUserAvatarURL(),
                                         VolleySingleton.getInstance().getImageLoader());

        // Only change-avatar has its logic inline: it tracks the click and opens the avatar picker
        // URL in a WebFragment.
        changeMyAvatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_change_my_avatar), mAnalyticsPrefix);

                    WebFragment wv;
                    String avatarPickerUrl = getString(R.string.avatarPicker);

                    wv = WebFragment.builder().initUrl(avatarPickerUrl).build();

                    ((GenericShellActivity) getActivity()).replaceContentFragment(wv);
                }
            });

        // The remaining buttons delegate to the public method of the same name, so the same
        // navigation can also be triggered without a click.
        myRoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myRoomButton();
            }
        });

        myLessonsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myLessonsButton();
            }
        });

        myAquariumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myAquariumButton();
            }
        });

        myFilesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFilesButton();
            }
        });

        myStatsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myStatsButton();
            }
        });

        myHamsterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myHamsterButton();
            }
        });
        myFavoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myFavoritesButton();
            }
        });
        myPetParkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myPetParkButton();
            }
        });
        myTicketsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myTicketsButton();
            }
        });
        // The header width is 300 units passed through DisplayHelper scaling, applied after the
        // listeners are set.
        aboutMeHeader.setWidth(DisplayHelper.getInstance().getScaledSize(300));
    }

    /**
     * Each web button follows one pattern: track the click with its label string and
     * mAnalyticsPrefix, build a WebFragment from a URL string resource, and pass it to the host.
     * getActivity() is cast to GenericShellActivity, so the fragment must be attached to one when
     * the handler runs.
     */
    public void myAquariumButton() {

        AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_my_aquarium), mAnalyticsPrefix);

        WebFragment wv;
        String aquariumURL = getString(R.string.aquarium);
        wv = WebFragment.builder().initUrl(aquariumURL).build();
        ((GenericShellActivity) getActivity()).replaceContentFragment(wv);
    }

    /**
     * Same web pattern, using the favorites_url resource.
     */
    public void myFavoritesButton() {

        AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_my_favorites), mAnalyticsPrefix);

        WebFragment wv;
        String favoritesURL = getString(R.string.favorites_url);
        wv = WebFragment.builder().initUrl(favoritesURL).build();
        ((GenericShellActivity) getActivity()).replaceContentFragment(wv);
    }

    /**
     * Opens the URL in R.string.pictures; the resource name differs from the button's name.
     */
    public void myFilesButton() {

        AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_my_files), mAnalyticsPrefix);

        WebFragment wv;
        String filesURL = getString(R.string.pictures);
        wv = WebFragment.builder().initUrl(filesURL).build();
        ((GenericShellActivity) getActivity()).replaceContentFragment(wv);

    }

    /**
     * Same web pattern, using the hamster URL resource.
     */
    public void myHamsterButton() {

        AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_my_hamster), mAnalyticsPrefix);

        WebFragment wv;
        String hamsterURL = getString(R.string.hamster);
        wv = WebFragment.builder().initUrl(hamsterURL).build();
        ((GenericShellActivity) getActivity()).replaceContentFragment(wv);
    }

    /**
     * Same web pattern, using the myLessons URL resource.
     */
    public void myLessonsButton() {

        AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_my_lessons), mAnalyticsPrefix);

        WebFragment wv;
        String lessonsURL = getString(R.string.myLessons);
        wv = WebFragment.builder().initUrl(lessonsURL).build();
        ((GenericShellActivity) getActivity()).replaceContentFragment(wv);
    }

    /**
     * Same web pattern, using the room URL resource.
     */
    public void myRoomButton() {

        AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_my_room), mAnalyticsPrefix);

        WebFragment wv;
        String roomURL = getString(R.string.room);
        wv = WebFragment.builder().initUrl(roomURL).build();
        ((GenericShellActivity) getActivity()).replaceContentFragment(wv);
    }

    /**
     * Unlike the web buttons, this opens the native MyStatsFragment, creating a new instance on
     * every click.
     */
    public void myStatsButton() {

        AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_my_stats), mAnalyticsPrefix);

        MyStatsFragment mf = new MyStatsFragment();
        ((GenericShellActivity) getActivity()).replaceContentFragment(mf);
    }

    /**
     * Same web pattern, using the petPark URL resource.
     */
    public void myPetParkButton() {

        AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_my_pet_park), mAnalyticsPrefix);

        WebFragment wv;
        String petParkURL = getString(R.string.petPark);
        wv = WebFragment.builder().initUrl(petParkURL).build();
        ((GenericShellActivity) getActivity()).replaceContentFragment(wv);
    }

    /**
     * Branches on the master account, not the current user. A demo master account gets the limited
     * parent screen through a started activity, and any other account gets a new MyTicketsFragment
     * in the content area. The click is tracked before the branch, so it is logged in both cases.
     */
    public void myTicketsButton() {

        AnalyticsController.trackLinkClick(getString(R.string.anl_about_me_main_my_tickets), mAnalyticsPrefix);

        if (SessionController.getInstance().getMasterAccountUser().isDemoAccount()) {

            Intent intent = NavigationHelper.getLimitedParentIntent();
            startActivity(intent);

        } else {

            MyTicketsFragment mt = new MyTicketsFragment();
            ((GenericShellActivity) getActivity()).replaceContentFragment(mt);
        }
    }

    /**
     * handles updates to session object
     */
    BroadcastReceiver sessionUpdateReceiver = new BroadcastReceiver() {
        // LocalBroadcastManager delivers on the main thread, so the view can be updated directly.
        // It checks that the session is valid and that the view exists, then decodes the first
        // name the same way afterViewsData does.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SessionController.isSessionValid() && aboutMeAvatarName != null) {
                aboutMeAvatarName.setText(decodeName(SessionController.getInstance().getCurrentUser().firstName));
            }
        }
    };

    /**
     * A long press plays the rollover sound registered in onCreate for that button, using the same
     * tag and URL string. Returning true consumes the long press, so no ordinary click fires after
     * it.
     */
    private void addRollOverListeners() {

        changeMyAvatarButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeAvatarRollOverAudioURL));
                return true;
            }
        });

        myRoomButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeRoomRollOverAudioURL));
                return true;
            }
        });

        myLessonsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeLessonsRollOverAudioURL));
                return true;
            }
        });

        myAquariumButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeAquariumRollOverAudioURL));
                return true;
            }
        });

        myFilesButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeFilesRollOverAudioURL));
                return true;
            }
        });

        myStatsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeStatsRollOverAudioURL));
                return true;
            }
        });

        myHamsterButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeHamsterRollOverAudioURL));
                return true;
            }
        });

        myFavoritesButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeFavoritesRollOverAudioURL));
                return true;
            }
        });

        myPetParkButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMePetParkRollOverAudioURL));
                return true;
            }
        });

        myTicketsButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                MediaController.getInstance().resume(getTag(), getString(R.string.aboutMeMyTicketsRollOverAudioURL));
                return true;
            }
        });

    }

    /**
     * Only writes an error-level log line; it changes no state.
     */
    public static void resetAvatar(){
        Logger.e(TAG, "avatar reset");
    }

    @Override
    public int getOptions() {
        // The only launch option this fragment reports.
        return FragmentFlags.SINGLE_INSTANCE;
    }
}
