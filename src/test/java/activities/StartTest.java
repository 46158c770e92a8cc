/*
 * Tests the start of Main with Robolectric: after AppRun sets the phone's position, the tests
 * check which screen opens, what is stored in files and preferences, the tab icons and the
 * full-screen image, and the cases where Main closes. Several tests give AsyncTask a
 * PausedExecutorService, so the app's background tasks run only when the test calls runNext or
 * runAll and the screen can be checked between steps. One test checks that opening from a
 * notification reports its id.
 */
package activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;

import com.quick.and.easy.demo.R;

import fragments.Map;
import fragments.Profile;

import java.util.concurrent.Callable;

import objects.GeneralObject;
import objects.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import support.AppRun;
import utilities.Tools;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startPicksTheSingleSubstoreAndShowsProfile() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		final Main main = AppRun.start().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Profile);
		GeneralObject saved = (GeneralObject) Tools.loadObj(main, "generalObject");
		// A single branch in the start data is chosen directly: substore_id becomes 1 and Profile
		// opens.
		assertEquals(1, saved.getStartObj().getSubStores().size());
		// the store's image, downloaded with the start data
		assertNotNull(((BitmapDrawable) ((ImageView) AppRun.view(main, R.id.mainImg)).getDrawable()).getBitmap());
		assertEquals(1, main.getSharedPreferences("store_prefs", Context.MODE_PRIVATE).getInt("substore_id", -1));
		// icon reads which drawable resource the tab's ImageView was made from; the next test
		// expects the reverse pair.
		assertEquals(R.drawable.profilep, icon(main, R.id.profile));
		assertEquals(R.drawable.map, icon(main, R.id.map));
		ImageView full = AppRun.view(main, R.id.full_screen_view);
		assertEquals(View.VISIBLE, full.getVisibility());
		// Moves the clock 5.1 s, after which the full-screen image is gone without a tap.
		AppRun.idle(5100);
		assertEquals(View.GONE, full.getVisibility());
		// the push ids arrive, then the generated user is logged in and saved
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The exists check comes first because loadObj throws when nothing is stored under
				// that name.
				return main.getFileStreamPath("User").exists() && Tools.loadObj(main, "User") != null;
			}
		});
		User user = (User) Tools.loadObj(main, "User");
		assertEquals(saved.getStartObj().getGeneratedUser(), user.getUsername());
		assertEquals(1, user.getAddresses().size());
	}

	@Test
	public void unknownPositionListsBothSubstoresOnTheMap() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		Application app = RuntimeEnvironment.getApplication();
		// With no last known position, no branch can be chosen and the Map screen lists both.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		// the app's tasks wait here to be run one by one
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		final Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The first queued task brings the start data; idling the main looper delivers its result.
		tasks.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		// the first screen, before the generated user's login
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Map);
		assertEquals(2, ((GeneralObject) Tools.loadObj(main, "generalObject")).getStartObj().getSubStores().size());
		// -1 is the default, so no branch has been stored yet.
		assertEquals(-1, main.getSharedPreferences("store_prefs", Context.MODE_PRIVATE).getInt("substore_id", -1));
		assertEquals(R.drawable.mapp, icon(main, R.id.map));
		assertEquals(R.drawable.profile, icon(main, R.id.profile));
		ImageView full = AppRun.view(main, R.id.full_screen_view);
		assertEquals(View.VISIBLE, full.getVisibility());
		// A tap hides the full-screen image at once.
		full.performClick();
		assertEquals(View.GONE, full.getVisibility());
		// logged in, the user's address leads to Profile
		tasks.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Profile);
		assertEquals(R.drawable.profilep, icon(main, R.id.profile));
		assertEquals(R.drawable.map, icon(main, R.id.map));
	}

	@Test
	public void startDataAndLoginArrivingWhileStoppedShowTheirScreens() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		// sent to the background, its state saved, while the start data and then the login are on their way
		controller.pause().stop().saveInstanceState(new Bundle());
		tasks.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment first = main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
		assertTrue(first instanceof Profile);
		// the first Profile's categories, then the generated user's login
		while (tasks.runAll() > 0)
			shadowOf(Looper.getMainLooper()).idle();
		controller.restart().resume();
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
		// A new, resumed Profile replaces the first one, and Main.addressId equals the id of the
		// saved user's first address.
		assertTrue(shown instanceof Profile && shown != first && shown.isResumed());
		assertEquals(((User) Tools.loadObj(main, "User")).getAddresses().get(0).getId(), main.addressId);
	}

	@Test
	public void positionOutsideEverySubstoreCloses() throws Exception {
		AppRun.phone(37.9382, 23.6400);
		Main main = finished(Robolectric.buildActivity(Main.class).setup());
		assertEquals(main.getString(R.string.location_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tooOldVersionCloses() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		Application app = RuntimeEnvironment.getApplication();
		// The package's versionCode is set to 19 for this run.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 19;
		Main main = finished(Robolectric.buildActivity(Main.class).setup());
		assertEquals(main.getString(R.string.bad_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void locationOffAsksForTheSettingsOrCloses() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.no_location), shadowOf(dialog).getMessage().toString());
		// The positive button opens the system location settings; the short idle lets the click's
		// work run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRun.idle(50);
		assertEquals(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(main).getNextStartedActivity().getAction());
		assertFalse(main.isFinishing());
		// back from the settings with location still off: asked again; cancel closes
		controller.pause().resume();
		assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppRun.idle(50);
		assertTrue(main.isFinishing());
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) == null);
	}

	@Test
	public void aRefusedPermissionCloses() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.GET_ACCOUNTS);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
		// Main asks for five permissions at once; one refusal among them must finish it, the other
		// answers being 0, the granted value.
		assertEquals(5, request.requestedPermissions.length);
		int[] answers = new int[5];
		answers[4] = PackageManager.PERMISSION_DENIED;
		main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
		assertTrue(main.isFinishing());
	}

	@Test
	public void openingFromANotificationReportsIt() throws Exception {
		// The test server records every notification id reported as opened.
		final java.util.List<String> opened = AppRun.server().getNotificationsOpened();
		AppRun.phone(37.9757, 23.7339);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class);
		// relaunched from recents: the extra is ignored
		Intent fromHistory = new Intent(intent).putExtra("notification_id", 4712)
				.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		Robolectric.buildActivity(Main.class, fromHistory).setup();
		Robolectric.buildActivity(Main.class, intent.putExtra("notification_id", 4711)).setup();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return opened.contains("4711");
			}
		});
		// the app's tasks run one after another, so the first one's report would have come first
		assertFalse(opened.contains("4712"));
	}

	/**
	 * Waits until Main is finishing and returns it.
	 */
	private static Main finished(ActivityController<Main> controller) throws Exception {
		final Main main = controller.get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.isFinishing();
			}
		});
		return main;
	}

	private static int icon(Main main, int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
