/*
 * One-button, cancellable message popup whose coming-soon title and body reach PopupMessage
 * through the fragment arguments. On creation it registers a rollover audio clip with
 * MediaController under the fragment's tag. It plays the clip once the clip is prepared and
 * detaches every sound under that tag when the fragment detaches.
 */
package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;

public class PopupComingSoon extends PopupMessage {

    private static final String TAG = PopupComingSoon.class.getSimpleName();

    public static PopupComingSoon newInstance() {
        // Strings are resolved from the application context when the popup is built and stored as
        // plain text in the arguments, under the keys PopupMessage reads.
        CalleRelApplication context = CalleRelApplication.getInstance();
        PopupComingSoon frag = new PopupComingSoon();
        Bundle args = new Bundle();
        args.putString("title", context.getString(R.string.coming_soon_title));
        args.putString("body", context.getString(R.string.coming_soon_message));
        args.putBoolean("onebutton", true);
        frag.setCancelable(true);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getTag() is the tag the popup was shown with; addSound, resume and detachByTag all key
        // on it, so the clip must be added after show has assigned a tag.
        MediaController.getInstance()
                .addSound(
                        getTag(),
                        getString(R.string.comingSoonRollOverAudioURL),
                        ABCSoundPlayer.SoundType.CONTENT,
                        new ABCSoundPlayer.OnABCPreparedListener() {
                            @Override
                            public void onPrepared(ABCSoundPlayer mp) {
                                // Starts playback only once the player reports it is prepared,
                                // looking the clip up by the same tag and URL used to add it.
                                MediaController.getInstance().resume(PopupComingSoon.this.getTag(),
                                        getString(R.string.comingSoonRollOverAudioURL));
                            }
                        }
                );

    }

    @Override
    public void onDetach() {
        super.onDetach();
        MediaController.getInstance().detachByTag(getTag());
    }
}
