/*
 * Shows the theater's movie grid. onCreate registers a background sound. onCreateView inflates the
 * layout and wires the tap and long-press handlers, then getData parses a JSON asset, binds the
 * adapter, starts the intro animation and launches LoadMusicTask. That task registers each movie's
 * rollover sound off the main thread and records the ids in preparedSet. playSound checks the same
 * set, so a long press before the task reaches a movie registers that sound itself. A tap opens
 * the player fragment with the movie id in its arguments, and onDestroyView cancels the task.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.utils.Utils;
import com.google.gson.Gson;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ShoppingTheaterFragment extends GenericFragment implements LaunchOptions {

    GridView moviesGridView;
    private ShoppingTheaterFragmentAdapter moviesAdapter;
    private ShoppingTheaterFragmentDTO shoppingTheaterDTO;
    ImageView theaterIntro;
    private Animation theaterIntroAnimation;
    /**
     * Synchronized because LoadMusicTask adds to it on a background thread while playSound reads
     * it on the UI thread.
     */
    private Set<Integer> preparedSet = Collections.synchronizedSet(new HashSet<Integer>());
    private LoadMusicTask loadMusicTask;

    /**
     * The background sound is registered under getTag() with this URL string. onResume resumes it
     * with the same tag and string, so the two calls must stay in step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Background audio for the theater
        MediaController.getInstance().addSound(
                this.getTag(),                                              // tag
                getString(R.string.shoppingFragmentTheaterBackgroundAudioURL),// uri
                ABCSoundPlayer.SoundType.BACKGROUND,                        // type
                null                                                        // callback
        );
    }

    @Override
    protected void configureAnalytics() {
        // Add base UA
        super.configureAnalytics("native theater");

        // Add UA for the theater video list
        Event event = new Event("native member::native shop plaza::native theater::native theater video list");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        this.mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.shopping_theater_fragment, container, false);

        theaterIntro = (ImageView) view.findViewById(R.id.theaterIntro);
        moviesGridView = (GridView) view.findViewById(R.id.moviesGridView);

        moviesGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Position indexes the same movies array the adapter was built from, so grid
                // position and array index match. The id comes from the DTO because the adapter's
                // getItemId is always 0.
                String movieId = Integer.toString(shoppingTheaterDTO.movies[position].id);

                ShoppingTheaterMoviePlayerFragment shoppingTheaterMoviePlayerFragment = new ShoppingTheaterMoviePlayerFragment();
                Bundle bundle = new Bundle();
                // The player fragment receives the movie only as this string argument under the
                // key "movieId".
                bundle.putString("movieId", movieId);
                shoppingTheaterMoviePlayerFragment.setArguments(bundle);
                ((GenericShellActivity) getActivity()).replaceContentFragment(shoppingTheaterMoviePlayerFragment);
            }
        });

        // On long click play the movie's rollover sound
        moviesGridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parentView, View childView, int position, long id) {
                playSound(moviesAdapter.getItem(position));
                // Returning true marks the long press as consumed, so the item click handler does
                // not also fire and open the player.
                return true;
            }
        });

        // Must run after both views are found, since it sets the grid's adapter and animates
        // theaterIntro.
        getData();

        return view;
    }

    /**
     * Registers the movie's rollover sound first if the background task has not recorded it yet,
     * then resumes it by tag and URL. Once the id is in preparedSet, only the resume happens.
     */
    private void playSound(ShoppingTheaterFragmentDTO.Movies item) {
        String movieSound = getMovieSoundUri(item.id);
        if (!preparedSet.contains(item.id)) {
            MediaController.getInstance().addSound(
                    this.getTag(),
                    movieSound,
                    ABCSoundPlayer.SoundType.ROLLOVER,
                    null
            );
        }
        MediaController.getInstance().resume(this.getTag(),movieSound);
    }

    private String getMovieSoundUri(int id){
        // The id fills the format placeholder of the resource string, so movie id 3 yields that
        // URL with 3 substituted.
        return getString(R.string.theaterLetterRollOverAudioURL,id);
    }

    // Getting data from JSON File
    public void getData() {
        // Getting JSON from JSON file
        Gson gson = new Gson();
        String movieTheaterDataFile = "json/movie_theater.json";
        // The asset is parsed again on every onCreateView, so a recreated view gets a fresh DTO,
        // adapter and task.
        shoppingTheaterDTO = gson.fromJson(Utils.getStringFromAsset(movieTheaterDataFile), ShoppingTheaterFragmentDTO.class);

        // Loading the Movies GridView.
        moviesAdapter = new ShoppingTheaterFragmentAdapter(getActivity(), shoppingTheaterDTO.movies);
        moviesGridView.setAdapter(moviesAdapter);

        // The intro animation starts only after the adapter is set, so the grid is already
        // populated underneath.
        theaterIntroAnimation();

        loadMusicTask = new LoadMusicTask();
        // The movies array is passed as the task's varargs, which doInBackground walks in order.
        loadMusicTask.execute(shoppingTheaterDTO.movies);
    }

    //theaterIntro Animation
    public void theaterIntroAnimation() {
        // Bringing animation from xml
        theaterIntroAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.theater_intro_animation);
        theaterIntroAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // The intro image is hidden only when the animation finishes, so it stays in the
                // layout for the animation's full run.
                theaterIntro.setVisibility(View.GONE);
            }
        });

        theaterIntro.startAnimation(theaterIntroAnimation);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Uses the same tag and URL string that onCreate registered, so returning to the screen
        // restarts that background sound.
        MediaController.getInstance().resume(this.getTag(),getString(R.string.shoppingFragmentTheaterBackgroundAudioURL));
    }

    /**
     * cancel(false) does not interrupt the thread. The loop checks isCancelled before each movie,
     * so a registration already under way still completes.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The task reads the fragment's resources and tag, which it loses once detached; a view
        // created again starts a new task.
        loadMusicTask.cancel(false);
    }

    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }

    private void addRolloverSound(int soundId) {
        // Rollover audio for each movie in the grid
        MediaController.getInstance().addSound(
                this.getTag(),                // tag
                getMovieSoundUri(soundId),       // uri
                ABCSoundPlayer.SoundType.ROLLOVER, // type
                null
        );
        // The id is recorded only after addSound returns, so playSound can still register a sound
        // the task is adding at that moment.
        preparedSet.add(soundId);
    }

    /**
     * Calls addRolloverSound for every movie, including its getTag and getString calls, on the
     * background thread, until onDestroyView cancels it.
     */
    private class LoadMusicTask extends AsyncTask<ShoppingTheaterFragmentDTO.Movies, Void, Void> {
        @Override
        protected Void doInBackground(ShoppingTheaterFragmentDTO.Movies... params) {
            if (params != null) {
                for (ShoppingTheaterFragmentDTO.Movies movie : params) {
                    // Checked before each movie, so a cancel stops the loop at the next movie
                    // rather than midway through one.
                    if (isCancelled()) {
                        break;
                    }
                    addRolloverSound(movie.id);
                }
            }
            return null;
        }
    }
}
