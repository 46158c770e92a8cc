/*
 * Checks the hotel variant of ordering. With business type 1, sending an order first asks for
 * guest details, which are entered and saved in the Settings screen and then added to the order's
 * notes. The test fills the server basket directly through OrdersTest's helpers. Each check of the
 * sent order reads the last order the test server received.
 */
package fragments;

import static fragments.InsideCategoryTest.startWithUser;
import static fragments.OrdersTest.insert;
import static fragments.OrdersTest.openOrders;
import static fragments.OrdersTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import activities.Main;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.quick.and.easy.demo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;

/** business_type 1 comes from res/values-mcc999, a variant no phone uses. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc999")
public class HotelTest {

	@Test
	public void guestDataFromSettingsIsRequiredAndGoesIntoTheNotes() throws Exception {
		Main main = startWithUser();
		// The mcc999 qualifier in the class's config is what gives 1 here.
		assertEquals(1, main.businessType);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Profile);

		insert(main, 101, 2, "21");
		openOrders(main, 1);
		AppRun.view(main, R.id.sendOrder).performClick();
		// No name, last name or room has been saved yet, so Send is refused before any notes
		// dialog appears.
		assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
		// The switch to Settings happens after the toast, so the run is idled before the fragment
		// is checked.
		AppRun.idle(500);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Settings);

		assertEquals(View.VISIBLE, AppRun.view(main, R.id.hotel_dialog).getVisibility());
		((EditText) AppRun.view(main, R.id.hotel_name)).setText("Maria");
		((EditText) AppRun.view(main, R.id.hotel_room_number)).setText("12");
		AppRun.view(main, R.id.save_hotel).performClick();
		assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
		// With the last name empty nothing is written, so the stored name still reads as the
		// default.
		assertEquals("", main.getSharedPreferences("hotel_prefs", Context.MODE_PRIVATE).getString("hotel_name", ""));
		((EditText) AppRun.view(main, R.id.hotel_lastname)).setText("Pappa");
		AppRun.view(main, R.id.save_hotel).performClick();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());

		// Orders is opened again so the basket reloads after the visit to Settings.
		openOrders(main, 1);
		send(main, "no onions", AlertDialog.BUTTON_POSITIVE);
		AppRun.waitForToast("Your order was sent");
		JSONObject order = AppRun.server().lastOrder();
		assertEquals(main.addressId, order.getInt("address_id"));
		// The user's own text comes first, then the three saved guest fields in a fixed order.
		assertEquals("Notes: no onions, Name: Maria, Last name: Pappa, Room: 12", order.getString("notes"));
	}
}
