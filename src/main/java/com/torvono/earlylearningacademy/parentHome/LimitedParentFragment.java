/*
 * Builds the limited parent home by inflating the layout, filling two body texts from string
 * resources and wiring three image buttons. Learning path and classroom each show a popup through
 * the fragment manager. Lessons replaces the shell's content with a web page loaded from the
 * myLessons string resource.
 */
package com.torvono.earlylearningacademy.parentHome;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.BaseFragment;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.GenericShellActivity;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.popups.PopupLimitedParentClassroom;
import com.torvono.earlylearningacademy.popups.PopupLimitedParentLearningPath;
import com.torvono.earlylearningacademy.web.WebFragment;

/**
 * Limited Parent Home.
 * <p/>
 * This fragment inflates limited parents home xml {@link R.layout#limited_parent_hompage_fragment}.
 */
public class LimitedParentFragment extends BaseFragment implements LaunchOptions {
    private static final String TAG = LimitedParentFragment.class.getName();
    ABCImageView mLearningPath;
    ABCImageView mClassroom;
    ABCImageView mLessons;
    GenericShellActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.limited_parent_hompage_fragment, container, false);
        mLearningPath = (ABCImageView) rootView.findViewById(R.id.learningpath);
        mClassroom = (ABCImageView) rootView.findViewById(R.id.classroom);
        mLessons = (ABCImageView) rootView.findViewById(R.id.lessons);
        // The body texts are set in code from string resources rather than left to the layout, and
        // the same local txt is reused for both views.
        TextView txt = (TextView) rootView.findViewById(R.id.limitedBody1);
        txt.setText(R.string.limited_parent_account_body1);
        txt = (TextView) rootView.findViewById(R.id.limitedBody2);
        txt.setText(R.string.limited_parent_account_body2);
        mLearningPath.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates a fresh popup through newInstance and shows it with this
                // fragment's manager.
                PopupLimitedParentLearningPath.newInstance().show(getFragmentManager());
            }
        });
        mClassroom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupLimitedParentClassroom.newInstance().show(getFragmentManager());
            }
        });
        mLessons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is read through the application singleton. The cast means the host
                // activity must be a GenericShellActivity, or the tap throws ClassCastException.
                String url = CalleRelApplication.getInstance().getString(R.string.myLessons);
                ((GenericShellActivity) getActivity()).replaceContentFragment(WebFragment.builder().initUrl(url).build());
            }
        });
        return rootView;
    }

    @Override
    public int getOptions() {
        return FragmentFlags.ROOT;
    }
}
