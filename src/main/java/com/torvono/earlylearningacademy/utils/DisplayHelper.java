/*
 * Keeps one lazily made instance that holds the screen size, the split between menu and content,
 * and the scale from design units to pixels. The constructor picks an orientation from the current
 * metrics. setDisplayDimension fixes width and height for that orientation, then recomputes
 * through setContentDimension with the last mode and full-screen flag, which that method stores.
 * The getters and setScaled* helpers only read the stored scale and sizes, so one of the two
 * setters must run again after a rotation or a mode change before sizes are used. The static
 * helpers only convert dp or draw bitmaps.
 */
package com.torvono.earlylearningacademy.utils;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.torvono.earlylearningacademy.generic.CalleRelApplication;
import com.torvono.earlylearningacademy.generic.GenericShellActivity.ContentMode;

/**
 * Turns design units into pixels. Screens are designed at DEFAULT_CONTENT_WIDTH x
 * DEFAULT_CONTENT_HEIGHT units, beside a navigation menu of DEFAULT_MENU_WIDTH units. The content
 * area fills what the menu leaves; the design is scaled to fit it whole, and the rest on each side is
 * a letterbox bar.
 */
public class DisplayHelper {
	/**
	 * Public and not final; scale and content sizes follow a change only at the next
	 * setContentDimension call.
	 */
	public static int DEFAULT_CONTENT_WIDTH = 1024;
	public static int DEFAULT_CONTENT_HEIGHT = 768;
	private static final int DEFAULT_MENU_WIDTH = 110;
	private static final int DEFAULT_POPUP_WIDTH = 700;
	private static final int DEFAULT_POPUP_HEIGHT = 500;
	/**
	 * Height taken off the screen when not full screen, converted to pixels with toPx.
	 */
	private static final int STATUS_BAR_DP = 24;

	private static DisplayHelper instance;

	private int displayWidth;
	private int displayHeight;
	private int contentWidth;
	private int contentHeight;
	private int menuWidth;
	private int menuHeight;
	private double scale = 1;
	private ContentMode contentMode = ContentMode.WITH_SHELL_FIT_SCREEN;
	private boolean fullScreen = true;

	private DisplayHelper() {
		// A square screen counts as landscape.
		setDisplayDimension(metrics().widthPixels >= metrics().heightPixels
				? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT);
	}

	public static DisplayHelper getInstance() {
		if (instance == null) {
			instance = new DisplayHelper();
		}
		return instance;
	}

	private static DisplayMetrics metrics() {
		return CalleRelApplication.getInstance().getResources().getDisplayMetrics();
	}

	/** Takes the screen size in the given orientation (the longer side across in landscape). */
	public void setDisplayDimension(int orientation) {
		DisplayMetrics m = metrics();
		// The sides are sorted first, so the result does not depend on which rotation the metrics
		// currently report.
		int longSide = Math.max(m.widthPixels, m.heightPixels);
		int shortSide = Math.min(m.widthPixels, m.heightPixels);
		boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
		displayWidth = portrait ? shortSide : longSide;
		displayHeight = portrait ? longSide : shortSide;
		setContentDimension(contentMode, fullScreen);
	}

	/** Splits the screen between the menu (modes with shell) and the content, and sets the scale. */
	public void setContentDimension(ContentMode mode, boolean isFullScreen) {
		contentMode = mode;
		fullScreen = isFullScreen;
		int height = displayHeight - (isFullScreen ? 0 : toPx(STATUS_BAR_DP));
		boolean withShell = mode == ContentMode.WITH_SHELL || mode == ContentMode.WITH_SHELL_FIT_SCREEN;
		// E.g. 1920x1200 full screen with shell: min(1920/1134, 1200/768) = min(1.693, 1.5625) =
		// 1.5625, so the height limits the scale and the menu becomes round(110*1.5625) = 172 px.
		scale = Math.min((double) displayWidth / (DEFAULT_CONTENT_WIDTH + (withShell ? DEFAULT_MENU_WIDTH : 0)),
				(double) height / DEFAULT_CONTENT_HEIGHT);
		menuWidth = withShell ? getScaledSize(DEFAULT_MENU_WIDTH) : 0;
		menuHeight = withShell ? height : 0;
		contentHeight = height;
		// Fit-screen modes keep all the width the menu leaves: 1920 - 172 = 1748 px in the
		// example.
		contentWidth = displayWidth - menuWidth;
		if (mode == ContentMode.WITH_SHELL || mode == ContentMode.WO_SHELL_SCALED) {
			// scaled modes keep the design's proportions
			contentWidth = Math.min(contentWidth, getScaledSize(DEFAULT_CONTENT_WIDTH));
			contentHeight = Math.min(contentHeight, getScaledSize(DEFAULT_CONTENT_HEIGHT));
		}
	}

