/*
 * Gson mapping for one cookie from a server response, with a toString that renders it as a cookie
 * line.
 */
package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

public class CookieDTO {
    /**
     * Known values for type; PLOG and ULOG equal the JSON keys that AuthCookieDTO uses for its two
     * cookies.
     */
    public static final String TRACK = "track";
    public static final String PLOG = "plog";
    public static final String ULOG = "ulog";

    /**
     * The JSON key is name, but it is stored in type.
     */
    @SerializedName("name")
    public String type;
    @SerializedName("value")
    public String value;
    @SerializedName("expire")
    public Long expire;
    @SerializedName("domain")
    public String domain;
    @SerializedName("secure")
    public String secure;
    @SerializedName("path")
    public String path;

    /**
     * Same format as AuthCookieDTO's nested cookie: expire is omitted and secure is appended as
     * given.
     */
    public String toString() {
        return this.type + "=" + this.value + "; domain=" + this.domain + "; path=" + this.path + "; " + this.secure;
    }
}
