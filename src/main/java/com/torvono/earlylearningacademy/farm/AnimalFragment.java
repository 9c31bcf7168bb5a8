/*
 * Shows one zoo or farm animal at a time from a list built once in onCreate, where every animal of
 * the requested type is read from the asset file and the starting animal is found by id or by
 * name. mAnimals, mIndex and mFactIndex are the shared state: configureAnalytics, showAnimal,
 * showFact, openPage and onClick all read the current animal as mAnimals.get(mIndex), so the list
 * must be filled before any of them runs. onCreateView picks the zoo or farm layout, sends every
 * button to the single onClick switch, and draws the starting animal. The arrow and fact buttons
 * move the two indexes with wrap-around arithmetic, and the activity buttons hand the animal's
 * stored URL to a WebFragment.
 */
package com.torvono.earlylearningacademy.farm;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One zoo or farm animal: video, sound, facts and its activities. The animals come from
 * json/animals.json, each with an id, a name and a type (1 = zoo, 2 = farm); the arrows step
 * through the animals of the same type.
 */
public class AnimalFragment extends GenericFragment implements View.OnClickListener {
    /**
     * Bundle keys: newInstance sets either ARG_ID or ARG_NAME, never both, and onCreate reads both
     * with the defaults -1 and null.
     */
    private static final String ARG_ID = "animalId";
    private static final String ARG_NAME = "animalName";
    private static final String ARG_TYPE = "type";
    /**
     * Any other type value selects the farm layout and the "native farm" analytics area.
     */
    private static final int TYPE_ZOO = 1;

    /**
     * Every id here must exist in both the zoo and farm layouts, because onCreateView calls
     * setOnClickListener on the findViewById result without a check.
     */
    private static final int[] BUTTON_IDS = { R.id.moviePlaybackButton, R.id.factButton, R.id.soundButton,
            R.id.navigateLeft, R.id.navigateRight, R.id.bookButton, R.id.gameButton, R.id.artButton,
            R.id.puzzleButton, R.id.animalFactPrevious, R.id.animalFactPlay, R.id.animalFactNext,
            R.id.animalFactClose };

    /**
     * Animals of mType in file order; the arrows wrap around this list.
     */
    private final List<JSONObject> mAnimals = new ArrayList<>();
    private int mType;
    /**
     * Position in mAnimals of the animal on screen.
     */
    private int mIndex;
    /**
     * Position in the current animal's "facts" array; the fact button resets it to 0.
     */
    private int mFactIndex;

    private VideoView mVideoView;
    private ImageView mVideoStill;
    private TextView mAnimalName;
    private View mFactContainer;
    private TextView mFactText;

