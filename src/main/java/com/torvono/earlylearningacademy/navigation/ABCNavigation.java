/*
 * Builds a navigation bar from two arrays of string keys, using resource defaults when an array is
 * null. Nav keys become buttons in a row inside this LinearLayout, and option keys become buttons
 * in a separate panel that a PopupWindow shows from the menu button. Click handlers branch on the
 * master account read at construction and cast the Context to GenericShellActivity or
 * FragmentActivity. Buttons in each group share the smallest text size any of them reports. The
 * host calls resume() to attach listeners and register the broadcast receivers that refresh the
 * name, tickets and avatar, and calls pause() to unregister them.
 */
package com.torvono.earlylearningacademy.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvono.earlylearningacademy.MainActivity;
import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.aboutMe.AboutMeFragment;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.LanguageController;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.gui.AutoResizeTextView;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.login.UserDTO;
import com.torvono.earlylearningacademy.parentHome.LimitedParentFragment;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.popups.PopupDialogFragment;
import com.torvono.earlylearningacademy.popups.PopupMessage;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.popups.PopupSwitchUser;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragment;
import com.torvono.earlylearningacademy.teacherHome.ClassroomLoginFragment;
import com.torvono.earlylearningacademy.teacherHome.TeacherHomeFragment;
import com.torvono.earlylearningacademy.utils.Config;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.SharedPref;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * The class is its own long-click listener. resetListeners hands it to every button, and
 * onLongClick matches the pressed view's id to choose the rollover audio to play, so each button
 * that gets a rollover sound needs a branch there.
 */
public class ABCNavigation extends LinearLayout implements View.OnLongClickListener {

    // LOGGING
    private static final String TAG = ABCNavigation.class.getSimpleName();

    /**
     * These sizes are in unscaled units. Every use passes them through DisplayHelper
     * (getScaledSize, setScaledSize, setScaledHeight, setScaledMargin) or a button's own
     * setScaled* method before they reach a layout. They are public and non-final, so a change
     * made before a bar is constructed affects that bar.
     */
    public static int DEFAULT_LOGO_WIDTH            = 100;
    public static int DEFAULT_BUTTON_WIDTH          = 80;
    public static int DEFAULT_BUTTON_SPACER         = 10;
    public static int DEFAULT_OPTION_HEIGHT         = 75;
    public static int DEFAULT_OPTION_BUTTON_HEIGHT  = 65;
    public static int DEFAULT_OPTION_BUTTON_WIDTH   = 65;
    public static int DEFAULT_USERNAME_HEIGHT       = 20;
    public static int DEFAULT_TOP_MARGIN            = 20;
    public static int DEFAULT_BOTTOM_MARGIN         = 5;
    /**
     * Text height given to the standard nav buttons when they are built. requestTestSizeLayout
     * restores it before asking them to resize again.
     */
    private static final int DEFAULT_TEXT_HEIGHT      = 25;

    /**
     * Every click handler casts this Context to GenericShellActivity, FragmentActivity or
     * GenericActivity. The bar therefore has to be created with such an activity, not with an
     * application context.
     */
    protected final Context mContext;
    /**
     * Read once in the constructor. The account-type checks in buildNavigation, the click handlers
     * and onLongClick all use this snapshot. The current user, by contrast, is fetched from
     * SessionController again each time it is needed.
     */
    private final UserDTO masterAccountUserDTO;
    /**
     * Square edge, in pixels, of the about-me button. adjustAvatarTicketPadding also uses it as
     * the width the ticket text must fit within.
     */
    private int scaledButtonWidth;
    private int scaledLogoWidth;

    /**
     * The constructor creates these receivers in setReceivers, but they receive broadcasts only
     * between a resume() and the next pause().
     */
    private BroadcastReceiver userUpdateReceiver;
    private BroadcastReceiver avatarUpdateReceiver;
    private BroadcastReceiver ticketUpdateReceiver;
    private BroadcastReceiver sessionUpdateReceiver;

    private RelativeLayout menuWrapper;
    /**
     * Holds the nav buttons added by buildNavigation in array order. hideMenu and showMenu toggle
     * its visibility.
     */
    private LinearLayout navigationWrapper;
    /**
     * Inflated from its own layout with no parent and never added to this view's tree. It only
     * appears as the content of the PopupWindow built in showPopupMenu, so the ellipsis walkers
     * over menuWrapper never reach it.
     */
    private LinearLayout optionsWrapper;
    private CustomNetworkImageViewWithText homeButton;
    private CustomNetworkImageViewWithText aboutMeButton;
    private CustomNetworkImageViewWithText backButton;
    private CustomNetworkImageViewWithText searchButton;
    /**
     * Comes from the inflated layout, so unlike the other buttons it is never null. It opens the
     * options popup, and its label takes part in the nav-group text-size minimum.
     */
    private CustomNetworkImageViewWithText menuOptions;
    private CustomNetworkImageViewWithText changeUserButton;
    private CustomNetworkImageViewWithText settingsButton;
    private CustomNetworkImageViewWithText parentsButton;
    private CustomNetworkImageViewWithText languageButton;
    private CustomNetworkImageViewWithText printablesButton;
    private CustomNetworkImageViewWithText privacyButton;
    private ABCImageView resQualityNormalButton;
    private ABCImageView resQualityHighButton;
    private TextView resQualityTextView;

    private AutoResizeTextView userName;
    private final LayoutInflater inflater;
    private PopupWindow popup;
    /**
     * Set when "changeUser" or "language" is placed in the nav row. The options loop then skips
     * the same key. The text-size methods use these flags to decide which group's minimum applies
     * to the shared button field.
     */
    private boolean bIsChangeUserInNav;
    private boolean bIsLanguageInNav;

    /**
     * 999 is larger than any real text size, so the first reported size becomes the minimum. The
     * minimum only ever falls afterwards. For example, reports of 24, 20 and 22 px leave it at 20,
     * and every button in the group is set to 20 px.
     */
    private float mMinNavItemTextSize = 999f;
    private float mMinOptionItemTextSize = 999f;
    /**
     * URL of the last avatar fetch. toggleAvatar compares against it to skip reloading the same
     * image, and clears it to "" when the user has no avatar.
     */
    private String userAvatarURL;

    /**
     * Passing null arrays makes init fall back to the default navigation and option arrays from
     * resources.
     */
    public ABCNavigation(Context context) {
        this(context, null, null);
    }

    /**
     * masterAccountUserDTO is assigned before init because buildNavigation reads it for the
     * change-user and master labels. setReceivers only creates the receiver objects. No click or
     * long-click listener is attached until resetListeners runs from resume().
     */
    public ABCNavigation(Context context, String[] navItems, String[] optionItems) {
        super(context);
        mContext = context;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        masterAccountUserDTO = SessionController.getInstance().getMasterAccountUser();
        setReceivers();
        init(navItems, optionItems);
    }

    /**
     * Sizes the fixed layout views, builds the buttons from the key arrays, and then applies
     * defaults that depend on which buttons were created.
     */
    private void init(String[] navItems, String[] optionItems) {

        DisplayHelper dm = DisplayHelper.getInstance();

        scaledButtonWidth = dm.getScaledSize(DEFAULT_BUTTON_WIDTH);
        scaledLogoWidth   = dm.getScaledSize(DEFAULT_LOGO_WIDTH);

        final int SCALED_TOP_MARGIN = dm.getScaledSize(DEFAULT_TOP_MARGIN);

        inflater.inflate(R.layout.abc_navigation, this);

        // The layout's uselessButton is forced to a square of scaledLogoWidth and given a spacer
        // margin.
        ABCImageView uselessButton = (ABCImageView) findViewById(R.id.uselessButton);
        uselessButton.getLayoutParams().width = scaledLogoWidth;
        uselessButton.getLayoutParams().height = scaledLogoWidth;
        dm.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER, uselessButton);

