/*
 * Keeps one UnityPlayer in the static CalleRelApplication.mUnityPlayer, shared across instances of
 * this activity. onCreate either builds and initializes that player or, when one already exists,
 * forwards the incoming data and extras to the running instance and finishes. The running instance
 * then gets them in onNewIntent. The keepUnity flag links the two paths, so only the instance that
 * built the player quits it in onDestroy.
 */
package com.torvono.earlylearningacademy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.utils.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the UnityPlayer kept in CalleRelApplication.mUnityPlayer. A new instance that finds a
 * player already present hands its intent to the existing instance and finishes, so no second
 * player is created.
 */
public class MainActivity extends GenericShellActivity {
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Set only on the forwarding path, so this short-lived instance's onDestroy leaves the shared
     * player running.
     */
    private boolean keepUnity = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (CalleRelApplication.mUnityPlayer != null) {
            super.onCreate(savedInstanceState);
            keepUnity = true;

            Intent intent = new Intent(CalleRelApplication.getInstance(), MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP hands the intent to the existing MainActivity through
            // onNewIntent instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setData(getIntent().getData());
            intent.putExtras(getIntent());
            startActivity(intent);
            finish();

        } else {
            super.onCreate(savedInstanceState);
            // stopActivityLoading is inherited and read after super.onCreate; when it is set, no
            // player is built and the static field stays null.
            if (!stopActivityLoading) {
                CalleRelApplication.mUnityPlayer = new UnityPlayer(this);
                // Reads gles_mode from the player's own settings, falling back to 1, and sets
                // hide_status_bar before init uses them.
                int glesMode = CalleRelApplication.mUnityPlayer.getSettings().getInt("gles_mode", 1);
                CalleRelApplication.mUnityPlayer.getSettings().putBoolean("hide_status_bar", true);
                CalleRelApplication.mUnityPlayer.init(glesMode, false);
                Logger.d(TAG, "Creating unity player: " + CalleRelApplication.mUnityPlayer.hashCode());
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // if not the "parent" intent, pop fragment stack and remove ticketMessage
        if (intent.getData() == null && !CalleRelApplication.ACTION_EXCEPTION.equals(intent.getAction())) {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, returning to
            // the base content.
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            hideTicketMachine();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling the static field after quit sends the next onCreate down the creating path
        // again.
        if (CalleRelApplication.mUnityPlayer != null && !keepUnity) {
            Logger.d(TAG, "Destroying unity player: " + CalleRelApplication.mUnityPlayer.hashCode());
            CalleRelApplication.mUnityPlayer.quit();
            CalleRelApplication.mUnityPlayer = null;
        }
    }
}
