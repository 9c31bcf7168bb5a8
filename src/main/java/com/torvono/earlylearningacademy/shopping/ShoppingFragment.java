/*
 * Builds the shop plaza map screen. onCreate hands a JSON asset to the inherited map setup through
 * setData with GenericMapDTO. configureAnalytics adds a base analytics context plus a legacy
 * free-play event for the plaza main page. The two public click handlers ignore their id argument
 * and replace the content with either a clothing web page or the theater grid. Both handlers cast
 * the host activity to GenericShellActivity, so the fragment assumes that host.
 */
package com.torvono.earlylearningacademy.shopping;

import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.shopping.theaterPage.ShoppingTheaterFragment;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;

import org.json.JSONObject;

public class ShoppingFragment extends GenericMapFragment implements LaunchOptions {

    private final String TAG = ShoppingFragment.class.getName();

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native shopping");
        // Assigned after the base call, so this string resource is what is left in place even if
        // the base call also sets the prefix.
        mAnalyticsPrefix = getString(R.string.anl_shopping_map_prefix);

        // Add UA for the shop plaza main page
        Event event = new Event("native member::native shop plaza::native shop plaza::native shop plaza main");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        // The list receives what copyFor returns for LEGACY, not the event object built above.
        this.mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JSONObject json = Utils.getJSONFromAsset("json/shopping.json");
        setData(json.toString(), GenericMapDTO.class);

    }

    @Override
    protected void populateMap() {
        super.populateMap();
    }

    public void clothingClick(String id) {
        // The constant comes first, so a null gender takes the else branch instead of throwing.
        // Any value other than exactly "M", such as "m" or "F", opens the clothingGirl URL.
        if ("M".equals(SessionController.getInstance().getCurrentUser().gender)) {
            ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.clothingBoy)).build());
        } else {
            ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.clothingGirl)).build());
        }

    }

    /**
     * The id is ignored, and each call builds a new theater fragment.
     */
    public void theaterClick(String id) {
        ((GenericShellActivity) getActivity()).replaceContentFragment(new ShoppingTheaterFragment());
    }

    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }

}
