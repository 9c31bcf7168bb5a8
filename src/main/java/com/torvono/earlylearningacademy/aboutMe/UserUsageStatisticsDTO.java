/*
 * Holds a user's usage statistics as read from JSON through Gson: the current ticket balance, the
 * tickets earned today, and cumulative totals. Each group is a nested class whose fields take the
 * keys named in their annotations.
 */
package com.torvono.earlylearningacademy.aboutMe;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class UserUsageStatisticsDTO extends JSONObject
{
	@SerializedName("current")
	public Current current;

	@SerializedName("daily")
	public Daily daily;

	@SerializedName("cumulative")
	public Cumulative cumulative;

	public class Current
	{
		@SerializedName("tickets")
		public int tickets;
	}

	public class Daily
	{
		@SerializedName("tickets_earned")
		public int ticketsEarned;
	}

	public class Cumulative
	{
		@SerializedName("activities_completed")
		public int activitiesCompleted;

		/**
		 * The value under stars_earned is an object rather than a number, split into white and
		 * gold star counts.
		 */
		@SerializedName("stars_earned")
		public StarsEarned starsEarned;

		@SerializedName("activities_completed_by_type")
		public ActivitiesCompletedByType activitiesCompletedByType;

		public class StarsEarned
		{
			@SerializedName("white_stars")
			public int whiteStars;

			@SerializedName("gold_stars")
			public int goldStars;
		}

		public class ActivitiesCompletedByType {
			/**
			 * These keys are title-case activity type names, including one with a space and a
			 * "None" entry, unlike the snake_case keys elsewhere, so the JSON must spell them
			 * exactly this way.
			 */
			@SerializedName("Art")
			public int artCompletions;

			@SerializedName("Books")
			public int booksRead;

			@SerializedName("Puzzles")
			public int puzzlesCompleted;

			@SerializedName("Games")
			public int gamesPlayed;

			@SerializedName("Songs")
			public int songsPlayed;

			@SerializedName("Real World")
			public int realWorld;

			@SerializedName("Basics")
			public int basicsCompleted;

			@SerializedName("None")
			public int none;
		}

	}
}
