/*
 * Exercises the basket on the Orders screen against the test server. It covers the lines and the
 * discounted total, editing and removing lines, the notes and confirmation dialogs of Send, and
 * the server's refusals for a small order, a closed substore and missing stock. Baskets are filled
 * by posting straight to the server with post and insert, acting as the phone's stored user for
 * its current address. openOrders then rebuilds the Orders screen so it downloads that basket, and
 * send drives the three steps of sending. HotelTest reuses insert, openOrders and send.
 */
package fragments;

import static fragments.InsideCategoryTest.startWithUser;
import static fragments.InsideCategoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import activities.Main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quick.and.easy.demo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import objects.Address;
import objects.Params;
import objects.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import requests.AddAddress;
import support.AppRun;
import utilities.Tools;

@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

	@Test
	public void basketLinesTotalAndOrderSentWithNotes() throws Exception {
		Main main = startWithUser();
		insert(main, 101, 2, "11,22");
		insert(main, 301, 1, "");
		ListView lines = openOrders(main, 2);
		View burger = lines.getChildAt(0), cola = lines.getChildAt(1);
		assertEquals("Κλασικό μπέργκερ", text(burger, R.id.itNameBasket));
		assertEquals("2", text(burger, R.id.quantityBasket));
		assertEquals("7.30€", text(burger, R.id.priceBasket));
		assertEquals("14.60€", text(burger, R.id.sinoloBasket));
		assertEquals("1.50€", text(cola, R.id.sinoloBasket));
		// The lines add up to 14.60 + 1.50 = 16.10, and 10% off gives 14.49.
		assertEquals("14.49€ (-10%)", total(main));

		// The neutral button of the confirmation is chosen here, and the server then records save
		// as true.
		send(main, "ring twice €", AlertDialog.BUTTON_NEUTRAL);
		AppRun.waitForToast("Your order was sent");
		AppRun.idle(500);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Profile);
		JSONObject order = AppRun.server().lastOrder();
		assertEquals(main.addressId, order.getInt("address_id"));
		// The euro sign in the notes reaches the server as the letter e.
		assertEquals("ring twice e", order.getString("notes"));
		assertTrue(order.getBoolean("save"));
		// After a sent order the basket is empty, so the screen shows its empty view.
		openOrders(main, 0);
		assertEquals(View.VISIBLE, AppRun.view(main, R.id.cart_empty).getVisibility());
	}

	@Test
	public void quantityPopupAndRemoveChangeTheServerBasket() throws Exception {
		final Main main = startWithUser();
		insert(main, 101, 1, "21");
		insert(main, 301, 2, "");
		ListView lines = openOrders(main, 2);
		lines.getChildAt(1).findViewById(R.id.quantityBasket).performClick();
		View popup = AppRun.view(main, R.id.popUpChangeQuant);
		EditText quantity = AppRun.view(main, R.id.quantityEditText);
		assertEquals("2", quantity.getText().toString());
		// An empty or zero quantity is ignored, and the popup stays open.
		for (String ignored : new String[] {"", "0"}) {
			quantity.setText(ignored);
			AppRun.view(main, R.id.submitQuant).performClick();
			assertEquals(View.VISIBLE, popup.getVisibility());
		}
		quantity.setText("x");
		AppRun.view(main, R.id.submitQuant).performClick();
		// A non-numeric entry resets the field to 1 and reports the connection error, still
		// without closing the popup.
		assertEquals("1", quantity.getText().toString());
		assertEquals("Error, please check your connection", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, popup.getVisibility());

		quantity.setText("3");
		AppRun.view(main, R.id.submitQuant).performClick();
		assertNotEquals(View.VISIBLE, popup.getVisibility());
		waitForTotal(main, "9.90€ (-10%)"); // (6.50 + 3 x 1.50) - 10%
		lines.getChildAt(0).findViewById(R.id.deleteItemBasket).performClick();
		// Removing the burger leaves 3 x 1.50 = 4.50, and 10% off gives 4.05.
		waitForTotal(main, "4.05€ (-10%)");

		// Reopening confirms the server kept the new quantity of the remaining line.
		lines = openOrders(main, 1);
		assertEquals("Κόλα", text(lines.getChildAt(0), R.id.itNameBasket));
		assertEquals("3", text(lines.getChildAt(0), R.id.quantityBasket));
	}

	@Test
	public void belowTheMinimumAndAClosedSubstoreAreRefused() throws Exception {
		Main main = startWithUser();
		insert(main, 101, 1, "21");
		openOrders(main, 1);
		send(main, "", AlertDialog.BUTTON_POSITIVE);
		// One burger at 6.50 is under the 10.00 minimum.
		AppRun.waitForToast("Minimum order amount is 10.00€");

		// An address in Kifisia: substore 2, closed.
		User user = (User) Tools.loadObj(main, "User");
		// The address is added on the server with coordinates in Kifisia and then stored in the
		// saved user, so both the app and the server know it.
		Address kifisia = (Address) new AddAddress(main, Params.getBaseLink(), user.getUserId(), "Kassaveti 20", "14562", "1",
				"Bell", "Kifisia", "Kifisia", "Attica", 23.8105, 38.0745, user.getUsername(), user.getPassword(), 29).execute().get();
		user.addAddress(kifisia);
		Tools.saveObj(user, main, "User");
		main.addressId = kifisia.getId(); // as Settings' address list selects it
		// Two burgers make 13.00, above the minimum, so only the closed store can refuse this
		// order.
		insert(main, 101, 2, "21");
		openOrders(main, 1);
		send(main, "", AlertDialog.BUTTON_POSITIVE);
		AppRun.waitForToast("The store is closed");
	}

	@Test
	public void stockShortagesMarkTheLines() throws Exception {
		Main main = startWithUser();
		// The Caesar salads left in stock, read from the server's 124 answer.
		post(main, "action", "basket_insert", "product_id", "202", "product_quantity", "100000");
		JSONObject missing = post(main, "action", "order").getJSONArray("items").getJSONObject(0);
		// The probe line is removed so that only the three lines below stay in the basket.
		post(main, "action", "basket_remove", "basket_id", missing.getString("basket_id"));
		insert(main, 202, missing.getInt("max_available"), ""); // enough
		insert(main, 202, 1, ""); // none left for this line
		insert(main, 301, 100000, ""); // more than there is
		ListView lines = openOrders(main, 3);
		send(main, "", AlertDialog.BUTTON_POSITIVE);
		AppRun.waitForToast("Some items in your cart are not available");

		int black = main.getResources().getColor(R.color.black), grey = main.getResources().getColor(R.color.not_available);
		// The line that fits the stock stays black and loses its decrease button.
		assertEquals(black, ((TextView) lines.getChildAt(0).findViewById(R.id.itNameBasket)).getCurrentTextColor());
		assertEquals(View.GONE, lines.getChildAt(0).findViewById(R.id.decrease).getVisibility());
		// The line left with nothing turns grey, while the line asking for too many stays black
		// and keeps its decrease button.
		assertEquals(grey, ((TextView) lines.getChildAt(1).findViewById(R.id.itNameBasket)).getCurrentTextColor());
		assertEquals(black, ((TextView) lines.getChildAt(2).findViewById(R.id.itNameBasket)).getCurrentTextColor());
		assertEquals(View.VISIBLE, lines.getChildAt(2).findViewById(R.id.decrease).getVisibility());

		// An unavailable line stops the order before the notes.
		Dialog notes = ShadowDialog.getLatestDialog();
		// Counting toasts shows that Send gives exactly one new toast.
		int toasts = ShadowToast.shownToastCount();
		AppRun.view(main, R.id.sendOrder).performClick();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("Some items in your cart are not available", ShadowToast.getTextOfLatestToast());
		// The latest dialog is unchanged, so no new notes dialog opened.
		assertEquals(notes, ShadowDialog.getLatestDialog());
	}

	/** Posts to the shop server as the phone's user for its current address. */
	static JSONObject post(Main main, String... fields) throws Exception {
		// The stored user and the current address id sign every request; the password goes through
		// Tools.md5 first.
		User user = (User) Tools.loadObj(main, "User");
		List<NameValuePair> form = new ArrayList<>();
		form.add(new BasicNameValuePair("username", user.getUsername()));
		form.add(new BasicNameValuePair("password", Tools.md5(user.getPassword())));
		form.add(new BasicNameValuePair("address_id", String.valueOf(main.addressId)));
		// The fields come in name and value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < fields.length; i += 2)
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		return new JSONObject(Tools.getJson2(Params.getBaseLink(), form));
	}

	/**
	 * Adds a line to the server basket and fails the test unless the answer's status is success;
	 * options is sent as given, empty for a product without options.
	 */
	static void insert(Main main, int productId, int quantity, String options) throws Exception {
		assertEquals("success", post(main, "action", "basket_insert", "product_id", String.valueOf(productId),
				"product_quantity", String.valueOf(quantity), "options", options).getString("status"));
	}

	/** Opens the Orders tab (by way of Favorites, so it is made again) and waits for its n lines. */
	static ListView openOrders(final Main main, final int n) throws Exception {
		// Going through Favorites first replaces any Orders screen already showing, so a fresh one
		// downloads the basket.
		AppRun.view(main, R.id.favorites).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Favorites;
			}
		});
		AppRun.view(main, R.id.order).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView lines = AppRun.view(main, R.id.listOrder);
				// Both counts are needed: the adapter must hold n lines and the list must have
				// drawn n rows, so callers can read children by index.
				return lines != null && lines.getAdapter() != null && lines.getAdapter().getCount() == n && lines.getChildCount() == n;
			}
		});
		return AppRun.view(main, R.id.listOrder);
	}

	/** Send, the notes, Continue, then the confirmation's button. */
	static void send(Main main, String notes, int button) {
		// Send opens the notes dialog, Continue in it opens the confirmation alert, and then the
		// given button is pressed.
		AppRun.view(main, R.id.sendOrder).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.notes)).setText(notes);
		dialog.findViewById(R.id.notes_continue).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}

	private static String total(Main main) {
		return ((TextView) AppRun.view(main, R.id.finalPrice)).getText().toString();
	}

	/**
	 * Polls because the total updates only after the server answers a change.
	 */
	private static void waitForTotal(final Main main, final String text) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(total(main));
			}
		});
	}
}
