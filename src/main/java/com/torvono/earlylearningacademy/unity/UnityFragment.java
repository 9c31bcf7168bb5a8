/*
 * Factories put a scene name and an optional parameter into the fragment arguments, and onCreate
 * copies them into mScene and mParam. Each onCreateView detaches the shared player view from its
 * current parent, fills a new frame with it and sends LoadScene to the Unity object. onResume and
 * onPause resume and pause that same player, and toggleLanguage pushes the session's current
 * language. With no player every step is skipped and the screen is an empty frame.
 */
package com.torvono.earlylearningacademy.unity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.BaseFragment;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.utils.Logger;
import com.unity3d.player.UnityPlayer;

/**
 * Hosts the one shared player (CalleRelApplication.mUnityPlayer) and has it load mScene. A scene
 * parameter (a subject page's node id, an activity URL) follows the scene name after the first
 * comma of the LoadScene message.
 */
public class UnityFragment extends BaseFragment {
    private static final String TAG = UnityFragment.class.getSimpleName();
    /**
     * Name of the Unity-side object that receives both LoadScene and SetLanguage.
     */
    private static final String UNITY_OBJECT = "AppController";
    private static final String ARG_SCENE = "scene";
    private static final String ARG_PARAM = "param";

    protected String mScene;
    private String mParam;

    public static UnityFragment newSubjectPageFragment(String nodeId) {
        return withScene(new UnityFragment(), "SubjectPage", nodeId);
    }

    /**
     * Generic so a subclass factory gets its own type back, as UnityActivityFragment.newInstance
     * does; a null param is stored too and later means no comma.
     */
    protected static <T extends UnityFragment> T withScene(T fragment, String scene, String param) {
        Bundle args = new Bundle();
        args.putString(ARG_SCENE, scene);
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields keep their current values; a subclass that assigns mScene
        // after this call, as AppInitFragment does, overrides whatever was read.
        if (getArguments() != null) {
            mScene = getArguments().getString(ARG_SCENE);
            mParam = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(getActivity());
        UnityPlayer player = CalleRelApplication.mUnityPlayer;
        if (player != null) {
            // The player view moves from the previous Unity screen to this one.
            if (player.getParent() != null) {
                ((ViewGroup) player.getParent()).removeView(player);
            }
            frame.addView(player, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // E.g. scene "SubjectPage" with node id "42" gives "SubjectPage,42"; with a null param
            // it is just "SubjectPage".
            String scene = mParam == null ? mScene : mScene + "," + mParam;
            Logger.d(TAG, "LoadScene " + scene);
            // Sent on every view creation, so a fragment whose view is rebuilt asks for its scene
            // again.
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "LoadScene", scene);
        }
        return frame;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (CalleRelApplication.mUnityPlayer != null) {
            CalleRelApplication.mUnityPlayer.resume();
        }
    }

    @Override
    public void onPause() {
        // The player is paused before super.onPause, the reverse of the order onResume uses.
        if (CalleRelApplication.mUnityPlayer != null) {
            CalleRelApplication.mUnityPlayer.pause();
        }
        super.onPause();
    }

    @Override
    public void toggleLanguage() {
        if (CalleRelApplication.mUnityPlayer != null) {
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, "SetLanguage",
                    SessionController.getInstance().getCurrentUserLanguage());
        }
    }
}
