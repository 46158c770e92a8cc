package list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quick.and.easy.demo.R;

import java.util.LinkedList;

import objects.Product;

import utilities.AppController;

/**
 * The Class CategoryItemsAdapter.
 */
public class CategoryItemsAdapter extends ArrayAdapter<String> {

	/** The normal. */
	Typeface normal;

	/** The m inflater. */
	private LayoutInflater mInflater;

	/** The products. */
	private LinkedList<Product> products;

	/** The ctx. */
	private Context ctx;

	/** The m view resource id. */
	private int mViewResourceId;

	/** The category id. */
	private int categoryId;

	/**
	 * Instantiates a new category items adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param products the products
	 * @param categoryId the category id
	 */
	public CategoryItemsAdapter(Context context, int textViewResourceId,
			LinkedList<Product> products, int categoryId) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The list is held by reference, so outside changes show after notifyDataSetChanged.
		this.products = products;
		this.ctx = context;
		// categoryId is stored but not read in this class.
		this.categoryId = categoryId;
		mViewResourceId = textViewResourceId;

	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	// setting the count

	public int getCount() {
		int count = 0;
		try {
			// A failure while counting gives 0 rows instead of an exception.
			count = products.size();

		} catch (Exception e) {
		}
		return count;
	}

	/**
	 * Products.
	 *
	 * @param position the position
	 * @return the product
	 */
	public Product Products(int position) {
		return products.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = null;
		if (convertView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
		} else {
			rowView = convertView;
		}

		// Any failure filling the row is swallowed, leaving a recycled row with the previous
		// product's values.
		try {
			normal = Typeface
					.createFromAsset(ctx.getAssets(), "fonts/Jura-Medium.ttf");

			TextView title = (TextView) rowView.findViewById(R.id.listTitle);
			TextView desc = (TextView) rowView.findViewById(R.id.listDesc);
			TextView price = (TextView) rowView.findViewById(R.id.price);
			NetworkImageView thumb = (NetworkImageView) rowView
					.findViewById(R.id.thumbItem);

			title.setText(products.get(position).getTitle());
			desc.setText(products.get(position).getDescription());
			// Price gets two decimals and a euro sign, e.g. 3.5 becomes "3.50€"; the decimal mark
			// follows the default locale.
			price.setText(String.format("%.2f", products.get(position)
					.getPrice()) + "\u20ac");
			title.setTypeface(normal);
			desc.setTypeface(normal);

			// Volley's NetworkImageView fetches the thumbnail by URL and cancels the earlier
			// request when a recycled row is rebound.
			thumb.setImageUrl(products.get(position).getThumb(), AppController.getInstance()
							.getImageLoader());
		} catch (Exception e) {
		}
		return rowView;
	}

}
