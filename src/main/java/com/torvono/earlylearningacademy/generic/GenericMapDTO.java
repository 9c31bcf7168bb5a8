/*
 * Gson-mapped layout for a map screen: background colour, image and audio, a header, a safe area
 * given as double start coordinates and width, and a list of items. Each item carries ids, text,
 * audio and link strings, a pair of images and integer bounds. Keys missing from the JSON leave
 * Java defaults: null, 0 or false.
 */
package com.torvono.earlylearningacademy.generic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONObject;

public class GenericMapDTO extends JSONObject {

	@SerializedName("background_color")
	public String backgroundColor;

	@SerializedName("background_image")
	public String backgroundImage;

	@SerializedName("background_audio")
	public String backgroundAudio;

	@SerializedName("header")
	public String header;
	
	@SerializedName("safe_area_start_x")
	public double safeAreaStartX;

	@SerializedName("safe_area_start_y")
	public double safeAreaStartY;

	@SerializedName("safe_area_width")
	public double safeAreaWidth;
	
	@SerializedName("items")
	public List<MapItem> mapItems;

	/**
	 * Bounds are mapped both as end coordinates and as width and height; nothing here keeps the
	 * two consistent.
	 */
	public class MapItem {

		@SerializedName("skip")
		public boolean skip;

		@SerializedName("onClick")
		public String onClick;

		@SerializedName("id")
		public String id;

		@SerializedName("name")
		public String name;

		@SerializedName("url_name")
		public String urlName;

		@SerializedName("tag")
		public String tag;

		@SerializedName("analytics_key")
		public String analyticsKey;

		@SerializedName("text")
		public String text;

		/**
		 * The text margin and height arrive as strings rather than numbers, so callers must parse
		 * them.
		 */
		@SerializedName("text_margin_bottom")
		public String textMarginBottom;

		@SerializedName("text_height")
		public String textHeight;

		/**
		 * The JSON key vo fills audioUrl, and further down image_ro fills imageSelected.
		 */
		@SerializedName("vo")
		public String audioUrl;

		@SerializedName("url")
		public String url;

		@SerializedName("image")
		public String image;

		@SerializedName("image_ro")
		public String imageSelected;

		@SerializedName("x")
		public int x;

		@SerializedName("y")
		public int y;

		@SerializedName("x_end")
		public int xEnd;

		@SerializedName("y_end")
		public int yEnd;

		@SerializedName("width")
		public int width;

		@SerializedName("height")
		public int height;
	}
}
