/*
 * Hosts the assessments scene inside the Unity-backed fragment base and asks for the
 * single-instance launch option. It also offers a static check of whether the session's assessment
 * rotation is active.
 */
package com.torvono.earlylearningacademy.parentHome;

import android.os.Bundle;

import com.torvono.earlylearningacademy.controller.SessionController;
import com.torvono.earlylearningacademy.generic.FragmentFlags;
import com.torvono.earlylearningacademy.generic.LaunchOptions;
import com.torvono.earlylearningacademy.login.RotationInfoDTO;
import com.torvono.earlylearningacademy.unity.UnityFragment;

public class AssessmentCenterFragment extends UnityFragment implements LaunchOptions
{
    private static final String TAG = AssessmentCenterFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mScene = "AssessmentsMain";
    }

    @Override
    public int getOptions()
    {
        return FragmentFlags.SINGLE_INSTANCE;
    }

    /**
     * Returns true only when the session holds rotation info whose tag, tag value and status all
     * match, ignoring case. A null record gives false, and so does a null field, because each
     * constant is the receiver of equalsIgnoreCase.
     */
    public static boolean isUnityAssessmentRotationActive() {
        RotationInfoDTO rotationInfo = SessionController.getInstance().getRotationInfo("assessment20151210");

        return (rotationInfo != null && "assessment20151210".equalsIgnoreCase(rotationInfo.tag)
                && RotationInfoDTO.TAG_TEST_1.equalsIgnoreCase(rotationInfo.tagValue)
                && RotationInfoDTO.STATUS_ACTIVE.equalsIgnoreCase(rotationInfo.status));
    }
}
