/*
 * Pet shop map screen. onCreate loads the shoppingpets JSON asset into the inherited map through
 * setData with GenericMapDTO. configureAnalytics layers one legacy free-play event for the pet
 * shop main page on top of the shared "native shopping" base. getOptions returns SINGLE_INSTANCE,
 * like its sibling shop screens.
 */
package com.torvono.earlylearningacademy.shopping;

import android.os.Bundle;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.torvono.earlylearningacademy.generic.GenericMapFragment;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.utils.Utils;

import org.json.JSONObject;

public class ShoppingPetsFragment extends GenericMapFragment implements LaunchOptions {

    private static final String TAG = ShoppingPetsFragment.class.getSimpleName();

    @Override
    protected void configureAnalytics() {
        // Add base UA
        super.configureAnalytics("native shopping");

        // Add UA for the pet shop main page
        Event event = new Event("native member::native shop plaza::native pet shop::native pet shop main");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        // As in the other shops, only the LEGACY copy of the event is queued.
        this.mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JSONObject json = Utils.getJSONFromAsset("json/shoppingpets.json");
        // The JSONObject is serialized straight back to a string for setData, which expects text
        // and a DTO class.
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }

}
