/*
 * Holds an array of entries, each with an image URL and a link.
 */
package com.torvono.earlylearningacademy.studentHome;

public class ThingsToDoDTO {
	public ThingToDo[] thingsToDo;

	public class ThingToDo {
		public String imageUrl;
		public String url;
	}
}
