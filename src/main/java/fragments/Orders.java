/*
 * Shows the signed-in user's basket, and lets the user remove items, change quantities and submit
 * the order. The basket is fetched from the server into basketObj, which backs an OrdersAdapter
 * list. Remove, update and submit each run as an async request: it shows a progress indicator and
 * hides the order views, then on reply changes basketObj, refreshes the adapter and rewrites the
 * discounted total. Submitting goes through a notes dialog and then a confirmation dialog.
 * onCreateView must run first, because every later method relies on the views, the listeners and
 * the user it sets up.
 */
package fragments;

import activities.Main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.quick.and.easy.demo.R;

import java.util.LinkedList;

import list.adapters.OrdersAdapter;

import net.steamcrafted.loadtoast.LoadToast;

import objects.Basket;
import objects.ErrorItemObject;
import objects.FontUtils;
import objects.GeneralObject;
import objects.Params;
import objects.SubStore;
import objects.User;

import org.json.JSONArray;
import org.json.JSONObject;

import requests.BasketUpdate;
import requests.DowloadBasket;
import requests.RemoveBasketItem;
import requests.SubmitOrder;

import utilities.Tools;

public class Orders extends Fragment {

	private TextView finalPrice;
	private TextView sendOrder;
	private TextView emptyCart;
	private TextView fPriceTitle;
	private ListView listOrder;
	private OrdersAdapter basketAdapter;
	/**
	 * Filled by downloadBasket and shared with the adapter. The Integer tags read by the remove
	 * and edit listeners are used as positions in this list.
	 */
	private LinkedList<Basket> basketObj = new LinkedList<Basket>();
	private DowloadBasket dnloadBasket;
	private RemoveBasketItem removeFromBasket;

	private String userName;
	private String password;
	private BasketUpdate updateBasket;
	private EditText quantityEditText;
	private Context context;
	private OnClickListener rmBtnListener;
	private OnClickListener editQuantityListener;
	/**
	 * Set by the edit-quantity listener and read when the popup's submit button calls
	 * updateBasket, so it refers to the row being edited.
	 */
	private int indexObjectChangeQuantity;
	/**
	 * Quantity before the current edit. updateBasket compares against it to decide whether to
	 * clear the insufficient flag.
	 */
	private int oldQty;
	private User user;
	private Dialog notesDialog;
	/**
	 * Display height in pixels, used only to position the LoadToast shown while an order is sent.
	 */
	int height = 0;

	private ProgressDialog dlog;
	private SubmitOrder submitOrder;
	LoadToast lt;
	private SharedPreferences myPrefs;
	int langId;
	private GeneralObject GenObject = new GeneralObject();

	private View ordersView;
	int businessType;
	private double subStoreRadius = 0;
	private double subStoreDistance = 0;
	private AlertDialog alertDialog;
	/**
	 * Built when the notes dialog is continued and passed to SubmitOrder.
	 */
	private String notes = "";
	private GeneralObject gObj = new GeneralObject();
	private LinkedList<LatLng> subStoresLoc = new LinkedList<LatLng>();
	/**
	 * Discount percentage copied from the last basket download. Remove and update use it to label
	 * the price text.
	 */
	int discount = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		ordersView = inflater.inflate(R.layout.fragment_orders, container, false);
		context = ordersView.getContext();
		// my preferences
		myPrefs = getActivity().getSharedPreferences("myPrefs_p", Context.MODE_PRIVATE);
		// Unlike the loads further down, this one is not inside a try block. Its first language id
		// is the fallback for langId.
		GenObject = (GeneralObject) Tools.loadObj(context, "generalObject");
		// language id from preferences
		langId = myPrefs.getInt("languagId", GenObject.getStartObj().getLng().get(0).getLangId());
		// The business_type string resource is parsed as an int. Value 0 gets the plain notes flow
		// and the send-and-save button; any other value gets the hotel-guest flow.
		businessType = Integer.parseInt(getString(R.string.business_type));
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		height = size.y;

		final LayoutInflater infl = getLayoutInflater(savedInstanceState);
		listOrder = (ListView) ordersView.findViewById(R.id.listOrder);
		final RelativeLayout popupContainer = (RelativeLayout) ordersView.findViewById(R.id.popUpChangeQuant);
		final RelativeLayout layout = (RelativeLayout) ordersView.findViewById(R.id.orderRl);
		finalPrice = (TextView) ordersView.findViewById(R.id.finalPrice);
		fPriceTitle = (TextView) ordersView.findViewById(R.id.fPrice);
		sendOrder = (TextView) ordersView.findViewById(R.id.sendOrder);
		emptyCart = (TextView) ordersView.findViewById(R.id.cart_empty);

