package list.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quick.and.easy.demo.R;

import objects.Address;
import objects.User;

/**
 * The Class CategoryAddressesAdapter.
 */
public class CategoryAddressesAdapter extends BaseAdapter{

Typeface normal;

/** The user. */
User user;

/** The dlog. */
Dialog dlog;

/** The activity. */
Activity activity;



LayoutInflater mInflater;

/**
 * Instantiates a new category addresses adapter.
 *
 * @param activity the activity
 * @param user the user
 * @param dlog the dlog
 */
public CategoryAddressesAdapter(Activity activity,User user, Dialog dlog)
{
	this.activity = activity;
	this.user = user;
	this.dlog = dlog;
	// Unlike AddressesAdapter, rows here are display-only, with no edit or remove controls.
	mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
}

/* (non-Javadoc)
 * @see android.widget.Adapter#getCount()
 */
@Override
public int getCount() {
	// Count follows the user's live address list, so it must be unchanged until
	// notifyDataSetChanged.
	return user.getAddresses().size() ;
}

/* (non-Javadoc)
 * @see android.widget.Adapter#getItem(int)
 */
@Override
public Object getItem(int position) {
	return user.getAddresses().get(position) ;
}

/* (non-Javadoc)
 * @see android.widget.Adapter#getItemId(int)
 */
@Override
public long getItemId(int position) {
	return 0;
}

/* (non-Javadoc)
 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
 */
@Override
public View getView(int position, View convertView, ViewGroup parent) {

	normal = Typeface.createFromAsset(activity.getAssets(), "fonts/Jura-Medium.ttf");
	activity.getSharedPreferences(
			"store_prefs", Activity.MODE_PRIVATE);


	// A new row is inflated every time; convertView is not reused.
	View rowView = mInflater.inflate(R.layout.item_category_address, null);

	final Address item = user.getAddresses().get(position) ;
	TextView friendly = (TextView) rowView.findViewById(R.id.friendly);
	TextView address = (TextView) rowView.findViewById(R.id.address);


	// A null friendly name throws here, as the call is not guarded.
	friendly.setText(item.getFriendlyName().toUpperCase());
	address.setText(item.getName());
	
	friendly.setTypeface(normal);
	address.setTypeface(normal);
	
	return rowView;
}

}
