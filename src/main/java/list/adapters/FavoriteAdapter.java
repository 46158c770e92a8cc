package list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quick.and.easy.demo.R;

import java.util.LinkedList;

import objects.FavoriteItem;

import utilities.AppController;

/**
 * The Class FavoriteAdapter.
 */
public class FavoriteAdapter extends ArrayAdapter<String> {

	/** The normal. */
	Typeface normal;

	/** The m inflater. */
	private LayoutInflater mInflater;

	/** The ctx. */
	private Context ctx;

	/** The m view resource id. */
	private int mViewResourceId;

	/** The fav list. */
	private LinkedList<FavoriteItem> favList;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context
	 * @param textViewResourceId
	 *            the text view resource id
	 * @param favList
	 *            the fav list
	 */
	public FavoriteAdapter(Context context, int textViewResourceId,
			LinkedList<FavoriteItem> favList) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = context;
		mViewResourceId = textViewResourceId;
		this.favList = favList;

	}

	/**
	 * Sets the fav list.
	 * 
	 * @param favList
	 *            the new fav list
	 */
	public void setFavList(LinkedList<FavoriteItem> favList) {
		// Replacing the list notifies at once, so the view redraws with the new favorites.
		this.favList = favList;
		notifyDataSetChanged();

	}

	// setting the count

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	public int getCount() {
		return favList.size();

	}

	/**
	 * Fav list only selected.
	 * 
	 * @param position
	 *            the position
	 * @return the favorite item
	 */
	public FavoriteItem favListOnlySelected(int position) {
		// Despite the name, this returns from the full favList, unfiltered.
		return favList.get(position);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		if (convertView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
		} else {
			rowView = convertView;
		}

		try {
			normal = Typeface
					.createFromAsset(ctx.getAssets(), "fonts/Jura-Medium.ttf");

			TextView title = (TextView) rowView.findViewById(R.id.listTitle);
			TextView desc = (TextView) rowView.findViewById(R.id.listDesc);
			NetworkImageView thumb = (NetworkImageView) rowView
					.findViewById(R.id.thumbItem);
			title.setText(favList.get(position).getTitle());
			desc.setText(favList.get(position).getDesc());
			title.setTypeface(normal);
			desc.setTypeface(normal);
			// The image is loaded from a URL through the shared Volley ImageLoader, unlike
			// CategoriesAdapter's local files.
			thumb.setImageUrl(favList.get(position).getImageURL(),
			// Volley's ImageLoader
					AppController.getInstance().getImageLoader());

		} catch (Exception e) {
			// Errors are only logged; the row is still returned, possibly with old content.
			Log.e("Exception ", "Fav Adapter" + e);
		}
		return rowView;
	}

}
