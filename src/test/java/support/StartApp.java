package support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import activities.Main;

import com.quick.and.easy.demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start: Main under Robolectric against the stub shop server, on a phone with
 * permissions granted, location on and Play services installed. Prints what the screen shows,
 * or the latest toast when the app closed itself.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void run() throws Exception {
		// -Dlat and -Dlng override the defaults; a value that is not a number throws
		// NumberFormatException.
		AppRun.phone(Double.parseDouble(System.getProperty("lat", "37.9757")),
				Double.parseDouble(System.getProperty("lng", "23.7339")));
		Main main = AppRun.start().get();
		// Lets 6 s of posted work run; Main may finish meanwhile, so finishing is checked after.
		AppRun.idle(6000);
		if (main.isFinishing()) {
			System.out.println("The app closed itself: " + ShadowToast.getTextOfLatestToast());
			return;
		}
		System.out.println("Screen: " + main.getSupportFragmentManager().findFragmentById(R.id.content_layout)
				.getClass().getSimpleName());
		print(main.getWindow().getDecorView());
	}

	/**
	 * An invisible or gone view hides its whole subtree; empty texts print nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
