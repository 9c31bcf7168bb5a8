/*
 * Gson model for the community links asset, with nine top-level keys, one per community button,
 * each mapping to an object that holds an image URL and a web view URL.
 * ParentHomeCommunityFragment parses the asset into this class and opens the webViewUrl of the
 * entry tied to the tapped button.
 */
package com.torvono.earlylearningacademy.parentHome;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * Data Transfer Object for the Parents Home Community links
 *
 */
public class ParentHomeCommunityFragmentDTO extends JSONObject {

    /**
     * Each field is filled from the JSON key named in its SerializedName, and a missing key leaves
     * the field null.
     */
    @SerializedName("facebook")
    public Facebook facebook;
    @SerializedName("pinterest")
    public Pinterest pinterest;
    @SerializedName("twitter")
    public Twitter twitter;
    @SerializedName("youtube")
    public Youtube youtube;
    @SerializedName("forums")
    public Forums forums;
    @SerializedName("instagram")
    public Instagram instagram;
    @SerializedName("referAFriend")
    public ReferAFriend referAFriend;
    @SerializedName("testimonials")
    public Testimonials testimonials;
    @SerializedName("giveAGift")
    public GiveAGift giveAGift;

    /**
     * All nine nested classes share the same two string fields. The fragment reads webViewUrl and
     * hands it to its startActivity helper, where an empty value opens nothing.
     */
    public class Facebook {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("webViewUrl")
        public String webViewUrl;
    }
    public class Pinterest {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("webViewUrl")
        public String webViewUrl;
    }
    public class Twitter {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("webViewUrl")
        public String webViewUrl;
    }
    public class Youtube {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("webViewUrl")
        public String webViewUrl;
    }
    public class Forums {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("webViewUrl")
        public String webViewUrl;
    }
    public class Instagram {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("webViewUrl")
        public String webViewUrl;
    }
    public class ReferAFriend {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("webViewUrl")
        public String webViewUrl;
    }
    public class Testimonials {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("webViewUrl")
        public String webViewUrl;
    }
    /**
     * Same shape as the others; its webViewUrl backs the give-a-gift button.
     */
    public class GiveAGift {
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("webViewUrl")
        public String webViewUrl;
    }
}