    /**
     * Only the id is stored, so in onCreate the name test runs with null and never matches.
     */
    public static AnimalFragment newInstance(int animalId, int type) {
        Bundle args = new Bundle();
        args.putInt(ARG_ID, animalId);
        args.putInt(ARG_TYPE, type);
        AnimalFragment fragment = new AnimalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only the name is stored, so the id test runs with -1; the name is compared
     * case-insensitively.
     */
    public static AnimalFragment newInstance(String animalName, int type) {
        Bundle args = new Bundle();
        args.putString(ARG_NAME, animalName);
        args.putInt(ARG_TYPE, type);
        AnimalFragment fragment = new AnimalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mType = args.getInt(ARG_TYPE, TYPE_ZOO);
        int id = args.getInt(ARG_ID, -1);
        String name = args.getString(ARG_NAME);

        JSONArray animals = Utils.getJSONFromAsset("json/animals.json").optJSONArray("animals");
        for (int i = 0; i < animals.length(); i++) {
            JSONObject animal = animals.optJSONObject(i);
            if (animal.optInt("type") == mType) {
                // If several animals match, the last one wins because mIndex is overwritten; if
                // none match, mIndex stays 0, the first animal of the type. Example: name "Cow"
                // matches an entry named "cow".
                if (animal.optInt("id") == id || animal.optString("name").equalsIgnoreCase(name)) {
                    // The list size before the add is the index the animal is about to get.
                    mIndex = mAnimals.size();
                }
                mAnimals.add(animal);
            }
        }
    }

    @Override
    protected void configureAnalytics() {
        String area = mType == TYPE_ZOO ? "native zoo" : "native farm";
        super.configureAnalytics(area);

        // With a farm animal named "cow" the event name is "native member::native farm::native
        // farm::native cow".
        Event event = new Event("native member::" + area + "::" + area + "::native " + mAnimals.get(mIndex).optString("name"));
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(mType == TYPE_ZOO ? R.layout.zoo_animal_fragment : R.layout.farm_animal_fragment,
                container, false);
        mVideoView = (VideoView) view.findViewById(R.id.animalVideoView);
        mVideoStill = (ImageView) view.findViewById(R.id.videoStill);
        mAnimalName = (TextView) view.findViewById(R.id.animalName);
        mFactContainer = view.findViewById(R.id.animalFactContainer);
        mFactText = (TextView) view.findViewById(R.id.animalFactTextView);
        for (int id : BUTTON_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Puts the still image back over the finished video.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mVideoStill.setVisibility(View.VISIBLE);
            }
        });
        showAnimal();
        return view;
    }

    /**
     * Resets the screen to the current animal: stops any playing video, shows its still and title,
     * and hides the fact box. It is called when the view is created and after each arrow press.
     */
    private void showAnimal() {
        JSONObject animal = mAnimals.get(mIndex);
        mVideoView.stopPlayback();
        // "still" holds a drawable name that Utils turns into a resource id.
        mVideoStill.setImageResource(Utils.getDrawableResourceId(animal.optString("still")));
        mVideoStill.setVisibility(View.VISIBLE);
        mAnimalName.setText(animal.optString("title"));
        mFactContainer.setVisibility(View.GONE);
    }

    /**
     * Callers set mFactIndex first; the text comes from that entry of the current animal's facts.
     */
    private void showFact() {
        mFactText.setText(mAnimals.get(mIndex).optJSONArray("facts").optJSONObject(mFactIndex).optString("text"));
        mFactContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The sound is registered under this fragment's tag and then started through resume with the
     * same tag and uri.
     */
    private void playSound(String uri) {
        MediaController.getInstance().addSound(getTag(), uri, ABCSoundPlayer.SoundType.CONTENT, null);
        MediaController.getInstance().resume(getTag(), uri);
    }

    /**
     * The key is one of book, game, art or puzzle, and its value on the current animal is the URL
     * loaded. The cast requires the host activity to be a GenericShellActivity.
     */
    private void openPage(String key) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(
                WebFragment.builder().initUrl(mAnimals.get(mIndex).optString(key)).build());
    }

    @Override
    public void onClick(View v) {
        JSONObject animal = mAnimals.get(mIndex);
        // Read once for the fact-stepping cases below.
        int factCount = animal.optJSONArray("facts").length();
        switch (v.getId()) {
            case R.id.moviePlaybackButton:
                mVideoStill.setVisibility(View.GONE);
                // The animal's "video" value is passed through getCDN to build the URI that is
                // played.
                mVideoView.setVideoURI(Uri.parse(APIController.getInstance().getCDN(animal.optString("video"))));
                mVideoView.start();
                break;
            case R.id.soundButton:
                playSound(animal.optString("sound"));
                break;
            case R.id.factButton:
                mFactIndex = 0;
                showFact();
                break;
            case R.id.animalFactPrevious:
                // Adding factCount before subtracting keeps the sum non-negative so % wraps: with
                // 4 facts, index 0 becomes (0 + 4 - 1) % 4 = 3.
                mFactIndex = (mFactIndex + factCount - 1) % factCount;
                showFact();
                break;
            case R.id.animalFactNext:
                // With 4 facts, index 3 becomes (3 + 1) % 4 = 0.
                mFactIndex = (mFactIndex + 1) % factCount;
                showFact();
                break;
            case R.id.animalFactPlay:
                // Plays the "vo" audio of the fact currently shown.
                playSound(animal.optJSONArray("facts").optJSONObject(mFactIndex).optString("vo"));
                break;
            case R.id.animalFactClose:
                mFactContainer.setVisibility(View.GONE);
                break;
            case R.id.navigateLeft:
                // Same wrap as for facts: with 5 animals, index 0 becomes (0 + 5 - 1) % 5 = 4.
                mIndex = (mIndex + mAnimals.size() - 1) % mAnimals.size();
                showAnimal();
                break;
            case R.id.navigateRight:
                // With 5 animals, index 4 becomes 0.
                mIndex = (mIndex + 1) % mAnimals.size();
                showAnimal();
                break;
            case R.id.bookButton:
                openPage("book");
                break;
            case R.id.gameButton:
                openPage("game");
                break;
            case R.id.artButton:
                openPage("art");
                break;
            case R.id.puzzleButton:
                openPage("puzzle");
                break;
        }
    }
}
