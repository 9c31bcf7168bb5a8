/*
 * Backs a grid with mNumTickets identical ticket cells. There is no per-position data, so getItem
 * returns null and getView only inflates a cell when no recycled view is given.
 */
package com.torvono.earlylearningacademy.aboutMe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.utils.DisplayHelper;

/**
 * One ticket image per ticket of a MyTicketsGridFragment page.
 */
public class MyTicketsGridAdapter extends BaseAdapter {
	private final Context mContext;
	private int mNumTickets;

	public MyTicketsGridAdapter(Context context, int numTickets) {
		mContext = context;
		mNumTickets = numTickets;
	}

	/**
	 * Only stores the new count, which getCount returns from then on.
	 */
	public void setNumTickets(int numTickets) {
		mNumTickets = numTickets;
	}

	@Override
	public int getCount() {
		return mNumTickets;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is returned unchanged because every cell looks the same. Scaling to 60
		// by 40 happens once, when a cell is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mytickets_grid_item, parent, false);
			DisplayHelper.getInstance().setScaledSize(60, 40, convertView.findViewById(R.id.mytickets_gridItemImage));
		}
		return convertView;
	}
}
