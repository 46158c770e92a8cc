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

import objects.Basket;
import objects.ProductOption;

/**
 * The Class OrdersAdapter.
 */
public class OrdersAdapter extends ArrayAdapter<String> {

	/** The normal. */
	Typeface normal;

	/** The baskets. */
	private LinkedList<Basket> baskets = new LinkedList<Basket>();

	/** The m inflater. */
	private LayoutInflater mInflater;

	/** The ctx. */
	private Context ctx;

	/** The rm btn listener. */
	private View.OnClickListener rmBtnListener;

	/** The edit quantity listener. */
	private View.OnClickListener editQuantityListener;

	/** The m view resource id. */
	private int mViewResourceId;

	/** The opt. */
	private LinkedList<ProductOption> opt;

	/**
	 * Basket adapter.
	 *
	 * @param context the context
	 * @param textViewResourceId the text view resource id
	 * @param baskets the baskets
	 * @param rmBtnListener the rm btn listener
	 * @param editQuantityListener the edit quantity listener
	 */
	public OrdersAdapter(Context context, int textViewResourceId,
			LinkedList<Basket> baskets, View.OnClickListener rmBtnListener,
			View.OnClickListener editQuantityListener) {
		super(context, textViewResourceId);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.baskets = baskets;
		this.ctx = context;
		this.rmBtnListener = rmBtnListener;
		this.editQuantityListener = editQuantityListener;
		mViewResourceId = textViewResourceId;

	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	// setting the count
	public int getCount() {
		return baskets.size();

	}

	/**
	 * Basket.
	 *
	 * @param position the position
	 * @return the basket
	 */
	public Basket basket(int position) {
		return baskets.get(position);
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

		// Reset on each call so a recycled row never carries over an earlier total.
		float unitPrice = 0;
		View rowView = null;
		if (convertView == null) {
			rowView = mInflater.inflate(mViewResourceId, null);
		} else {
			rowView = convertView;
		}

		// Selected options are read per row; the shared opt field is overwritten on every call.
		opt = baskets.get(position).getOptSelect();
		normal = Typeface
				.createFromAsset(ctx.getAssets(), "fonts/Jura-Medium.ttf");

		TextView itName = (TextView) rowView.findViewById(R.id.itNameBasket);
		TextView price = (TextView) rowView.findViewById(R.id.priceBasket);
		TextView sinolo = (TextView) rowView.findViewById(R.id.sinoloBasket);
		TextView quantity = (TextView) rowView
				.findViewById(R.id.quantityBasket);
		TextView decrease = (TextView) rowView.findViewById(R.id.decrease);
		ImageView removeItem = (ImageView) rowView
				.findViewById(R.id.deleteItemBasket);

		// Unavailable items are greyed, without the shortfall marker.
		if (baskets.get(position).isAvailable()) {

			itName.setTextColor(ctx.getResources().getColor(R.color.black));
			price.setTextColor(ctx.getResources().getColor(R.color.black));
			sinolo.setTextColor(ctx.getResources().getColor(R.color.black));
			quantity.setTextColor(ctx.getResources().getColor(R.color.black));

			// The shortfall marker shows only for available items whose stock is not sufficient.
			if (baskets.get(position).isSufficient()) {
				decrease.setVisibility(View.GONE);
			} else {
				decrease.setVisibility(View.VISIBLE);
			}
		} else {
			decrease.setVisibility(View.GONE);
			itName.setTextColor(ctx.getResources().getColor(
					R.color.not_available));
			price.setTextColor(ctx.getResources().getColor(
					R.color.not_available));
			sinolo.setTextColor(ctx.getResources().getColor(
					R.color.not_available));
			quantity.setTextColor(ctx.getResources().getColor(
					R.color.not_available));
		}
		itName.setTypeface(normal);
		price.setTypeface(normal);
		sinolo.setTypeface(normal);
		quantity.setTypeface(normal);

		itName.setText(baskets.get(position).getTitle());
		// unit price is the base price plus every selected option
		for (int i = 0; i < opt.size(); i++)
			unitPrice += opt.get(i).getPrice();
		unitPrice += baskets.get(position).getPrice();
		// Commas are replaced with dots so locales that format 2,50 still show 2.50.
		price.setText(String.format("%.02f", unitPrice).replace(",", ".")
				+ "\u20ac");

		// Line total is quantity times unit price, e.g. 3 × 4.50 gives "13.50€".
		sinolo.setText(String.format(
				"%.02f",
				baskets.get(position).getQuantity() * unitPrice)
				.replace(",", ".") + "\u20ac");
		quantity.setText("" + baskets.get(position).getQuantity());
		
		// The position is stored as the tag so the shared listeners can tell which row was
		// clicked.
		removeItem.setTag(position);
		removeItem.setOnClickListener(rmBtnListener);

		quantity.setTag(position);
		quantity.setOnClickListener(editQuantityListener);

		return rowView;
	}

}