	public int getContentWidth() { return contentWidth; }
	public int getContentHeight() { return contentHeight; }
	public int getMenuWidth() { return menuWidth; }
	public int getMenuHeight() { return menuHeight; }
	public int getPopupWidth() { return getScaledSize(DEFAULT_POPUP_WIDTH); }
	public int getPopupHeight() { return getScaledSize(DEFAULT_POPUP_HEIGHT); }

	/** The letterbox bar above and below the design area. */
	public int getHorizontalBarSize() {
		// Zero when the content is no taller than the scaled design; integer division rounds an
		// odd leftover down.
		return Math.max(0, (contentHeight - getScaledSize(DEFAULT_CONTENT_HEIGHT)) / 2);
	}

	/** The letterbox bar left and right of the design area. */
	public int getVerticalBarSize() {
		// In the example fit-screen gives (1748 - 1600) / 2 = 74 px on each side, and WITH_SHELL
		// gives 0.
		return Math.max(0, (contentWidth - getScaledSize(DEFAULT_CONTENT_WIDTH)) / 2);
	}

	public int getScaledSize(int designUnits) {
		// Rounds to the nearest pixel: 110 units at 1.5625 are 171.875, returned as 172.
		return (int) Math.round(designUnits * scale);
	}

	/** Design units per pixel across the design area, for a design this wide. */
	public double getWidthRatio(int designWidth) {
		// The divisor is the design area's pixel width: 1748 - 2*74 = 1600 in the example, so 1024
		// design units give 0.64 units per pixel.
		return (double) designWidth / (contentWidth - 2 * getVerticalBarSize());
	}

	/** Design units per pixel down the design area, for a design this high. */
	public double getHeightRatio(int designHeight) {
		return (double) designHeight / (contentHeight - 2 * getHorizontalBarSize());
	}

	private static ViewGroup.LayoutParams params(View view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view not yet given params gets new wrap-content MarginLayoutParams, so the setters
		// also work before the view has a parent; each caller's setLayoutParams stores them.
		if (lp == null) {
			lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		return lp;
	}

	public void setScaledSize(int width, int height, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams lp = params(view);
			lp.width = getScaledSize(width);
			lp.height = getScaledSize(height);
			view.setLayoutParams(lp);
		}
	}

	public void setScaledWidth(View view, int width) {
		ViewGroup.LayoutParams lp = params(view);
		lp.width = getScaledSize(width);
		view.setLayoutParams(lp);
	}

	public void setScaledHeight(View view, int height) {
		ViewGroup.LayoutParams lp = params(view);
		lp.height = getScaledSize(height);
		view.setLayoutParams(lp);
	}

	public void setScaledPadding(View view, int left, int top, int right, int bottom) {
		view.setPadding(getScaledSize(left), getScaledSize(top), getScaledSize(right), getScaledSize(bottom));
	}

	public void setScaledMargin(int left, int top, int right, int bottom, View... views) {
		for (View view : views) {
			ViewGroup.LayoutParams lp = params(view);
			ViewGroup.MarginLayoutParams mlp = lp instanceof ViewGroup.MarginLayoutParams
					? (ViewGroup.MarginLayoutParams) lp : new ViewGroup.MarginLayoutParams(lp);
			mlp.setMargins(getScaledSize(left), getScaledSize(top), getScaledSize(right), getScaledSize(bottom));
			view.setLayoutParams(mlp);
		}
	}

	/** Adds the content size in pixels to a page URL, once. */
	public String appendDimenParams(String url) {
		// Skips a URL that already carries a numeric width after ? or &, so calling twice adds
		// nothing; null passes through.
		if (url == null || url.matches(".*[?&]width=\\d+.*")) {
			return url;
		}
		// E.g. "page?x=1" becomes "page?x=1&width=1748&height=1200", while "page" gets "?" instead
		// of "&".
		return url + (url.contains("?") ? "&" : "?") + "width=" + contentWidth + "&height=" + contentHeight;
	}

	public static int toPx(int dp) {
		// Adding 0.5 before truncating rounds positive values: 24 dp at density 1.5 is 36 px, and
		// at 2.0 it is 48.
		return (int) (dp * metrics().density + 0.5f);
	}

	public static int toDps(int px) {
		return (int) (px / metrics().density + 0.5f);
	}

	/** The screen point this far above the view's top-left corner. */
	public static Point calculateViewLocation(View view, int offsetY) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Only y moves: the point lies offsetY pixels above the corner, with x unchanged.
		return new Point(location[0], location[1] - offsetY);
	}

	/** A mutable copy of the bitmap, kept only where the mask has pixels. */
	public static BitmapDrawable compositeDrawableWithMask(Resources res, Bitmap original, Bitmap mask) {
		// The copy is ARGB_8888 so it has an alpha channel for the mask to act on.
		Bitmap result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(original, 0, 0, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_IN keeps the drawn original and multiplies its alpha by the mask's, so fully
		// transparent mask pixels clear it.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawBitmap(mask, 0, 0, paint);
		return new BitmapDrawable(res, result);
	}
}
