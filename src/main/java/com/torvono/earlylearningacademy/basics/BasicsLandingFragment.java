/*
 * Builds the basics landing screen of eight image tiles whose pictures and targets are chosen by
 * string resources. For each position, onCreateView reads the drawable name and resolves it to an
 * id, hiding the tile when none is found. Otherwise it sizes the tile and, if SCREENS lists that
 * name, tags it with the target screen's name and listens for clicks. onClick turns the tag into a
 * deep link and starts an ACTION_VIEW intent with it.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Utils;

/**
 * Basics landing: a reading row (positions a to d) and a math row (e to h). The string
 * basics_generic_pos_x names the basics_landing_* drawable shown at position x; an empty name
 * hides that tile. A tile opens its basics screen through a deep link.
 */
public class BasicsLandingFragment extends GenericFragment implements LaunchOptions, View.OnClickListener {

    /**
     * Width and height passed to DisplayHelper.setScaledSize for every shown tile.
     */
    private static final int TILE_SIZE = 200;

    /**
     * Prefix to which onClick appends the clicked tile's screen name.
     */
    private static final String DEEP_LINK = "aofl://learning-app.example/MainActivity#.basics.";

    /**
     * TILE_IDS and TILE_NAMES pair by index: the view at index i takes its drawable name from the
     * string at index i.
     */
    private static final int[] TILE_IDS = {
            R.id.iv_basics_generic_pos_a, R.id.iv_basics_generic_pos_b, R.id.iv_basics_generic_pos_c,
            R.id.iv_basics_generic_pos_d, R.id.iv_basics_generic_pos_e, R.id.iv_basics_generic_pos_f,
            R.id.iv_basics_generic_pos_g, R.id.iv_basics_generic_pos_h };

    private static final int[] TILE_NAMES = {
            R.string.basics_generic_pos_a, R.string.basics_generic_pos_b, R.string.basics_generic_pos_c,
            R.string.basics_generic_pos_d, R.string.basics_generic_pos_e, R.string.basics_generic_pos_f,
            R.string.basics_generic_pos_g, R.string.basics_generic_pos_h };

    /**
     * Tile drawable name, then the basics screen it opens.
     */
    private static final String[][] SCREENS = {
            { "basics_landing_english_sounds", "BasicsEnglishSoundsFragment" },
            { "basics_landing_topics", "BasicsTopicFragment" },
            { "basics_landing_books", "BasicsBookFragment" },
            { "basics_landing_one_to_five", "BasicsNumberFragment" },
            { "basics_landing_one_to_ten", "NumbersOneToTenFragment" },
            { "basics_landing_eleven_to_twenty", "NumbersElevenToTwentyFragment" },
            { "basics_landing_twentyone_to_hundred", "NumbersTwentyOneToHundredFragment" } };

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");

        Event legacyEvent = new Event("native member::native classroom::native basics::native basics main");
        legacyEvent.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(legacyEvent.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basic_landing_fragment, container, false);

        for (int i = 0; i < TILE_IDS.length; i++) {
            ImageView tile = (ImageView) view.findViewById(TILE_IDS[i]);
            String name = getString(TILE_NAMES[i]);
            // An id of 0 means the name matched no drawable. The tile is then GONE and gets no
            // size, margin or listener.
            int resId = Utils.getDrawableResourceId(name);
            if (resId == 0) {
                tile.setVisibility(View.GONE);
                continue;
            }
            tile.setImageResource(resId);
            DisplayHelper.getInstance().setScaledSize(TILE_SIZE, TILE_SIZE, tile);
            DisplayHelper.getInstance().setScaledMargin(10, 10, 10, 10, tile);
            // The whole of SCREENS is scanned, so a name listed more than once keeps the last tag.
            // A shown tile whose name is not listed gets no listener and does nothing when tapped.
            for (String[] screen : SCREENS) {
                if (screen[0].equals(name)) {
                    tile.setTag(screen[1]);
                    tile.setOnClickListener(this);
                }
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With the tag BasicsBookFragment, the string passed to Utils.formatAoflUrl is DEEP_LINK
        // followed by BasicsBookFragment, and its result is parsed as the intent's data.
        intent.setData(Uri.parse(Utils.formatAoflUrl(DEEP_LINK + v.getTag())));
        // If no Activity resolves this intent, startActivity throws ActivityNotFoundException.
        startActivity(intent);
    }

    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }
}
