/*
 * Shows a seven-column grid of English-sound pictures and ties each cell to a web page and a short
 * audio clip. onCreate registers one rollover clip per picture with the shared MediaController
 * under this fragment's tag. onCreateView loads the picture resource ids, sizes the rows so the
 * grid fills the space below the header, and wires the tap and long-press handlers. A tap goes
 * through navigate, which replaces the host's content with a WebFragment, and a long press goes
 * through longClick, which passes the matching clip to MediaController. The order of the resource
 * array, the grid positions and the case numbers in both switches must all stay in step.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.analytics.Event;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericFragment;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.web.WebFragment;

public class BasicsEnglishSoundsFragment extends GenericFragment {

    /**
     * Sets the grid's column count and also turns the cell count into a row count, so changing it
     * changes the height each cell gets.
     */
    private final int NUM_COLS = 7;
    /**
     * Natural height of the header text, measured in onCreateView and taken off the content height
     * before the rest is split among rows.
     */
    private int mHeaderHeight;
    /**
     * Height in pixels handed to the adapter for each cell; it is recomputed on every
     * onCreateView.
     */
    private int mResizeValue;
    /**
     * Row count from integer division of the padded cell count, so a partial last row is dropped;
     * for example, 25 cells give 3.
     */
    private int mRows;
    /**
     * Bottom grid margin, read from resources in pixels by getDimension and later passed through
     * DisplayHelper.toPx.
     */
    private int mMarginBottom;
    private int mOffset;
    private TextView tvHeader;
    private static final String TAG = BasicsEnglishSoundsFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each clip is registered under this fragment's tag plus the clip's string, and longClick
        // passes the same pair, so adding or removing an entry here needs the matching case there.
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsBeeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsMoonRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsShellRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsEightRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsEyeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsOvalRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsEarRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsAirplaceRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsOrangeRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsThumbRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsBookRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsChairRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsCarRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsSawRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsRingRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsFeatherRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsTreasureRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsOwlRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsBirdRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsCoinRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);
        MediaController.getInstance().addSound(getTag(), getString(R.string.basicsEnglishSoundsBananaRollOverAudioURL), ABCSoundPlayer.SoundType.ROLLOVER, null);


        // A retained instance is not recreated with its activity, so onCreate, and with it this
        // clip registration, does not run again on a configuration change.
        setRetainInstance(true);
    }

    @Override
    protected void configureAnalytics() {
        super.configureAnalytics("native basics");

        Event eventPathLegacy = new Event("native member::native classroom::native basics::native more english sounds");
        eventPathLegacy.setLearningMode(AnalyticsController.LearningMode.FREE_PLAY);
        mEventList.add(eventPathLegacy.copyFor(AnalyticsController.AnalyticsType.LEGACY));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.basic_generic_grid_fragment, container, false);
        mMarginBottom = (int) getResources().getDimension(R.dimen.basics_grid_view_margin_bottom);
        tvHeader = (TextView) v.findViewById(R.id.tv_header);
        tvHeader.setText(getActivity().getResources().getString(R.string.basics_header_english_sounds));
        GridView gv = (GridView) v.findViewById(R.id.gv);
        gv.setNumColumns(NUM_COLS);
        // The array holds picture resource ids in display order, and that order is what gives each
        // position its meaning in navigate and longClick.
        TypedArray typedArray = getResources().obtainTypedArray(R.array.arryBasicsEnglishSounds);
        int len = typedArray.length() + 4;//padding at the end of grid view
        int[] arrayIds = new int[len];

        // Only the array's real entries are read; the padding slots stay 0 (blank cells).
        for (int i = 0; i < typedArray.length(); i++) {
            // getResourceId returns the default 0 for an entry that is not a resource reference,
            // so such an entry reaches the adapter with the same value as a padding slot.
            arrayIds[i] = typedArray.getResourceId(i, 0);
        }
        // recycle releases the TypedArray, so it has to come after the loop, which is the only
        // reader.
        typedArray.recycle();

        // If the array held 21 entries, len is 25 and mRows is 25 / 7 = 3. The array needs at
        // least 3 entries for len to reach 7; with fewer, mRows is 0 and the division on the
        // following lines throws ArithmeticException.
        mRows = len / NUM_COLS;

        // A MeasureSpec of 0 is UNSPECIFIED on both axes, so the header is measured at its natural
        // size even though layout has not run yet, which makes getMeasuredHeight usable on the
        // next line.
        tvHeader.measure(0, 0);
        mHeaderHeight = tvHeader.getMeasuredHeight();
        // Splits the space below the header evenly across mRows and takes the converted bottom
        // margin off each share. For example, a content height of 1000, a header of 100 and 3 rows
        // give 300 per row before the margin, and the next line removes a further 20 converted by
        // toPx.
        mResizeValue = ((DisplayHelper.getInstance().getContentHeight() - mHeaderHeight) / mRows) - DisplayHelper.toPx(mMarginBottom);
        mResizeValue -= DisplayHelper.toPx(20);
        // The adapter gets the padded array, so every cell past the real entries carries id 0.
        BasicsGenericAdapter bga = new BasicsGenericAdapter(getActivity(), arrayIds, mResizeValue, true);

        gv.setAdapter(bga);
        // Taps pass the raw grid position straight to navigate, so padding cells and any position
        // without a case do nothing.
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(TAG, "gridview item click");
                navigate(position);
            }
        });

        // Returning true marks the long press as handled, so the item click listener does not also
        // fire for the same press.
        gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.e(TAG, "gridview item long click" + position);
                longClick(position);
                return true;
            }
        });
        // Only ACTION_MOVE is consumed, which stops the grid from scrolling while down and up
        // events still pass through, so taps and long presses reach the item listeners.
        gv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
        return v;
    }

    /**
     * Maps a grid position to its page string and swaps the host's content for a WebFragment built
     * from it. The host activity must be a GenericShellActivity or the cast throws
     * ClassCastException. Positions outside 0 to 20 match no case and leave the screen unchanged.
     */
    private void navigate(int pos) {

        switch (pos) {
            case 0:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsBee)).build());
                break;
            case 1:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsMoon)).build());
                break;
            case 2:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsShell)).build());
                break;
            case 3:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsEight)).build());
                break;
            case 4:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsEye)).build());
                break;
            case 5:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsOval)).build());
                break;
            case 6:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsEar)).build());
                break;
            case 7:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsAirplace)).build());
                break;
            case 8:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsOrange)).build());
                break;
            case 9:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsThumb)).build());
                break;
            case 10:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsBook)).build());
                break;
            case 11:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsChair)).build());
                break;
            case 12:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsCar)).build());
                break;
            case 13:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsSaw)).build());
                break;
            case 14:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsRing)).build());
                break;
            case 15:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsFeather)).build());
                break;
            case 16:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsTreasure)).build());
                break;
            case 17:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsOwl)).build());
                break;
            case 18:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsBird)).build());
                break;
            case 19:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsCoin)).build());
                break;
            case 20:
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(getString(R.string.basicsEnglishSoundsBanana)).build());
                break;


        }
    }

    /**
     * Passes this fragment's tag and the clip string registered in onCreate to
     * MediaController.resume for the pressed position. The case numbers must match navigate and
     * the resource array order, and any other position does nothing.
     */
    private void longClick(int pos) {

        switch (pos) {
            case 0:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsBeeRollOverAudioURL));
                break;
            case 1:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsMoonRollOverAudioURL));
                break;
            case 2:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsShellRollOverAudioURL));
                break;
            case 3:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsEightRollOverAudioURL));
                break;
            case 4:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsEyeRollOverAudioURL));
                break;
            case 5:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsOvalRollOverAudioURL));
                break;
            case 6:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsEarRollOverAudioURL));
                break;
            case 7:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsAirplaceRollOverAudioURL));
                break;
            case 8:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsOrangeRollOverAudioURL));
                break;
            case 9:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsThumbRollOverAudioURL));
                break;
            case 10:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsBookRollOverAudioURL));
                break;
            case 11:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsChairRollOverAudioURL));
                break;
            case 12:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsCarRollOverAudioURL));
                break;
            case 13:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsSawRollOverAudioURL));
                break;
            case 14:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsRingRollOverAudioURL));
                break;
            case 15:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsFeatherRollOverAudioURL));
                break;
            case 16:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsTreasureRollOverAudioURL));
                break;
            case 17:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsOwlRollOverAudioURL));
                break;
            case 18:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsBirdRollOverAudioURL));
                break;
            case 19:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsCoinRollOverAudioURL));
                break;
            case 20:
                MediaController.getInstance().resume(getTag(), getString(R.string.basicsEnglishSoundsBananaRollOverAudioURL));
                break;


        }
    }
}
