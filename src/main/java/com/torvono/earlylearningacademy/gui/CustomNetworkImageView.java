/*
 * A Volley NetworkImageView that enlarges while pressed and loads images whose URLs may be
 * relative. A URL without an http or https scheme is first resolved through APIController's CDN
 * lookup, and empty URLs are ignored. It keeps its own copy of the default image id, so
 * invalidateDefaultResource can restore that image or clear the view.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.utils.Utils;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

public class CustomNetworkImageView extends NetworkImageView {
    /** Local default image resource id. */
    private int mDefaultImageId;
    /**
     * Scale applied while pressed; defaults to 1.025.
     */
    private float mZoomLevel;

    public CustomNetworkImageView(Context context) {
        super(context);
        mZoomLevel = 1.025f;
    }

	public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Zoom is read with the ABCImageView styleable and defaults to 1.025.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ABCImageView, 0, 0);
		try {
			mZoomLevel = a.getFloat(R.styleable.ABCImageView_zoomLevel, 1.025f);
		} finally {
			a.recycle();
		}
	}

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ABCImageView, 0, 0);
		try {
			mZoomLevel = a.getFloat(R.styleable.ABCImageView_zoomLevel, 1.025f);
		} finally {
			a.recycle();
		}
    }

    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // For an empty url super is never called, so the image already shown stays in place.
        if (!Utils.isEmpty(url)) {
			if (!(url.contains("http://") || url.contains("https://"))) {
				url = APIController.getInstance().getCDN(url);
			}
			super.setImageUrl(url, imageLoader);
		}
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed()) {
            // Same press zoom as ABCImageView, using this view's own zoom level.
            setScaleX(mZoomLevel);
            setScaleY(mZoomLevel);
        } else if (!isPressed()) {
            setScaleX(1.0f);
            setScaleY(1.0f);
        }
    }

	public float getZoomLevel() {
		return mZoomLevel;
	}

	public void setZoomLevel(float zoomLevel) {
		mZoomLevel = zoomLevel;
	}

    /**
     * Shows the default image resource, or clears the image if none is set.
     */
    public void invalidateDefaultResource() {
        // An id of 0 means none was set, so the bitmap is cleared rather than loading a missing
        // resource.
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    public void setDefaultImageResId(int defaultImage) {
        // Kept here as well, because invalidateDefaultResource needs the id. super still receives
        // it, so Volley can show the default image while a load is pending.
        mDefaultImageId = defaultImage;
        super.setDefaultImageResId(defaultImage);
    }
}
