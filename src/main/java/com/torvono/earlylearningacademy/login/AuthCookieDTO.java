/*
 * Gson mapping for a response that carries two cookies under the JSON keys ulog and plog. Each is
 * parsed into the nested CookieDTO, not the top-level class of the same name, and can render
 * itself as a cookie string.
 */
package com.torvono.earlylearningacademy.login;

import com.google.gson.annotations.SerializedName;

public class AuthCookieDTO {

    @SerializedName("ulog")
    public CookieDTO ulog;
    @SerializedName("plog")
    public CookieDTO plog;

    public class CookieDTO {
        @SerializedName("name")
        public String name;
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
         * Joins name, value, domain and path, then appends the raw secure string; expire is left
         * out and null fields print as "null". Example: a, b, x, /, secure gives "a=b; domain=x;
         * path=/; secure".
         */
        public String toString() {
            return this.name + "=" + this.value + "; domain=" + this.domain + "; path=" + this.path + "; " + this.secure;
        }
    }
}