		dlog = new ProgressDialog(getActivity());
		dlog.setIndeterminate(true);
		dlog.setMessage("Loading...");
		dlog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.delivery_animation));
		// The quantity popup is added to the view tree here, which is why findViewById on
		// ordersView can find quantityEditText and its buttons further down.
		View child = infl.inflate(R.layout.dialog_quantity_popup, popupContainer, false);
		popupContainer.addView(child);

		// Expects the clicked view's tag to be an Integer index into basketObj.
		rmBtnListener = new OnClickListener() {
			public void onClick(View v) {
				removeFromBasket((Integer) v.getTag());
			}
		};

		try {
			gObj = (GeneralObject) Tools.loadObj(context, "generalObject");
		} catch (Exception e) {
			Log.e("Exception", "error load user class order" + e);
		}
		try {
			user = ((User) Tools.loadObj(context, "User"));
		} catch (Exception e) {
			Log.e("Exception", "error load user class order" + e);
		}

		// With no stored user or no network, only the empty-cart text shows and no download
		// starts. A later downloadBasket call would fail without a user.
		if (user == null || !Tools.isOnline(context)) {
			emptyCart.setVisibility(View.VISIBLE);
			invisibleOrderTexts();
		} else {
			visibleOrderTexts();
			downloadBasket();
		}

		quantityEditText = (EditText) ordersView.findViewById(R.id.quantityEditText);

		Button submitQuant = (Button) ordersView.findViewById(R.id.submitQuant);
		Button closeBtn = (Button) ordersView.findViewById(R.id.closePopup);

		ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom);

		// Alert dialog that appears when submit is pressed
		alertDialog = new AlertDialog.Builder(ctw).create();
		alertDialog.setTitle(getResources().getString(R.string.sendOrderVerif));
		alertDialog.setMessage(getResources().getString(R.string.chooseOrderAction));
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.send), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// 0 means send without saving the address
				sendOrder(0);
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				alertDialog.dismiss();
			}
		});
		try {
			if (businessType == 0) {
				alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getResources().getString(R.string.sendAndSave), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// 1 means send and save the address
						sendOrder(1);
					}
				});
			}
		} catch (Exception err) {
			Log.i("Error 170 line Orders", "" + err);
		}

		// Notes alert dialog that appears before Alert dialog (above)
		notesDialog = new Dialog(ctw);
		notesDialog.setTitle(getActivity().getString(R.string.notes));
		notesDialog.setContentView(R.layout.dialog_notes);

		Button notesContinue = (Button) notesDialog.findViewById(R.id.notes_continue);
		Button notesCancel = (Button) notesDialog.findViewById(R.id.notes_cancel);

		notesCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				notesDialog.dismiss();

			}
		});
		notesContinue.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if (businessType == 0) {
					notes = ((EditText) notesDialog.findViewById(R.id.notes)).getText().toString();
					// replace the € sign with 'e'
					notes = notes.replace('€', 'e');
				} else {
					SharedPreferences prefs = getActivity().getSharedPreferences("hotel_prefs", Context.MODE_PRIVATE);
					String name = prefs.getString("hotel_name", "");
					String last_name = prefs.getString("hotel_lastname", "");
					String room_number = prefs.getString("hotel_room_number", "");
					// For non-zero business types, notes is the hotel prefix and the typed text,
					// followed by name, last name and room number from hotel_prefs, each with its
					// label, joined with ", ".
					notes = getString(R.string.hotel_notes) + ((EditText) notesDialog.findViewById(R.id.notes)).getText().toString() + ", " 
							+ getString(R.string.hotel_name) + name + ", " + getString(R.string.hotel_lastname) + last_name + ", " 
							+ getString(R.string.hotel_room_number) + room_number;
				}
				notesDialog.dismiss();
				// Appends the name of the address matching Main's addressId to the confirmation
				// message.
				alertDialog.setMessage(getResources().getString(R.string.chooseOrderAction) + user.findAddressById(((Main) getActivity()).addressId).getName());
				alertDialog.show();
			}
		});

		sendOrder.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// check whether all the products are available
				if (checkAvailable()) {
					
					if (businessType == 0) {
						notesDialog.show();
					} else { // other business types need the hotel data first
						SharedPreferences prefs = getActivity().getSharedPreferences("hotel_prefs", Context.MODE_PRIVATE);
						String name = prefs.getString("hotel_name", "");
						String last_name = prefs.getString("hotel_lastname", "");
						String room_number = prefs.getString("hotel_room_number", "");
						// All three hotel fields must be non-empty. Otherwise the user is told to
						// fill them and the settings screen is enabled.
						if (!name.equals("") && !last_name.equals("") && !room_number.equals("")) {
							notesDialog.show();
						} else {
							Toast.makeText(getActivity(), getString(R.string.all_fields), Toast.LENGTH_SHORT).show();
							((Main) getActivity()).enableSettings();
						}
					}
				} else {
					Toast.makeText(getActivity(), getString(R.string.not_available_long), Toast.LENGTH_LONG).show();
				}

			}
		});

		closeBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				popupContainer.setVisibility(View.INVISIBLE);
				listOrder.setVisibility(View.VISIBLE);
			}
		});

		submitQuant.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// An empty field or exactly "0" is ignored, and the popup stays open.
				if (!(quantityEditText.getText().toString().equals("")) && !quantityEditText.getText().toString().equals("0"))
					try {
						// Parsed only to validate. updateBasket parses the field again when it
						// builds its request.
						Integer.valueOf(quantityEditText.getText().toString());
						listOrder.setVisibility(View.VISIBLE);
						popupContainer.setVisibility(View.INVISIBLE);
						updateBasket(indexObjectChangeQuantity);

					} catch (NumberFormatException e) {
						quantityEditText.setText("1");
						Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
					}
			}

		});

		editQuantityListener = new OnClickListener() {
			public void onClick(View v) {
				listOrder.setVisibility(View.INVISIBLE);
				// Saves the row position and its current quantity before the popup opens, for use
				// by submitQuant and updateBasket.
				indexObjectChangeQuantity = (Integer) v.getTag();

				popupContainer.setVisibility(View.VISIBLE);
				quantityEditText.setText("" + basketObj.get(indexObjectChangeQuantity).getQuantity());
				oldQty = basketObj.get(indexObjectChangeQuantity).getQuantity();

			}
		};

		FontUtils.setCustomFont(ordersView, getActivity().getAssets());
		return ordersView;
	}

	/**
	 * Linear search over the stored substores by id. Returns null when none matches.
	 */
	public SubStore findSubstoreById(int subid) {
		for (int i = 0; i < gObj.getStartObj().getSubStores().size(); i++) {
			if (gObj.getStartObj().getSubStores().get(i).getSubstore_id() == subid) {
				return gObj.getStartObj().getSubStores().get(i);
			}

		}
		return null;
	}

	/**
	 * Sums (unit price plus every selected option's price) times quantity, then takes off the
	 * download's discount percentage. Example: price 4.0 with options 0.5 and 0.5, quantity 3,
	 * gives 15.0; with a 10 discount that becomes 13.5. Needs dnloadBasket to be set, so it works
	 * only after downloadBasket has been called.
	 */
	public float computePrice() {
		float price = 0;
		for (int i = 0; i < basketObj.size(); i++) {
			float extrasPrice = 0;
			for (int j = 0; j < basketObj.get(i).getOptSelect().size(); j++) {
				extrasPrice += basketObj.get(i).getOptSelect().get(j).getPrice();
			}
			float quantity = basketObj.get(i).getQuantity();
			price += (basketObj.get(i).getPrice() + extrasPrice) * quantity;
		}
		// Reads the discount from dnloadBasket, not from the discount field.
		return (price - price * (float) dnloadBasket.getDiscount() / 100);
	}

	public void downloadBasket() {

		// The request carries the user's credentials, Params' language id, the address selected in
		// Main and the business type.
		dnloadBasket = new DowloadBasket(context, Params.getBaseLink(), user.getUsername(), user.getPassword(), Params.getLangId(), ((Main) getActivity()).addressId,
				businessType) {

			protected void onPreExecute() {
				dlog.show();
				invisibleOrderTexts();
			};

			@Override
			protected void onPostExecute(Object result) {

				dlog.dismiss();
				// update basketObj list to hold all basket elements for the
				// current user
				basketObj = (LinkedList<Basket>) result;
				
				basketAdapter = new OrdersAdapter(context, R.layout.item_order, basketObj, rmBtnListener, editQuantityListener);
				listOrder.setAdapter(basketAdapter);
				// "%.02f" can produce a comma in some locales, so commas become dots. Example:
				// 13.5 with discount 10 shows "13.50€ (-10%)".
				if(dnloadBasket.getDiscount() == 0)
					finalPrice.setText(String.format("%.02f", computePrice()).replace(",", ".") + "€");
				else
					finalPrice.setText(String.format("%.02f", computePrice()).replace(",", ".") + "€ (-"+dnloadBasket.getDiscount()+"%)");
				// onPreExecute hid the order views. They come back only when the basket has items.
				if (!basketObj.isEmpty()) {
					emptyCart.setVisibility(View.GONE);
					visibleOrderTexts();
				} else
					emptyCart.setVisibility(View.VISIBLE);
				discount = dnloadBasket.getDiscount();
				super.onPostExecute(result);
			}

		};
		// When offline the task never runs, so no progress dialog appears and the views keep their
		// current visibility.
		if (Tools.isOnline(context))
			dnloadBasket.execute();
		else
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The basket id is read at construction, and the same captured index is removed when the reply
	 * arrives.
	 */
	public void removeFromBasket(final int index) {
		removeFromBasket = new RemoveBasketItem(context, Params.getBaseLink(), user.getUsername(), user.getPassword(), basketObj.get(index).getBasketId(),
				((Main) getActivity()).addressId, businessType) {

			protected void onPreExecute() {
				dlog.show();
				invisibleOrderTexts();
			};

			@Override
			protected void onPostExecute(Object result) {
				dlog.dismiss();
				if (result.equals("success")) {
					// The row is removed locally only after the server replies "success".
					basketObj.remove(index);
					basketAdapter.notifyDataSetChanged();
					if(discount == 0)
						finalPrice.setText(String.format("%.02f", computePrice()).replace(",", ".") + "€");
					else
						finalPrice.setText(String.format("%.02f", computePrice()).replace(",", ".") + "€ (-"+discount+"%)");

				} else {
					Toast.makeText(context, getResources().getText(R.string.errorBasket), Toast.LENGTH_SHORT).show();
				}

				// Visibility is restored whether or not the removal succeeded.
				if (!basketObj.isEmpty()) {
					visibleOrderTexts();
					emptyCart.setVisibility(View.GONE);
				} else {
					emptyCart.setVisibility(View.VISIBLE);
				}
				super.onPostExecute(result);
			}

		};
		if (Tools.isOnline(context))
			removeFromBasket.execute();
		else
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
	}

	/**
	 * The new quantity is parsed from quantityEditText when the task is built, so the field must
	 * hold an integer at that moment.
	 */
	public void updateBasket(final int index) {

		updateBasket = new BasketUpdate(context, Params.getBaseLink(), user.getUsername(), user.getPassword(), basketObj.get(index).getBasketId(), Integer
				.parseInt(quantityEditText.getText().toString()), ((Main) getActivity()).addressId, businessType) {
			protected void onPreExecute() {
				dlog.show();
				invisibleOrderTexts();
			};

			@Override
			protected void onPostExecute(Object result) {
				dlog.dismiss();
				// The views are shown again before the result is checked, provided the basket is
				// not empty.
				if (!basketObj.isEmpty())
					visibleOrderTexts();
				if (result.equals("success")) {
					// The quantity is read from quantityEditText again when the reply arrives. The
					// saved value is whatever the field holds now.
					basketObj.get(index).setQuantity(Integer.parseInt(quantityEditText.getText().toString()));
					// Lowering the quantity below oldQty clears the insufficient flag. Example:
					// oldQty 5, new 3 sets sufficient. Raising it leaves the flag unchanged.
					if (Integer.parseInt(quantityEditText.getText().toString()) < oldQty)
						basketObj.get(index).setSufficient(true);
					basketAdapter.notifyDataSetChanged();
					if(discount == 0)
						finalPrice.setText(String.format("%.02f", computePrice()).replace(",", ".") + "€");
					else
						finalPrice.setText(String.format("%.02f", computePrice()).replace(",", ".") + "€ (-"+discount+"%)");
				} else {
					Toast.makeText(context, getResources().getText(R.string.errorBasket), Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(result);
			}

		};
		if (Tools.isOnline(context))
			updateBasket.execute();
		else
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
	}

	// save = 1: send and save the address
	// save = 0: send without saving the address
	private void sendOrder(final int save) {

		// Sends the chosen address, the notes, the save flag (0 or 1), the business type and the
		// preference language id.
		submitOrder = new SubmitOrder(getActivity(), Params.getBaseLink(), user.getUsername(), user.getPassword(), ((Main) getActivity()).addressId, notes,
				save, businessType, langId) {
			protected void onPreExecute() {

				try 
				{
					lt = new LoadToast(getActivity());
					// Places the toast at half the screen height minus 100. Example: height 1920
					// gives 860.
					lt.setTranslationY(height / 2 - 100);
					lt.setText(getString(R.string.sendOrderStr));
					lt.show();
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			};

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				if (result != null) {
					// A JSONObject reply means the order was refused for stock reasons. Its
					// "items" array lists basket_id and max_available pairs.
					if (result instanceof JSONObject) {
						lt.error();
						Toast.makeText(context, getString(R.string.not_available_long), Toast.LENGTH_LONG).show();
						JSONArray basketJson;
						try {
							basketJson = ((JSONObject) result).getJSONArray("items");
							ErrorItemObject[] ids = new ErrorItemObject[basketJson.length()];
							JSONObject tmp;
							for (int i = 0; i < ids.length; i++) {
								tmp = (JSONObject) basketJson.get(i);
								ids[i] = new ErrorItemObject(tmp.getInt("basket_id"), tmp.getInt("max_available"));

							}
							// Every row is reset to available and sufficient first, so rows
							// missing from the reply count as fine.
							for (int y = 0; y < basketObj.size(); y++) {
								basketObj.get(y).setSufficient(true);
								basketObj.get(y).setAvailable(true);
							}
							for (int i = 0; i < ids.length; i++) {
								for (int y = 0; y < basketObj.size(); y++) {
									if (basketObj.get(y).getBasketId() == ids[i].getBasketId()) {
										// if the available item is 0
										// item is unavailable
										// else item is available but is not
										// enough
										if (ids[i].getMax() == 0) {
											basketObj.get(y).setAvailable(false);
											basketObj.get(y).setSufficient(false);
										}

										else {

											basketObj.get(y).setAvailable(true);
											if (basketObj.get(y).getQuantity() > (ids[i].getMax())) 
											{
												basketObj.get(y).setSufficient(false);
											} 
											else {
												basketObj.get(y).setSufficient(true);
											}
										}

									}
								}
							}
							basketAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A string containing "success" shows the Profile fragment in
						// content_layout. Any other string is shown to the user as is.
						if (((String) result).contains("success")) {
							Toast.makeText(context, getResources().getText(R.string.successSendOrder), Toast.LENGTH_SHORT).show();
							lt.success();

							FragmentManager fm = getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();

							((Main) getActivity()).enableProfile();
							Profile fragment = new Profile();
							ft.replace(R.id.content_layout, fragment).commit();
						} else {
							Toast.makeText(context, (String) result, Toast.LENGTH_SHORT).show();
							lt.error();
						}
					}
				} else
					lt.error();
			}
		};
		// Also requires a positive addressId. Otherwise the try-again toast shows and no LoadToast
		// is created.
		if (Tools.isOnline(context) && ((Main) getActivity()).addressId > 0)
			submitOrder.execute();
		else
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns false if any row is unavailable. Rows that are only insufficient do not block, and
	 * an empty basket returns true.
	 */
	public boolean checkAvailable() {
		boolean result = true;
		for (int i = 0; i < basketObj.size(); i++) {
			if (!basketObj.get(i).isAvailable()) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Hides the price, its title, the send button and the list. The empty-cart text is left as it
	 * is.
	 */
	private void invisibleOrderTexts() {
		finalPrice.setVisibility(View.INVISIBLE);
		fPriceTitle.setVisibility(View.INVISIBLE);
		sendOrder.setVisibility(View.INVISIBLE);
		listOrder.setVisibility(View.INVISIBLE);
	}

	private void visibleOrderTexts() {
		finalPrice.setVisibility(View.VISIBLE);
		fPriceTitle.setVisibility(View.VISIBLE);
		sendOrder.setVisibility(View.VISIBLE);
		listOrder.setVisibility(View.VISIBLE);
	}

}
