/*
 * Robolectric tests of the account part of Settings: log in, log out, register and change user
 * data, driven through views and checked through toasts, the saved "User" object and requests
 * recorded by AppRun.server(). Results arrive asynchronously, so each step waits with
 * AppRun.waitFor or waitForToast instead of asserting right after a click. The text on logInBtn
 * serves as the login state: "userAccount Guest " for the generated user, the login string once
 * logged out, and "userAccount first last" after a successful register or login. Taps reuse
 * AddressesTest.tap, which fails the test if the view is hidden or disabled.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import activities.Main;

import com.quick.and.easy.demo.R;

import java.util.concurrent.Callable;

import objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;
import utilities.Tools;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** Starts Main, waits until the generated user is logged in, opens Settings and logs out. */
	private static Main settingsLoggedOut() throws Exception {
		// AddressesTest.settings has already waited for start-up and opened the Settings tab.
		Main main = AddressesTest.settings();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Settings);
		// Guest line has a trailing space. The button is disabled while a user is logged in.
		assertEquals(main.getString(R.string.userAccount) + " Guest ", text(main, R.id.logInBtn));
		assertFalse(AppRun.view(main, R.id.logInBtn).isEnabled());
		// Every test that uses this helper starts from a logged-out Settings screen.
		tap(main, R.id.logoutUser);
		return main;
	}

	/** A finger's tap: only on a shown, enabled view. */
	private static void tap(Main main, int id) throws Exception {
		AddressesTest.tap(AppRun.view(main, id));
	}

	private static String text(Main main, int id) {
		return ((TextView) AppRun.view(main, id)).getText().toString();
	}

	private static void type(Main main, int id, String text) {
		((EditText) AppRun.view(main, id)).setText(text);
	}

	/** Taps the view and waits for the toast with this text. */
	private static void tapForToast(Main main, int viewId, int textId) throws Exception {
		// Resetting first keeps an earlier toast with the same text from ending the wait at once.
		ShadowToast.reset();
		tap(main, viewId);
		AppRun.waitForToast(main.getString(textId));
	}

	/** Taps the view and waits until Settings shows the account line of this user. */
	private static void tapForAccount(final Main main, int viewId, String first, String last) throws Exception {
		tap(main, viewId);
		// Exact match with no trailing space, unlike the Guest line, so the wait ends only when
		// the new first and last names are shown.
		final String line = main.getString(R.string.userAccount) + " " + first + " " + last;
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return line.equals(text(main, R.id.logInBtn));
			}
		});
		// After a successful submit both the register form and the settings layout are hidden.
		assertEquals(View.INVISIBLE, AppRun.view(main, R.id.registerRl).getVisibility());
		assertEquals(View.INVISIBLE, AppRun.view(main, R.id.settingsRl).getVisibility());
	}

	/** Fills the open register form. */
	private static void fillRegister(Main main, String username, String pass, String repass, String email) {
		type(main, R.id.username, username);
		type(main, R.id.password, pass);
		type(main, R.id.repassword, repass);
		type(main, R.id.name, "Maria");
		type(main, R.id.lastname, "Papa");
		type(main, R.id.email, email);
		type(main, R.id.mobilePhone, "6900000000");
		// Fills every form field. Callers that test a missing or bad value overwrite one field
		// after this call.
		type(main, R.id.phone, "2100000000");
	}

	@Test
	public void changeDataNeedsThePasswordTwiceAndKeepsIt() throws Exception {
		Main main = InsideCategoryTest.startWithUser(); // its own generated user, as the password changes
		tap(main, R.id.settings);
		tap(main, R.id.registerBtn);
		type(main, R.id.name, "Eleni");
		type(main, R.id.lastname, "Nikou");
		type(main, R.id.mobilePhone, "6900000000");
		// Both password fields are still empty, so the change is refused with errorAllFileds and
		// the account line stays on Guest.
		tapForToast(main, R.id.submitUserData, R.string.errorAllFileds);
		assertEquals(main.getString(R.string.userAccount) + " Guest ", text(main, R.id.logInBtn));
		type(main, R.id.password, "secret2");
		type(main, R.id.repassword, "secret2");
		// Entering the same new password in both fields lets the change through; the wait ends
		// when the line shows the new name.
		tapForAccount(main, R.id.submitUserData, "Eleni", "Nikou");

		// the next request sends the saved password: an address change
		tap(main, R.id.addresses);
		// Edits the first row of the addresses list and submits it unchanged.
		ListView list = (ListView) AddressesTest.latest().findViewById(R.id.list);
		AddressesTest.tap(list.getChildAt(0).findViewById(R.id.edit));
		ShadowToast.reset();
		AddressesTest.click(AddressesTest.latest(), R.id.create_address);
		// The success toast shows that the server accepted the request with the changed password.
		AppRun.waitForToast(main.getString(R.string.address_modify_success));
	}

	@Test
	public void registerLogOutAndLogIn() throws Exception {
		Main main = settingsLoggedOut();
		// Logged out: the button offers login and the addresses button is gone.
		assertEquals(main.getString(R.string.login), text(main, R.id.logInBtn));
		assertEquals(View.GONE, AppRun.view(main, R.id.addresses).getVisibility());

		// nanoTime makes the username unique per run.
		String name = "maria" + System.nanoTime();
		tap(main, R.id.registerBtn);
		fillRegister(main, name, "secret1", "secret1", name + "@mail.gr");
		tapForAccount(main, R.id.submitUserData, "Maria", "Papa");
		assertEquals(View.VISIBLE, AppRun.view(main, R.id.logoutUser).getVisibility());
		assertEquals(View.VISIBLE, AppRun.view(main, R.id.addresses).getVisibility());
		assertEquals(main.getString(R.string.changeData), text(main, R.id.registerBtn));
		// The saved user holds the typed username and the landline number filled by fillRegister.
		assertEquals(name, ((User) Tools.loadObj(main, "User")).getUsername());
		assertEquals("2100000000", ((User) Tools.loadObj(main, "User")).getPhone());
		// the password goes out only as its hash
		assertFalse(AppRun.server().lastRequest("user_add").containsValue("secret1"));

		tap(main, R.id.logoutUser);
		assertEquals(main.getString(R.string.login), text(main, R.id.logInBtn));
		assertEquals(View.GONE, AppRun.view(main, R.id.logoutUser).getVisibility());
		// Logging out removes the saved user, so loading "User" yields null.
		assertEquals(null, Tools.loadObj(main, "User"));

		tap(main, R.id.logInBtn);
		type(main, R.id.usernameLgn, name);
		type(main, R.id.passwordLgn, "secret2");
		// A wrong password for an existing username gives errorPassOrUsname.
		tapForToast(main, R.id.submitLgn, R.string.errorPassOrUsname);
		type(main, R.id.passwordLgn, "secret1");
		tapForAccount(main, R.id.submitLgn, "Maria", "Papa");
		assertEquals(View.VISIBLE, AppRun.view(main, R.id.addresses).getVisibility());
	}

	@Test
	public void logInNeedsBothFields() throws Exception {
		Main main = settingsLoggedOut();
		tap(main, R.id.logInBtn);
		type(main, R.id.usernameLgn, "someone");
		// Username without password, then password without username: each gives errorAllFileds.
		tapForToast(main, R.id.submitLgn, R.string.errorAllFileds);
		type(main, R.id.usernameLgn, "");
		type(main, R.id.passwordLgn, "pass");
		tapForToast(main, R.id.submitLgn, R.string.errorAllFileds);
	}

	@Test
	public void registerChecksFormAndServerErrors() throws Exception {
		Main main = settingsLoggedOut();
		String name = "nikos" + System.nanoTime();
		tap(main, R.id.registerBtn);
		// Empty lastname and email give errorAllFileds before any other check.
		fillRegister(main, name, "pw", "pw", "");
		type(main, R.id.lastname, "");
		tapForToast(main, R.id.submitUserData, R.string.errorAllFileds);
		fillRegister(main, name, "pw", "pw2", name + "@mail.gr");
		// Matching fields with different passwords give errorPass.
		tapForToast(main, R.id.submitUserData, R.string.errorPass);
		fillRegister(main, name, "pw", "pw", name + "mail.gr");
		// An email without "@" is refused with wrong_email.
		tapForToast(main, R.id.submitUserData, R.string.wrong_email);
		fillRegister(main, name, "pw", "pw", name + "@mailgr");
		// An email with no dot is refused with wrong_email.
		tapForToast(main, R.id.submitUserData, R.string.wrong_email);
		// passes the form's check, the server refuses it (type 4)
		fillRegister(main, name, "pw", "pw", "a.b@mailgr");
		tapForToast(main, R.id.submitUserData, R.string.wrong_email);

		// Valid data registers the user. After logout the same username and email are reused to
		// hit the server's duplicate checks.
		fillRegister(main, name, "pw", "pw", name + "@mail.gr");
		tapForAccount(main, R.id.submitUserData, "Maria", "Papa");
		tap(main, R.id.logoutUser);
		tap(main, R.id.registerBtn);
		fillRegister(main, name + "x", "pw", "pw", name + "@mail.gr");
		// New username with the registered email gives emailUsed.
		tapForToast(main, R.id.submitUserData, R.string.emailUsed);
		fillRegister(main, name, "pw", "pw", name + "x@mail.gr");
		// Registered username with a new email gives usernameUsed.
		tapForToast(main, R.id.submitUserData, R.string.usernameUsed);
		// None of the refused registrations leaves a saved user.
		assertEquals(null, Tools.loadObj(main, "User"));
	}
}
