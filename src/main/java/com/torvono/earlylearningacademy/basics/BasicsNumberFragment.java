/*
 * Shows three number-range pictures, plays an intro clip when the view is created, opens a range's
 * link on tap and plays that range's clip on long press. onCreate registers four rollover clips
 * with MediaController under this fragment's tag, and onCreateView and onLongClick later pass the
 * same tag and strings to resume. The fragment is its own click and long-click listener, so both
 * handlers pick the action from the id of the view that was touched.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.utils.Utils;

public class BasicsNumberFragment extends GenericFragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Width and height given to each of the three image views through setScaledSize.
     */
    private int scaleSize = 275;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaController.getInstance().addSound(getTag(), getString(R.string.numbersOneToFiveRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.numbersSixToTenRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.numbersElevenToTwentyRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.numbersIntroRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        // A retained instance is not recreated with its activity, so the clip registration above
        // does not run again on a configuration change.
        setRetainInstance(true);
    }
    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");

        Event eventPathLegacy = new Event("native member::native classroom::native basics::native numbers");
        eventPathLegacy.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(eventPathLegacy.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.basic_numbers, container, false);
        // The intro clip is requested each time the view is created, including when the fragment
        // returns from the back stack, and it uses the registration already done in onCreate.
        MediaController.getInstance().resume(getTag(),getString(R.string.numbersIntroRollOverAudioURL));

        CustomNetworkImageViewWithText iv1 = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv1);
        CustomNetworkImageViewWithText iv2 = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv2);
        CustomNetworkImageViewWithText iv3 = (CustomNetworkImageViewWithText) v.findViewById(R.id.iv3);

        iv1.setScaledSize(scaleSize, scaleSize);
        iv2.setScaledSize(scaleSize, scaleSize);
        iv3.setScaledSize(scaleSize, scaleSize);

        iv1.setOnClickListener(this);
        iv2.setOnClickListener(this);
        iv3.setOnClickListener(this);

        iv1.setOnLongClickListener(this);
        iv2.setOnLongClickListener(this);
        iv3.setOnLongClickListener(this);

        return v;
    }

    /**
     * Opens the URL with an ACTION_VIEW intent in whichever app handles it, and stops without
     * opening anything when Utils.isEmpty reports the string as empty. If no app can handle the
     * parsed URI, startActivity throws ActivityNotFoundException.
     */
    private void goToActivity(String url) {
        if (Utils.isEmpty(url))
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv1:
                String url1 = Utils.formatAoflUrl(getString(R.string.numbersOneToFive));
                goToActivity(url1);
                break;
            case R.id.iv2:
                String url2 = Utils.formatAoflUrl(getString(R.string.numbersSixToTen));
                goToActivity(url2);
                break;
            case R.id.iv3:
                String url3 = Utils.formatAoflUrl(getString(R.string.numbersElevenToTwenty));
                goToActivity(url3);
                break;
        }
    }


    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.iv1:
                MediaController.getInstance().resume(getTag(),getString(R.string.numbersOneToFiveRollOverAudioURL));
                break;
            case R.id.iv2:
                MediaController.getInstance().resume(getTag(),getString(R.string.numbersSixToTenRollOverAudioURL));
                break;
            case R.id.iv3:
                MediaController.getInstance().resume(getTag(),getString(R.string.numbersElevenToTwentyRollOverAudioURL));
                break;
        }
        return true;
    }
}
