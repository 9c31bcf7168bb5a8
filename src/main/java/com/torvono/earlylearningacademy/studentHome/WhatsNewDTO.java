/*
 * Holds the whatsNewInfo object: a news_ids array, and a map from string keys to each item's image
 * URL, link and cid.
 */
package com.torvono.earlylearningacademy.studentHome;

import java.util.Map;

public class WhatsNewDTO {
	public WhatsNewInfo whatsNewInfo;

	public class WhatsNewInfo {
		public String[] news_ids;
		public Map<String, WhatsNewActivity> newsInfo;

		public class WhatsNewActivity {
			public String imageUrl;
			public String url;
			public String cid;
		}
	}
}
