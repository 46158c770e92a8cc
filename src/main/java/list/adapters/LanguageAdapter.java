/*
 * Shows an array of language names, one styled text view per row. Count, lookup and row text all
 * come from the array given to the constructor. Rows reuse convertView when one is supplied.
 */
package list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quick.and.easy.demo.R;

import java.util.LinkedList;

import objects.FavoriteItem;

public class LanguageAdapter extends ArrayAdapter<String> {
	
	/** The normal. */
	Typeface normal;
	
	/** The m inflater. */
	private LayoutInflater mInflater;
	
	/** The ctx. */
	private Context ctx;
	
	/** The m view resource id. */
	private int mViewResourceId;
	
	/** The languages. */
	private String [] lang;
	public LanguageAdapter(Context context, int textViewResourceId,
			String [] lang) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = context;
		mViewResourceId = textViewResourceId;
		this.lang = lang;

	}

	public void setFavList(LinkedList<FavoriteItem> favList) {
		notifyDataSetChanged();

	}
	public int getCount() {
		return lang.length;

	}

	/**
	 * Returns the name at the given index. An index outside 0..length-1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String favListOnlySelected(int position) {
		return lang[position];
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

		// A failure while binding is logged under "lang Adapter", and the row is still returned.
		try {
			normal = Typeface
					.createFromAsset(ctx.getAssets(), "fonts/Jura-Medium.ttf");

			TextView languageTx = (TextView) rowView.findViewById(R.id.languageTx);
			languageTx.setTypeface(normal);
			languageTx.setText(lang[position]);

		} catch (Exception e) {
			Log.e("Exception ", "lang Adapter" + e);
		}
		return rowView;
	}

}
