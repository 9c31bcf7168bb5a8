/*
 * Gson mapping for the login response, holding the popup message, the go_to destination,
 * rotations, classroom data, cookies, user ids, subscription info and accounts. Two enums give
 * names to known popup and go_to strings. getMessageType turns the popup string into a
 * LoginMessage and falls back to MESSAGE_EMPTY.
 */
package com.torvono.earlylearningacademy.login;

import com.torvono.earlylearningacademy.utils.Utils;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class LoginDTO {

    /**
     * valueOf matches case-sensitively, so a popup string is recognized only if it equals one of
     * these constant names exactly.
     */
    public enum LoginMessage {
        MESSAGE_EMPTY,
        MESSAGE_POPUP_FEEDBACK,
        MESSAGE_POPUP_RATE,
        MESSAGE_POPUP_WELCOME_BACK,
        MESSAGE_QUEST;
    }

    /**
     * Named go_to locations; navigateTo itself stays a plain String and is not converted here.
     */
    public enum LoginGoTos {
        LOCATION_CLASS_LOGIN,
        LOCATION_TEACHER_REGPATH,
        LOCATION_TEACHER_HOME,
        LOCATION_PARENT_HOME,
        LOCATION_STUDENT_HOME,
        LOCATION_PARENT_REGPATH,
        LOCATION_LIBRARY_REGPATH,
        LOCATION_LIMITED_PARENT,
        LOCATION_LIMITED_PARENT_REGPATH,
        LOCATION_RENEW_SUBSCRIPTION,
        LOCATION_DISABLED,
        LOCATION_LIBRARY_HOME,
        LOCATION_TIMEOUT,
        LOCATION_OUT_OF_TIME,
        LOCATION_QUEST_1_LANDING,
        LOCATION_EFL_PARENT_REGPATH,
        LOCATION_TIME_LIMITED_HOME,
        LOCATION_UNHANDLED,
        LOCATION_ASSESSMENT_CENTER,
        LOCATION_UNSUB_ASSESSMENT_CENTER;
    }

    @SerializedName("popup")
    public String message;

    @SerializedName("go_to")
    public String navigateTo;

    /**
     * Rotation entries keyed by the string keys of the JSON object.
     */
    @SerializedName("rotations")
    public Map<String, RotationInfoDTO> rotations;

    @SerializedName("classroom_info")
    public Map<String, String> classroomInfo;

    @SerializedName("classroom_students")
    public Map<String, List<String>> classroomStudents;

    /**
     * Example: "MESSAGE_QUEST" gives MESSAGE_QUEST, while "quest" makes valueOf throw; the
     * exception is swallowed and the result is MESSAGE_EMPTY. Input that Utils.isEmpty reports as
     * empty skips valueOf entirely.
     */
    public static LoginMessage getMessageType(String msgStr) {
        LoginMessage msg = LoginMessage.MESSAGE_EMPTY;
        if (!Utils.isEmpty(msgStr)) {
            try {
                msg = LoginMessage.valueOf(msgStr);
            } catch (IllegalArgumentException iae) {
                // NOOP
            }
        }
        return msg;
    }

    /**
     * The response may carry a single cookie and a list of cookies, and both use the top-level
     * CookieDTO.
     */
    @SerializedName("cookie")
    public CookieDTO cookie;

    @SerializedName("cookies")
    public List<CookieDTO> cookies;

    @SerializedName("id")
    public String currentUserId;

    @SerializedName("master_id")
    public String masterAccountUserId;

    @SerializedName("master_account_type_string")
    public String masterAccountTypeString;

    @SerializedName("subscription_info")
    public SubscriptionInfoDTO subscriptionInfo;

    @SerializedName("accounts")
    public List<UserDTO> users;
}
