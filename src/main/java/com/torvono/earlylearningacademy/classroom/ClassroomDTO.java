/*
 * Gson maps a classroom payload onto this class: two flags, three keyed maps of MapItem, and an
 * audio URL, added to GenericMapDTO's fields.
 */
package com.torvono.earlylearningacademy.classroom;

import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class ClassroomDTO extends GenericMapDTO {

    @SerializedName("teacherIdNeeded")
    public boolean teacherIdNeeded;

    @SerializedName("showDate")
    public boolean showDate;

    /**
     * A JSON payload without this key leaves the map null, as it does for learningPaths and
     * calendar, so callers check before iterating.
     */
    @SerializedName("teachers")
    public HashMap<String, MapItem> teachers;

    @SerializedName("learningPaths")
    public HashMap<String, MapItem> learningPaths;

    @SerializedName("calendar")
    public HashMap<String, MapItem> calendar;

    @SerializedName("contentAudioUrl")
    public String contentAudioUrl;
}
