/*
 * Shows a user's saved addresses as list rows, each with an edit and a remove icon. Edit passes
 * the row's address to the Settings fragment's modify dialog. Remove asks for confirmation, then
 * sends a RemoveAddress request while the supplied progress dialog is shown. Rows are read
 * straight from the User object's address list, so on a "success" reply the adapter removes the
 * address from that object, saves it under the "User" key and refreshes the list.
 */
package list.adapters;

import activities.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.and.easy.demo.R;

import fragments.Settings;

import objects.Address;
import objects.Params;
import objects.User;

import requests.RemoveAddress;

import utilities.Tools;

/**
 * The Class AddressesAdapter.
 */
public class AddressesAdapter extends BaseAdapter {
	
	/** The normal. */
	Typeface normal;
	
	/** The user. */
	User user;
	
	/** The dlog. */
	Dialog dlog;
	
	/** The activity. */
	Activity activity;
	
	/** The fragment. */
	Settings fragment;

	/** The m inflater. */
	LayoutInflater mInflater;

	/**
	 * Adapters for addresses lists.
	 * 
	 * @param activity the activity
	 * @param user the user
	 * @param dlog the dlog
	 * @param fragment the fragment
	 */
	public AddressesAdapter(Activity activity, User user, Dialog dlog,
			Settings fragment) {
		this.activity = activity;
		this.user = user;
		this.dlog = dlog;
		this.fragment = fragment;
		mInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		// The count is read live from the user's list, so removals made on that object show up
		// after notifyDataSetChanged.
		return user.getAddresses().size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {
		return user.getAddresses().get(position);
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

		normal = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Jura-Medium.ttf");
		activity.getSharedPreferences("store_prefs", Activity.MODE_PRIVATE);

		// A new row is inflated on every call and convertView is not used, so each row gets its
		// own listeners.
		View rowView = mInflater.inflate(R.layout.item_address, null);

		// Final so that both click listeners hold this row's address rather than reading the
		// position later.
		final Address item = user.getAddresses().get(position);
		TextView friendly = (TextView) rowView.findViewById(R.id.friendly);
		TextView address = (TextView) rowView.findViewById(R.id.address);
		ImageView edit = (ImageView) rowView.findViewById(R.id.edit);
		ImageView remove = (ImageView) rowView.findViewById(R.id.remove);

		friendly.setText(item.getFriendlyName().toUpperCase());
		address.setText(item.getName());

		friendly.setTypeface(normal);
		address.setTypeface(normal);
		remove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				final AlertDialog alertDialog = new AlertDialog.Builder(
						activity).create();

				alertDialog.setTitle(activity.getResources().getString(
						R.string.warning));
				alertDialog.setMessage(activity.getResources().getString(
						R.string.verify_address_delete));
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, activity
						.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int id) {

								// The request starts only after the positive button is pressed.
								// Cancel just dismisses the dialog.
								removeAddress(item.getId());

							}
						});

				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity
						.getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {

								alertDialog.dismiss();
							}
						});

				alertDialog.show();

			}
		});

		edit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Editing is handled by the fragment, which receives the Address object itself.
				fragment.initModifyAddressDialog(item);

			}
		});

		return rowView;
	}

	/**
	 * Removes the address.
	 *
	 * @param id the id
	 */
	private void removeAddress(final int id) {
		// The store id is parsed from a string resource, so a non-numeric value there throws
		// NumberFormatException before any request is built.
		RemoveAddress remAddress = new RemoveAddress(activity,
				Params.getBaseLink(), id, user.getUsername(),
				user.getPassword(),
				Integer.parseInt(activity.getString(R.string.store_id))) {

			@Override
			protected void onPreExecute() {
				dlog.show();
			}

			@Override
			protected void onPostExecute(Object result) {

				dlog.dismiss();
				// The result is cast to String. Any reply other than "success" is shown to the
				// user as the toast text.
				if (((String) result).equals("success")) {
					// The address is dropped from memory first and then persisted, so the saved
					// "User" matches what the list will show.
					user.removeAddress(id);
					Tools.saveObj(user, activity, "User");

					// When exactly one address is left, its id becomes the Main activity's
					// addressId. This needs the adapter's activity to be a Main.
					if (user.getAddresses().size() == 1)
						((Main) activity).addressId = user.getAddresses()
								.get(0).getId();
					notifyDataSetChanged();

					Toast.makeText(activity,
							activity.getString(R.string.address_remover_success),
							Toast.LENGTH_SHORT).show();

				} else
					Toast.makeText(activity, result.toString(),
							Toast.LENGTH_SHORT).show();
				super.onPostExecute(result);
			}
		};

		// The request is executed only when Tools reports the device online. Otherwise a retry
		// toast is shown and nothing is sent.
		if (Tools.isOnline(activity)) {

			remAddress.execute();
		} else {
			Toast.makeText(activity,
					activity.getResources().getText(R.string.tryAgain),
					Toast.LENGTH_SHORT).show();
		}
	}
}
