/*
 * Holds the layout data for the toddler-time screen: a background image with its pixel width,
 * height and URL, plus image URLs for five section buttons. Each @SerializedName gives the JSON
 * key Gson reads into that field.
 */
package com.torvono.earlylearningacademy.toddlerTime;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ToddlerTimeDTO extends JSONObject {

    @SerializedName("background")
    public Background background;
    public class Background {
        @SerializedName("height") public int height;
        @SerializedName("url") public String url;
        @SerializedName("width") public int width;
    }

    /**
     * This top-level backgroundUrl key is separate from the url inside the nested background
     * object.
     */
    @SerializedName("backgroundUrl")    public String backgroundURL;
    @SerializedName("storiesButtonUrl") public String storiesButtonUrl;
    @SerializedName("songsButtonUrl")   public String songsButtonUrl;
    @SerializedName("puzzlesButtonUrl") public String puzzlesButtonUrl;
    @SerializedName("gamesButtonUrl")   public String gamesButtonUrl;
    @SerializedName("artButtonUrl")     public String artButtonUrl;
}
