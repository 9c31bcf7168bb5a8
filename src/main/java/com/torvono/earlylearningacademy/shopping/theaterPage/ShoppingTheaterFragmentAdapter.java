/*
 * Adapter that fills the theater GridView from a fixed array of movie entries. Each cell shows the
 * drawable named by the entry's resId and its title. Cells are recycled through a ViewHolder
 * stored as the view's tag, so findViewById runs only when a new cell is inflated. getItem hands
 * the Movies entry back to the fragment's long-press handler.
 */
package com.torvono.earlylearningacademy.shopping.theaterPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvono.earlylearningacademy.R;
import com.torvono.earlylearningacademy.gui.ABCImageView;
import com.torvono.earlylearningacademy.utils.Utils;
import com.torvono.earlylearningacademy.utils.VolleySingleton;
import com.android.volley.toolbox.ImageLoader;

public class ShoppingTheaterFragmentAdapter extends BaseAdapter {

    private final ShoppingTheaterFragmentDTO.Movies[] movies;
    private final Context context;
    private ImageLoader imageLoader;
    private LayoutInflater inflater;

    // Constructor
    public ShoppingTheaterFragmentAdapter(Context context, ShoppingTheaterFragmentDTO.Movies[] movies) {
        this.context = context;
        this.movies = movies;

        // The inflater comes from the context passed in, which the fragment supplies as its
        // activity.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = VolleySingleton.getInstance().getImageLoader();
    }

    @Override
    public int getCount() {
        // The count is the array's length, and each index from 0 to length minus one maps directly
        // to getItem and getView.
        return movies.length;
    }

    @Override
    public ShoppingTheaterFragmentDTO.Movies getItem(int position) {
        return movies[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must go by position, as the fragment's click handlers
        // do.
        return 0;
    }

    // View Holder pattern
    private static class ViewHolder {
        ABCImageView movieImage;
        TextView movieText;
    }

    // View Holder pattern
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A null convertView means a new cell is needed. Otherwise the recycled cell's holder is
        // read back from its tag and rebound below.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.shopping_theater_fragment_adapter, null);

            holder.movieImage = (ABCImageView) convertView.findViewById(R.id.movieImage);
            holder.movieText = (TextView) convertView.findViewById(R.id.movieText);

            // Setup holder and set this object with the tag
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // resId is a drawable name, not a resource id; Utils converts the name to the integer id
        // that setImageResource needs.
        holder.movieImage.setImageResource(Utils.getDrawableResourceId(movies[position].resId));

        holder.movieText.setText(movies[position].title);

        return convertView;
    }
}
