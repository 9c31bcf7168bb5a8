/*
 * Adapts an array of drawable ids to a grid of ImageViews. getCount and getItem read the array,
 * and getView inflates or reuses a basic_item cell, sizes its image, and then sets or clears the
 * drawable.
 */
package com.torvono.earlylearningacademy.basics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torvono.earlylearningacademy.R;

/**
 * Grid cells of the basics screens: one drawable per cell, cellSize pixels wide. A drawable id of
 * 0 leaves its cell blank.
 */
public class BasicsGenericAdapter extends BaseAdapter {

    private final Context mContext;
    private final int[] mDrawableIds;
    private final int mCellSize;
    private final boolean mSquare;

    /**
     * @param square true gives cells as high as they are wide, false lets the image set the height
     */
    public BasicsGenericAdapter(Context context, int[] drawableIds, int cellSize, boolean square) {
        mContext = context;
        mDrawableIds = drawableIds;
        mCellSize = cellSize;
        mSquare = square;
    }

    @Override
    public int getCount() {
        return mDrawableIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the drawable id boxed as an Integer, so a blank cell gives 0.
        return mDrawableIds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.basic_item, parent, false);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
        // Width and height are set on every call, reused cells included. With cellSize 120 and
        // square false, a cell is 120 wide and as tall as its image.
        ViewGroup.LayoutParams params = iv.getLayoutParams();
        params.width = mCellSize;
        params.height = mSquare ? mCellSize : ViewGroup.LayoutParams.WRAP_CONTENT;
        iv.setLayoutParams(params);

        // A reused cell may still hold the image of an earlier position, so a 0 id clears it
        // rather than leaving that image in place.
        if (mDrawableIds[position] != 0) {
            iv.setImageResource(mDrawableIds[position]);
        } else {
            iv.setImageDrawable(null);
        }
        return convertView;
    }
}
