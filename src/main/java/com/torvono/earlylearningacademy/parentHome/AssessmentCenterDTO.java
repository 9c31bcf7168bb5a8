/*
 * Gson model for the assessment_center_info object of a JSON payload, holding two flags read from
 * show_button and has_access.
 */
package com.torvono.earlylearningacademy.parentHome;

import com.google.gson.annotations.SerializedName;

public class AssessmentCenterDTO {
    @SerializedName("assessment_center_info")
    public AssessmentCenterInfo assessmentCenterInfo;

    public class AssessmentCenterInfo {
        @SerializedName("show_button")
        public boolean showButton;
        @SerializedName("has_access")
        public boolean hasAccess;
    }
}
