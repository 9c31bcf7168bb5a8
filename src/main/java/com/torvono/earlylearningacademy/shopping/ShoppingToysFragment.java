/*
 * Toy store map screen. onCreate feeds the shoppingtoys JSON asset to setData as a GenericMapDTO.
 * configureAnalytics pairs the common "native shopping" base with one legacy free-play event for
 * the toy store main page. getOptions marks it SINGLE_INSTANCE, as the other shop fragments do.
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

public class ShoppingToysFragment extends GenericMapFragment implements LaunchOptions {

    private static final String TAG = ShoppingToysFragment.class.getSimpleName();

    @Override
    protected void configureAnalytics() {
        // Add base UA
        super.configureAnalytics("native shopping");

        // Add UA for the toy store main page
        Event event = new Event("native member::native shop plaza::native toy store::native toy store main");
        event.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        // The list gets the event's LEGACY copy rather than the original.
        this.mEventList.add(event.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        JSONObject json = Utils.getJSONFromAsset("json/shoppingtoys.json");
        // The asset's JSON is converted back to text because setData parses it again into the
        // given DTO class.
        setData(json.toString(), GenericMapDTO.class);
    }

    @Override
    public int getOptions() {
        return FragmentFlags.SINGLE_INSTANCE;
    }

}
