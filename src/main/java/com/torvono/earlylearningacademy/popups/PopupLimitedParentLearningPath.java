package com.torvono.earlylearningacademy.popups;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.R;

/**
 * The Class PopupLimitedParentLearningPath.
 */
public class PopupLimitedParentLearningPath extends PopupDialogFragment {
    /**
     * The Constant TAG.
     */
    private static final String TAG = PopupLimitedParentLearningPath.class.getName();

    /**
     * A new instance for fragment PopupLimitedParentLearningPath.
     *
     * @return the popup limited parent learningpath
     */
    public static PopupLimitedParentLearningPath newInstance() {
        // Uses the implicit public no-argument constructor, which the framework also uses to
        // recreate the fragment.
        PopupLimitedParentLearningPath frag = new PopupLimitedParentLearningPath();

        return frag;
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
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Static layout only. No listeners or text are set here.
        final View v = inflater.inflate(R.layout.popup_limited_parent_learningpath, container, false);

        return v;
    }

    /**
     * Show.
     *
     * @param manager
     *          the manager
     * @param tag
     *          the tag
     */
    @Override
    public void show(final FragmentManager manager, final String tag) {
        // The caller's tag is ignored. The popup always registers under TAG, the full class name.
        super.show(manager, TAG);
    }

    /**
     * On create.
     *
     * @param savedInstanceState
     *          the saved instance state
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // Adds nothing to the base behaviour.
        super.onCreate(savedInstanceState);
    }
}
