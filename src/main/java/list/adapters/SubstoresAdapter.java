/*
 * Lists sub-stores with title, description, address and phone, and lets the user pick one with a
 * checkbox. The picked id lives in the private preferences file store_prefs under substore_id, and
 * each row reads it when drawn to decide its box's state. Checking a box saves the id, moves the
 * shared map camera to that sub-store and redraws the list. A call icon opens the dialer with the
 * sub-store's number.
 */
package list.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.quick.and.easy.demo.R;

import java.util.LinkedList;

import me.grantland.widget.AutofitTextView;

import objects.SubStore;

public class SubstoresAdapter extends BaseAdapter {

	Activity activity;
	LinkedList<SubStore> subStores;
	LayoutInflater mInflater;
	MapView map;
	Typeface normal;

	public SubstoresAdapter(LinkedList<SubStore> subs, Activity activity,
			MapView map) {
		this.activity = activity;
		subStores = subs;
		this.map = map;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return subStores.size();
	}

	@Override
	public Object getItem(int position) {
		return subStores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		normal = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Jura-Medium.ttf");
		SharedPreferences storePrefs = activity.getSharedPreferences(
				"store_prefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = storePrefs.edit();
		// The value is -1 when nothing is saved, so no row starts checked unless a stored id
		// matches.
		final int selectedSubstoreId = storePrefs.getInt("substore_id", -1);
		// A new row is inflated on every call, so its checkbox has no listener yet when its state
		// is set below.
		View row = mInflater.inflate(R.layout.item_substore, null);
		final SubStore item = subStores.get(position);
		TextView title = (TextView) row.findViewById(R.id.title);
		AutofitTextView description = (AutofitTextView) row
				.findViewById(R.id.description);
		TextView address = (TextView) row.findViewById(R.id.address);
		TextView telephone = (TextView) row.findViewById(R.id.telephone);
		ImageView call = (ImageView) row.findViewById(R.id.call);
		title.setTypeface(normal);
		description.setTypeface(normal);
		address.setTypeface(normal);
		telephone.setTypeface(normal);

		CheckBox check = (CheckBox) row.findViewById(R.id.substore_selected);

		// With a single sub-store there is nothing to choose, so the box is hidden.
		if (subStores.size() == 1) {
			check.setVisibility(View.GONE);
		}

		if (item.getSubstore_id() == selectedSubstoreId) {
			check.setChecked(true);
		} else {
			check.setChecked(false);
		}

		// The checked state is set before this listener is attached, so restoring it does not save
		// the id or move the map again.
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking saves nothing, so the stored id stays and the next redraw checks that
				// row again.
				if (isChecked) {
					editor.putInt("substore_id", item.getSubstore_id());
					editor.commit();
					LatLng substoreLocation = new LatLng(item.getLatitude(),
							item.getLongitude());
					map.getMap().animateCamera(
							CameraUpdateFactory
									.newLatLngZoom(substoreLocation, 12.0f));
					// The redraw re-reads the saved id: with rows 3 and 7 and 3 saved, checking 7
					// stores 7, and row 3 comes back unchecked.
					notifyDataSetChanged();
				}
			}
		});

		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// ACTION_DIAL only fills in the dialer; the user still places the call.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + item.getTelephone()));
				activity.startActivity(callIntent);
			}
		});

		title.setText(item.getTitle());
		description.setText(item.getDescription());
		description.setSizeToFit();
		address.setText(item.getAddress());
		telephone.setText(item.getTelephone());
		return row;
	}

}
