/*
 * Gson model for a movie's player data: a video URL and an array of lyric lines, each with float
 * start and end times.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ShoppingTheaterMoviePlayerFragmentDTO extends JSONObject {
    public class Lyrics {
        @SerializedName("line")
        public String line;
        @SerializedName("startTime")
        public float startTime;
        @SerializedName("endTime")
        public float endTime;
    }

    @SerializedName("videoURL")
    public String videoURL;

    @SerializedName("lyrics")
    public Lyrics[] lyrics;
}
