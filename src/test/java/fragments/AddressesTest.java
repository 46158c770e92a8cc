/*
 * Robolectric tests of the addresses dialogs reached from Settings: listing the user's addresses,
 * adding one found by street name or by a map tap, selecting, modifying and removing. Each dialog
 * is fetched with latest() right after the tap that opened it, and references to earlier dialogs
 * are kept to check them later. tap() asserts the view is shown and enabled, clicks it and idles
 * for 100. waitToast waits for a toast and then resets, so the next wait needs a new toast.
 * settings, latest, tap and click are package-visible because AccountTest and FavoritesTest build
 * on them.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import activities.Main;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.quick.and.easy.demo.R;

import java.util.concurrent.Callable;

import objects.Address;
import objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;
import utilities.Tools;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

	/** Starts Main, waits until the generated user (one address) is logged in and opens Settings. */
	static Main settings() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		final Main main = AppRun.start().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The push_inited flag in the private "myPrefs_p" preferences marks start-up as
				// done. While it is absent the default false keeps the wait going.
				return main.getSharedPreferences("myPrefs_p", 0).getBoolean("push_inited", false);
			}
		});
		tap(AppRun.view(main, R.id.settings));
		return main;
	}

	static Dialog latest() {
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** A finger's tap: only on a shown, enabled view. */
	static void tap(View v) throws Exception {
		// Fails on a hidden or disabled view rather than clicking it, so the test notices when the
		// UI stops offering a control.
		assertTrue(v.isShown() && v.isEnabled());
		v.performClick();
		// Lets work posted by the click run before the caller continues.
		AppRun.idle(100);
	}

	static void click(Dialog dialog, int id) throws Exception {
		tap(dialog.findViewById(id));
	}

	private static void waitToast(Main main, int textId) throws Exception {
		AppRun.waitForToast(main.getString(textId));
		// Reset after the match so the next waitToast cannot be satisfied by this toast.
		ShadowToast.reset();
	}

	private static User user(Main main) {
		return (User) Tools.loadObj(main, "User");
	}

	/** Taps the remove icon of the row and OKs the warning. */
	private static void remove(Main main, ListView list, int row) throws Exception {
		// The remove icon lives inside the row's view, so the row must already be laid out as a
		// child of the list.
		tap(list.getChildAt(row).findViewById(R.id.remove));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.warning), shadowOf(alert).getTitle().toString());
		assertEquals(main.getString(R.string.verify_address_delete), shadowOf(alert).getMessage().toString());
		tap(alert.getButton(DialogInterface.BUTTON_POSITIVE));
		waitToast(main, R.string.address_remover_success);
		// A further idle after the toast, before the caller reads the list.
		AppRun.idle(100);
	}

	/** From the addresses dialog: opens the new-address dialog and its map dialog. */
	private static Dialog[] openMap(Dialog addressesDialog) throws Exception {
		// add_layout opens the new-address dialog, and tapping its address field opens the map
		// dialog. Because latest() is read after each tap, the result is [new-address dialog, map
		// dialog].
		click(addressesDialog, R.id.add_layout);
		Dialog add = latest();
		click(add, R.id.address);
		return new Dialog[] {add, latest()};
	}

	@Test
	public void listAddByNameSelectModifyRemove() throws Exception {
		final Main main = settings();
		tap(AppRun.view(main, R.id.addresses));
		Dialog addressesDialog = latest();
		final ListView list = (ListView) addressesDialog.findViewById(R.id.list);
		// The generated user has exactly one address, shown as "HOTEL".
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("HOTEL", ((TextView) list.getChildAt(0).findViewById(R.id.friendly)).getText().toString());
		// Kept to check which address becomes current after the added one is removed.
		int hotelId = user(main).getAddresses().get(0).getId();

		Dialog[] d = openMap(addressesDialog);
		Dialog add = d[0], mapDialog = d[1];
		final GoogleMap map = ((MapView) mapDialog.findViewById(R.id.address_map)).getMap();
		((EditText) mapDialog.findViewById(R.id.address_edittext)).setText("Ermou");
		click(mapDialog, R.id.find_on_map);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// LatLng.equals compares exactly, so the wait ends only when the camera sits on
				// the found coordinates.
				return new LatLng(37.9763, 23.7312).equals(map.getCameraTarget());
			}
		});
		click(mapDialog, R.id.ok);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The OK button closes the map dialog asynchronously.
				return !mapDialog.isShowing();
			}
		});
		// The found address fills both the address and postal code fields of the new-address
		// dialog.
		assertEquals("Ermou 12, 10563 Athens", text(add, R.id.address));
		assertEquals("10563", text(add, R.id.postal));
		((EditText) add.findViewById(R.id.floor)).setText("2");
		((EditText) add.findViewById(R.id.bellname)).setText("Papa");
		((EditText) add.findViewById(R.id.friendly)).setText("Home");
		click(add, R.id.create_address);
		// On success the new-address dialog closes and the list grows to 2. The new address is
		// index 1 of the saved user's list.
		waitToast(main, R.string.address_submit_success);
		assertFalse(add.isShowing());
		assertEquals(2, list.getAdapter().getCount());
		Address home = user(main).getAddresses().get(1);
		assertEquals("Ermou 12, 10563 Athens", home.getName());
		// Compared with a tolerance of 1e-4 instead of exact equality.
		assertEquals(37.9763, home.getLat(), 1e-4);

		// select
		AppRun.idle(100);
		// Clicks row 1 with its view, position and item id. Selecting makes it main.addressId and
		// closes the addresses dialog.
		list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
		waitToast(main, R.string.address_select_success);
		assertEquals(home.getId(), main.addressId);
		assertFalse(addressesDialog.isShowing());

		// modify
		tap(AppRun.view(main, R.id.addresses));
		// Reopening creates a new dialog, so latest() picks it up and the old reference is
		// replaced.
		addressesDialog = latest();
		final ListView list2 = (ListView) addressesDialog.findViewById(R.id.list);
		tap(list2.getChildAt(1).findViewById(R.id.edit));
		Dialog modify = latest();
		// The modify dialog is prefilled with the saved floor "2".
		assertEquals("2", text(modify, R.id.floor));
		((EditText) modify.findViewById(R.id.floor)).setText("3");
		click(modify, R.id.create_address);
		waitToast(main, R.string.address_modify_success);
		// The floor is stored as a String; the name is unchanged by the edit.
		assertEquals("3", user(main).getAddresses().get(1).getFloorNumber());
		assertEquals("Ermou 12, 10563 Athens", user(main).getAddresses().get(1).getName());

		// remove the selected one: the last one left becomes the current one
		remove(main, list2, 1);
		// Both the dialog's adapter and the saved user are down to one address.
		assertEquals(1, list2.getAdapter().getCount());
		assertEquals(1, user(main).getAddresses().size());
		assertEquals(hotelId, main.addressId);
	}

	@Test
	public void addByTapServerCheckAndRequiredFields() throws Exception {
		// a user registered through the app has no addresses
		final Main main = settings();
		// Logs out the generated user and registers a new one, which starts with no addresses.
		tap(AppRun.view(main, R.id.logoutUser));
		tap(AppRun.view(main, R.id.registerBtn));
		// nanoTime keeps the username unique per run.
		String name = "petros" + System.nanoTime();
		int[] fields = {R.id.username, R.id.password, R.id.repassword, R.id.name, R.id.lastname, R.id.email, R.id.mobilePhone};
		String[] values = {name, "pw", "pw", "Petros", "Ioannou", name + "@mail.gr", "6911111111"};
		for (int i = 0; i < fields.length; i++)
			((EditText) AppRun.view(main, fields[i])).setText(values[i]);
		tap(AppRun.view(main, R.id.submitUserData));
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The addresses button shows only while logged in, so its appearance marks the end
				// of registration.
				return AppRun.view(main, R.id.addresses).isShown();
			}
		});
		tap(AppRun.view(main, R.id.addresses));
		Dialog addressesDialog = latest();
		ListView list = (ListView) addressesDialog.findViewById(R.id.list);
		// The new user's list is empty.
		assertEquals(0, list.getAdapter().getCount());

		Dialog[] d = openMap(addressesDialog);
		Dialog add = d[0], mapDialog = d[1];
		final GoogleMap map = ((MapView) mapDialog.findViewById(R.id.address_map)).getMap();
		final EditText typed = (EditText) mapDialog.findViewById(R.id.address_edittext);
		// OK with nothing searched yet gives no_address.
		click(mapDialog, R.id.ok);
		waitToast(main, R.string.no_address);

		typed.setText("Nowhere");
		click(mapDialog, R.id.find_on_map);
		// A street the geocoder cannot find also gives no_address.
		waitToast(main, R.string.no_address);
		// found, but outside every substore
		typed.setText("Akti Miaouli 45");
		click(mapDialog, R.id.find_on_map);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The camera moves to the found spot, yet OK gives no_service and the map dialog
				// stays open.
				return new LatLng(37.9382, 23.6400).equals(map.getCameraTarget());
			}
		});
		click(mapDialog, R.id.ok);
		waitToast(main, R.string.no_service);
		assertTrue(mapDialog.isShowing());
		// a tap while the geocoder can't be reached finds no address, not the one found before
		String geocoder = System.getProperty("geocodeLink");
		// Port 1 on the loopback address refuses the connection, so the geocoder call fails.
		System.setProperty("geocodeLink", "http://127.0.0.1:1/");
		try {
			map.tap(new LatLng(37.9801, 23.7331));
			waitToast(main, R.string.no_address);
		} finally {
			// Restored in finally so the later taps reach the working geocoder even if the wait
			// above fails.
			System.setProperty("geocodeLink", geocoder);
		}

		// a tap far from any street, then one on Panepistimiou
		map.tap(new LatLng(37.90, 23.90));
		// A tap far from any street gives no_address.
		waitToast(main, R.string.no_address);
		map.tap(new LatLng(37.9801, 23.7331));
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tap's reverse lookup writes the found address into the search field; the
				// wait ends when that text appears.
				return typed.getText().toString().equals("Panepistimiou 30, 10679 Athens");
			}
		});
		click(mapDialog, R.id.ok);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !mapDialog.isShowing();
			}
		});
		assertEquals("Panepistimiou 30, 10679 Athens", text(add, R.id.address));
		assertEquals("10679", text(add, R.id.postal));

		click(add, R.id.create_address);
		// Submitting with floor, bell name and friendly name empty gives all_fields.
		waitToast(main, R.string.all_fields);
		((EditText) add.findViewById(R.id.floor)).setText("1");
		((EditText) add.findViewById(R.id.bellname)).setText("Papa");
		click(add, R.id.create_address);
		// Still refused while the friendly name alone is missing.
		waitToast(main, R.string.all_fields);
		((EditText) add.findViewById(R.id.friendly)).setText("Work");
		click(add, R.id.create_address);
		waitToast(main, R.string.address_submit_success);
		// Index 0 because this is the user's only address.
		Address work = user(main).getAddresses().get(0);
		assertEquals(37.9801, work.getLat(), 1e-4);
		assertEquals("10679", work.getPostal());
		// the first address becomes the current one
		assertEquals(work.getId(), main.addressId);
		// The list in the addresses dialog reflects the new address.
		assertEquals(1, list.getAdapter().getCount());
	}
}
