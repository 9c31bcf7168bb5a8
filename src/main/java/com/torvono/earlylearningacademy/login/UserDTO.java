/*
 * Holds one user's account record as Gson fills it from JSON, each annotated field bound to the
 * named key, plus a login destination set separately through setLoginGoTo. The predicate methods
 * classify the account by comparing the type string against the class's constants. isDemoAccount
 * and isExpiredAccount also read the login destination, so until setLoginGoTo is called they see
 * null and return false.
 */
package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserDTO {

    public static final String FEMALE = "F";
    public static final String MALE = "M";
    public static final String NEUTRAL = "N";

    public static final String TEACHER_RANDOM = "TEACHER_RANDOM";
    public static final String TEACHER_WHITE = "TEACHER_WHITE";
    public static final String TEACHER_BLACK = "TEACHER_BLACK";
    public static final String TEACHER_ASIAN = "TEACHER_ASIAN";
    public static final String TEACHER_LATIN = "TEACHER_LATIN";

    @SerializedName("id")
    public String userId;

    @SerializedName("avatar")
    public String avatarUrl;

    @SerializedName("firstname")
    public String firstName;

    @SerializedName("lastname")
    public String lastName;

    @SerializedName("points")
    public int totalTickets;

    @SerializedName("cookie")
    public CookieDTO cookie;

    @SerializedName("type_of_account")
    public String type;

    /**
     * Wrapper Booleans stay null when the JSON omits the key, so callers must tell a missing value
     * from false; primitive fields such as points and birthdate stay 0 instead.
     */
    @SerializedName("boy_features")
    public Boolean hasBoyFeatures;

    @SerializedName("girl_features")
    public Boolean hasGirlFeatures;

    @SerializedName("last_seen")
    public long lastSeenDate;

    @SerializedName("age")
    public String age;

    @SerializedName("detailed_age")
    public String detailed_age;

    @SerializedName("gender")
    public String gender;

    @SerializedName("requires_password")
    public Boolean requiresPassword;

    @SerializedName("teacher")
    public String teacher;

    @SerializedName("path_info")
    public LearningPathInfo learningPathInfo;

    @SerializedName("birthdate")
    public long birthdate;

    @SerializedName("language_info")
    public LanguageInfo languageInfo;

    /**
     * Has no key annotation; holds a LoginDTO.LoginGoTos value in its toString form, which the
     * checks below compare against.
     */
    public String mLoginGoTo;

    public class LearningPathInfo {
        @SerializedName("level")
        public int level;

        @SerializedName("name")
        public String name;

        @SerializedName("path_id")
        public int pathId;
    }

    public class LanguageInfo {
        @SerializedName("available_languages")
        public List<String> availableLanguages;

        @SerializedName("user_language")
        public String userLanguage;
    }

    public void setLoginGoTo(String loginGoTo) {
        mLoginGoTo = loginGoTo;
    }

    public static final String STUDENT = "student";
    public static final String TEACHER = "teacher";
    public static final String PARENT = "parent";
    public static final String CHILD = "child";
    public static final String PARENT_DEMO = "parent_demo";
    public static final String LIBRARY = "library";
    /**
     * Shares its value with LIBRARY, so a librarian account passes isLibraryAccount and
     * isAuthorized exactly as a library one does.
     */
    public static final String LIBRARIAN = "library";

    // Account type whose access is limited in time
    public static final String TIME_LIMITED = "time_limited";


    /**
     * Calls equals on type itself, so a null type throws NullPointerException here, whereas the
     * later checks put the constant first and return false.
     */
    public boolean isAuthorized() {
        return (this.type.equals(TEACHER) || this.type.equals(PARENT)
                || this.type.equals(LIBRARY));
    }

    public boolean isAcademicAccount() {
        return (STUDENT.equals(type) || TEACHER.equals(type));
    }

    public boolean isHomeAccount() {
        return (PARENT.equals(type) || CHILD.equals(type));
    }

    public boolean isLibraryAccount() {
        return LIBRARY.equals(type);
    }

    /**
     * Both conditions must hold: type is parent_demo and the destination is one of the two
     * location-limited parent entries; a parent_demo account with any other or null destination is
     * not a demo.
     */
    public boolean isDemoAccount() {
        boolean isDemoParent = (LoginDTO.LoginGoTos.LOCATION_LIMITED_PARENT.toString().equals(mLoginGoTo) || LoginDTO.LoginGoTos.LOCATION_LIMITED_PARENT_REGPATH.toString().equals(mLoginGoTo));
        return (PARENT_DEMO.equals(type) && isDemoParent);
    }

    public boolean isTimeLimited() {
        return TIME_LIMITED.equals(type);
    }

    /**
     * Looks only at the login destination, never at type, so any account type counts as expired
     * once its destination is one of these three.
     */
    public boolean isExpiredAccount() {
        return (LoginDTO.LoginGoTos.LOCATION_OUT_OF_TIME.toString().equals(mLoginGoTo) || LoginDTO.LoginGoTos.LOCATION_RENEW_SUBSCRIPTION.toString().equals(mLoginGoTo) || LoginDTO.LoginGoTos.LOCATION_UNSUB_ASSESSMENT_CENTER.toString().equals(mLoginGoTo));
    }
}
