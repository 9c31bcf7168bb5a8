/*
 * Inflates a layout holding the image and the label into this FrameLayout, then, in the XML
 * constructor, applies the custom attributes to those two children. Design units pass through
 * scaled, which asks DisplayHelper for pixels. init must run before any attribute or setter
 * because all of them act on mImage and mText. Most public setters forward to one child, and the
 * CustomViewScaler methods resize this whole frame through DisplayHelper.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.utils.CustomViewScaler;
import com.torvono.earlylearningacademy.utils.DisplayHelper;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;

/**
 * Image button with a label: a CustomNetworkImageView filling the frame and an AutoResizeTextView
 * along its bottom. Sizes, margins and paddings are design units unless the name says px.
 */
public class CustomNetworkImageViewWithText extends FrameLayout implements CustomViewScaler {
    /**
     * The full-width ideographic space U+3000.
     */
    public static final String DOUBLE_BYTE_SPACE = "\u3000";

    private CustomNetworkImageView mImage;
    private AutoResizeTextView mText;

    public CustomNetworkImageViewWithText(Context context) {
        super(context);
        init();
        // ABCNavigation tells its code-built buttons apart by id.
        setId(Utils.generateViewId());
    }

    public CustomNetworkImageViewWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        // Read through the theme so styled values apply too; the TypedArray is recycled in the
        // finally block.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CustomNetworkImageViewWithText, 0, 0);
        try {
            // -1 means unset.
            int scaleType = a.getInt(R.styleable.CustomNetworkImageViewWithText_android_scaleType, -1);
            if (scaleType >= 0) {
                // The attribute's integer is used as the position in ImageView.ScaleType.values().
                setScaleType(ImageView.ScaleType.values()[scaleType]);
            }
            // The label defaults to a single line.
            setTextMaxLines(a.getInt(R.styleable.CustomNetworkImageViewWithText_android_maxLines, 1));
            mText.mResizeEnabled = a.getBoolean(R.styleable.CustomNetworkImageViewWithText_textAutoResize, true);
            // Applied only when positive; it sets both the label's box height and its starting
            // text size.
            if (a.getInt(R.styleable.CustomNetworkImageViewWithText_textHeight, -1) > 0) {
                setTextHeight(a.getInt(R.styleable.CustomNetworkImageViewWithText_textHeight, -1));
            }
            // The cast holds because mText is a direct child of this FrameLayout.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mText.getLayoutParams();
            if (a.getInt(R.styleable.CustomNetworkImageViewWithText_textWidth, -1) > 0) {
                // A positive textWidth replaces the label's width from the layout file; otherwise
                // that width stays.
                lp.width = scaled(a.getInt(R.styleable.CustomNetworkImageViewWithText_textWidth, -1));
            }
            // The top margin is always 0; the left, right and bottom margins are scaled design
            // units that default to 0.
            lp.setMargins(scaled(a.getInt(R.styleable.CustomNetworkImageViewWithText_textMarginLeft, 0)), 0,
                    scaled(a.getInt(R.styleable.CustomNetworkImageViewWithText_textMarginRight, 0)),
                    scaled(a.getInt(R.styleable.CustomNetworkImageViewWithText_textMarginBottom, 0)));
            mText.setLayoutParams(lp);
            mText.setText(a.getString(R.styleable.CustomNetworkImageViewWithText_text));
            // The image attribute may be a resource, checked first, or a string URL loaded through
            // Volley's image loader.
            int imageResId = a.getResourceId(R.styleable.CustomNetworkImageViewWithText_image, 0);
            if (imageResId != 0) {
                setDefaultImageResId(imageResId);
            } else if (a.getString(R.styleable.CustomNetworkImageViewWithText_image) != null) {
                mImage.setImageUrl(a.getString(R.styleable.CustomNetworkImageViewWithText_image),
                        VolleySingleton.getInstance().getImageLoader());
            }
            setImagePaddingBottom(a.getInt(R.styleable.CustomNetworkImageViewWithText_imagePaddingBottom, 0));
            if (a.hasValue(R.styleable.CustomNetworkImageViewWithText_textColor)) {
                setmTextColor(a.getColor(R.styleable.CustomNetworkImageViewWithText_textColor, 0));
            }
            // All four paddings are replaced, each defaulting to 0, so any label padding from the
            // inflated layout is overwritten.
            mText.setPadding(scaled(a.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingLeft, 0)),
                    scaled(a.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingTop, 0)),
                    scaled(a.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingRight, 0)),
                    scaled(a.getInt(R.styleable.CustomNetworkImageViewWithText_textPaddingBottom, 0)));
            if (a.hasValue(R.styleable.CustomNetworkImageViewWithText_textAlignment)) {
                // The attribute's integer is used directly as the label's gravity.
                mText.setGravity(a.getInt(R.styleable.CustomNetworkImageViewWithText_textAlignment, 0));
            }
        } finally {
            a.recycle();
        }
    }

    private void init() {
        inflate(getContext(), R.layout.custom_network_image_view_with_text, this);
        mImage = (CustomNetworkImageView) findViewById(R.id.cnivwt_image);
        mText = (AutoResizeTextView) findViewById(R.id.cnivwt_text);
        // Keeps the current typeface family and only adds bold.
        if (getResources().getBoolean(R.bool.bold_text_on_images)) {
            mText.setTypeface(mText.getTypeface(), Typeface.BOLD);
        }
    }

    /**
     * Converts design units to px.
     */
    private int scaled(int units) {
        return DisplayHelper.getInstance().getScaledSize(units);
    }

    public AutoResizeTextView getTextView() {
        return mText;
    }

    public void setOnTextResizedListener(AutoResizeTextView.OnTextResizeListener listener) {
        mText.setOnResizeListener(listener);
    }

    public void setDefaultImageResId(int resId) {
        mImage.setDefaultImageResId(resId);
    }

    /** Kept as the image's default, so later layout passes don't put the old default back. */
    public void setImageBitmap(Bitmap bitmap) {
        mImage.setDefaultImageBitmap(bitmap);
        mImage.setImageBitmap(bitmap);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImage.setScaleType(scaleType);
    }

    public void setImagePaddingBottom(int padding) {
        // Only the bottom padding is set; the other three sides become 0.
        mImage.setPadding(0, 0, 0, scaled(padding));
    }

    public void setText(int resId) {
        mText.setText(resId);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setmTextColor(int color) {
        mText.setTextColor(color);
    }

    public void setTextMaxLines(int maxLines) {
        mText.setMaxLines(maxLines);
    }

    /** The label's box height; its text starts at that size and shrinks to fit. */
    public void setTextHeight(int height) {
        ViewGroup.LayoutParams lp = mText.getLayoutParams();
        lp.height = scaled(height);
        mText.setLayoutParams(lp);
        // This goes through AutoResizeTextView.setTextSize, which records the height in px as the
        // new maximum size and flags a resize.
        mText.setTextSize(TypedValue.COMPLEX_UNIT_PX, lp.height);
    }

    public void setTextMarginLeft(int margin) {
        ((FrameLayout.LayoutParams) mText.getLayoutParams()).leftMargin = scaled(margin);
        mText.requestLayout();
    }

    public void setTextMarginBottom(int margin) {
        ((FrameLayout.LayoutParams) mText.getLayoutParams()).bottomMargin = scaled(margin);
        mText.requestLayout();
    }

    public void setTextPaddingLeft(int padding, boolean isPx) {
        // With isPx true the value is used as pixels; otherwise it is scaled. The other three
        // sides are kept.
        mText.setPadding(isPx ? padding : scaled(padding), mText.getPaddingTop(), mText.getPaddingRight(),
                mText.getPaddingBottom());
    }

    /** Width in px of the label's text at its current size. */
    public int getTextWidth() {
        // Measures the whole string as one line with the current paint, ignoring line breaks,
        // padding and ellipsis.
        return (int) mText.getPaint().measureText(mText.getText().toString());
    }

    public void setWidth(int px) {
        // Takes raw px with no scaling; the view must already have layout params.
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.width = px;
        setLayoutParams(lp);
    }

    @Override
    public void setScaledSize(int width, int height) {
        // Unlike AutoResizeTextView, these scaler methods also call DisplayHelper in edit mode.
        DisplayHelper.getInstance().setScaledSize(width, height, this);
    }

    @Override
    public void setScaledWidth(int width) {
        DisplayHelper.getInstance().setScaledWidth(this, width);
    }

    @Override
    public void setScaledHeight(int height) {
        DisplayHelper.getInstance().setScaledHeight(this, height);
    }

    @Override
    public void setScaledMargin(int margin) {
        setScaledMargin(margin, margin, margin, margin);
    }

    @Override
    public void setScaledMargin(int vertical, int horizontal) {
        // Two arguments are taken as (vertical, horizontal), as in AutoResizeTextView.
        setScaledMargin(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public void setScaledMargin(int left, int top, int right, int bottom) {
        DisplayHelper.getInstance().setScaledMargin(left, top, right, bottom, this);
    }

    @Override
    public void setScaledPadding(int padding) {
        setScaledPadding(padding, padding, padding, padding);
    }

    @Override
    public void setScaledPadding(int vertical, int horizontal) {
        // Same argument order as the two-value setScaledMargin.
        setScaledPadding(horizontal, vertical, horizontal, vertical);
    }

    @Override
    public void setScaledPadding(int left, int top, int right, int bottom) {
        DisplayHelper.getInstance().setScaledPadding(this, left, top, right, bottom);
    }
}
