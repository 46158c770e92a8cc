/*
 * Robolectric tests for the bottom tab bar of Main. Each test starts the app through AppRun,
 * usually waits for the generated user to be logged in, then taps tab views. It then checks which
 * fragment sits in content_layout and which tab icon shows its pressed drawable. Taps go through
 * tap(), which idles the main looper, so click handlers and fragment changes posted there have run
 * before any assertion reads the screen.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;

import com.quick.and.easy.demo.R;

import fragments.Favorites;
import fragments.Map;
import fragments.Orders;
import fragments.Profile;
import fragments.Settings;

import java.util.concurrent.Callable;

import objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;
import utilities.Tools;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	/**
	 * TABS, NORMAL and PRESSED are parallel arrays: index i names the same tab in all three (0
	 * profile, 1 map, 2 favorites, 3 orders, 4 settings). assertIcons and the screens array in the
	 * first test depend on this shared order.
	 */
	private static final int[] TABS = {R.id.profile, R.id.map, R.id.favorites, R.id.order, R.id.settings};
	/**
	 * Drawable each tab icon shows while its tab is not the current one.
	 */
	private static final int[] NORMAL = {R.drawable.profile, R.drawable.map, R.drawable.favorites, R.drawable.orders,
			R.drawable.settings};
	/**
	 * Drawable each tab icon shows while its tab is the current one.
	 */
	private static final int[] PRESSED = {R.drawable.profilep, R.drawable.mapp, R.drawable.favoritesp,
			R.drawable.ordersp, R.drawable.settingsp};

	@Test
	public void eachTabShowsItsScreenAndPressesOnlyItsIcon() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		Main main = loggedIn();
		Class<?>[] screens = {Profile.class, Map.class, Favorites.class, Orders.class, Settings.class};
		// Visits 1, 2, 3, 4 and then 0, so the profile tab is tapped after another tab was
		// selected. For example, tab 3 taps TABS[3] (R.id.order), expects an Orders fragment, and
		// expects PRESSED[3] on that icon only.
		for (int tab : new int[]{1, 2, 3, 4, 0}) {
			tap(main, TABS[tab]);
			assertEquals(screens[tab], screen(main).getClass());
			assertIcons(main, tab);
		}
	}

	@Test
	public void aUserWithoutAddressesIsSentToSettings() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		final Main main = loggedIn();
		// log out and register a new user, who has no address yet
		tap(main, R.id.settings);
		main.findViewById(R.id.logoutUser).performClick();
		main.findViewById(R.id.registerBtn).performClick();
		// The nanoTime suffix gives each run a fresh username, so registration is not refused for
		// a name already in use.
		final String name = "tabs" + System.nanoTime();
		int[] fields = {R.id.username, R.id.password, R.id.repassword, R.id.name, R.id.lastname, R.id.email, R.id.mobilePhone};
		String[] values = {name, "secret", "secret", "Anna", "Papa", name + "@example.com", "6900000000"};
		for (int i = 0; i < fields.length; i++)
			((EditText) main.findViewById(fields[i])).setText(values[i]);
		main.findViewById(R.id.submitUserData).performClick();
		// Registration finishes asynchronously; the wait ends only once the saved "User" object
		// carries the new username.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				User user = (User) Tools.loadObj(main, "User");
				return user != null && user.getUsername().equals(name);
			}
		});
		// The new user has no address, so the favorites tab is refused with address_warning and
		// Settings is shown instead, with the settings icon (index 4) pressed.
		tap(main, R.id.favorites);
		assertEquals(main.getString(R.string.address_warning), ShadowToast.getTextOfLatestToast());
		assertTrue(screen(main) instanceof Settings);
		assertIcons(main, 4);
	}

	@Test
	public void withoutUserAndSubstoreTheProfileTabIsRefused() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		// Clears the network provider's last known location before Main starts, so no position is
		// available from that provider.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		Main main = loggedIn();
		tap(main, R.id.settings);
		main.findViewById(R.id.logoutUser).performClick();
		// With no user logged in, the profile tab gives the select_substore toast and the screen
		// stays on Settings.
		tap(main, R.id.profile);
		assertEquals(main.getString(R.string.select_substore), ShadowToast.getTextOfLatestToast());
		assertTrue(screen(main) instanceof Settings);
		assertIcons(main, 4);
		// The map tab, unlike profile, still opens under the same conditions.
		tap(main, R.id.map);
		assertTrue(screen(main) instanceof Map);
	}

	@Test
	public void backAsksBeforeLeaving() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		// No login wait is needed; the test only checks the leave dialog raised by the back key.
		Main main = AppRun.start().get();
		main.onBackPressed();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.leave_app), shadowOf(dialog).getMessage().toString());
		// Negative button: the dialog closes and, once the looper is idle, the activity is still
		// running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// A second back press raises a new dialog; its positive button finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	/** Starts Main and waits until the generated user is logged in (its screen then shown). */
	private static Main loggedIn() throws Exception {
		final Main main = AppRun.start().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The file check comes first, so loadObj is only called once a "User" file exists;
				// the wait ends when it also loads a non-null object.
				return main.getFileStreamPath("User").exists() && Tools.loadObj(main, "User") != null;
			}
		});
		// Runs the work posted on the main looper after login, so the user's screen is in place
		// before the caller taps anything.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void tap(Main main, int tab) {
		main.findViewById(tab).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Fragment screen(Main main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
	}

	/**
	 * For each index, compares the resource id the icon's drawable was created from. For example,
	 * with pressed 4, icons 0–3 must come from NORMAL and icon 4 from R.drawable.settingsp; the
	 * "tab i" message names the icon that failed.
	 */
	private static void assertIcons(Main main, int pressed) {
		for (int i = 0; i < TABS.length; i++) {
			ImageView icon = (ImageView) main.findViewById(TABS[i]);
			assertEquals("tab " + i, i == pressed ? PRESSED[i] : NORMAL[i],
					shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
	}
}
