/*
 * Base class for the app's popups. It strips the dialog title, sets the full-screen flag and
 * clears the window background before a subclass inflates its own view. For subclasses that report
 * isTrackable as true, onStart builds the event list and saves the current page info, onResume
 * sends the events, and onDestroy restores the saved page info. sendPopupResponse posts a popup's
 * result JSON to the popup response endpoint.
 */
package com.torvono.earlylearningacademy.popups;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class PopupDialogFragment extends DialogFragment {

    /**
     * Created afresh by configureAnalytics; subclasses add their events to it after calling super.
     */
    protected List<Event> mEventList;
    /**
     * Page info saved when the popup starts, so onDestroy can put it back once the popup is gone.
     */
    protected String mMainPageInfo;

    public PopupDialogFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must come before any content is set on the window, which is why
        // subclasses call this method before inflating.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Returns no view; subclasses discard this value and return their own inflated layout.
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the event list is rebuilt each time the popup returns to the
        // foreground, before onResume sends it.
        if(isTrackable()) {
            configureAnalytics();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if(isTrackable()) {
            AnalyticsController.trackEvent(mEventList);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(isTrackable()) {
            // Restores the page info captured in configureAnalytics, undoing any page change made
            // while the popup was showing.
            AnalyticsController.setPageInfo(mMainPageInfo);
        }
    }

    // Helper method to display popup with fewer arguments and hides the logic behind it.
    public void show(FragmentManager manager) {
        // A null tag is ignored by the subclasses here, which pass their own TAG to super.show.
        show(manager, null);
    }

    protected void sendPopupResponse(String popupType, JSONObject jObject) {

        // The popup type, for example "feedback" or "rateapp", is the only argument that fills the
        // endpoint URL.
        String[] args = new String[]{
                popupType
        };
        APIRequest request = new APIRequest(APIController.getInstance().getEndpoints().popupResponseURL, args, jObject, null);
        Logger.d(this.getTag(), "submitPopupResult: " + request.getArguments());
        APIController.getInstance().makeRequest(request);
    }

    protected void configureAnalytics() {
        mEventList = new ArrayList<>();
        mMainPageInfo = AnalyticsController.getPageInfo();
    }

    protected boolean isTrackable() {
        return false;
    }

    public interface OnDeclineListener {

        void onDecline();
    }

    public interface OnAffirmListener {

        void onAffirm();
    }
}
