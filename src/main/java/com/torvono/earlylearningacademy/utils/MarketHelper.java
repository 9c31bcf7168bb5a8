package com.torvono.earlylearningacademy.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.navigation.NavigationHelper;

/**
 * The app store this build is for: string market_type holds its technical name (google, amazon,
 * samsung, ...), string market_(name) its display name.
 */
public class MarketHelper {

	public static String getMarketTechnicalName(Context context) {
		return context.getString(R.string.market_type);
	}

	public static String getMarketName(Context context) {
		int id = context.getResources().getIdentifier("market_" + getMarketTechnicalName(context), "string",
				context.getPackageName());
		// getIdentifier returns 0 when no market_(name) string exists, so the technical name is
		// shown instead.
		return id == 0 ? getMarketTechnicalName(context) : context.getString(id);
	}

	/** The store page of this app, or null when no installed app opens it. */
	public static Intent getMarketIntent(Context context) {
		String pkg = context.getPackageName();
		String market = getMarketTechnicalName(context);
		String uri;
		if ("amazon".equals(market)) {
			uri = "amzn://apps/android?p=" + pkg;
		} else if ("samsung".equals(market)) {
			uri = "samsungapps://ProductDetail/" + pkg;
		} else {
			uri = "market://details?id=" + pkg;
		}
		return NavigationHelper.getVerifiedIntent(context, Uri.parse(uri));
	}
}
