/*
 * Furniture store map screen, built the same way as the plaza map. onCreate passes the
 * shoppingfurniture JSON asset to setData as a GenericMapDTO. configureAnalytics adds the shared
 * "native shopping" context and one legacy free-play event for the store's main page. getOptions
 * reports SINGLE_INSTANCE.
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

public class ShoppingFurnitureFragment extends GenericMapFragment implements LaunchOptions {

    private static final String TAG = ShoppingFurnitureFragment.class.getSimpleName();

    @Override
    protected void configureAnalytics() {
        // Add base UA
        super.configureAnalytics("native shopping");

        // Add UA for the furniture store main page
        Event event = new Event("native member::native shop plaza::native furniture store::native furniture store main");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        // The event is added as its LEGACY copy, matching the other shop screens.
        this.mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JSONObject json = Utils.getJSONFromAsset("json/shoppingfurniture.json");
        // The asset is parsed to a JSONObject and then turned back into a string, because setData
        // takes text plus the DTO class.
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }

}
