/*
 * Gson mapping for one rotation entry, holding its id, status, assignment, tag and analytics tag
 * values, and whether to send analytics. LoginDTO keeps these entries in a map by string key.
 */
package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

public class RotationInfoDTO {
    /**
     * Reference values for status and tag; tags are numeric strings, with "0" for TAG_CONTROL and
     * "1" for TAG_TEST_1.
     */
    public static String STATUS_ACTIVE = "ACTIVE";
    public static String TAG_CONTROL = "0";
    public static String TAG_TEST_1 = "1";

    @SerializedName("id")
    public String id;

    @SerializedName("status")
    public String status;

    @SerializedName("rotation_assignment")
    public String rotationAssignment;

    @SerializedName("tag")
    public String tag;

    @SerializedName("tag_value")
    public String tagValue;

    @SerializedName("analytics_tag")
    public String analyticsTag;

    @SerializedName("analytics_tag_value")
    public String analyticsTagValue;

    /**
     * A primitive boolean, so a missing key leaves it false.
     */
    @SerializedName("send_analytics")
    public boolean sendAnalytics;

}
