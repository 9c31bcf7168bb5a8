/*
 * Gson maps the welcome_back_info object here; when a response lacks it, welcomeBackInfo stays
 * null.
 */
package com.torvono.earlylearningacademy.studentHome;

import com.google.gson.annotations.SerializedName;

/**
 * Optional welcome-back text and audio of the parent homepage response.
 */
public class WelcomeBackInfoDTO {
	@SerializedName("welcome_back_info")
	public WelcomeBackInfo welcomeBackInfo;

	public class WelcomeBackInfo {
		public String message;
		@SerializedName("audio_url")
		public String audioUrl;
	}
}
