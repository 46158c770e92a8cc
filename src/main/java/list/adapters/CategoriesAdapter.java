/*
 * Lists only the favorites whose selected flag is set, showing title, description and a thumbnail
 * read from local storage. The filtered list is built once in the constructor, so changes to the
 * passed list afterwards do not change which rows appear. Rows reuse convertView when one is
 * given.
 */
package list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quick.and.easy.demo.R;

import java.util.LinkedList;

import objects.FavoriteItem;
import objects.Params;

import utilities.Tools;

/**
 * The Class CategoriesAdapter.
 */
public class CategoriesAdapter extends ArrayAdapter<String> {

	/** The normal. */
	Typeface normal;

	/** The fav list only selected. */
	private LinkedList<FavoriteItem> favListOnlySelected = new LinkedList<FavoriteItem>();

	/** The m inflater. */
	private LayoutInflater mInflater;

	/** The fav list. */
	private LinkedList<FavoriteItem> favList;

	/** The ctx. */
	private Context ctx;

	/** The m view resource id. */
	private int mViewResourceId;

	public CategoriesAdapter(Context context, int textViewResourceId,
			LinkedList<FavoriteItem> favList) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.favList = favList;
		this.ctx = context;
		mViewResourceId = textViewResourceId;

		// For example, selected flags true, false, true produce a two-row list that keeps the
		// first and third items in their original order.
		for (int i = 0; i < favList.size(); i++) {

			if (favList.get(i).getSelected()) {
				favListOnlySelected.add(favList.get(i));
			}
		}
	}

	// setting the count

	public int getCount() {
		// The count stays 0 if reading the size throws.
		int count = 0;
		try {
			count = favListOnlySelected.size();

		} catch (Exception e) {
		}
		return count;
	}

	public FavoriteItem favListOnlySelected(int position) {
		return favListOnlySelected.get(position);
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		if (convertView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
		} else {
			rowView = convertView;
		}

		// Any exception from view lookup, text binding or bitmap loading is swallowed, and the row
		// is returned as inflated or recycled.
		try {
			normal = Typeface
					.createFromAsset(ctx.getAssets(), "fonts/Jura-Medium.ttf");

			TextView title = (TextView) rowView.findViewById(R.id.listTitle);
			TextView desc = (TextView) rowView.findViewById(R.id.listDesc);
			ImageView thumb = (ImageView) rowView.findViewById(R.id.thumbItem);

			title.setText(favListOnlySelected.get(position).getTitle());
			desc.setText(favListOnlySelected.get(position).getDesc());
			title.setTypeface(normal);
			desc.setTypeface(normal);

			// The path is built as directory/folder/storeId/categoryId/thumbs/productId.jpg. For
			// example, category 3 and product 12 give .../3/thumbs/12.jpg.
			thumb.setImageBitmap(Tools
					.getBitmap(Tools.get_directory(ctx)
							+ "/"
							+ Params.getFolder()
							+ "/"
							+ ctx.getString(R.string.store_id)
							+ "/"
							+ favListOnlySelected.get(position)
									.getCategoryId() + "/thumbs/"
							+ favListOnlySelected.get(position).getProductId()
							+ ".jpg"));
		} catch (Exception e) {
		}
		return rowView;
	}

}
