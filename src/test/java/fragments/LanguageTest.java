/*
 * Checks both ways of changing the language and what follows from the change. The choice is stored
 * in the myPrefs_p preferences and in Params, the locale of the resources changes, and the current
 * screen is replaced by a new instance so its texts reload. assertChosen checks the stored values
 * for English, and termsPage reads which terms page the About dialog's WebView loaded.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import activities.Main;

import com.quick.and.easy.demo.R;

import java.util.Arrays;
import java.util.concurrent.Callable;

import list.adapters.ProfileAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import support.AppRun;

/** Job 3: the language, chosen in Main's dialog or in Settings' list; job 12: the terms page of About. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

	@Test
	public void mainsDialogSwitchesToEnglishAndReloadsProfile() throws Exception {
		// Started without a known position; the start waits for Profile with its categories.
		final Main main = MapTest.start(false);
		assertEquals("el", main.getResources().getConfiguration().locale.getLanguage());
		// Kept to prove later that the screen was made again rather than reused.
		final Fragment before = MapTest.current(main);
		// the language button of the top bar, bound to showLng by android:onClick
		((ViewGroup) AppRun.view(main, R.id.mainImg).getParent()).getChildAt(1).performClick();
		ListView langs = ShadowDialog.getLatestDialog().findViewById(R.id.languageList);
		// The three languages are offered in order, with English at position 1 and Spanish at 2.
		assertEquals(3, langs.getAdapter().getCount());
		langs.performItemClick(null, 1, 0);

		assertChosen(main, "English");
		assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A different, resumed Profile with its adapter set means the reload after the
				// switch has finished.
				return MapTest.current(main) != before && MapTest.current(main) instanceof Profile && MapTest.current(main).isResumed()
						&& ((ListView) AppRun.view(main, R.id.profileLv)).getAdapter() instanceof ProfileAdapter;
			}
		});
		assertEquals(Arrays.asList("Burgers", "Salads", "Drinks"), ProfileTest.titles(main));
	}

	@Test
	public void settingsListSwitchesToEnglishAndUpdatesThePushLanguage() throws Exception {
		final Main main = MapTest.start(false);
		final SharedPreferences prefs = main.getSharedPreferences("myPrefs_p", 0);
		// Removing the flag lets the wait below see it set again, which happens once the language
		// change has run its push setup.
		prefs.edit().remove("push_inited").commit();
		AppRun.view(main, R.id.settings).performClick();
		MapTest.showing(main, Settings.class);
		final Fragment before = MapTest.current(main);
		AppRun.view(main, R.id.languages).performClick();
		ListView langs = AppRun.view(main, R.id.languageList);
		assertEquals(View.VISIBLE, langs.getVisibility());
		langs.performItemClick(null, 1, 0);

		assertChosen(main, "English");
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return MapTest.current(main) != before && MapTest.current(main) instanceof Settings && MapTest.current(main).isResumed()
						&& prefs.getBoolean("push_inited", false);
			}
		});
		assertEquals("en", main.getResources().getConfiguration().locale.getLanguage());
		// The name of the terms page ends with the current language code.
		assertTrue(termsPage(main).endsWith("action=terms_en"));
		// Spanish takes its ISO code
		AppRun.view(main, R.id.languages).performClick();
		((ListView) AppRun.view(main, R.id.languageList)).performItemClick(null, 2, 0);
		assertEquals("es", main.getResources().getConfiguration().locale.getLanguage());
	}

	@Test
	public void aboutShowsTheTermsOfTheLocale() throws Exception {
		Main main = MapTest.start(false);
		AppRun.view(main, R.id.settings).performClick();
		MapTest.showing(main, Settings.class);
		assertTrue(termsPage(main).endsWith("action=terms_el"));
		Dialog about = ShadowDialog.getLatestDialog();
		about.findViewById(R.id.ok).performClick();
		assertFalse(about.isShowing());
	}

	private static void assertChosen(Main main, String title) {
		SharedPreferences prefs = main.getSharedPreferences("myPrefs_p", 0);
		// Position 1 in the list is stored as index 1 but as language id 2, and Params carries the
		// same id.
		assertEquals(2, prefs.getInt("languagId", 0));
		assertEquals(1, prefs.getInt("index", 0));
		assertEquals(title, prefs.getString("languagName", null));
		assertEquals(2, objects.Params.getLangId());
	}

	/** Taps About in Settings and returns the page its WebView was asked for. */
	private static String termsPage(Main main) {
		// The About dialog is the newest dialog once the tap has been handled.
		AppRun.view(main, R.id.about).performClick();
		return shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.webview)).getLastLoadedUrl();
	}
}
