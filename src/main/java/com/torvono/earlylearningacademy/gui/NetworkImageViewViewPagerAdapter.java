/*
 * Builds one CustomNetworkImageView for each URL as the pager asks for a page, loads it through
 * the shared VolleySingleton image loader, and removes it when the pager drops that page. Each
 * page's click handlers pass the tap, with that page's position, to whichever listener is set at
 * the moment of the tap.
 */
package com.torvono.earlylearningacademy.gui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.utils.VolleySingleton;

/**
 * One network image a page. The listeners are read when a page is tapped, so they may be set
 * after the adapter is given to its pager.
 */
public class NetworkImageViewViewPagerAdapter extends PagerAdapter {

    public interface ItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public interface ItemLongClickListener {
        void onItemLongClickListener(View v, int position);
    }

    private final Context mContext;
    private final String[] mImageUrls;
    private ItemClickListener mItemClickListener;
    private ItemLongClickListener mItemLongClickListener;

    public NetworkImageViewViewPagerAdapter(Context context, String[] imageUrls) {
        mContext = context;
        mImageUrls = imageUrls;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        mItemLongClickListener = listener;
    }

    /**
     * There is one page per URL, and the array is kept as given, so its length sets the page
     * count.
     */
    @Override
    public int getCount() {
        return mImageUrls.length;
    }

    /**
     * The page object handed to the pager is the view itself, so comparing identity is enough.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        CustomNetworkImageView image = new CustomNetworkImageView(mContext);
        // FIT_XY stretches the image to fill the page and ignores its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setImageUrl(mImageUrls[position], VolleySingleton.getInstance().getImageLoader());
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mItemClickListener != null) {
                    mItemClickListener.onItemClickListener(v, position);
                }
            }
        });
        // Returning true only when a long-click listener exists consumes the press; with no
        // listener set, false lets the view handle it as an ordinary long press.
        image.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mItemLongClickListener != null) {
                    mItemLongClickListener.onItemLongClickListener(v, position);
                    return true;
                }
                return false;
            }
        });
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }
}
