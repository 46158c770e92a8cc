package support;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import activities.Main;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/**
 * Runs the app as a phone would: the stub shop server on 127.0.0.1, permissions granted,
 * location on at a point in the first substore, Play services installed.
 */
public final class AppRun {
	/**
	 * Static, so every test in this JVM shares one server and its users, baskets and stock.
	 */
	private static ShopServer server;

	private AppRun() {
	}

	public static ShopServer server() throws Exception {
		if (server == null) {
			// Started from a daemon thread, so its own threads are daemons and end with the run.
			Thread starter = new Thread(new Runnable() {
				public void run() {
					try {
						server = ShopServer.start(0);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
			starter.setDaemon(true);
			starter.start();
			// join waits for start and makes the field it wrote visible on this thread.
			starter.join();
			System.setProperty("baseLink", "http://127.0.0.1:" + server.getPort() + "/json.asp?");
			System.setProperty("geocodeLink", "http://127.0.0.1:" + server.getPort() + "/maps/api/geocode/json?");
		}
		return server;
	}

	/** Grants the permissions, turns location on at (lat, lng) and installs Play services. */
	public static void phone(double lat, double lng) throws Exception {
		server();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.GET_ACCOUNTS);
		// The fix is set only for the network provider, which is enabled along with location.
		ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		locations.setLocationEnabled(true);
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		// The GooglePlayServicesUtil stub only looks this package name up, so a bare PackageInfo
		// gives SUCCESS.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(app.getPackageManager()).installPackage(gms);
	}

	/** Starts Main and waits until its first screen is up. */
	public static ActivityController<Main> start() throws Exception {
		final ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		// Main finishing also ends the wait, since no fragment may then ever appear.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return controller.get().getSupportFragmentManager().findFragmentById(com.quick.and.easy.demo.R.id.content_layout) != null
						|| controller.get().isFinishing();
			}
		});
		return controller;
	}

	/** Runs the main looper (and its clock) until the condition holds; the app's tasks run on real threads. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			// Each round moves the looper clock 50 ms, so a 1000 ms delay runs after 20 rounds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	/** Waits until the latest toast shows this text. */
	public static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// text comes first, so a null latest toast only keeps the wait going.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * 50 ms steps, rounded up: idle(6000) is 120 steps with about 1.2 s of sleep.
	 */
	public static void idle(long millis) throws Exception {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	public static <T extends View> T view(Main main, int id) {
		return (T) main.findViewById(id);
	}
}
