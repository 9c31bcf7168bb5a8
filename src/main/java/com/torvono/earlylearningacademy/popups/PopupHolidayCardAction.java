package com.torvono.earlylearningacademy.popups;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;

/**
 * Image-only popup. Tapping the background affirms, the close button dismisses, and an optional
 * voice-over plays while it is shown.
 */
public class PopupHolidayCardAction extends PopupDialogFragment {
    /**
     * The Constant TAG.
     */
    private static final String TAG = PopupHolidayCardAction.class.getSimpleName();

    /**
     * Held as fields, not in arguments, so they exist only on the instance built by newInstance.
     */
    private Bitmap backgroundBitmap;
    private Bitmap closeButtonBitmap;

    private String soundVO;
    private String mediaTag;

    /**
     * We need to communicate information outside of our fragment from time to time.
     */
    private OnAffirmListener mOnAffirmListener;

    /**
     * Public for the system, which recreates the popup through it; callers use newInstance.
     */
    public PopupHolidayCardAction() {}

    /**
     * A new instance for fragment PopupHolidayCardAction.
     *
     * @param backgroundBitmap The bitmap to display underneath the close button.
     * @param closeButtonBitmap The bitmap for the close button.
     *                          Will display at the top right of the popup, above background bitmap.
     * @param soundVO VO to play for this popup. Will not play if null.
     * @return the popup holiday card action
     */
    public static PopupHolidayCardAction newInstance(Bitmap backgroundBitmap, Bitmap closeButtonBitmap, String soundVO) {
        PopupHolidayCardAction frag = new PopupHolidayCardAction();

        frag.backgroundBitmap = backgroundBitmap;
        frag.closeButtonBitmap = closeButtonBitmap;
        frag.soundVO = soundVO;

        return frag;
    }

    /**
     * A popup the system recreates (after a configuration change or a process restore) has lost
     * its bitmaps, sound and listener, too large or not fit for the saved state, so it closes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    /**
     * On create view.
     *
     * @param inflater
     *          the inflater
     * @param container
     *          the container
     * @param savedInstanceState
     *          the saved instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.popup_holiday_card_action, container, false);

        ImageView background = (ImageView)v.findViewById(R.id.background);
        background.setImageBitmap(backgroundBitmap);
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Affirming does not dismiss the popup. The listener decides what follows.
                if(mOnAffirmListener != null) {
                    mOnAffirmListener.onAffirm();
                }
            }
        });

        ImageView closeButton = (ImageView)v.findViewById(R.id.closeButton);
        closeButton.setImageBitmap(closeButtonBitmap);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        if(soundVO != null) {
            // toString() gives a tag unique to this instance, and onPause uses it again to detach
            // the sound.
            mediaTag = toString();
            MediaController.getInstance().addSound(mediaTag, soundVO, ABCSoundPlayer.SoundType.CONTENT, null);
            // Runs on every view creation, so the sound is added and resumed again each time the
            // view is rebuilt.
            MediaController.getInstance().resume(mediaTag, soundVO);
        }
        return v;
    }

    /**
     * Detaches this popup's sound when the fragment pauses.
     */
    @Override
    public void onPause() {
        super.onPause();

        // mediaTag is still null here when no voice-over was given.
        MediaController.getInstance().detachByTag(mediaTag);
    }

    /**
     * Called when the fragment's view is destroyed; releases the bitmaps.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the references so the bitmaps can be collected. They are not reloaded if the view
        // is created again.
        backgroundBitmap = null;
        closeButtonBitmap = null;
    }

    /**
     * Sets the listener called when the background is clicked.
     *
     * @param listener the new on affirm listener
     */
    public void setOnAffirmListener(OnAffirmListener listener) {
        // Replaces any previous listener, and null makes background taps do nothing.
        mOnAffirmListener = listener;
    }
}
