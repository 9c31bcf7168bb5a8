package com.torvono.earlylearningacademy.zoo;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The Zoo Fragment DTO.
 *
 */
public class ZooFragmentDTO extends JSONObject{
	
	/**
	 * Details attributes of map
	 */
	@SerializedName("zooMap")
	public ZooMap zooMap;
	
	/**
	 * Details character sprite attributes like image on map
	 */
	@SerializedName("characterSprite")
	public CharacterSprite characterSprite;
	
	/**
	 * Details Games and activities attributes on map
	 */
	@SerializedName("gamesAndActivities")
	public GamesAndActivities gamesAndActivities;
	
	/**
	 * Width of the background
	 */
	@SerializedName("backgroundWidth")
	public int backgroundWidth;
	
	/**
	 * URL of the background
	 */
	@SerializedName("backgroundURL")
	public String backgroundURL;
	
	/**
	 * Height of the background
	 */
	@SerializedName("backgroundHeight")
	public int backgroundHeight;
	
	public class ZooMap{
		/**
		 * X co-ordinate of the image
		 */
		@SerializedName("x")
		public float x;
		/**
		 * Y co-ordinate of the image
		 */
		@SerializedName("y")
		public float y;
		/**
		 * URL of the image for Zoo Map
		 */
		@SerializedName("url")
		public String url;
		/**
		 * Width of the image for Zoo Map
		 */
		@SerializedName("width")
		public int width;
		/**
		 * Height of the image for Zoo Map
		 */
		@SerializedName("height")
		public int height;
		
	}
	
	/**
	 * The character image has only a position and URL, with no width or height, unlike the map and
	 * the games image.
	 */
	public class CharacterSprite{
		/**
		 * X co-ordinate of character image
		 */
		@SerializedName("x")
		public float x;
		/**
		 * Y co-ordinate of character image
		 */
		@SerializedName("y")
		public float y;
		/**
		 * URL of character image
		 */
		@SerializedName("url")
		public String url;
	}
	
	/**
	 * Position, size and URL of the games and activities image, keyed the same way as ZooMap.
	 */
	public class GamesAndActivities{
		/**
		 * X co-ordinate of Games and Activities Image
		 */
		@SerializedName("x")
		public float x;
		/**
		 * Y co-ordinate of Games and Activities Image
		 */
		@SerializedName("y")
		public float y;
		/**
		 * URL of Games and Activities Image
		 */
		@SerializedName("url")
		public String url;
		/**
		 * Width of Games and Activities Image
		 */
		@SerializedName("width")
		public int width;
		/**
		 * Height of Games and Activities Image
		 */
		@SerializedName("height")
		public int height;
	}
}
