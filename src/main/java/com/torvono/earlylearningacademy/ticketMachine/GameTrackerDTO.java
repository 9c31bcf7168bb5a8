/*
 * Holds one game's result, filled through Gson field names, and maps its meta type to a numeric
 * group. That group picks a more-activities key from one of two 11-entry tables, chosen by learner
 * level. BaseTicketMachine reads the ticket fields to drive its counter and uses getGroupId and
 * getMoreActivitiesUrl to build its more-activities key.
 */
package com.torvono.earlylearningacademy.ticketMachine;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class GameTrackerDTO extends JSONObject implements Serializable {

    /**
     * Group ids 0 to 10 are also indexes into both key tables, so a new group needs a matching
     * entry in each array.
     */
    public static final int GROUP_ID_NONE = 0;
    public static final int GROUP_ID_BOOKS = 1;
    public static final int GROUP_ID_SONGS = 2;
    public static final int GROUP_ID_GAMES = 3;
    public static final int GROUP_ID_ART = 4;
    public static final int GROUP_ID_PUZZLES = 5;
    public static final int GROUP_ID_PRINTABLES = 6;
    public static final int GROUP_ID_REAL_WORLD = 7;
    public static final int GROUP_ID_GROUPING = 8;
    public static final int GROUP_ID_BASICS = 9;
    public static final int GROUP_ID_ANIMATIONS = 10;

    @SerializedName("activity_id")
    public int cId;

    @SerializedName("points")
    public int rewardTickets;

    /**
     * BaseTicketMachine treats this total as already including rewardTickets and subtracts the
     * reward to find the starting count.
     */
    @SerializedName("total_points")
    public int totalTickets;

    @SerializedName("meta_type")
    public String metaType;

    @SerializedName("game_result_id")
    public long gameId;

    @SerializedName("goTo")
    public String goTo;

    /**
     * Built per instance from application string resources, so CalleRelApplication must be
     * initialised before any instance is created. Entries for groups 0, 7, 8 and 10 are empty
     * strings.
     */
    private final String[] metaTypesTK = {"",
            "tk-reading",
            "tk-music-and-songs",
            "tk-games",
            "tk-art-and-colors",
            "tk-puzzles",
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.printables),
            "",
            "",
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.goToBasics),
            ""
    };

    /**
     * Same index layout as metaTypesTK, used for levels above 6.
     */
    private final String[] metaTypesFirst = {"",
            "first-reading-and-writing",
            "first-art-and-music",
            "first-games-and-puzzles",
            "first-art-and-music",
            "first-games-and-puzzles",
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.printables),
            "",
            "",
            CalleRelApplication.getInstance().getApplicationContext().getString(R.string.goToBasics),
            ""
    };

    /**
     * A null meta type gives GROUP_ID_NONE. Matching is exact and case-sensitive, and any unlisted
     * value falls to GROUP_ID_ANIMATIONS. "Basics" gives 9, while "books" gives 10.
     */
    public int getGroupId() {
        int groupId = GROUP_ID_NONE;
        if (metaType != null) {
            switch (metaType) {
                case "None":
                    groupId = GROUP_ID_NONE;
                    break;
                case "Books":
                    groupId = GROUP_ID_BOOKS;
                    break;
                case "Songs":
                    groupId = GROUP_ID_SONGS;
                    break;
                case "Games":
                    groupId = GROUP_ID_GAMES;
                    break;
                case "Art":
                    groupId = GROUP_ID_ART;
                    break;
                case "Puzzles":
                    groupId = GROUP_ID_PUZZLES;
                    break;
                case "Printables":
                    groupId = GROUP_ID_PRINTABLES;
                    break;
                case "Real World":
                    groupId = GROUP_ID_REAL_WORLD;
                    break;
                case "Groupings":
                    groupId = GROUP_ID_GROUPING;
                    break;
                case "Basics":
                    groupId = GROUP_ID_BASICS;
                    break;
                default:
                    groupId = GROUP_ID_ANIMATIONS;
                    break;
            }
        }
        return groupId;
    }

    public String getMoreActivitiesUrl(int level) {
        int idx = getGroupId();
        // Because getGroupId only returns 0 to 10, the index always fits both tables. For
        // "Puzzles" (5), level 7 returns "first-games-and-puzzles", while level 6 or below returns
        // "tk-puzzles".
        return level > 6 ? metaTypesFirst[idx] : metaTypesTK[idx];
    }
}
