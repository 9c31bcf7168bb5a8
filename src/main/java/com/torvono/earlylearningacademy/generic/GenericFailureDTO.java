/*
 * Gson-mapped failure payload holding a numeric code and its message text.
 */
package com.torvono.earlylearningacademy.generic;

import com.google.gson.annotations.SerializedName;

public class GenericFailureDTO {

    @SerializedName("code")
    public long code;

    @SerializedName("message")
    public String message;

}