        menuWrapper = (RelativeLayout) findViewById(R.id.menuWrapper);
        menuWrapper.setPadding(0, SCALED_TOP_MARGIN, 0, 0);

        navigationWrapper = (LinearLayout) findViewById(R.id.navigationWrapper);

        // Inflated with a null root, so optionsWrapper has no parent until showPopupMenu gives it
        // one as popup content.
        View moreView = inflater.inflate(R.layout.abc_navigation_more, null);
        optionsWrapper = (LinearLayout) moreView.findViewById(R.id.optionsWrapper);

        // NOTE Keep the status bar hidden while the popup shows
        optionsWrapper.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // menuOptions reports its resizes to the nav group rather than the option group, so the
        // menu button's label matches the nav buttons' labels, not the popup labels.
        menuOptions = (CustomNetworkImageViewWithText) findViewById(R.id.menuOptions);
        menuOptions.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
        menuOptions.setScaledMargin(0, 0, 0, 10);
        menuOptions.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
            @Override
            public void onTextResize(TextView textView, float oldSize, float newSize) {
                adjustNavItemsTextSize(newSize);
            }
        });

        // Default nav buttons and options
        if (navItems == null) {
            // Only null triggers the defaults. An empty array passed in stays empty and adds
            // nothing.
            navItems = getResources().getStringArray(R.array.arrayNavigationMain);
        }

        if (optionItems == null) {
            optionItems = getResources().getStringArray(R.array.arrayNavigationOption);
        }

        buildNavigation(navItems, optionItems);

        // With no option keys at all the popup would have no content, so the menu button is
        // hidden.
        if (optionItems.length < 1) {
            hideMenuOptions();
        }

        // Sets the about-me placeholder image. toggleAvatar later replaces it with the user's
        // avatar, or sets the same drawable again when there is none.
        if (aboutMeButton != null) {
            aboutMeButton.setDefaultImageResId(R.drawable.menu_about_me);
        }

        if (userName != null) {
            // Replaces the DEFAULT_BUTTON_SPACER height given to userName while the about-me item
            // was built.
            userName.setScaledHeight(DEFAULT_USERNAME_HEIGHT);
        }

        if (SessionController.isSessionValid() && !masterAccountUserDTO.isDemoAccount() && masterAccountUserDTO.isExpiredAccount()) {
        }
    }

    // On API 15 and below, short names are padded with full-width spaces and the padding is adjusted
    private void setUserName() {
        // userName exists only when the nav keys include "aboutMe". With no current user or no
        // first name, the label is cleared. For a three-letter name on API 15, the text becomes a
        // double-byte space, the name, and another double-byte space, with zero padding. A name of
        // ten or more characters is left unpadded and gets a top padding of -5.
        if (userName != null) {
            UserDTO curUser = SessionController.getInstance().getCurrentUser();
            if (curUser != null && curUser.firstName != null) {
                String name = curUser.firstName;
                if (Build.VERSION.SDK_INT <= 15) {
                    if (name.length() < 10) {
                        name = CustomNetworkImageViewWithText.DOUBLE_BYTE_SPACE + name + CustomNetworkImageViewWithText.DOUBLE_BYTE_SPACE;
                        userName.setPadding(0, 0, 0, 0);
                    } else {
                        userName.setPadding(0, -5, 0, 0);
                    }
                }
                userName.setText(name);
            } else {
                userName.setText("");
            }
        }
    }

    // Creates the navigation and option buttons from the given item lists
    private void buildNavigation(String[] navItems, String[] optionItems) {
        // Keys are matched exactly, and unknown keys match no case and add nothing. Buttons appear
        // in array order. A repeated key adds another button and the field then refers only to the
        // last one, so listeners, sizes and text updates reach only that one.
        Resources res = getResources();

        for (String nl : navItems) {
            switch (nl) {
                // The about-me item comes from its own layout, which also holds the userName
                // label. Its text shows the ticket count, so each resize also recenters that text
                // through adjustAvatarTicketPadding.
                case "aboutMe":
                    View v = View.inflate(mContext, R.layout.abc_navigation_item_about_me, null);
                    aboutMeButton = (CustomNetworkImageViewWithText) v.findViewById(R.id.aboutMeButton);

                    // The size is written straight into the layout params from the inflated
                    // layout, not through setScaledSize.
                    aboutMeButton.getLayoutParams().width = scaledButtonWidth;
                    aboutMeButton.getLayoutParams().height = scaledButtonWidth;

                    aboutMeButton.setTextHeight(DEFAULT_TEXT_HEIGHT);
                    aboutMeButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustNavItemsTextSize(newSize);
                            adjustAvatarTicketPadding();
                        }
                    });

                    userName = (AutoResizeTextView) v.findViewById(R.id.userName);
                    userName.setScaledHeight(DEFAULT_BUTTON_SPACER);
                    userName.resizeText();

                    navigationWrapper.addView(v);
                    // The margin call follows addView. View.inflate with a null root leaves v
                    // without LayoutParams until the parent supplies them.
                    DisplayHelper.getInstance().setScaledMargin(0, 0, 0, 5, v);
                    break;
                case "home":
                    // Each plain nav button is added to navigationWrapper before it is sized,
                    // given a margin and labelled. Its resize callback feeds the shared nav-group
                    // minimum.
                    homeButton = new CustomNetworkImageViewWithText(mContext);
                    navigationWrapper.addView(homeButton);
                    homeButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustNavItemsTextSize(newSize);
                        }
                    });
                    homeButton.setScaledSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_WIDTH);
                    homeButton.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER);
                    homeButton.setDefaultImageResId(R.drawable.menu_home);
                    homeButton.setText(R.string.nav_home);
                    homeButton.setTextHeight(DEFAULT_TEXT_HEIGHT);
                    homeButton.setTextMarginBottom(8);
                    break;
                case "back":
                    backButton = new CustomNetworkImageViewWithText(mContext);
                    navigationWrapper.addView(backButton);
                    backButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustNavItemsTextSize(newSize);
                        }
                    });
                    backButton.setScaledSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_WIDTH);
                    backButton.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER);
                    backButton.setDefaultImageResId(R.drawable.menu_back);
                    backButton.setText(R.string.nav_back);
                    backButton.setTextHeight(DEFAULT_TEXT_HEIGHT);
                    backButton.setTextMarginBottom(8);
                    break;
                case "search":
                    searchButton = new CustomNetworkImageViewWithText(mContext);
                    navigationWrapper.addView(searchButton);
                    searchButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustNavItemsTextSize(newSize);
                        }
                    });
                    searchButton.setScaledSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_WIDTH);
                    searchButton.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER);
                    searchButton.setDefaultImageResId(R.drawable.menu_search);
                    searchButton.setText(R.string.nav_search);
                    searchButton.setTextHeight(DEFAULT_TEXT_HEIGHT);
                    searchButton.setTextMarginBottom(8);
                    break;
                case "changeUser":
                    // The change-user button in the nav row sets bIsChangeUserInNav, so the
                    // options loop will not build a second copy. Its label allows two lines, and
                    // its text height and margins come from integer resources instead of
                    // DEFAULT_TEXT_HEIGHT.
                    changeUserButton = new CustomNetworkImageViewWithText(mContext);
                    navigationWrapper.addView(changeUserButton);
                    bIsChangeUserInNav = true;
                    changeUserButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustNavItemsTextSize(newSize);
                        }
                    });
                    changeUserButton.setScaledSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_WIDTH);
                    changeUserButton.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER);
                    changeUserButton.setDefaultImageResId(R.drawable.menu_change_user);
                    changeUserButton.setTextMaxLines(2);

                    // Library accounts see a start-new-session label. changeUserClickListener
                    // gives them a matching confirmation popup.
                    if (masterAccountUserDTO.isLibraryAccount()) {
                        changeUserButton.setText(R.string.nav_options_start_new_session);
                    } else {
                        changeUserButton.setText(R.string.nav_change_user);
                    }

                    changeUserButton.setTextHeight(res.getInteger(R.integer.nav_changeuser_text_height));
                    changeUserButton.setTextMarginBottom(res.getInteger(R.integer.nav_changeuser_text_margin_bottom));
                    changeUserButton.setTextMarginLeft(res.getInteger(R.integer.nav_changeuser_text_margin_left));
                    break;
                case "language":
                    // Only tablets take "language" into the nav row. On other devices the key adds
                    // nothing here, bIsLanguageInNav stays false, and an option-list "language"
                    // key places the button in the popup instead.
                    if (Utils.isTablet(mContext)) {
                        bIsLanguageInNav = true;
                        languageButton = new CustomNetworkImageViewWithText(mContext);
                        navigationWrapper.addView(languageButton);
                        languageButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                            @Override
                            public void onTextResize(TextView textView, float oldSize, float newSize) {
                                adjustNavItemsTextSize(newSize);
                            }
                        });
                        languageButton.setScaledSize(DEFAULT_BUTTON_WIDTH, DEFAULT_BUTTON_WIDTH);
                        languageButton.setScaledMargin(0, 0, 0, DEFAULT_BUTTON_SPACER);
                        languageButton.setDefaultImageResId(R.drawable.menu_language);
                        languageButton.setText(R.string.nav_language);
                        languageButton.setTextHeight(DEFAULT_TEXT_HEIGHT);
                        languageButton.setTextMarginBottom(8);
                    }
                    break;
            }
        }

        // Option buttons use the option size, green text and CENTER_INSIDE scaling. Their resize
        // callbacks feed the option-group minimum, which is kept apart from the nav group's.
        for (String nl : optionItems) {
            switch (nl) {
                case "changeUser":
                    // The nav copy takes precedence. Skipping here keeps changeUserButton pointing
                    // at the button in the row.
                    if (bIsChangeUserInNav) break;
                    changeUserButton = new CustomNetworkImageViewWithText(mContext);
                    optionsWrapper.addView(changeUserButton);
                    changeUserButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustOptionItemsTextSize(newSize);
                        }
                    });
                    changeUserButton.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
                    changeUserButton.setDefaultImageResId(R.drawable.menu_options_change_user);
                    changeUserButton.setText(R.string.nav_options_change_user);
                    // The change-user option uses a text height of 20. The other option buttons
                    // use 22.
                    changeUserButton.setTextHeight(20);
                    changeUserButton.setImagePaddingBottom(res.getInteger(R.integer.nav_options_item_padding_bottom));
                    changeUserButton.setmTextColor(res.getColor(R.color.nav_options_more_text_green));
                    changeUserButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case "language":
                    if (!bIsLanguageInNav) {
                        languageButton = new CustomNetworkImageViewWithText(mContext);
                        optionsWrapper.addView(languageButton);
                        languageButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                            @Override
                            public void onTextResize(TextView textView, float oldSize, float newSize) {
                                adjustOptionItemsTextSize(newSize);
                            }
                        });
                        languageButton.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
                        languageButton.setDefaultImageResId(R.drawable.menu_options_language);
                        languageButton.setText(R.string.nav_language);
                        languageButton.setTextHeight(22);
                        languageButton.setImagePaddingBottom(res.getInteger(R.integer.nav_options_item_padding_bottom));
                        languageButton.setmTextColor(res.getColor(R.color.nav_options_more_text_green));
                        languageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    }
                    break;
                case "settings":
                    settingsButton = new CustomNetworkImageViewWithText(mContext);
                    optionsWrapper.addView(settingsButton);
                    settingsButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustOptionItemsTextSize(newSize);
                        }
                    });
                    settingsButton.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
                    settingsButton.setDefaultImageResId(R.drawable.menu_options_settings);
                    settingsButton.setText(R.string.nav_options_settings);
                    settingsButton.setTextHeight(22);
                    settingsButton.setImagePaddingBottom(res.getInteger(R.integer.nav_options_item_padding_bottom));
                    settingsButton.setmTextColor(res.getColor(R.color.nav_options_more_text_green));
                    settingsButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case "master":
                    // The "master" key builds parentsButton. Its icon and label follow the
                    // account: academic shows teacher, library shows teacher icon with a librarian
                    // label, and any other account shows parents. onLongClick chooses its audio in
                    // the same order.
                    parentsButton = new CustomNetworkImageViewWithText(mContext);
                    optionsWrapper.addView(parentsButton);
                    parentsButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustOptionItemsTextSize(newSize);
                        }
                    });
                    parentsButton.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);

                    if (masterAccountUserDTO.isAcademicAccount()) {
                        parentsButton.setDefaultImageResId(R.drawable.menu_options_teacher);
                        parentsButton.setText(R.string.nav_options_teacher);
                    } else if (masterAccountUserDTO.isLibraryAccount()) {
                        parentsButton.setDefaultImageResId(R.drawable.menu_options_teacher);
                        parentsButton.setText(R.string.nav_options_librarian);
                    } else {
                        parentsButton.setDefaultImageResId(R.drawable.menu_options_parents);
                        parentsButton.setText(R.string.nav_options_parent);
                    }
                    parentsButton.setTextHeight(22);
                    parentsButton.setImagePaddingBottom(res.getInteger(R.integer.nav_options_item_padding_bottom));
                    parentsButton.setmTextColor(res.getColor(R.color.nav_options_more_text_green));
                    parentsButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case "printables":
                    printablesButton = new CustomNetworkImageViewWithText(mContext);
                    optionsWrapper.addView(printablesButton);
                    printablesButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustOptionItemsTextSize(newSize);
                        }
                    });
                    printablesButton.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
                    printablesButton.setDefaultImageResId(R.drawable.menu_options_printables);
                    printablesButton.setText(R.string.nav_options_printables);
                    printablesButton.setTextHeight(22);
                    printablesButton.setImagePaddingBottom(res.getInteger(R.integer.nav_options_item_padding_bottom));
                    printablesButton.setmTextColor(res.getColor(R.color.nav_options_more_text_green));
                    printablesButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case "privacy":
                    privacyButton = new CustomNetworkImageViewWithText(mContext);
                    optionsWrapper.addView(privacyButton);
                    privacyButton.setOnTextResizedListener(new AutoResizeTextView.OnTextResizeListener() {
                        @Override
                        public void onTextResize(TextView textView, float oldSize, float newSize) {
                            adjustOptionItemsTextSize(newSize);
                        }
                    });
                    privacyButton.setScaledSize(DEFAULT_OPTION_BUTTON_WIDTH, DEFAULT_OPTION_BUTTON_HEIGHT);
                    privacyButton.setDefaultImageResId(R.drawable.menu_options_privacy);
                    privacyButton.setText(R.string.nav_options_privacy);
                    privacyButton.setTextHeight(22);
                    privacyButton.setImagePaddingBottom(res.getInteger(R.integer.nav_options_item_padding_bottom));
                    privacyButton.setmTextColor(res.getColor(R.color.nav_options_more_text_green));
                    privacyButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    break;
                case "resQuality":
                    // The resolution-quality row is a compound view with two image toggles and a
                    // label, sized to the option button height.
                    View resQualityView = inflater.inflate(R.layout.abc_navigation_item_res_quality, null, false);
                    optionsWrapper.addView(resQualityView);
                    DisplayHelper.getInstance().setScaledHeight(resQualityView,
                                                                DEFAULT_OPTION_BUTTON_HEIGHT);
                    resQualityNormalButton = (ABCImageView) resQualityView.findViewById(R.id.leftButton);
                    resQualityHighButton = (ABCImageView) resQualityView.findViewById(R.id.rightButton);
                    resQualityTextView = (TextView) resQualityView.findViewById(R.id.label);
                    resQualityTextView.setTextColor(res.getColor(R.color.nav_options_more_text_green));
                    if (mContext.getResources().getBoolean(R.bool.bold_text_on_images)) {
                        resQualityTextView.setTypeface(resQualityTextView.getTypeface(), Typeface.BOLD);
                    }
                    // Get current resource quality setting (normal default)
                    SharedPref pref = new SharedPref(mContext, SharedPref.DEFAULT_FILE);
                    // The stored preference decides which toggle looks selected, with normal as
                    // the default when nothing is stored. This call must come after both toggle
                    // fields are found, because setResQualityUI uses them.
                    setResQualityUI(pref.getStringPref(Config.RESOURCE_QUALITY, Config.RESOURCE_QUALITY_NORMAL));
                    break;
            }
        }
    }

    /**
     * Called whenever a nav item's text is resized; keeps all nav items at the smallest size seen.
     */
    public void adjustNavItemsTextSize(float newSize) {
        Logger.d(TAG, "adjustNavItemsTextSize: " + newSize + " min: "+mMinNavItemTextSize);
        if (newSize < mMinNavItemTextSize) mMinNavItemTextSize = newSize;

        setTextSizeForButton(aboutMeButton);
        setTextSizeForButton(homeButton);

        if (bIsLanguageInNav) {
            setTextSizeForButton(languageButton);
        }
        setTextSizeForButton(backButton);
        setTextSizeForButton(searchButton);
        setTextSizeForButton(menuOptions);

        if (bIsChangeUserInNav) {
            setTextSizeForButton(changeUserButton);
        }
    }

    /**
     * Null buttons, for keys not in the array, are skipped. The size is compared in pixels and
     * written only when it differs, since each TextView.setTextSize call requests a new layout.
     */
    private void setTextSizeForButton(CustomNetworkImageViewWithText customNetworkImageViewWithText) {
        if(customNetworkImageViewWithText != null) {
            if(customNetworkImageViewWithText.getTextView().getTextSize() != mMinNavItemTextSize) {
                customNetworkImageViewWithText.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinNavItemTextSize);
            }
        }
    }


    /**
     * Works like adjustNavItemsTextSize for the popup buttons, using the separate
     * mMinOptionItemTextSize. Here sizes are written without an equality check. The
     * resolution-quality label is included so it matches the button labels.
     */
    private void adjustOptionItemsTextSize(float newSize) {
        if (newSize < mMinOptionItemTextSize) mMinOptionItemTextSize = newSize;

        // When these two buttons sit in the nav row, the nav group owns their size and this method
        // leaves them alone.
        if (!bIsChangeUserInNav && changeUserButton != null) {
            changeUserButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinOptionItemTextSize);
        }

        if (!bIsLanguageInNav && languageButton != null) {
            languageButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinOptionItemTextSize);
        }

        if (settingsButton != null) {
            settingsButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinOptionItemTextSize);
        }

        if (parentsButton != null) {
            parentsButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinOptionItemTextSize);
        }

        if (printablesButton != null) {
            printablesButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinOptionItemTextSize);
        }

        if (privacyButton != null) {
            privacyButton.getTextView().setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinOptionItemTextSize);
        }

        if (resQualityTextView != null) resQualityTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMinOptionItemTextSize);
    }

    /**
     * Clears the long-click listeners of home, about-me, back, search and change-user, and the
     * click listener of the menu button. The click listeners of the nav buttons and all listeners
     * of the other option buttons stay in place. resetListeners restores everything.
     */
    public void disableClickListeners() {
        if (homeButton != null) {
            homeButton.setOnLongClickListener(null);
        }

        if (aboutMeButton != null) {
            aboutMeButton.setOnLongClickListener(null);
        }

        if (backButton != null) {
            backButton.setOnLongClickListener(null);
        }

        if (searchButton != null) {
            searchButton.setOnLongClickListener(null);
        }

        if (changeUserButton != null) {
            changeUserButton.setOnLongClickListener(null);
        }

        menuOptions.setOnClickListener(null);
    }

    /**
     * Without a current user, this opens login. Inside MainActivity it swaps the content fragment
     * in place. From any other activity it starts the matching home activity instead.
     */
    private final OnClickListener homeClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            AnalyticsController.trackLinkClick(mContext.getString(R.string.anl_shell_student_home) + AnalyticsController.getPageSection());

            if (SessionController.getInstance().getCurrentUser() == null) {
                NavigationHelper.launchLogin(mContext, null);
            }
            else {
                if (mContext instanceof MainActivity) {
                    // Checks run in order: expired shows the popup, demo opens the limited parent
                    // page, and everyone else goes to the student home.
                    if(masterAccountUserDTO.isExpiredAccount()) {
                        showExpiredPopup();
                    } else if (masterAccountUserDTO.isDemoAccount()) {
                        ((GenericShellActivity) mContext).replaceContentFragment(new LimitedParentFragment());
                    } else {
                        ((GenericShellActivity) mContext).replaceContentFragment(StudentHomeFragment.newInstance());
                    }
                }
                else {
                    Intent intent;
                    // This branch re-reads the master account from SessionController and checks
                    // only the demo state.
                    if (SessionController.getInstance().getMasterAccountUser().isDemoAccount()) {
                        intent = NavigationHelper.getLimitedParentIntent();
                    } else {
                        intent = NavigationHelper.getStudentHomeIntent();
                    }
                    // CLEAR_TOP finishes any activities above an existing instance of the target,
                    // so returning home does not pile up screens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                }
            }
        }
    };

    /**
     * Checks run in order: expired, demo, library, then the rest. Library accounts get an external
     * ACTION_VIEW intent for a formatted URL. Other accounts get AboutMeFragment as a single
     * instance.
     */
    private final OnClickListener aboutMeClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            AnalyticsController.trackLinkClick(mContext.getString(R.string.anl_shell_about_me) + AnalyticsController.getPageSection());
            if (masterAccountUserDTO.isExpiredAccount()) {
                showExpiredPopup();
            } else if (masterAccountUserDTO.isDemoAccount()) {
                ((GenericShellActivity) mContext).replaceContentFragment(new LimitedParentFragment());
            } else if (masterAccountUserDTO.isLibraryAccount()) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utils.formatAoflUrl(mContext.getString(R.string.aboutme_library_url))));
                mContext.startActivity(intent);
            } else {
                ((GenericShellActivity) mContext).replaceContentFragment(new AboutMeFragment(), FragmentFlags.SINGLE_INSTANCE);
            }
        }
    };

    private final OnClickListener changeUserClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The button may live in the popup, so the popup is dismissed first. That call does
            // nothing when no popup was shown.
            hidePopupMenu();
            AnalyticsController
                    .trackLinkClick(mContext.getString(R.string.anl_shell_change_user) + AnalyticsController.getPageSection());
            // Academic accounts confirm and then go to the classroom login. Library accounts
            // confirm starting a new session. Every other account gets the switch-user popup.
            if (masterAccountUserDTO.isAcademicAccount()) {
                String title = mContext.getString(R.string.popup_switch_user_confirm_title);
                String body = mContext.getString(R.string.popup_switch_user_confirm_body);
                String affirm = mContext.getString(R.string.yes);
                String decline = mContext.getString(R.string.cancel);
                final PopupMessage popupMessage = PopupMessage.newInstance(title, body, affirm, decline);
                popupMessage.setOnAffirmListener(new PopupDialogFragment.OnAffirmListener() {
                    @Override
                    public void onAffirm() {
                        ((GenericShellActivity) mContext).replaceContentFragment(new ClassroomLoginFragment());
                    }
                });
                popupMessage.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
            } else if (masterAccountUserDTO.isLibraryAccount()) { //Library account does not have change user
                final PopupMessage startNewSessionPopup = PopupMessage.newInstance(
                        mContext.getString(R.string.nav_options_start_new_session),
                        mContext.getString(R.string.popup_library_switch_user_body),
                        mContext.getString(R.string.yes),
                        mContext.getString(R.string.no));
                startNewSessionPopup.setOnAffirmListener(new PopupDialogFragment.OnAffirmListener() {
                    @Override
                    public void onAffirm() {
                        // Starting a new session switches back to the master account's own user
                        // id. Success opens the library welcome screen. Failure just closes the
                        // confirmation popup.
                        SessionController.getInstance().switchToUser(
                                SessionController.getInstance().getMasterAccountUser().userId,
                                new SessionController.Listener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        NavigationHelper.launchLibraryWelcome(mContext);
                                    }

                                    @Override
                                    public void onFailure(GenericFailureDTO failure) {
                                        startNewSessionPopup.dismiss();
                                    }
                                }
                        );
                    }
                });
                startNewSessionPopup.show(((FragmentActivity) mContext).getSupportFragmentManager());
            } else {
                PopupSwitchUser.newInstance().show(((FragmentActivity) mContext).getSupportFragmentManager());
            }
        }
    };

    /**
     * Guards run in order: expired, demo, library (not supported), then the remaining accounts,
     * which reach the teacher or parent home.
     */
    private final OnClickListener masterClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hidePopupMenu();
            AnalyticsController.trackLinkClick(mContext.getString(R.string.anl_shell_parent_home) + AnalyticsController.getPageSection());
            if (masterAccountUserDTO.isExpiredAccount()) {
                showExpiredPopup();
            } else if (masterAccountUserDTO.isDemoAccount()) {
                ((GenericShellActivity) mContext).replaceContentFragment(new LimitedParentFragment());
            } else if(masterAccountUserDTO.isLibraryAccount()) {
                //Library account can't go to the parent home
                NavigationHelper.actionNotSupported((GenericActivity)mContext, mContext.getString(R.string.library_action_not_available_title), mContext.getString(R.string.library_action_not_available_body));
            } else {
                final PopupPassword popupPassword = PopupPassword.newInstance();
                // Chosen before the authorization check, so the same instance is used whether it
                // opens directly or after a valid password.
                final Fragment targetFragment = masterAccountUserDTO.isAcademicAccount() ? new TeacherHomeFragment() : new ParentHomeFragment();

                // Check if we're authorized to show master/parent
                if (SessionController.getInstance().currentUserIsAuthorized() && !SessionController.getInstance().getCurrentUser().isAcademicAccount()) {
                    ((GenericShellActivity) mContext).replaceContentFragment(targetFragment);

                } else {
                    // Launch password
                    popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                        @Override
                        public void onPasswordValid() {
                            ((GenericShellActivity) mContext).replaceContentFragment(targetFragment);
                        }
                    });

                    popupPassword.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
                }
            }
        }
    };

    /**
     * Updates the toggles, closes the popup, stores normal quality, and sets a new cookie from
     * Utils.constructResourceQualityCookie after the preference has been written.
     */
    private final View.OnClickListener resQualityNormalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResQualityUI(Config.RESOURCE_QUALITY_NORMAL);
            hidePopupMenu();
            // Save preference
            SharedPref pref = new SharedPref(mContext, SharedPref.DEFAULT_FILE);
            pref.setPref(Config.RESOURCE_QUALITY, Config.RESOURCE_QUALITY_NORMAL);
            Utils.setCookie(Utils.constructResourceQualityCookie());
        }
    };

    /**
     * Does the same as the normal toggle with the high value, then also shows an informational
     * popup about high quality.
     */
    private final View.OnClickListener resQualityHighClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setResQualityUI(Config.RESOURCE_QUALITY_HIGH);
            hidePopupMenu();
            // Save preference
            SharedPref pref = new SharedPref(mContext, SharedPref.DEFAULT_FILE);
            pref.setPref(Config.RESOURCE_QUALITY, Config.RESOURCE_QUALITY_HIGH);
            Utils.setCookie(Utils.constructResourceQualityCookie());
            String title = mContext.getString(R.string.popup_res_quality_high_title);
            String body = mContext.getString(R.string.popup_res_quality_high_body);
            final PopupMessage popupMessage = PopupMessage.newInstance(title, body, true);
            popupMessage.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
        }
    };

    private final OnClickListener languageClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hidePopupMenu();
            AnalyticsController
                    .trackLinkClick(mContext.getString(R.string.anl_shell_language_toggle) + AnalyticsController.getPageSection());
            // The popup closes before LanguageController toggles the language.
            LanguageController.getInstance().toggleLanguage();
        }
    };

    private final OnClickListener backClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            AnalyticsController.trackLinkClick(mContext.getString(R.string.anl_shell_back) + AnalyticsController.getPageSection());
            ((FragmentActivity) mContext).onBackPressed();
        }
    };

    /**
     * Expired and demo accounts are stopped as elsewhere. For everyone else, a WebFragment for the
     * search page opens in a popup sized by DisplayHelper rather than replacing the content.
     */
    private final OnClickListener searchClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            AnalyticsController
                    .trackLinkClick(mContext.getString(R.string.anl_shell_search) + AnalyticsController.getPageSection());
            if(masterAccountUserDTO.isExpiredAccount()) {
                showExpiredPopup();
            } else if (masterAccountUserDTO.isDemoAccount()) {
                ((GenericShellActivity) mContext).replaceContentFragment(new LimitedParentFragment());
            } else {
                WebFragment fragment = WebFragment.builder()
                        .initUrl(mContext.getString(R.string.search))
                        .updateParentWebView(true)
                        .build();

                ((GenericShellActivity) mContext).showPopup(fragment, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
            }
        }
    };

    /**
     * Printables and privacy apply the same expired and demo checks, then replace the content with
     * a WebFragment for their page.
     */
    private final OnClickListener printablesClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hidePopupMenu();
            AnalyticsController
                    .trackLinkClick(mContext.getString(R.string.anl_shell_printables) + AnalyticsController.getPageSection());
            if (masterAccountUserDTO.isExpiredAccount()) {
                showExpiredPopup();
            } else if (masterAccountUserDTO.isDemoAccount()) {
                ((GenericShellActivity) mContext).replaceContentFragment(new LimitedParentFragment());
            } else {
                ((GenericShellActivity) mContext).replaceContentFragment(WebFragment.builder()
                        .initUrl(mContext.getString(R.string.printables))
                        .build());
            }
        }
    };

    private final OnClickListener privacyClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hidePopupMenu();
            AnalyticsController
                    .trackLinkClick(mContext.getString(R.string.anl_shell_privacy) + AnalyticsController.getPageSection());
            if (masterAccountUserDTO.isExpiredAccount()) {
                showExpiredPopup();
            } else if (masterAccountUserDTO.isDemoAccount()) {
                ((GenericShellActivity) mContext).replaceContentFragment(new LimitedParentFragment());
            } else {
                ((GenericShellActivity) mContext).replaceContentFragment(WebFragment.builder()
                        .initUrl(mContext.getString(R.string.privacy_url))
                        .build());
            }
        }
    };

    /**
     * Expired and demo checks come first. The library check comes after the WebFragment is built,
     * so library accounts build it but never see it.
     */
    private final OnClickListener settingsClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hidePopupMenu();
            AnalyticsController
                    .trackLinkClick(mContext.getString(R.string.anl_shell_settings) + AnalyticsController.getPageSection());
            if (masterAccountUserDTO.isExpiredAccount()) {
                showExpiredPopup();
            } else if (masterAccountUserDTO.isDemoAccount()) {
                ((GenericShellActivity) mContext).replaceContentFragment(new LimitedParentFragment());
            } else {
                final PopupPassword popupPassword = PopupPassword.newInstance();
                final WebFragment settingsWebView = WebFragment.builder()
                        .initUrl(mContext.getString(R.string.settingsPopUp))
                        .build();

                // Not supported for library account
                if(masterAccountUserDTO.isLibraryAccount()) {
                    NavigationHelper.actionNotSupported((GenericActivity)mContext, mContext.getString(R.string.library_action_not_available_title), mContext.getString(R.string.library_action_not_available_body));
                }
                // Check if we're authorized to show master/parent
                else if (SessionController.getInstance().currentUserIsAuthorized() && !SessionController.getInstance().getCurrentUser().isAcademicAccount()) {
                    ((GenericShellActivity) mContext).showPopup(settingsWebView, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());

                } else {
                    // Launch password
                    popupPassword.setPopupPasswordListener(new PopupPassword.PopupPasswordListener() {
                        @Override
                        public void onPasswordValid() {
                            ((GenericShellActivity) mContext).showPopup(settingsWebView, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
                        }
                    });

                    popupPassword.show(((FragmentActivity) mContext).getSupportFragmentManager(), null);
                }
            }
        }
    };

    /**
     * Attaches the default click handler and this object as long-click listener to every button
     * that exists. Because resume() calls this, any listener set with the set*ClickListener
     * methods is replaced at the next resume.
     */
    public void resetListeners() {
        if (homeButton != null) {
            homeButton.setOnClickListener(homeClickListener);
            homeButton.setOnLongClickListener(this);
        }

        if (aboutMeButton != null) {
            aboutMeButton.setOnClickListener(aboutMeClickListener);
            aboutMeButton.setOnLongClickListener(this);
        }

        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
            backButton.setOnLongClickListener(this);
        }

        if (searchButton != null) {
            searchButton.setOnClickListener(searchClickListener);
            searchButton.setOnLongClickListener(this);
        }

        if (changeUserButton != null) {
            changeUserButton.setOnClickListener(changeUserClickListener);
            changeUserButton.setOnLongClickListener(this);
        }

        if (settingsButton != null) {
            settingsButton.setOnClickListener(settingsClickListener);
            settingsButton.setOnLongClickListener(this);
        }

        if (parentsButton != null) {
            parentsButton.setOnClickListener(masterClickListener);
            parentsButton.setOnLongClickListener(this);
        }

        if (languageButton != null) {
            languageButton.setOnClickListener(languageClickListener);
            languageButton.setOnLongClickListener(this);
        }

        if (printablesButton != null) {
            printablesButton.setOnClickListener(printablesClickListener);
            printablesButton.setOnLongClickListener(this);
        }

        if (privacyButton != null) {
            privacyButton.setOnClickListener(privacyClickListener);
            privacyButton.setOnLongClickListener(this);
        }

        if (resQualityNormalButton != null) {
            resQualityNormalButton.setOnClickListener(resQualityNormalClickListener);
            resQualityNormalButton.setOnLongClickListener(this);
        }

        if (resQualityHighButton != null) {
            resQualityHighButton.setOnClickListener(resQualityHighClickListener);
            resQualityHighButton.setOnLongClickListener(this);
        }

        // Always responds to a click of the menu button
        menuOptions.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showPopupMenu();
            }
        });
    }


    /**
     * Shows the option items in a popup window placed relative to the menu button.
     */
    private void showPopupMenu() {
        // Each call makes a new focusable PopupWindow around the same optionsWrapper. Only the
        // latest one is kept in popup, which hidePopupMenu dismisses. The transparent background
        // leaves only the option buttons visible.
        popup = new PopupWindow(optionsWrapper, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        // The screen position comes from the menu button's location and the scaled option height,
        // and the window is drawn at exactly that point.
        Point p =  DisplayHelper.calculateViewLocation(menuOptions, DisplayHelper.getInstance().getScaledSize(DEFAULT_OPTION_HEIGHT));
        popup.showAtLocation(optionsWrapper, Gravity.NO_GRAVITY , p.x , p.y);

        // Height and margin are applied after the window is shown, now that optionsWrapper has a
        // parent.
        DisplayHelper.getInstance().setScaledHeight(optionsWrapper, DEFAULT_OPTION_HEIGHT);

        DisplayHelper.getInstance().setScaledMargin(0, 0, 0, DEFAULT_BOTTOM_MARGIN, optionsWrapper);
    }

    /**
     * Does nothing before the first showPopupMenu. Dismissing a window that is already gone has no
     * effect.
     */
    private void hidePopupMenu() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // CUSTOM METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void setReceivers() {
        // Each receiver ignores broadcasts while the session is invalid. A user update refreshes
        // the name, tickets and avatar. A session update refreshes only the name.
        userUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(TAG, "userUpdateReceiver onReceive()");
                if (SessionController.isSessionValid()) {
                    setUserName();
                    updateTicketCount();
                    toggleAvatar();
                }
            }
        };

        ticketUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (SessionController.isSessionValid()) {
                    // The ticket total is read from the intent extra, and 0 is shown when the
                    // extra is absent.
                    int ticketTotal = intent.getIntExtra("keyTicketTotal", 0);
                    Logger.d(TAG, "ticketUpdateReceiver onReceive() ticketTotal: " + ticketTotal);
                    updateTicketCount(ticketTotal);
                }
            }
        };

        sessionUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(TAG, "sessionUpdateReceiver onReceive()");
                if (SessionController.isSessionValid()) {
                    setUserName();
                }
            }
        };

        // An avatar update only reloads the image, which toggleAvatar skips when the URL has not
        // changed.
        avatarUpdateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Logger.d(TAG, "avatarUpdateReceiver onReceive()");
                if (SessionController.isSessionValid()) {
                    toggleAvatar();
                }
            }
        };
    }

    private void registerReceivers() {
        // All four receivers use the application context's LocalBroadcastManager, so only
        // in-process broadcasts with these exact action names reach them.
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
                .registerReceiver(userUpdateReceiver, new IntentFilter("actionUserUpdated"));
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
                .registerReceiver(avatarUpdateReceiver, new IntentFilter("actionAvatarUpdated"));
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
                .registerReceiver(ticketUpdateReceiver, new IntentFilter("actionTicketsUpdated"));
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
                .registerReceiver(sessionUpdateReceiver, new IntentFilter("actionSessionUpdated"));
    }

    private void unRegisterReceivers() {
        // Unregistering must pair with registerReceivers. pause() does both this and pausing the
        // rollover sounds.
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
                .unregisterReceiver(userUpdateReceiver);
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
                .unregisterReceiver(avatarUpdateReceiver);
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
                .unregisterReceiver(ticketUpdateReceiver);
        LocalBroadcastManager.getInstance(CalleRelApplication.getInstance().getApplicationContext())
                .unregisterReceiver(sessionUpdateReceiver);
    }

    /**
     * These setters replace the default handler of an existing button and ignore missing ones. Set
     * them after resume(), since resetListeners puts the defaults back.
     */
    public void setAboutMeClickListener(View.OnClickListener listener) {
        if (aboutMeButton != null)
            aboutMeButton.setOnClickListener(listener);
    }

    public void setHomeClickListener(View.OnClickListener listener) {
        if (homeButton != null)
            homeButton.setOnClickListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        if (backButton != null)
            backButton.setOnClickListener(listener);
    }

    public void setSearchClickListener(View.OnClickListener listener) {
        if (searchButton != null)
            searchButton.setOnClickListener(listener);
    }

    public void setChangeUserClickListener(View.OnClickListener listener) {
        if (changeUserButton != null)
            changeUserButton.setOnClickListener(listener);
    }

    /**
     * Relative avatar paths are turned into network URLs through APIController's getCDN. A fetch
     * starts only when the resolved URL differs from userAvatarURL. An empty URL restores the
     * placeholder and clears the cache key, so the next real URL is fetched.
     */
    public void toggleAvatar() {
        if (aboutMeButton != null) {
            String avatarUrl = SessionController.getInstance().getCurrentUserAvatarURL();
            if (!Utils.isEmpty(avatarUrl)) {
                if (!URLUtil.isNetworkUrl(avatarUrl)) {
                    avatarUrl = APIController.getInstance().getCDN(avatarUrl);
                }
                // userAvatarURL starts as null, so the isEmpty test comes first and keeps equals
                // from being called on null.
                if (Utils.isEmpty(userAvatarURL) || !userAvatarURL.equals(avatarUrl)) {
                    userAvatarURL = avatarUrl;

                    final ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley's ImageLoader can report an immediate response with a null
                            // bitmap while a request is still pending, so only a real bitmap is
                            // cropped.
                            if (response.getBitmap() != null) {
                                cropAndMaskAvatar(response.getBitmap());
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            Logger.e(TAG, volleyError.getMessage() != null ?
                                    volleyError.getMessage() : "Something went wrong fetching the image");
                        }
                    };

                    VolleySingleton.getInstance().getImageLoader().get(avatarUrl, listener);
                }
            } else {
                userAvatarURL = "";
                aboutMeButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.menu_about_me));
            }

        }
    }

    /**
     * Crops the avatar to a square, masks it and sets it as the about me image.
     */
    private void cropAndMaskAvatar(Bitmap src) {

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decoded as mutable, so the mask and overlay bitmaps can be drawn with and recycled here.
        opts.inMutable = true;
        Bitmap mask = BitmapFactory.decodeResource(getResources(), R.drawable.menu_about_me_blank_mask, opts);
        Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.menu_about_me_blank, opts);

        float maskWidth = (float) mask.getWidth();
        float maskHeight = (float) mask.getHeight();

        float srcWidth = (float) src.getWidth();
        float srcHeight = (float) src.getHeight();

        // smallest is the lowest of the four dimensions, so the result never exceeds the mask and
        // the source is never upscaled.
        float smallest = Math.min(maskWidth, maskHeight);
        if (srcWidth < smallest) {
            smallest = srcWidth;
        }
        if (srcHeight < smallest) {
            smallest = srcHeight;
        }

        Bitmap originalResized;
        // The shorter source side becomes smallest. For a 200x300 portrait source and smallest
        // 100, scale is 1.5, giving 100x150, and the later crop keeps the top square.
        if (srcHeight > srcWidth) {
            float scale = srcHeight / srcWidth;
            originalResized =
                    Bitmap.createScaledBitmap(src, (int) smallest, (int) (smallest * scale), false);
        } else {
            float scale = srcWidth / srcHeight;
            originalResized =
                    Bitmap.createScaledBitmap(src, (int) (smallest * scale), (int) smallest, false);
        }

        // The crop starts at (0,0), so the kept square comes from the left or top edge rather than
        // the center.
        Bitmap originalCropped = Bitmap.createBitmap(originalResized, 0, 0, (int) smallest, (int) smallest);
        originalCropped.hasAlpha();
        // Masking needs a mutable bitmap
        if (!originalCropped.isMutable()) {
            Bitmap temp = originalCropped.copy(Bitmap.Config.ARGB_8888, true);
            // Scaling and cropping return the source itself when it already fits; that one is
            // the image cache's, so only a bitmap made here is recycled.
            if (originalCropped != src) {
                originalCropped.recycle();
            }
            originalCropped = temp;
        }
        // Marked as having alpha so that transparent pixels from the mask survive.
        originalCropped.setHasAlpha(true);

        mask = Bitmap.createScaledBitmap(mask, (int) smallest, (int) smallest, false);
        overlay = Bitmap.createScaledBitmap(overlay, (int) smallest, (int) smallest, false);
        // DisplayHelper combines the cropped image with the mask. The canvas below then draws on
        // the resulting bitmap.
        Bitmap masked = DisplayHelper.compositeDrawableWithMask(getResources(), originalCropped, mask).getBitmap();

        Canvas mCanvas = new Canvas(masked);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_ATOP draws the overlay only where the masked avatar already has pixels, keeping the
        // avatar's masked outline.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        mCanvas.drawBitmap(overlay, 0, 0, paint);
        aboutMeButton.setImageBitmap(masked);

        // Only the temporary bitmaps are recycled. The masked bitmap now belongs to aboutMeButton.
        mask.recycle();
        overlay.recycle();
        originalCropped.recycle();
    }

    /**
     * Reads the count from the current user. resume() calls this only after checking that a
     * current user exists.
     */
    private void updateTicketCount() {
        updateTicketCount(SessionController.getInstance().getCurrentUser().totalTickets);
    }

    /**
     * Only the about-me button shows the count, formatted by Utils.format. It does nothing when
     * that button was not built.
     */
    private void updateTicketCount(int ticketTotal) {
        if (aboutMeButton != null) {
            String ticketsPretty = Utils.format(ticketTotal);
            aboutMeButton.setText(ticketsPretty);
        }
    }

    /**
     * When the text plus the default left padding fits inside the button, the text is moved so
     * that roughly its first third sits on the center line. For example, with width 80, default
     * padding 20 and text width 30, 50 is less than 80, so padding becomes 40 minus 10, which is
     * 30. With text width 70, 90 does not fit, so padding stays at 20.
     */
    private void adjustAvatarTicketPadding() {
        final int DEFAULT_TEXT_PADDING_LEFT = DisplayHelper.getInstance().getScaledSize(getResources().getInteger(R.integer.nav_avatar_text_padding_left));
        if (aboutMeButton.getTextWidth() + DEFAULT_TEXT_PADDING_LEFT < scaledButtonWidth) {
            aboutMeButton.setTextPaddingLeft((scaledButtonWidth / 2) - (aboutMeButton.getTextWidth() / 3), true);
        } else {
            aboutMeButton.setTextPaddingLeft(DEFAULT_TEXT_PADDING_LEFT, true);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // LIFECYCLE METHODS
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void resume() {
        resetListeners();
        registerReceivers();

        if (SessionController.getInstance().getCurrentUser() != null) {
            updateTicketCount();
            toggleAvatar();
            setUserName();
        }
    }

    public void pause() {
        // Sounds registered under TAG in onAttachedToWindow are paused together.
        unRegisterReceivers();
        MediaController.getInstance().pauseByTag(TAG);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Each sound is registered under TAG with the same URL string that onLongClick later
        // passes to resume.
        MediaController.getInstance().addSound(TAG,
                mContext.getString(R.string.genericShellHomeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(TAG,
                mContext.getString(R.string.genericShellAboutMeRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(TAG,
                mContext.getString(R.string.genericShellBackRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(TAG,
                mContext.getString(R.string.genericShellSearchRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(TAG,
                mContext.getString(R.string.genericShellSettingsRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(TAG,
                mContext.getString(R.string.genericShellPrintablesRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(TAG,
                mContext.getString(R.string.genericShellLanguageRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(TAG,
                mContext.getString(R.string.genericShellPrivacyRollOverAudioURL),
                ABCSoundPlayer.SoundType.ROLLOVER, null);

        // The master-button sound follows the same account order as its label. Library accounts
        // get the start-new-session sound in place of the change-user sound.
        if (masterAccountUserDTO != null) {
            if (masterAccountUserDTO.isAcademicAccount()) {
                MediaController.getInstance().addSound(TAG,
                        mContext.getString(R.string.genericShellTeacherRollOverAudioURL),
                        ABCSoundPlayer.SoundType.ROLLOVER, null);
            } else if (masterAccountUserDTO.isLibraryAccount()) {
                MediaController.getInstance().addSound(TAG,
                        mContext.getString(R.string.genericShellLibrarianRollOverAudioURL),
                        ABCSoundPlayer.SoundType.ROLLOVER, null);
            } else {
                MediaController.getInstance().addSound(TAG,
                        mContext.getString(R.string.genericShellParentsRollOverAudioURL),
                        ABCSoundPlayer.SoundType.ROLLOVER, null);
            }
            if(masterAccountUserDTO.isLibraryAccount()) {
                MediaController.getInstance().addSound(TAG,
                        mContext.getString(R.string.genericShellStartNewSessionRollOverAudioURL),
                        ABCSoundPlayer.SoundType.ROLLOVER, null);
            } else {
                MediaController.getInstance().addSound(TAG,
                    mContext.getString(R.string.genericShellChangeUserRollOverAudioURL),
                    ABCSoundPlayer.SoundType.ROLLOVER, null);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Only the nav row's visibility changes. hideMenuOptions and showMenuOptions toggle the menu
     * button's own visibility.
     */
    public void hideMenu() {
        navigationWrapper.setVisibility(View.GONE);
    }

    public void showMenu() {
        navigationWrapper.setVisibility(View.VISIBLE);
    }

    public void disableEllipsesInNav() {
        disableEllipsesInNav(menuWrapper);
    }

    /**
     * Descends recursively through menuWrapper and stops at each AutoResizeTextView it finds.
     * Popup labels live in optionsWrapper, outside this tree, so they are not affected.
     */
    private void disableEllipsesInNav(ViewGroup vg) {
        for (int i=0; i<vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof AutoResizeTextView) {
                ((AutoResizeTextView)v).setAddEllipsis(false);
            } else if (v instanceof ViewGroup) {
                disableEllipsesInNav((ViewGroup)v);
            }
        }
    }

    public void enableEllipsesInNav() {
        enableEllipsesInNav(menuWrapper);
    }

    private void enableEllipsesInNav(ViewGroup vg) {
        for (int i=0; i<vg.getChildCount(); i++) {
            View v = vg.getChildAt(i);
            if (v instanceof AutoResizeTextView) {
                ((AutoResizeTextView)v).setAddEllipsis(true);
            } else if (v instanceof ViewGroup) {
                enableEllipsesInNav((ViewGroup)v);
            }
        }
    }

    public void hideMenuOptions() {
        menuOptions.setVisibility(View.GONE);
    }

    public void showMenuOptions() {
        menuOptions.setVisibility(View.VISIBLE);
    }

    /**
     * Any value other than the normal constant marks high as selected. Both toggle fields must
     * exist, which holds only when the options include "resQuality".
     */
    private void setResQualityUI(String type) {
        if (type.equals(Config.RESOURCE_QUALITY_NORMAL)) {
            resQualityNormalButton.setImageResource(R.drawable.menu_options_res_quality_normal_on);
            resQualityHighButton.setImageResource(R.drawable.menu_options_res_quality_high_off);
        } else {
            resQualityNormalButton.setImageResource(R.drawable.menu_options_res_quality_normal_off);
            resQualityHighButton.setImageResource(R.drawable.menu_options_res_quality_high_on);
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // LONG CLICK LISTENER
    ////////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onLongClick(View view) {
        // Buttons are compared by id, and the first branch whose button has an equal id wins.
        int viewId = view.getId();
        if (homeButton != null && viewId == homeButton.getId()) {
            MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellHomeRollOverAudioURL));
        } else if (aboutMeButton != null && viewId == aboutMeButton.getId()) {
            MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellAboutMeRollOverAudioURL));
        } else if (backButton != null && viewId == backButton.getId()) {
            MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellBackRollOverAudioURL));
        } else if(searchButton != null && viewId == searchButton.getId()) {
            MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellSearchRollOverAudioURL));
        } else if (changeUserButton != null && viewId == changeUserButton.getId()) {
            // The same button plays different audio for library accounts, matching its
            // start-new-session label.
            if(masterAccountUserDTO.isLibraryAccount()) {
                MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellStartNewSessionRollOverAudioURL));
            } else {
                MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellChangeUserRollOverAudioURL));
            }
        } else if (settingsButton != null && viewId == settingsButton.getId()) {
            MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellSettingsRollOverAudioURL));
        } else if(parentsButton != null && viewId == parentsButton.getId()) {
            // The parents audio is the default, overridden for academic and library accounts in
            // the same order used when the sound was registered.
            int audioId = R.string.genericShellParentsRollOverAudioURL;
            if(masterAccountUserDTO.isAcademicAccount()) {
                audioId = R.string.genericShellTeacherRollOverAudioURL;
            } else if (masterAccountUserDTO.isLibraryAccount()) {
                audioId = R.string.genericShellLibrarianRollOverAudioURL;
            }
            MediaController.getInstance().resume(TAG, mContext.getString(audioId));
        } else if(printablesButton != null && viewId == printablesButton.getId()) {
            MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellPrintablesRollOverAudioURL));
        } else if(privacyButton != null && viewId == privacyButton.getId()) {
            MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellPrivacyRollOverAudioURL));
        } else if(languageButton != null && viewId == languageButton.getId()) {
            MediaController.getInstance().resume(TAG, mContext.getString(R.string.genericShellLanguageRollOverAudioURL));
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    /**
     * Resets the nav-group minimum so that sizes can grow again, then restores each button's base
     * text height and asks it to resize. The resize callbacks then rebuild the minimum. The
     * option-group minimum is not reset here.
     */
    public void requestTestSizeLayout() {
        mMinNavItemTextSize = 999f;
        requestTestSizeForButton(aboutMeButton, DEFAULT_TEXT_HEIGHT);
        requestTestSizeForButton(homeButton, DEFAULT_TEXT_HEIGHT);
        requestTestSizeForButton(languageButton, DEFAULT_TEXT_HEIGHT);
        requestTestSizeForButton(backButton, DEFAULT_TEXT_HEIGHT);
        requestTestSizeForButton(searchButton, DEFAULT_TEXT_HEIGHT);
        requestTestSizeForButton(menuOptions, DEFAULT_TEXT_HEIGHT);
        // The change-user button gets its resource height back wherever it lives. When it is in
        // the popup, its callback feeds the option group instead.
        requestTestSizeForButton(changeUserButton, getContext().getResources().getInteger(R.integer.nav_changeuser_text_height));
    }

    /**
     * Missing buttons are skipped. Setting the height before resizeText makes the fit start from
     * the base height rather than the shrunken one.
     */
    private void requestTestSizeForButton(CustomNetworkImageViewWithText customNetworkImageViewWithText, int height) {
        if(customNetworkImageViewWithText != null) {
            customNetworkImageViewWithText.setTextHeight(height);
            customNetworkImageViewWithText.getTextView().resizeText();
        }
    }

    private void showExpiredPopup() {
        Logger.d(TAG, "Accoutn expired");
        // Opens the expired-account page as a popup WebFragment sized by DisplayHelper. Every
        // expired-account branch above uses this.
        WebFragment frag = WebFragment.builder().initUrl(mContext.getString(R.string.popupExpiredAccount)).build();
        ((GenericShellActivity) mContext).showPopup(frag, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
    }
}
