/*
 * Gson model of a server response: a success flag, a token and a payload carrying another token, a
 * content hash and an error.
 */
package com.torvono.earlylearningacademy.generic;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class GenericResponseDTO extends JSONObject {
	@SerializedName("success")
	public String success;

	@SerializedName("token")
	public String token;

	@SerializedName("payload")
	public Payload payload;

	/**
	 * Both TRUE and WARNING count as success; anything else, including null, fails.
	 */
	public boolean isSuccess() {
		return "TRUE".equals(success) || "WARNING".equals(success);
	}

	public class Payload {
		@SerializedName("token")
		public String token;

		@SerializedName("content_hash")
		public String contentHash;

		@SerializedName("error")
		public GenericFailureDTO failure;
	}
}
