/*
 * Checks how Profile chooses the address whose substore gives the category list. The generated
 * user's single address is taken directly, a user with two addresses gets a picker, an address
 * outside every substore leads to Settings with a warning, and leaving Profile early keeps that
 * warning from showing. withTwoAddresses builds such a user on the server through post and logs it
 * in, and titles reads the category names Profile shows.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import activities.Main;

import com.quick.and.easy.demo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import list.adapters.ProfileAdapter;

import objects.Params;
import objects.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import requests.Login;

import support.AppRun;
import utilities.Tools;

/** Job 5: the categories of Profile, for the user's address, from the picker, and outside every substore. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Test
	public void theUsersOnlyAddressGivesItsCategories() throws Exception {
		Main main = MapTest.start(false);
		User user = (User) Tools.loadObj(main, "User");
		// With a single address the start picks it directly, and that address becomes current.
		assertEquals(user.getAddresses().get(0).getId(), main.addressId);
		assertEquals(Arrays.asList("Μπέργκερ", "Σαλάτες", "Ποτά"), titles(main));
	}

	@Test
	public void thePickerChoosesOneOfSeveralAddresses() throws Exception {
		final Main main = withTwoAddresses();
		ListView picker = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(2, picker.getAdapter().getCount());
		// The friendly name "Home" is shown in capitals.
		assertEquals("HOME", ((TextView) picker.getAdapter().getView(0, null, picker).findViewById(R.id.friendly)).getText().toString());
		picker.performItemClick(null, 0, 0);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) AppRun.view(main, R.id.profileLv)).getAdapter() instanceof ProfileAdapter;
			}
		});
		assertEquals(Arrays.asList("Μπέργκερ", "Σαλάτες", "Ποτά"), titles(main));
		// Picking row 0 makes the first of the user's addresses current.
		assertEquals(((User) Tools.loadObj(main, "User")).getAddresses().get(0).getId(), main.addressId);
	}

	@Test
	public void anAddressOutsideEverySubstoreSendsToSettings() throws Exception {
		Main main = withTwoAddresses();
		Dialog picker = ShadowDialog.getLatestDialog();
		((ListView) picker.findViewById(R.id.list)).performItemClick(null, 1, 0);
		MapTest.showing(main, Settings.class);
		assertEquals(main.getString(R.string.bad_address), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isShowing());
	}

	@Test
	public void leavingBeforeTheCategoriesArriveStopsTheirDownload() throws Exception {
		Main main = withTwoAddresses();
		// Port's answer (outside every substore) would come after Profile has gone
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 1, 0);
		AppRun.view(main, R.id.map).performClick();
		// Runs the Map transaction at once, before Port's answer is handled.
		main.getSupportFragmentManager().executePendingTransactions();
		AppRun.idle(500);
		assertTrue(MapTest.current(main) instanceof Map);
		// The late answer must not show the warning once Profile has gone.
		assertFalse(main.getString(R.string.bad_address).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Starts the app, then puts in a user made on the server with Home (Ermou 12) and Port (Piraeus, outside) and opens Profile. */
	private static Main withTwoAddresses() throws Exception {
		// Started with a known position, so Main picks substore 1 and shows Profile before the
		// login.
		Main main = MapTest.start(true);
		// nanoTime keeps the username and email unique for each run against the same server.
		String name = "u" + System.nanoTime();
		post("action", "user_add", "username", name, "password", Tools.md5("pw"), "first_name", "A",
				"last_name", "B", "email", name + "@mail.gr", "mobile_phone", "6900000000");
		post("action", "address_add", "username", name, "password", Tools.md5("pw"), "address", "Ermou 12", "friendly_name", "Home",
				"latitude", "37.9763", "longitude", "23.7312");
		post("action", "address_add", "username", name, "password", Tools.md5("pw"), "address", "Akti Miaouli 45", "friendly_name", "Port",
				"latitude", "37.9382", "longitude", "23.6400");
		// The logged-in user replaces the generated one in storage.
		Tools.saveObj(new Login(main, Params.getBaseLink(), "pw", name, 29, 0).execute().get(), main, "User");
		// Reset so that Profile must choose among the new user's addresses.
		main.addressId = 0; // no address chosen yet, as after a start with this user
		// Passing through Map makes Profile be created again, so it reads the new user.
		AppRun.view(main, R.id.map).performClick();
		MapTest.showing(main, Map.class);
		AppRun.view(main, R.id.profile).performClick();
		MapTest.showing(main, Profile.class);
		return main;
	}

	/**
	 * Unlike OrdersTest's post, this sends only the given pairs, with no stored user, and asserts
	 * that the answer has no error key.
	 */
	private static void post(String... fields) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < fields.length; i += 2)
			form.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		assertFalse(new JSONObject(Tools.getJson2(Params.getBaseLink(), form)).has("error"));
	}

	/** The category titles Profile's list shows, row by row. */
	static List<String> titles(Main main) {
		ListView list = AppRun.view(main, R.id.profileLv);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built with no view to reuse, so rows off screen are counted too.
			View row = list.getAdapter().getView(i, null, list);
			titles.add(((TextView) row.findViewById(R.id.catText1)).getText().toString());
			// A row holds up to two categories, and the second one counts only when it is visible.
			if (row.findViewById(R.id.catText2).getVisibility() == View.VISIBLE)
				titles.add(((TextView) row.findViewById(R.id.catText2)).getText().toString());
		}
		return titles;
	}
}
