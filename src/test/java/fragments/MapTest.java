package fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import activities.Main;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.quick.and.easy.demo.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import list.adapters.ProfileAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import support.AppRun;

/** Job 4: the map with the substores, without a user (list) and with one (marker panel). */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	// SubStore keeps its position in floats: markers and camera are at the float values.
	private static final LatLng KIFISIA = new LatLng(38.0737f, 23.8117f);

	@Test
	public void withoutUserTheListChoosesASubstoreAndItsCategoriesFollow() throws Exception {
		final Main main = start(false);
		AppRun.view(main, R.id.settings).performClick();
		showing(main, Settings.class);
		// After logout Map shows the substore list instead of the marker panel.
		AppRun.view(main, R.id.logoutUser).performClick();
		AppRun.view(main, R.id.map).performClick();
		showing(main, Map.class);

		assertEquals("Burgers, salads and drinks delivered to your door.", ((TextView) AppRun.view(main, R.id.description)).getText().toString());
		ListView list = AppRun.view(main, R.id.substores);
		assertEquals(View.VISIBLE, list.getVisibility());
		// There are two substores, and row 1 is Kifisia.
		assertEquals(2, list.getAdapter().getCount());
		// binding a row is no change of the data, which would lay the list out again, row by row
		final int[] changes = {0};
		list.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changes[0]++;
			}
		});
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(0, changes[0]);
		assertEquals("Max Burgers Kifisia", ((TextView) row.findViewById(R.id.title)).getText().toString());
		row.findViewById(R.id.substore_selected).performClick();
		// Choosing the row stores its id in store_prefs; -1 would mean nothing was stored.
		assertEquals(2, main.getSharedPreferences("store_prefs", 0).getInt("substore_id", -1));
		// The camera goes to the float position, so it compares equal to KIFISIA.
		assertEquals(KIFISIA, ((MapView) AppRun.view(main, R.id.gmap)).getMap().getCameraTarget());
		row.findViewById(R.id.call).performClick();
		Intent dial = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The call button opens the dialer with the substore's number; it does not place the call.
		assertEquals("tel:2108010000", dial.getData().toString());

		// Profile now lists the categories of the chosen substore, in the default language (Greek).
		AppRun.view(main, R.id.profile).performClick();
		showing(main, Profile.class);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) AppRun.view(main, R.id.profileLv)).getAdapter() != null;
			}
		});
		assertEquals(Arrays.asList("Μπέργκερ", "Σαλάτες", "Ποτά"), ProfileTest.titles(main));
	}

	@Test
	public void withUserAMarkerTapShowsTheSubstorePanel() throws Exception {
		Main main = start(false);
		AppRun.view(main, R.id.map).performClick();
		showing(main, Map.class);
		// With a user logged in, the list is hidden and markers with the panel are used instead.
		assertEquals(View.GONE, AppRun.view(main, R.id.substores).getVisibility());

		GoogleMap map = ((MapView) AppRun.view(main, R.id.gmap)).getMap();
		// The tap must hit the marker's float position exactly.
		map.tap(KIFISIA);
		View panel = AppRun.view(main, R.id.substore_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Max Burgers Kifisia", ((TextView) AppRun.view(main, R.id.substore_title)).getText().toString());
		assertEquals("Kassaveti 12, 145 62 Kifisia", ((TextView) AppRun.view(main, R.id.substore_address)).getText().toString());
		assertEquals("2108010000", ((TextView) AppRun.view(main, R.id.substore_telephone)).getText().toString());
		AppRun.view(main, R.id.substore_hide).performClick();
		assertEquals(View.GONE, panel.getVisibility());

		// Syntagma's marker is also placed at float values.
		map.tap(new LatLng(37.9757f, 23.7339f));
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals("Max Burgers Syntagma", ((TextView) AppRun.view(main, R.id.substore_title)).getText().toString());
	}

	/**
	 * Starts the app and waits until the generated user is logged in and Profile shows categories. Without a known
	 * position start lists both substores (Map first, then Profile for the user's address); at Syntagma Main picks
	 * substore 1 and Profile is up before the login.
	 */
	static Main start(boolean atSyntagma) throws Exception {
		// The phone sits at Syntagma; when atSyntagma is false, the network location is then
		// cleared, so no position is known at start.
		AppRun.phone(37.9757, 23.7339);
		if (!atSyntagma)
			shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
					.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
		final Main main = AppRun.start().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// push_inited marks the finished login, and a ProfileAdapter on the list means the
				// categories have arrived.
				return main.getSharedPreferences("myPrefs_p", 0).getBoolean("push_inited", false) && current(main) instanceof Profile
						&& ((ListView) AppRun.view(main, R.id.profileLv)).getAdapter() instanceof ProfileAdapter;
			}
		});
		return main;
	}

	static Fragment current(Main main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_layout);
	}

	static void showing(final Main main, final Class<?> screen) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// isResumed is also required, because the fragment can be found before it has
				// started.
				return screen.isInstance(current(main)) && current(main).isResumed();
			}
		});
	}
}
