/*
 * Builds a screen of tappable images from a JSON map description. setData parses the JSON into
 * mMapDTO, rewrites each item's url and starts background audio; onCreateView then inflates the
 * frame layout and calls populateMap, so setData must run before the view is created. populateMap
 * sets the header and background, then adds one positioned view per item, choosing the view type
 * from the resources the item names. Positions are design coordinates divided by the ratios from
 * onCreate and offset by the display's bar sizes. Long press plays an item's rollover sound; a
 * click either invokes a named method by reflection or opens the item's url.
 */
package com.torvono.earlylearningacademy.generic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.StateSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.analytics.AnalyticsController;
import com.torvono.earlylearningacademy.basics.BasicsBookFragment;
import com.torvono.earlylearningacademy.basics.NumbersElevenToTwentyFragment;
import com.torvono.earlylearningacademy.basics.NumbersOneToTenFragment;
import com.torvono.earlylearningacademy.basics.NumbersTwentyOneToHundredFragment;
import com.torvono.earlylearningacademy.controller.ABCSoundPlayer.SoundType;
import com.torvono.earlylearningacademy.controller.MediaController;
import com.torvono.earlylearningacademy.generic.GenericMapDTO.MapItem;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.gui.CustomNetworkImageViewWithText;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Logger;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.web.WebFragment;
import com.google.gson.Gson;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class GenericMapFragment extends GenericFragment {
	private static final String TAG = GenericMapFragment.class.getSimpleName();

	/**
	 * Parsed map description, filled by setData and read by every view-building method.
	 */
	protected GenericMapDTO mMapDTO;

	/**
	 * Root layout that receives every item view; set in onCreateView.
	 */
	protected FrameLayout mContainerView;

	/**
	 * Screen-to-design scale factors; adjustView divides design coordinates and sizes by them.
	 */
	protected double mRatioWidth;
	protected double mRatioHeight;

	/**
	 * When false, setBackgroundAudio registers and plays nothing, so a subclass has to clear it
	 * before setData runs.
	 */
	protected boolean withBackgroundAudio = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Computed here so they exist before onCreateView reaches adjustView.
		mRatioWidth = DisplayHelper.getInstance().getWidthRatio(DisplayHelper.DEFAULT_CONTENT_WIDTH);
		mRatioHeight = DisplayHelper.getInstance().getHeightRatio(DisplayHelper.DEFAULT_CONTENT_HEIGHT);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		mContainerView = (FrameLayout) inflater.inflate(R.layout.map_fragment, container, false);

		// Reads mMapDTO, so it needs data from an earlier setData call.
		populateMap();

		return mContainerView;
	}

	@Override
	public void toggleLanguage() {
		Logger.d(TAG, "toggleLanguage()");
	}

	/**
	 * pDTOClass lets a subclass parse into its own DTO type; the result is cast to GenericMapDTO,
	 * so the class must be that type or extend it.
	 */
	protected void setData(final String json, final Class pDTOClass) {
		final Gson gson = new Gson();

		mMapDTO = (GenericMapDTO) gson.fromJson(json, pDTOClass);
		for (final MapItem item : mMapDTO.mapItems) {
			// Urls are rewritten once here, before setClickAction captures them.
			item.url = Utils.formatAoflUrl(item.url);
		}

		// Audio starts as soon as the data is set, before any item view exists.
		setBackgroundAudio();
	}

	protected void populateMap() {
		setBackgroundInfo();

		for (final MapItem item : mMapDTO.mapItems) {
			// Null and skipped entries are left out; addItemViewByTag can still add skipped items
			// later.
			if (item != null && !item.skip) {
				createItemView(item);
			}
		}
	}

	/**
	 * A resource id above zero means the name resolved.
	 */
	protected View createItemView(final MapItem item) {
		final int imageResId = Utils.getDrawableResourceId(item.image);
		final int imageSelectedResId = Utils.getDrawableResourceId(item.imageSelected);
		final int textResId = Utils.getStringResourceId(item.text);

		final View view;
		// A selected image gives a plain ImageView with a state drawable; otherwise text plus
		// image gives a CustomNetworkImageViewWithText, and anything else an ABCImageView.
		if (imageSelectedResId > 0) {
			view = new ImageView(getActivity());
		} else if (textResId > 0 && imageResId > 0) {
			view = new CustomNetworkImageViewWithText(getActivity());
		} else {
			view = new ABCImageView(getActivity());
		}

		if (!Utils.isEmpty(item.tag)) {
			view.setTag(item.tag);
		}

		view.setPadding(0, 0, 0, 0);

		// Branches on the runtime type, so any view that is an ImageView gets the scale type and
		// state drawable.
		if (view instanceof ImageView) {
			((ImageView) view).setScaleType(ScaleType.FIT_START);
			setViewStates((ImageView) view, imageResId, imageSelectedResId);
		} else if (view instanceof CustomNetworkImageViewWithText) {
			((CustomNetworkImageViewWithText) view).setDefaultImageResId(imageResId);
			((CustomNetworkImageViewWithText) view).setText(textResId);

			final int textHeightResId = Utils.getIntegerResourceId(item.textHeight);
			// Text height and bottom margin are applied only when the item names an existing
			// integer resource.
			if (textHeightResId > 0) {
				((CustomNetworkImageViewWithText) view).setTextHeight(getResources().getInteger(textHeightResId));
			}

			final int textMarginBottomResId = Utils.getIntegerResourceId(item.textMarginBottom);
			if (textMarginBottomResId > 0) {
				((CustomNetworkImageViewWithText) view).setTextMarginBottom(getResources().getInteger(textMarginBottomResId));
			}
		}

		int width;
		int height;

		// An end coordinate above zero wins over the explicit size: x=100 and xEnd=300 give width
		// 200; xEnd=0 falls back to item.width.
		width = item.xEnd > 0 ? (item.xEnd - item.x) : item.width;
		height = item.yEnd > 0 ? (item.yEnd - item.y) : item.height;

		// The view is laid out and wired to sound and click before it is added to the container.
		adjustView(view, item.x, item.y, width, height);
		setRollOverAudio(view, item.audioUrl);
		setClickAction(view, item);

		mContainerView.addView(view);

		return view;
	}

	/**
	 * Returns the first item whose tag matches, or null; tag must be non-null because equals is
	 * called on it.
	 */
	protected MapItem getItemByTag(final String tag) {
		MapItem item = null;
		for (final MapItem mapItem : mMapDTO.mapItems) {
			if (mapItem != null && tag.equals(mapItem.tag)) {
				item = mapItem;
				break;
			}
		}

		return item;
	}

	/**
	 * Defaults to adding items even when they are marked skip.
	 */
	protected void addItemViewByTag(final String tag) {
		addItemViewByTag(tag, true);
	}

	/**
	 * Adds a new view for every item with this tag, so repeated calls stack duplicate views; an
	 * empty tag adds nothing.
	 */
	protected void addItemViewByTag(final String tag, final boolean ignoreSkip) {
		if (!Utils.isEmpty(tag)) {
			for (final MapItem mapItem : mMapDTO.mapItems) {
				if (mapItem != null) {
					if (tag.equals(mapItem.tag)) {
						if (!ignoreSkip && mapItem.skip) {
							continue;
						}

						createItemView(mapItem);
					}
				}
			}
		}
	}

	protected void setBackgroundInfo() {
		final ImageView background = (ImageView) mContainerView.findViewById(R.id.background);
		final TextView tvHeader = (TextView) mContainerView.findViewById(R.id.tv_header);

		if (!Utils.isEmpty(mMapDTO.header)) {
			// The header holds a string resource name, resolved to its text here.
			final String strHeader = this.getString(Utils.getStringResourceId(mMapDTO.header));
			if (!Utils.isEmpty(strHeader)) {
				tvHeader.setText(strHeader);
			}
		}

		final int backgroundResId = Utils.getDrawableResourceId(mMapDTO.backgroundImage);
		if (backgroundResId > 0) {
			// With both safe-area starts at zero the image is shown as-is; otherwise
			// getDrawableF11 supplies a cropped, downsampled copy.
			if (mMapDTO.safeAreaStartX == 0 && mMapDTO.safeAreaStartY == 0) {
				background.setImageResource(backgroundResId);

				if (isCustomBasics()) {
					// Basics and numbers screens pad the image by the bar sizes, double the
					// horizontal bar at the bottom, and fill the padding with a background
					// drawable: the book reuses its own image, the others bg_numbers.
					background.setPadding(DisplayHelper.getInstance().getVerticalBarSize(), 0, DisplayHelper.getInstance()
							.getVerticalBarSize(), DisplayHelper.getInstance().getHorizontalBarSize() * 2);
					if(this instanceof BasicsBookFragment) {
						background.setBackgroundDrawable(getResources().getDrawable(backgroundResId));
					} else {
						background.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_numbers));
					}
				}
			} else {
				background.setImageDrawable(getDrawableF11(backgroundResId));
			}
		}

		if (!Utils.isEmpty(mMapDTO.backgroundColor)) {
			// Runs last, so a configured color replaces any background drawable set above.
			background.setBackgroundColor(Color.parseColor(mMapDTO.backgroundColor));
		}

	}

	/**
	 * True for the basics book and the three numbers screens, which get their own background
	 * padding and top offset.
	 */
	private boolean isCustomBasics() {
		return this instanceof BasicsBookFragment ||
					 this instanceof NumbersOneToTenFragment ||
					 this instanceof NumbersElevenToTwentyFragment ||
					 this instanceof NumbersTwentyOneToHundredFragment;
	}

	/**
	 * Safe-area values in the DTO are percentages of the image. Example: content width 1280 with
	 * 40-pixel vertical bars gives safeWidth 1200; safeAreaWidth 50 makes the desired image width
	 * 1200*100/50 = 2400; an 8000-pixel image then decodes at sample size 2, 4000 wide, so the
	 * safe area is 2000 pixels and each side gains 40*2000/1200 = 66 pixels.
	 */
	private Drawable getDrawableF11(final int backgroundResId) {
		final int contentWidth = DisplayHelper.getInstance().getContentWidth();
		final int contentHeight = DisplayHelper.getInstance().getContentHeight();
		final int horizontalBarSize = DisplayHelper.getInstance().getHorizontalBarSize();
		final int verticalBarSize = DisplayHelper.getInstance().getVerticalBarSize();
		final int safeWidth = contentWidth - (verticalBarSize * 2);
		final int safeHeight = contentHeight - (horizontalBarSize * 2);

		Logger.d("#", "contentWidth: " + contentWidth);
		Logger.d("#", "contentHeight: " + contentHeight);
		Logger.d("#", "safeWidth: " + safeWidth);
		Logger.d("#", "safeHeight: " + safeHeight);
		Logger.d("#", "verticalBarSize: " + verticalBarSize);
		Logger.d("#", "horizontalBarSize: " + horizontalBarSize);

		int backgroundImageWidth;
		int backgroundImageHeight;

		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the dimensions are read on this pass; no pixels are allocated.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(getResources(), backgroundResId, options);
		backgroundImageWidth = options.outWidth;
		backgroundImageHeight = options.outHeight;

		Logger.d("#", "backgroundImageWidth: " + backgroundImageWidth);
		Logger.d("#", "backgroundImageHeight: " + backgroundImageHeight);

		// Image width at which the safe area would span exactly safeWidth screen pixels.
		final int desiredBackgroundImageWidth = (int) ((safeWidth * 100) / mMapDTO.safeAreaWidth);
		Logger.d("#", "desiredBackgroundImageWidth: " + desiredBackgroundImageWidth);

		final int inSampleSize = calculateInSampleSize(backgroundImageWidth, desiredBackgroundImageWidth);
		Logger.d("#", "inSampleSize: " + inSampleSize);

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		// Second decode with the sample size actually loads the pixels.
		final Bitmap optimalBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId, options);

		// Re-read because sampling changes the dimensions.
		backgroundImageWidth = optimalBitmap.getWidth();
		backgroundImageHeight = optimalBitmap.getHeight();

		Logger.d("#", "byteCount: " + optimalBitmap.getByteCount());
		Logger.d("#", "backgroundImageWidth: " + backgroundImageWidth);
		Logger.d("#", "backgroundImageHeight: " + backgroundImageHeight);

		final int safeAreaStartX = (int) (backgroundImageWidth * mMapDTO.safeAreaStartX / 100.0D);
		final int safeAreaStartY = (int) (backgroundImageHeight * mMapDTO.safeAreaStartY / 100.0D);
		final int safeAreaWidth = (int) (backgroundImageWidth * mMapDTO.safeAreaWidth / 100.0D);
		// The height comes from the safe width and the design aspect ratio, not from a DTO value.
		final int safeAreaHeight = DisplayHelper.DEFAULT_CONTENT_HEIGHT * safeAreaWidth / DisplayHelper.DEFAULT_CONTENT_WIDTH;

		// Bar sizes are scaled into bitmap pixels so the crop also covers what shows under the
		// bars.
		final int extraVerticalSize = verticalBarSize * safeAreaWidth / safeWidth;
		final int extraHorizontalSize = horizontalBarSize * safeAreaHeight / safeHeight;

		Logger.d("#", "safeAreaStartX: " + safeAreaStartX);
		Logger.d("#", "safeAreaStartY: " + safeAreaStartY);
		Logger.d("#", "safeAreaWidth: " + safeAreaWidth);
		Logger.d("#", "safeAreaHeight: " + safeAreaHeight);
		Logger.d("#", "extraVerticalSize: " + extraVerticalSize);
		Logger.d("#", "extraHorizontalSize: " + extraHorizontalSize);

		// The safe area grows by the extra margin on every side; safeCrop keeps the result inside
		// the bitmap.
		final Bitmap croppedBitmap = safeCrop(optimalBitmap, safeAreaStartX - extraVerticalSize, safeAreaStartY - extraHorizontalSize,
				safeAreaWidth + (extraVerticalSize * 2), safeAreaHeight + (extraHorizontalSize * 2));

		return new BitmapDrawable(getResources(), croppedBitmap);
	}

	/*
	* Clamps the crop rectangle so it stays inside the source bitmap
	* */
	private Bitmap safeCrop(final Bitmap source, final int x, final int y, final int width, final int height) {
		// A negative origin moves to zero without shrinking the requested size, and the size is
		// then cut at the bitmap edge: x=-30, width 500 on a 400-wide source gives x 0, width 400.
		final int newX = Math.max(0, x);
		final int newY = Math.max(0, y);
		final int newWidth = Math.min(width, source.getWidth() - newX);
		final int newHeight = Math.min(height, source.getHeight() - newY);

		return Bitmap.createBitmap(source, newX, newY, newWidth, newHeight);
	}

	/**
	 * Doubles the sample size while halving again would still leave the width above newWidth, so
	 * the decoded width stays above the target: 8000 against 2400 yields 2, since 8000/4 = 2000 is
	 * too small.
	 */
	public int calculateInSampleSize(final int width, final int newWidth) {
		int inSampleSize = 1;

		while ((width / (inSampleSize * 2)) > newWidth) {
			inSampleSize *= 2;
		}

		return inSampleSize;
	}

	/**
	 * A zero resource id leaves that drawable null.
	 */
	protected void setViewStates(final ImageView view, final int normalResId, final int selectedResId) {
		final StateListDrawable states = new StateListDrawable();

		Drawable normal = null;
		if (normalResId > 0) {
			normal = getResources().getDrawable(normalResId);
		}

		Drawable selected = null;
		if (selectedResId > 0) {
			selected = getResources().getDrawable(selectedResId);
		}

		states.addState(new int[] { android.R.attr.drawable }, normal);
		// Entries match in order: selected or pressed show the selected image, and the wildcard
		// last catches every other state with the normal image.
		states.addState(new int[] { android.R.attr.state_selected }, selected);
		states.addState(new int[] { android.R.attr.state_pressed }, selected);
		states.addState(StateSet.WILD_CARD, normal);

		view.setImageDrawable(states);
	}

	/**
	 * Example: x=100 with width ratio 0.5 becomes a left margin of 200 plus the vertical bar size.
	 * Nothing is laid out while the fragment has no activity.
	 */
	protected void adjustView(final View view, final int x, final int y, final int width, final int height) {
		if (getActivity() != null) {
			final FrameLayout.LayoutParams layoutParamsOrigin = new FrameLayout.LayoutParams((int) (width / mRatioWidth),
					(int) (height / mRatioHeight));
			layoutParamsOrigin.topMargin = (int) (y / mRatioHeight) + DisplayHelper.getInstance().getHorizontalBarSize();
			layoutParamsOrigin.leftMargin = (int) (x / mRatioWidth) + DisplayHelper.getInstance().getVerticalBarSize();

			if (isCustomBasics()) {
				// These screens drop the top bar offset and keep only the left one.
				layoutParamsOrigin.topMargin -= DisplayHelper.getInstance().getHorizontalBarSize();
			}

			view.setLayoutParams(layoutParamsOrigin);
			view.setVisibility(View.VISIBLE);

		}

	}

	protected void setRollOverAudio(final View view, final String url) {
		if (!Utils.isEmpty(url)) {

			// The url may be a string resource name; its resolved text then becomes the sound key.
			String voText = url;
			final int voResId = Utils.getStringResourceId(voText);
			if (voResId > 0) {
				voText = getString(voResId);
			}

			Logger.d(TAG, "VO RES ID : " + voText + " id " + voResId);

			// Registered under this fragment's tag so MediaController can find it on resume.
			MediaController.getInstance().addSound(getTag(), voText, SoundType.ROLLOVER, null);

			final String voUrl = voText;
			view.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(final View v) {
					MediaController.getInstance().resume(getTag(), voUrl);
					// Returning true consumes the long press so no click follows it.
					return true;
				}
			});
		}
	}

	protected void setClickAction(final View view, final String url) {
		setClickAction(view, url, null, null, null);
	}

	protected void setClickAction(final View view, final MapItem item) {
		// The analytics value is looked up from the item's analyticsKey.
		setClickAction(view, item.url, item.onClick, item.id, AnalyticsController.getAnalyticsValue(item.analyticsKey));
	}

	protected void setClickAction(final View view, final String url, final String methodName, final String id, final String analyticsValue) {
		// A method name takes precedence over the url; with neither, the view gets no click
		// listener.
		if (!Utils.isEmpty(methodName)) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					// Tracked before the invocation; the url branch tracks after navigating.
					AnalyticsController.trackLinkClick(analyticsValue, mAnalyticsPrefix);

					invokeMethod(methodName, id);
				}
			});
		} else if (!Utils.isEmpty(url)) {
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(final View v) {
					final Uri uri = Uri.parse(url);

					// Example: a path of /foo/Bar gives the class name Bar.
					final List<String> pathSegments = uri.getPathSegments();
					final String className;
					// The target class is the only path segment, or else the second one; a link
					// without a path names none.
					if (pathSegments.isEmpty()) {
						className = "";
					} else if (pathSegments.size() == 1) {
						className = pathSegments.get(0);
					} else {
						className = pathSegments.get(1);
					}

					final String withPopupURL = uri.getQueryParameter(GenericShellActivity.WITH_POPUP_URL);

					// A popup parameter only counts when the link names the current activity's
					// class; it is then opened in place instead of starting a new activity.
					if (!Utils.isEmpty(withPopupURL) && getActivity().getClass().getSimpleName().equals(className)) {
						// The parameter is url-decoded before the web fragment loads it, and the
						// host activity must be a GenericActivity.
						final Fragment popup = WebFragment.builder().initUrl(Uri.decode(withPopupURL)).updateParentWebView(true).build();
						((GenericActivity) getActivity()).showPopup(popup, DisplayHelper.getInstance().getPopupWidth(), DisplayHelper.getInstance().getPopupHeight());
					} else {
						final Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(uri);
						startActivity(intent);
					}

					AnalyticsController.trackLinkClick(analyticsValue, mAnalyticsPrefix);
				}
			});
		}
	}

	// Calls the named public method of this fragment by reflection, passing the id
	private void invokeMethod(final String methodName, final String id) {
		// The method must be public with a single String parameter and may be inherited; every
		// failure, including an exception thrown inside the method, is logged rather than
		// rethrown.
		try {
			final Class[] params = { String.class };
			final Method method = getClass().getMethod(methodName, params);
			method.invoke(this, id);
		} catch (final NoSuchMethodException e) {
			Logger.e(TAG, "Error reflectiong on method: " + methodName, e);
		} catch (final IllegalAccessException e) {
			Logger.e(TAG, "Error reflectiong on method: " + methodName, e);
		} catch (final IllegalArgumentException e) {
			Logger.e(TAG, "Error reflectiong on method: " + methodName, e);
		} catch (final InvocationTargetException e) {
			Logger.e(TAG, "Error reflection on method: " + methodName, e);
		}
	}

	/**
	 * Registers the track as background audio under this fragment's tag, then starts it.
	 */
	protected void setBackgroundAudio() {
		if (withBackgroundAudio && !Utils.isEmpty(mMapDTO.backgroundAudio)) {
			MediaController.getInstance().addSound(getTag(), mMapDTO.backgroundAudio, SoundType.BACKGROUND, null);
			MediaController.getInstance().resume(getTag(), mMapDTO.backgroundAudio);
		}
	}

}
