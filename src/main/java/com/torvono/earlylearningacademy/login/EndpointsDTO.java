/*
 * Gson mapping for a configuration response, holding root domains, named endpoint URLs, a server
 * timestamp, a tracker cookie and analytics info. The nested classes are non-static inner classes,
 * so each instance belongs to an enclosing EndpointsDTO. Of all these types, only Endpoints
 * implements Serializable. Most Java field names differ from their JSON keys, so the
 * SerializedName string is the one to match when the server adds or renames a key.
 */
package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EndpointsDTO {
    @SerializedName("api_domains")
    public Domains domains;
    @SerializedName("api_endpoints")
    public Endpoints endpoints;
    /**
     * Kept as the raw string; nothing here parses it into a time.
     */
    @SerializedName("server_timestamp")
    public String serverTimestamp;
    /**
     * This is the top-level CookieDTO, whose JSON name key lands in its type field.
     */
    @SerializedName("tracker_cookie")
    public CookieDTO trackerCookie;
    @SerializedName("analytics_info")
    public AnalyticsInfo analyticsInfo;

    /**
     * Root URLs for the different server areas. For example, api_root_url fills apiURL and
     * cdn_content_root_url fills cdnContentURL.
     */
    public class Domains {
        @SerializedName("api_root_url")
        public String apiURL;
        @SerializedName("cdn_root_url")
        public String cdnURL;
        @SerializedName("real_cdn_root_url")
        public String realCdnURL;
        @SerializedName("site_root_url")
        public String siteURL;
        @SerializedName("cdn_content_root_url")
        public String cdnContentURL;
        @SerializedName("userart_root_url")
        public String userartURL;
        @SerializedName("member_root_url")
        public String memberURL;
    }

    /**
     * Each field holds the URL that the server supplies for one action. For example,
     * member_revalidate fills reauthenticateURL, user_change fills switchUserURL and
     * service_get_authentication_cookie fills authCookieURL.
     */
    public class Endpoints implements Serializable {
        @SerializedName("log_event")
        public String logEventUrl;
        @SerializedName("member_login")
        public String loginURL;
        @SerializedName("member_revalidate")
        public String reauthenticateURL;
        @SerializedName("user_set_language")
        public String userSetLanguageURL;
        @SerializedName("user_cancel_activity")
        public String userCancelActivityURL;
        @SerializedName("user_end_activity")
        public String userEndActivityURL;
        @SerializedName("user_start_activity")
        public String userStartActivityURL;
        @SerializedName("user_change")
        public String switchUserURL;
        @SerializedName("teacher_change")
        public String switchTeacherURL;
        @SerializedName("popup_response")
        public String popupResponseURL;
        @SerializedName("user_get_classroom_info")
        public String userGetClassroomInfo;
        @SerializedName("user_get_usage_statistics")
        public String userGetUsageStatistics;
        @SerializedName("service_proxy_web_page")
        public String proxyURL;
        @SerializedName("service_get_authentication_cookie")
        public String authCookieURL;
        @SerializedName("user_set_activity_audio")
        public String uploadActivityRecordingUrl;
        @SerializedName("user_set_card_audio")
        public String uploadCardRecordingUrl;
        @SerializedName("user_get_quest_info")
        public String userGetQuestInfo;
        @SerializedName("resource_enumerate")
        public String resourceEnumerate;
        @SerializedName("homepage_build_parent")
        public String homepageParentUrl;
        @SerializedName("holiday_start_holiday_card")
        public String holidayCardURL;
        @SerializedName("platform_action")
        public String platformAction;
        @SerializedName("homepage_build")
        public String homepageUrl;
    }

    public class AnalyticsInfo {
        /**
         * The offset is kept as a string; no conversion to a number or time zone happens here.
         */
        @SerializedName("target_offset")
        public String analyticsTimeZoneOffset;
    }
}
