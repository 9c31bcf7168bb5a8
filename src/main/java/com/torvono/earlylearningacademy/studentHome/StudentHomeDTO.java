/*
 * Gson-mapped home screen layout on top of GenericMapDTO: actionDelay is the wait in milliseconds
 * before the pointer animation, contentAudioUrl the intro audio, and thingsToDo the bounds and
 * items of the things-to-do pager.
 */
package com.torvono.earlylearningacademy.studentHome;

import com.torvono.earlylearningacademy.generic.GenericMapDTO;
import com.google.gson.annotations.SerializedName;

public class StudentHomeDTO extends GenericMapDTO {
	@SerializedName("action_delay")
	public int actionDelay;

	@SerializedName("contentAudioUrl")
	public String contentAudioUrl;
	
	@SerializedName("sgf")
	public String sgf;
	
    @SerializedName("thingsToDo")
    public ThingsToDo thingsToDo;
         
	public class ThingsToDo {

        @SerializedName("id")
        public String id;

        @SerializedName("x")
        public int x;

        @SerializedName("y")
        public int y;

        /**
         * The fragment sizes the pager as xEnd - x by yEnd - y, e.g. x 100 and xEnd 400 give a
         * width of 300.
         */
        @SerializedName("x_end")
        public int xEnd;

        @SerializedName("y_end")
        public int yEnd;

        @SerializedName("imageUrl")
        public String imageUrl;

        @SerializedName("items")
        public Items[] items;

		public class Items {

	        @SerializedName("imageResource")
	        public String imageResource;

	        @SerializedName("uri")
	        public String uri;

	        @SerializedName("imageUrl")
	        public String imageUrl;

	    }
	}
	
}
