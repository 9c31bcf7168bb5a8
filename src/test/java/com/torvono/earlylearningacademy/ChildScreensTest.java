/*
 * Drives the learning app through Robolectric as a logged-in child and checks that each screen of
 * the town, its maps and its players leads where it should. Every test first calls asAva, which
 * starts an AppDriver, records start-activity broadcasts into starts, logs in as the parent and
 * switches to the child. After that, helpers such as link, pageLink, tap and tapItem perform an
 * action and then wait through app.settle until shown() returns an instance of the expected screen
 * class, failing with that class's simple name otherwise. Ticket, sound and popup checks read
 * state back from SessionController, ShadowLog and the shell's fragment manager.
 */
package com.torvono.earlylearningacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.torvono.earlylearningacademy.aboutMe.AboutMeFragment;
import com.torvono.earlylearningacademy.aboutMe.MyStatsFragment;
import com.torvono.earlylearningacademy.aboutMe.MyTicketsFragment;
import com.torvono.earlylearningacademy.basics.BasicsBookFragment;
import com.torvono.earlylearningacademy.basics.BasicsEnglishSoundsFragment;
import com.torvono.earlylearningacademy.basics.BasicsLandingFragment;
import com.torvono.earlylearningacademy.basics.BasicsNumberFragment;
import com.torvono.earlylearningacademy.basics.BasicsTopicFragment;
import com.torvono.earlylearningacademy.basics.NumbersElevenToTwentyFragment;
import com.torvono.earlylearningacademy.basics.NumbersFiveFragment;
import com.torvono.earlylearningacademy.basics.NumbersOneToTenFragment;
import com.torvono.earlylearningacademy.basics.NumbersTenFragment;
import com.torvono.earlylearningacademy.basics.NumbersTwentyFragment;
import com.torvono.earlylearningacademy.basics.NumbersTwentyOneToHundredFragment;
import com.torvono.earlylearningacademy.classroom.ClassroomFragment;
import com.google.gson.Gson;
import com.torvono.earlylearningacademy.controller.ABCActivityController;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.farm.AnimalFragment;
import com.torvono.earlylearningacademy.farm.FarmFragment;
import com.torvono.earlylearningacademy.farm.FarmMapFragment;
import com.torvono.earlylearningacademy.generic.GenericActivity;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.gui.SlidingUpPanelLayout;
import com.torvono.earlylearningacademy.learningPath.LearningPathFragment;
import com.torvono.earlylearningacademy.parentHome.ParentHomeFragment;
import com.torvono.earlylearningacademy.popups.PopupAddedToFavorites;
import com.torvono.earlylearningacademy.popups.PopupPassword;
import com.torvono.earlylearningacademy.readToMe.ReadToMeBookFragment;
import com.torvono.earlylearningacademy.shopping.ShoppingFragment;
import com.torvono.earlylearningacademy.shopping.ShoppingFurnitureFragment;
import com.torvono.earlylearningacademy.shopping.ShoppingPetsFragment;
import com.torvono.earlylearningacademy.shopping.ShoppingToysFragment;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterFragment;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterMoviePlayerFragment;
import com.torvono.earlylearningacademy.studentHome.StudentHomeFragmentUnity;
import com.torvono.earlylearningacademy.ticketMachine.BaseTicketMachine;
import com.torvono.earlylearningacademy.ticketMachine.GameTrackerDTO;
import com.torvono.earlylearningacademy.toddlerTime.ToddlerTimeFragment;
import com.torvono.earlylearningacademy.townMap.TownMapFragment;
import com.torvono.earlylearningacademy.unity.UnityFragment;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.torvono.earlylearningacademy.web.WebInterface;
import com.torvono.earlylearningacademy.zoo.ZooFragment;
import com.torvono.earlylearningacademy.zoo.ZooMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ChildScreensTest {
    /**
     * The driver of the app under test; null until asAva builds it, so every helper below needs
     * asAva to have run first.
     */
    private AppDriver app;
    /**
     * Results carried by each start-activity broadcast, in arrival order; tests wait on its size,
     * e.g. 1 once the first movie starts and 2 after play again, to know a start was reported.
     */
    private final List<String> starts = new ArrayList<>();

    /**
     * Starts the app, logs in as the parent, closes the rate popup (shown once) and switches to the
     * child Ava (change user). Keeps the activity starts the app reports.
     */
    private void asAva() throws Exception {
        app = new AppDriver();
        app.start();
        // Registered before logging in so no start the app reports later is missed; the receiver
        // stays registered on the application for the rest of the test.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                starts.add(intent.getStringExtra(ABCActivityController.KEY_ACTIVITY_RESULT));
            }
        }, new IntentFilter(ABCActivityController.ACTION_START_ACTIVITY));
        app.openLogin();
        app.logIn("parent@example.com", "parent123");
        // Login ends on the parent home inside a GenericActivity; the long wait allows for the
        // login round trip.
        assertTrue(app.settle(20000, () -> ((GenericActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(R.id.contentFragmentContainer) instanceof ParentHomeFragment));
        // Gives the rate popup time to appear; its later button is clicked only when it is found.
        app.settle(500);
        if (popupView(R.id.laterButton) != null) popupView(R.id.laterButton).performClick();
        assertTrue(app.settle(5000, () -> shown() instanceof ParentHomeFragment));
        // Finds the button by its label anywhere in the window, since click walks the whole view
        // tree.
        click(app.current().getWindow().getDecorView(), "Change User");
        // The child picker is a popup; its entry tagged "1002" switches to the child, after which
        // the student home shows.
        assertTrue(app.settle(5000, () -> popupView("1002") != null));
        popupView("1002").performClick();
        assertTrue(app.settle(10000, () -> shown() instanceof StudentHomeFragmentUnity));
    }

    /** A view of a popup shown over the shell, by id or tag. */
    private View popupView(Object key) {
        // Every fragment of the shell is searched in the manager's order, popups included, and the
        // first match wins.
        for (Fragment f : ((GenericActivity) app.current()).getSupportFragmentManager().getFragments()) {
            // An Integer key is taken as a view id, anything else as a tag; fragments without a
            // view are passed over.
            View v = f.getView() == null ? null : key instanceof Integer ? f.getView().findViewById((Integer) key) : f.getView().findViewWithTag(key);
            if (v != null) return v;
        }
        // Null when no fragment has such a view, which callers use to test whether a popup is up.
        return null;
    }

    private Fragment shown() {
        // Null while the current activity is not a GenericActivity; isInstance(null) is false, so
        // waits on a screen simply keep polling.
        return app.current() instanceof GenericActivity ? ((GenericActivity) app.current()).getCurrentFragment() : null;
    }

    private View view(int id) {
        // Looks the id up only inside the screen now shown, so a screen with a view must be shown.
        return shown().getView().findViewById(id);
    }

    private static boolean click(View v, String text) {
        // Matches on the exact text; a label without a click listener of its own hands the click
        // up to the nearest ancestor that has one.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            while (!v.hasOnClickListeners()) v = (View) v.getParent();
            return v.performClick();
        }
        // Otherwise searches the children depth first and stops at the first successful click;
        // false if no view carries the text.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (click(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Opens an aofl:// link of the app, as a page or the Unity scene does, and waits for its screen. */
    private void link(String path, Class<?> screen) {
        // The part after "#." names the screen class relative to the app package, e.g.
        // "townMap.TownMapFragment" for TownMapFragment.
        app.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("aofl://callerel.com/MainActivity#." + path)));
        // The class's simple name is the failure message when the screen does not show within five
        // seconds.
        assertTrue(screen.getSimpleName(), app.settle(5000, () -> screen.isInstance(shown())));
    }

    /** Follows a link of the page shown (the learning path's, say) to a site path. */
    private void pageLink(String path, Class<?> screen) throws Exception {
        // The path is joined to the driver's server host, so it must begin with a slash.
        app.openLink(AppDriver.serverHost() + path);
        assertTrue(screen.getSimpleName(), app.settle(5000, () -> screen.isInstance(shown())));
    }

    private void townMap() {
        link("townMap.TownMapFragment", TownMapFragment.class);
    }

    private void tap(View v, Class<?> screen) {
        // The expected class may be the screen already shown, in which case the wait passes at
        // once.
        v.performClick();
        assertTrue(screen.getSimpleName(), app.settle(5000, () -> screen.isInstance(shown())));
    }

    /** Taps the n-th item of the map shown and waits for the screen it leads to. */
    private void tapItem(int n, Class<?> screen) {
        // The first two children of a map view are not items, so item n is child n + 2.
        tap(((ViewGroup) shown().getView()).getChildAt(n + 2), screen);
    }

    private String pageUrl() {
        // Reads the address last loaded into the web view of the screen shown; that screen must
        // hold R.id.webView.
        return shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl();
    }

    /** Back to the screen below, as the back button does. */
    private void back(Class<?> screen) {
        // Calls onBackPressed directly on the current activity and waits up to three seconds for
        // the screen below.
        app.current().onBackPressed();
        assertTrue(screen.getSimpleName(), app.settle(3000, () -> screen.isInstance(shown())));
    }

    /** Taps every item of the map shown: each opens its page, and back leads to the map again. */
    private void walkMap() {
        // The map's class is taken before the loop because shown() changes with each tap.
        Class<?> map = shown().getClass();
        // Item count is the child count less the two non-item children, matching tapItem's offset.
        int items = ((ViewGroup) shown().getView()).getChildCount() - 2;
        for (int i = 0; i < items; i++) {
            tapItem(i, WebFragment.class);
            // Each item's page must be an address containing /html5/, with the URL as the failure
            // message.
            assertTrue(pageUrl(), pageUrl().contains("/html5/"));
            back(map);
        }
    }

    @Test
    public void townMapItemsLeadToTheirScreens() throws Exception {
        asAva();
        townMap();
        // Town map items 2 to 9, in order, with the screen each should open.
        Class<?>[] screens = {UnityFragment.class, ClassroomFragment.class, BasicsLandingFragment.class, ToddlerTimeFragment.class,
                FarmFragment.class, ZooFragment.class, ShoppingFragment.class, LearningPathFragment.class};
        for (int i = 0; i < screens.length; i++) {
            tapItem(i + 2, screens[i]);
            back(TownMapFragment.class);
        }
        // Item 11 leads home to the student screen, so the town map must be reopened before the
        // next tap.
        tapItem(11, StudentHomeFragmentUnity.class);
        townMap();
        // Item 10 asks for the parent password; typing it and sending returns to the parent home.
        tapItem(10, PopupPassword.class);
        ((TextView) popupView(R.id.passwordEditText)).setText("parent123");
        popupView(R.id.sendButton).performClick();
        assertTrue(app.settle(5000, () -> shown() instanceof ParentHomeFragment));
    }

    @Test
    public void basicsTilesOpenTheirScreensAndEachTileItsPage() throws Exception {
        asAva();
        townMap();
        tapItem(4, BasicsLandingFragment.class);
        // Position d of the landing is hidden; a, b, c, e, f, g and h are used below.
        assertEquals(View.GONE, view(R.id.iv_basics_generic_pos_d).getVisibility());
        tap(view(R.id.iv_basics_generic_pos_a), BasicsEnglishSoundsFragment.class);
        GridView sounds = (GridView) view(R.id.gv);
        // Each of the 21 sound cells, clicked by position with the position as id, opens a web
        // page.
        for (int i = 0; i < 21; i++) {
            sounds.performItemClick(null, i, i);
            assertTrue(app.settle(3000, () -> shown() instanceof WebFragment));
            back(BasicsEnglishSoundsFragment.class);
            // The grid is read again after back so the next click goes to the view now shown, not
            // the one from before.
            sounds = (GridView) view(R.id.gv);
        }
        // Each tile id paired with the map screen it opens; every map is then walked item by item.
        Object[][] tiles = {{R.id.iv_basics_generic_pos_c, BasicsBookFragment.class}, {R.id.iv_basics_generic_pos_f, NumbersOneToTenFragment.class},
                {R.id.iv_basics_generic_pos_g, NumbersElevenToTwentyFragment.class}, {R.id.iv_basics_generic_pos_h, NumbersTwentyOneToHundredFragment.class}};
        for (Object[] tile : tiles) {
            // Each round starts again from the landing by link, since walkMap leaves the map
            // shown.
            link("basics.BasicsLandingFragment", BasicsLandingFragment.class);
            tap(view((Integer) tile[0]), (Class<?>) tile[1]);
            walkMap();
        }
        // Tile e opens a number hub whose three tiles each open their own map.
        int[] hubTiles = {R.id.iv1, R.id.iv2, R.id.iv3};
        Class<?>[] hubMaps = {NumbersFiveFragment.class, NumbersTenFragment.class, NumbersTwentyFragment.class};
        for (int i = 0; i < hubTiles.length; i++) {
            link("basics.BasicsLandingFragment", BasicsLandingFragment.class);
            tap(view(R.id.iv_basics_generic_pos_e), BasicsNumberFragment.class);
            tap(view(hubTiles[i]), hubMaps[i]);
            walkMap();
        }
        // Tile b opens the topic screen; each of its nine tiles loads a page under
        // /html5/abc/topics/.
        int[] topics = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4, R.id.iv5, R.id.iv6, R.id.iv7, R.id.iv8, R.id.iv9};
        for (int topic : topics) {
            link("basics.BasicsLandingFragment", BasicsLandingFragment.class);
            tap(view(R.id.iv_basics_generic_pos_b), BasicsTopicFragment.class);
            tap(view(topic), WebFragment.class);
            assertTrue(pageUrl(), pageUrl().contains("/html5/abc/topics/"));
        }
    }

    @Test
    public void shoppingPlazaLeadsToClothingTheaterAndTheStores() throws Exception {
        asAva();
        townMap();
        tapItem(8, ShoppingFragment.class);
        // Item 0 of the plaza loads the clothing page, whose address holds the clothingGirl
        // string.
        tapItem(0, WebFragment.class);
        assertTrue(pageUrl(), pageUrl().contains(RuntimeEnvironment.getApplication().getString(R.string.clothingGirl)));
        back(ShoppingFragment.class);
        // leaving the theater before its rollover sounds are registered in the background
        List<Runnable> background = new ArrayList<>();
        // Queued tasks are kept instead of run, so the theater's background work is still pending
        // when back is pressed.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        tapItem(1, ShoppingTheaterFragment.class);
        back(ShoppingFragment.class);
        // The thread pool is put back first, then the held tasks run with the theater already
        // gone.
        ShadowPausedAsyncTask.overrideExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
        background.forEach(Runnable::run);
        // Plaza items 2 to 4 open the stores; after walking each, the plaza is reopened by link.
        Class<?>[] stores = {ShoppingPetsFragment.class, ShoppingToysFragment.class, ShoppingFurnitureFragment.class};
        for (int i = 0; i < stores.length; i++) {
            tapItem(i + 2, stores[i]);
            walkMap();
            link("shopping.ShoppingFragment", ShoppingFragment.class);
        }
    }

    @Test
    public void theaterPlaysAMovieWithLyricsControlsAndReportsIt() throws Exception {
        asAva();
        townMap();
        tapItem(8, ShoppingFragment.class);
        tapItem(1, ShoppingTheaterFragment.class);
        GridView movies = (GridView) view(R.id.moviesGridView);
        // The first movie, clicked at position 0, must open the player with its full lyrics
        // loaded.
        movies.performItemClick(null, 0, 0);
        assertTrue(app.settle(5000, () -> shown() instanceof ShoppingTheaterMoviePlayerFragment
                && ((TextView) view(R.id.fullLyricsDisplay)).getText().toString().contains("A is for apple")));
        assertEquals(View.VISIBLE, view(R.id.lyricsButton).getVisibility());
        VideoView video = (VideoView) view(R.id.videoPlayer);
        assertTrue(shadowOf(video).getVideoPath(), shadowOf(video).getVideoPath().contains("/cdn/vid/movie.mp4"));
        // The movie's start is reported once; the ticket total is read only after that, as the
        // base for the reward.
        assertTrue(app.settle(5000, () -> starts.size() == 1));
        int tickets = SessionController.getInstance().getCurrentUser().totalTickets;
        // The shadow video view keeps the prepared listener, so the test fires it to start
        // playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
        // Once playing, the play toggle is checked, and each click on it pauses or resumes.
        assertTrue(app.settle(3000, () -> ((CompoundButton) view(R.id.videoControlPlay)).isChecked()));
        view(R.id.videoControlPlay).performClick();
        assertTrue(!video.isPlaying());
        view(R.id.videoControlPlay).performClick();
        assertTrue(video.isPlaying());
        // Forward moves from 0 to 10000 ms and back returns to 0.
        view(R.id.videoControlForward).performClick();
        assertEquals(10000, video.getCurrentPosition());
        view(R.id.videoControlBack).performClick();
        assertEquals(0, video.getCurrentPosition());
        // The close toggle becomes checked, and the lyrics button then hides the sliding panel.
        view(R.id.closeButton).performClick();
        assertTrue(((CompoundButton) view(R.id.closeButton)).isChecked());
        view(R.id.lyricsButton).performClick();
        assertFalse(((SlidingUpPanelLayout) view(R.id.slidingUpPanelLayout)).isPaneVisible());
        // Full screen hides the shell's menu container and a second press shows it again.
        view(R.id.fullScreenButton).performClick();
        assertEquals(View.GONE, app.current().findViewById(R.id.menuContainer).getVisibility());
        view(R.id.fullScreenButton).performClick();
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.menuContainer).getVisibility());
        // Ending the movie earns 2 tickets and shows the button back to all videos.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(app.settle(5000, () -> SessionController.getInstance().getCurrentUser().totalTickets == tickets + 2));
        assertEquals(View.VISIBLE, view(R.id.allVideosButton).getVisibility());
        tap(view(R.id.allVideosButton), ShoppingTheaterFragment.class);
    }

    @Test
    public void zooAndFarmMapsLeadToTheirAnimalsAndScenes() throws Exception {
        asAva();
        townMap();
        // Map items 7 and 6 open the zoo and the farm; back from each returns to the town map.
        tapItem(7, ZooFragment.class);
        back(TownMapFragment.class);
        tapItem(6, FarmFragment.class);
        back(TownMapFragment.class);
        tapItem(9, LearningPathFragment.class);
        // The zoo tour link from the learning path opens the zoo map, whose item 2 opens the
        // animal with id 3.
        pageLink("/html5/abc/zootour", ZooMapFragment.class);
        tapItem(2, AnimalFragment.class);
        assertEquals(3, shown().getArguments().getInt("animalId"));
        back(ZooMapFragment.class);
        townMap();
        tapItem(9, LearningPathFragment.class);
        // The farm tour map's item 1 opens animal 17 with type 2.
        pageLink("/html5/abc/farmtour", FarmMapFragment.class);
        tapItem(1, AnimalFragment.class);
        assertEquals(17, shown().getArguments().getInt("animalId"));
        assertEquals(2, shown().getArguments().getInt("type"));
    }

    @Test
    public void classroomAndSubjectPagesLoadTheirScenes() throws Exception {
        asAva();
        townMap();
        tapItem(3, ClassroomFragment.class);
        // The classroom's view is a group holding exactly one child.
        assertTrue(shown().getView() instanceof ViewGroup && ((ViewGroup) shown().getView()).getChildCount() == 1);
        townMap();
        tapItem(9, LearningPathFragment.class);
        // A subject page link opens the Unity screen with the nodeid value as its param.
        pageLink("/html5/abc/subject_pages?nodeid=tk-math", UnityFragment.class);
        assertEquals("tk-math", shown().getArguments().getString("param"));
    }

    @Test
    public void toddlerTimeButtonsOpenTheirPages() throws Exception {
        asAva();
        townMap();
        tapItem(5, ToddlerTimeFragment.class);
        // Buttons and the page names their addresses must hold, in the same order: the i-th button
        // loads /html5/abc/toddler_time_ followed by the i-th name.
        int[] buttons = {R.id.storiesButton, R.id.songsButton, R.id.puzzlesButton, R.id.gamesButton, R.id.artButton};
        String[] pages = {"stories", "songs", "puzzles", "games", "art"};
        for (int i = 0; i < buttons.length; i++) {
            tap(view(buttons[i]), WebFragment.class);
            assertTrue(pageUrl(), pageUrl().contains("/html5/abc/toddler_time_" + pages[i]));
            back(ToddlerTimeFragment.class);
        }
    }

    @Test
    public void readToMeBookPlaysPausesSeeksAndReportsTheActivity() throws Exception {
        asAva();
        townMap();
        tapItem(9, LearningPathFragment.class);
        // A book link with a cid opens the read-to-me screen, which shows play and seek controls
        // once ready.
        pageLink("/html5/abc/storybooks/book?cid=301", ReadToMeBookFragment.class);
        assertTrue(app.settle(5000, () -> view(R.id.playButton).getVisibility() == View.VISIBLE
                && view(R.id.seekBar).getVisibility() == View.VISIBLE));
        VideoView video = (VideoView) view(R.id.videoView);
        assertTrue(shadowOf(video).getVideoPath().contains("/cdn/vid/movie.mp4"));
        // Unlike the theater, the book is playing without the test firing a prepared callback.
        assertTrue(video.isPlaying());
        view(R.id.playButton).performClick();
        assertTrue(!video.isPlaying());
        view(R.id.playButton).performClick();
        assertTrue(video.isPlaying());
        assertTrue(app.settle(5000, () -> starts.size() == 1));
        int tickets = SessionController.getInstance().getCurrentUser().totalTickets;
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // Finishing the book earns 4 tickets.
        assertTrue(app.settle(5000, () -> SessionController.getInstance().getCurrentUser().totalTickets == tickets + 4));
        // a rotation recreates the shell, which restores the book before it shows its link's screen
        app.stack.get(app.stack.size() - 1).recreate();
        assertTrue(app.settle(5000, () -> app.content() != null));
    }

    @Test
    public void learningPathOpensItsPage() throws Exception {
        asAva();
        townMap();
        tapItem(9, LearningPathFragment.class);
        // Town item 9 is the learning path, whose web view loads the address holding the
        // learningPath string.
        assertTrue(pageUrl(), pageUrl().contains(RuntimeEnvironment.getApplication().getString(R.string.learningPath)));
    }

    @Test
    public void aboutMeTilesStatsAndTickets() throws Exception {
        asAva();
        // a name the server sent with a %u escape
        SessionController.getInstance().getCurrentUser().firstName = "Zo%u00eb";
        // About Me opens from the shell's button and shows the name with its escape turned into
        // the character.
        tap(app.current().findViewById(R.id.aboutMeButton), AboutMeFragment.class);
        assertEquals("Zo\u00eb", ((TextView) view(R.id.aboutMeAvatarName)).getText().toString());
        int[] tiles = {R.id.myRoomButton, R.id.myLessonsButton, R.id.myAquariumButton, R.id.myFilesButton, R.id.myHamsterButton,
                R.id.myFavoritesButton, R.id.myPetParkButton};
        // Each of the seven tiles opens a web page, and back returns to About Me.
        for (int tile : tiles) {
            tap(view(tile), WebFragment.class);
            back(AboutMeFragment.class);
        }
        tap(view(R.id.myStatsButton), MyStatsFragment.class);
        // Stats fill in once loaded, so the wait is on a non-empty activities count.
        assertTrue(app.settle(5000, () -> ((TextView) view(R.id.totalActivitiesCount)).getText().length() > 0));
        back(AboutMeFragment.class);
        SessionController.getInstance().updateTicketTotal(2002);
        tap(view(R.id.myTicketsButton), MyTicketsFragment.class);
        int tickets = SessionController.getInstance().getCurrentUser().totalTickets;
        assertEquals(String.valueOf(tickets), ((TextView) view(R.id.tv_total_tickets_count)).getText().toString());
        // Tickets fill pages of 25, rounded up: a total of 2002 gives 2026 / 25 = 81 pages, and 25
        // gives exactly 1.
        assertEquals((tickets + 24) / 25, ((ViewPager) view(R.id.ticketsViewPager)).getAdapter().getCount());
        // "you have 2 thousand 2 tickets" is said to its end, and a count-by as often as it is pressed
        assertTrue(app.settle(5000, () -> said("/audio/tickets/tickets.mp3") == 1));
        for (int i = 1; i <= 2; i++) {
            view(R.id.countBy5).performClick();
            // Copied into an effectively final local so the lambda can use it; the i-th press must
            // bring the count to i.
            int times = i;
            assertTrue(app.settle(5000, () -> said("/audio/numbers/25.mp3") == times));
        }
        // The pressed count-by stays selected.
        assertTrue(view(R.id.countBy5).isSelected());
        assertTrue(app.settle(5000, () -> ((TextView) view(R.id.mytickets_earnedToday)).getText().length() > 0));
        // a rotation recreates the shell, which restores the ticket pages before it shows its link's screen
        app.stack.get(app.stack.size() - 1).recreate();
        assertTrue(app.settle(5000, () -> app.content() != null));
    }

    /** How often a sound has played to its end. */
    private static long said(String uri) {
        // Counts the completion lines the player logs for the exact uri; logs build up over the
        // whole test, so callers compare against running totals.
        return ShadowLog.getLogsForTag("ABCSoundPlayer").stream().filter(l -> l.msg.equals("onCompletion() uri: " + uri)).count();
    }

    /** A button of the ticket machine, opened again from its tab if it was closed. */
    private View machine(int id) {
        // The drawer opens from the end side; when closed, its tab is clicked and the drawer given
        // 500 ms before the button is looked up.
        if (!((DrawerLayout) app.current().findViewById(R.id.ticketMachineDrawer)).isDrawerOpen(GravityCompat.END)) {
            app.current().findViewById(R.id.ticketMachineTab).performClick();
            app.settle(500);
        }
        return app.current().findViewById(id);
    }

    @Test
    public void ticketMachineCountsTheTicketsOfAnActivityAndOffersWhereToGo() throws Exception {
        asAva();
        townMap();
        tapItem(9, LearningPathFragment.class);
        // A movie link with cid 402 starts the player; the total before the reward is read once
        // its start is reported.
        pageLink("/html5/abc/movie?cid=402", ShoppingTheaterMoviePlayerFragment.class);
        assertTrue(app.settle(5000, () -> starts.size() == 1));
        int tickets = SessionController.getInstance().getCurrentUser().totalTickets;
        shadowOf((VideoView) view(R.id.videoPlayer)).getOnCompletionListener().onCompletion(null);
        // Completion brings up the machine, whose total must be on screen before it is checked.
        assertTrue(app.settle(5000, () -> app.current().findViewById(R.id.totalTicketsText) != null
                && app.current().findViewById(R.id.totalTicketsText).isShown()));
        TextView total = app.current().findViewById(R.id.totalTicketsText);
        // The total settles 2 above the earlier one while the counter shows the 2 earned.
        assertTrue(app.settle(3000, () -> String.valueOf(tickets + 2).equals(total.getText().toString())));
        assertEquals("2", ((TextView) app.current().findViewById(R.id.ticketCounterText)).getText().toString());
        // Favorite opens a confirmation popup closed by its OK button; continue then closes the
        // drawer.
        tap(machine(R.id.favoriteBtn), PopupAddedToFavorites.class);
        popupView(R.id.okButton).performClick();
        machine(R.id.continueBtn).performClick();
        assertTrue(app.settle(3000, () -> !((DrawerLayout) app.current().findViewById(R.id.ticketMachineDrawer)).isDrawerOpen(GravityCompat.END)));
        // machine reopens the drawer for each button: play again reports a second start, more
        // opens the Unity scene with param tk-music-and-songs, and shopping and path open their
        // screens.
        machine(R.id.playAgainBtn).performClick();
        assertTrue("the movie starts again", app.settle(5000, () -> starts.size() == 2));
        tap(machine(R.id.moreBtn), UnityFragment.class);
        assertEquals("tk-music-and-songs", shown().getArguments().getString("param"));
        tap(machine(R.id.shoppingBtn), ShoppingFragment.class);
        tap(machine(R.id.pathBtn), LearningPathFragment.class);
        // leaving while it counts stops the count with the screen
        pageLink("/html5/abc/movie?cid=402", ShoppingTheaterMoviePlayerFragment.class);
        assertTrue(app.settle(5000, () -> starts.size() == 3));
        shadowOf((VideoView) view(R.id.videoPlayer)).getOnCompletionListener().onCompletion(null);
        // The wait stops at a counter of 1, while the count is still under way.
        assertTrue(app.settle(5000, () -> "1".equals(((TextView) app.current().findViewById(R.id.ticketCounterText)).getText().toString())));
        // All activities end mid-count, and a second of main-looper time lets pending count steps
        // run after the screen is gone.
        app.endActivities();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /** A map screen read from the JSON below, to try the map rules on items the app's maps don't have. */
    public static class ItemsMap extends GenericMapFragment {
        /**
         * Id passed to pick by the last item whose handler ran; null until then.
         */
        public String picked;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Six items: the first has the pick handler and a box from x 10 to x_end 110, the
            // second is skipped, the third names gone as its handler, the fourth carries a popup
            // address, the fifth has only a rollover image and the sixth a link without
            // /MainActivity.
            setData("{\"items\":["
                    + "{\"id\":\"7\",\"onClick\":\"pick\",\"url\":\"aofl://learning-app.example/MainActivity#.zoo.ZooMapFragment\","
                    + "\"image\":\"zoo_map_lion\",\"x\":10,\"y\":20,\"x_end\":110,\"width\":30,\"height\":50},"
                    + "{\"skip\":true,\"id\":\"8\",\"onClick\":\"pick\",\"image\":\"zoo_map_lion\"},"
                    + "{\"onClick\":\"gone\",\"image\":\"zoo_map_lion\"},"
                    + "{\"url\":\"aofl://learning-app.example/MainActivity?withPopupURL=%2Fhtml5%2Fabc%2Fpopup.html#.zoo.ZooMapFragment\",\"image\":\"zoo_map_lion\"},"
                    + "{\"url\":\"aofl://learning-app.example/MainActivity#.zoo.ZooMapFragment\",\"image_ro\":\"map_hl_zoo\"},"
                    + "{\"url\":\"aofl://learning-app.example#.zoo.ZooMapFragment\",\"image\":\"zoo_map_lion\"}]}", GenericMapDTO.class);
        }

        /**
         * Public so the map can call it by the name in an item's onClick, receiving that item's
         * id.
         */
        public void pick(String id) {
            picked = id;
        }
    }

    @Test
    public void mapItemsRunTheirHandlerElseOpenTheirPopupOrLink() throws Exception {
        asAva();
        // The test map replaces the shell's content directly instead of being reached by a link.
        ItemsMap map = new ItemsMap();
        ((GenericShellActivity) app.current()).replaceContentFragment(map);
        assertTrue(app.settle(3000, () -> shown() == map));
        ViewGroup items = (ViewGroup) map.getView();
        // Five of the six items drawn, plus the two non-item children, give 7.
        assertEquals("the skipped item is not drawn", 2 + 5, items.getChildCount());
        // The first item's width follows x_end minus x, 110 - 10 = 100, scaled by the display
        // ratio, not its width field of 30.
        assertEquals((int) (100 / DisplayHelper.getInstance().getWidthRatio(DisplayHelper.DEFAULT_CONTENT_WIDTH)),
                items.getChildAt(2).getLayoutParams().width);
        // Tapping item 0 keeps the map shown and calls pick with its id.
        tapItem(0, ItemsMap.class);
        assertEquals("7", map.picked);
        // Item 1, whose handler is named gone, leaves the map shown.
        tapItem(1, ItemsMap.class);
        // Child 4 is item 2, whose withPopupURL opens a popup web view at that path under the
        // server host.
        items.getChildAt(4).performClick();
        assertTrue(app.settle(3000, () -> ((GenericActivity) app.current()).getPopupFragment() != null
                && ((GenericActivity) app.current()).getPopupFragment().getView().findViewById(R.id.webView) != null));
        WebView popup = ((GenericActivity) app.current()).getPopupFragment().getView().findViewById(R.id.webView);
        assertTrue(app.settle(3000, () -> shadowOf(popup).getLastLoadedUrl() != null));
        assertTrue(shadowOf(popup).getLastLoadedUrl(), shadowOf(popup).getLastLoadedUrl().startsWith(AppDriver.serverHost() + "/html5/abc/popup.html"));
        ((GenericActivity) app.current()).hidePopup();
        // Items 3 and 4, with only a rollover image or a link without /MainActivity, still open
        // the zoo map.
        tapItem(3, ZooMapFragment.class);
        back(ItemsMap.class);
        tapItem(4, ZooMapFragment.class);
    }

    private void endActivity(String result) {
        // Sends an end-activity broadcast carrying the JSON parsed by Gson into a GameTrackerDTO,
        // then allows 500 ms for it to be handled.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(ABCActivityController.ACTION_END_ACTIVITY)
                .putExtra(ABCActivityController.KEY_ACTIVITY_RESULT, new Gson().fromJson(result, GameTrackerDTO.class)));
        app.settle(500);
    }

    @Test
    public void ticketMachineCountsUpToTheEarnedTicketsOnlyAfterAStart() throws Exception {
        asAva();
        townMap();
        List<Integer> totals = new ArrayList<>();
        // Records every ticket total the machine broadcasts, -1 when the extra is missing.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                totals.add(intent.getIntExtra(BaseTicketMachine.KEY_TICKET_TOTAL, -1));
            }
        }, new IntentFilter(BaseTicketMachine.ACTION_TICKETS_UPDATED));
        // With no start before it, this end sets the total to 40 in one update and leaves the
        // drawer closed.
        endActivity("{\"activity_id\":204,\"points\":3,\"total_points\":40,\"meta_type\":\"Basics\"}");
        assertEquals("an end with no start sets the total at once", Arrays.asList(40), totals);
        assertFalse(((DrawerLayout) app.current().findViewById(R.id.ticketMachineDrawer)).isDrawerOpen(GravityCompat.END));
        totals.clear();
        // A bare start broadcast comes first, so the next end counts up one ticket at a time from
        // 40 to 43.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(ABCActivityController.ACTION_START_ACTIVITY));
        endActivity("{\"activity_id\":204,\"points\":3,\"total_points\":43,\"meta_type\":\"Basics\"}");
        assertTrue(app.settle(5000, () -> totals.contains(43)));
        // Extra time shows the count stops at 43.
        app.settle(1000);
        assertEquals(Arrays.asList(41, 42, 43), totals);
        assertEquals("3", ((TextView) app.current().findViewById(R.id.ticketCounterText)).getText().toString());
        assertEquals("43", ((TextView) app.current().findViewById(R.id.totalTicketsText)).getText().toString());
        // After a Basics activity, more opens the Basics landing.
        tap(app.current().findViewById(R.id.moreBtn), BasicsLandingFragment.class);
    }

    @Test
    public void movieLinksGiveMovieAndGroupAndTheTheaterIndexTheMovieList() throws Exception {
        asAva();
        townMap();
        tapItem(9, LearningPathFragment.class);
        // A cid of 401,7 splits into movie 401 and group 7, whose lyrics are shown.
        pageLink("/html5/abc/movie?cid=401,7", ShoppingTheaterMoviePlayerFragment.class);
        assertEquals("401", shown().getArguments().getString("movieId"));
        assertEquals("7", shown().getArguments().getString("groupId"));
        assertTrue(app.settle(5000, () -> ((TextView) view(R.id.fullLyricsDisplay)).getText().toString().contains("H I J K L M N O P")));
        back(LearningPathFragment.class);
        pageLink("/html5/abc/movie?cid=402", ShoppingTheaterMoviePlayerFragment.class);
        // A cid without a group gives group "0", and this movie's lyrics button is invisible.
        assertEquals("0", shown().getArguments().getString("groupId"));
        assertTrue(app.settle(5000, () -> view(R.id.lyricsButton).getVisibility() == View.INVISIBLE));
        back(LearningPathFragment.class);
        // theater_index opens the theater list.
        pageLink("/html5/abc/theater_index", ShoppingTheaterFragment.class);
    }

    @Test
    public void moviePlayerAskedForFullScreenOpensInItByIdOrAddress() throws Exception {
        asAva();
        townMap();
        tapItem(9, LearningPathFragment.class);
        // The page's JavaScript interface named Android is called directly, with comma-separated
        // key=value pairs.
        WebInterface page = (WebInterface) shadowOf((WebView) view(R.id.webView)).getJavascriptInterface("Android");
        page.showVideo("movieId=402,startFullScreen=true");
        assertTrue(app.settle(5000, () -> shown() instanceof ShoppingTheaterMoviePlayerFragment
                && app.current().findViewById(R.id.menuContainer).getVisibility() == View.GONE));
        assertTrue(app.settle(5000, () -> starts.size() == 1));
        shadowOf((VideoView) view(R.id.videoPlayer)).getOnCompletionListener().onCompletion(null);
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.menuContainer).getVisibility());
        back(LearningPathFragment.class);
        // The interface is read again after back, from the web view now shown.
        page = (WebInterface) shadowOf((WebView) view(R.id.webView)).getJavascriptInterface("Android");
        // With an empty movieId the url is used, joined to the server host.
        page.showVideo("movieId=,url=/vid/movie.mp4,startFullScreen=true");
        assertTrue(app.settle(5000, () -> shown() instanceof ShoppingTheaterMoviePlayerFragment
                && app.current().findViewById(R.id.menuContainer).getVisibility() == View.GONE));
        assertTrue(shadowOf((VideoView) view(R.id.videoPlayer)).getVideoPath().startsWith(AppDriver.serverHost() + "/vid/movie.mp4"));
    }
}
