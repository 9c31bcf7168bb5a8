/*
 * Gson model of the movie theater JSON: a top-level "movies" array whose entries carry an integer
 * id, a title and a drawable name in resId.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class ShoppingTheaterFragmentDTO extends JSONObject {
    public class Movies {
        @SerializedName("id")
        public int id;

        @SerializedName("title")
        public String title;

        @SerializedName("resId")
        public String resId;
    }

    @SerializedName("movies")
    public Movies[] movies;
}
