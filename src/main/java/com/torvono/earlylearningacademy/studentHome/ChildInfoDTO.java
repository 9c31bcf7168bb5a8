/*
 * Gson target for a child_info object, read for its has_custom_username_audio flag.
 */
package com.torvono.earlylearningacademy.studentHome;

import com.google.gson.annotations.SerializedName;

public class ChildInfoDTO {
	@SerializedName("child_info")
	public ChildInfo childInfo;
	
	public class ChildInfo {
		@SerializedName("has_custom_username_audio")
		public boolean hasCustomUsernameAudio;
	}
	
}
