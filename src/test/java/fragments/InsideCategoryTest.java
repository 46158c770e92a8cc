/*
 * Drives the product screens of the first category: the list of three products, the option picker
 * with its required single-choice group and its disabled entry, the quantity field, and the basket
 * line the choice produces on the Orders screen. Each test starts the app as a fresh device
 * through startWithUser, which the other test classes here also reuse. openBurgers and basketLine
 * poll the UI with AppRun.waitFor until the downloaded lists have the expected number of rows.
 */
package fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.Main;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quick.and.easy.demo.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import support.AppRun;
import utilities.Tools;

@RunWith(RobolectricTestRunner.class)
public class InsideCategoryTest {

	@Test
	public void productWithOptionsAndQuantityReachesTheBasket() throws Exception {
		Main main = startWithUser();
		ListView products = openBurgers(main);
		assertEquals(3, products.getAdapter().getCount());
		assertEquals("Κλασικό μπέργκερ", text(products.getChildAt(0), R.id.listTitle));
		// The product list writes prices with a decimal comma, while the basket uses a point.
		assertEquals("6,50€", text(products.getChildAt(0), R.id.price));

		shadowOf(products).performItemClick(0);
		LinearLayout ingredients = AppRun.view(main, R.id.ingredientsLayout);
		// Indices into ingredientsLayout follow the option order: 1 and 2 are extras, 3 is the
		// unavailable one, 4 is the label of the required group and 5 is its RadioGroup.
		ingredients.getChildAt(1).performClick(); // Cheese +0.50
		((RadioGroup) ingredients.getChildAt(5)).getChildAt(1).performClick(); // Wholegrain bun +0.30
		((EditText) AppRun.view(main, R.id.quantity)).setText("2");
		AppRun.view(main, R.id.addToBasket).performClick();
		AppRun.waitForToast("Added to basket");

		AppRun.view(main, R.id.order).performClick();
		View line = basketLine(main);
		assertEquals("Κλασικό μπέργκερ", text(line, R.id.itNameBasket));
		assertEquals("2", text(line, R.id.quantityBasket));
		// The unit price is 6.50 + 0.50 + 0.30 = 7.30, and the line total is 2 x 7.30 = 14.60.
		assertEquals("7.30€", text(line, R.id.priceBasket));
		assertEquals("14.60€", text(line, R.id.sinoloBasket));
	}

	@Test
	public void ingredientChoicesAndTheUnavailableProduct() throws Exception {
		Main main = startWithUser();
		ListView products = openBurgers(main);
		shadowOf(products).performItemClick(0);
		LinearLayout ingredients = AppRun.view(main, R.id.ingredientsLayout);
		assertEquals("Ψωμί *", ((TextView) ingredients.getChildAt(4)).getText().toString());
		assertFalse("egg is not available", ingredients.getChildAt(3).isEnabled());
		ingredients.getChildAt(1).performClick();
		ingredients.getChildAt(2).performClick();
		AppRun.view(main, R.id.addToBasket).performClick();
		// Extras alone are not enough while the group marked * has no choice.
		assertEquals("Please choose the options marked *", ShadowToast.getTextOfLatestToast());

		// Single select: the second bun replaces the first.
		RadioGroup buns = (RadioGroup) ingredients.getChildAt(5);
		buns.getChildAt(0).performClick();
		buns.getChildAt(1).performClick();
		AppRun.view(main, R.id.addToBasket).performClick();
		AppRun.waitForToast("Added to basket");
		AppRun.view(main, R.id.order).performClick();
		// Working back from the total, bacon adds 8.30 - 6.50 - 0.50 - 0.30 = 1.00.
		assertEquals("8.30€", text(basketLine(main), R.id.priceBasket)); // 6.50 + cheese, bacon, wholegrain

		products = openBurgers(main);
		shadowOf(products).performItemClick(2);
		// The third product is unavailable, so it cannot be added at all.
		assertFalse(AppRun.view(main, R.id.addToBasket).isEnabled());
		final ViewPager pager = AppRun.view(main, R.id.productPager);
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// While the page is being built, the text view can sit directly in the pager. The
				// wait lasts until it is inside a page of its own, whose first child is the image.
				return pager.findViewById(R.id.text) != null && pager.findViewById(R.id.text).getParent().getParent() != pager; // image below
			}
		});
		ViewGroup page = (ViewGroup) pager.findViewById(R.id.text).getParent().getParent();
		assertEquals("not available", ((TextView) page.findViewById(R.id.text)).getText().toString());
		// The image under the overlay is the blurred copy, half the size of the 240 px wide file.
		assertEquals(120, ((BitmapDrawable) ((ImageView) page.getChildAt(0)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void withoutAUserAddToBasketOpensSettings() throws Exception {
		Main main = startWithUser();
		ListView products = openBurgers(main);
		shadowOf(products).performItemClick(1);
		// Clearing the saved user after the product is open makes Add to basket run with no user.
		Tools.saveObj(null, main, "User"); // what Settings' log out stores
		AppRun.view(main, R.id.addToBasket).performClick();
		AppRun.idle(500);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Settings);
	}

	/** Starts Main as a new device (its own generated user) inside substore 1; waits for the login and the address. */
	static Main startWithUser() throws Exception {
		// These coordinates are the Syntagma position MapTest also uses, so the address falls in
		// substore 1.
		AppRun.phone(37.9757, 23.7339);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		// A MAC address unique to each call makes the app treat the phone as a new device and
		// generate a new user for it.
		shadowOf(wifi).setMacAddress("device" + System.nanoTime());
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		final Main main = AppRun.start().get();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A nonzero address id means the login has finished and an address was picked.
				return main.addressId != 0;
			}
		});
		return main;
	}

	/** Taps the first category image (Burgers) in Profile and waits for its products. */
	static ListView openBurgers(final Main main) throws Exception {
		// Profile may already be showing after the start; tapping its tab only when it is not
		// avoids making it again.
		if (!(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Profile))
			AppRun.view(main, R.id.profile).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView categories = AppRun.view(main, R.id.profileLv);
				return categories != null && categories.getChildCount() > 0;
			}
		});
		((ListView) AppRun.view(main, R.id.profileLv)).getChildAt(0).findViewById(R.id.catImage1).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView products = AppRun.view(main, R.id.productList);
				// Exactly three rows means the whole product list has arrived and is laid out.
				return products != null && products.getChildCount() == 3;
			}
		});
		return AppRun.view(main, R.id.productList);
	}

	/** The Orders screen's single basket line, once downloaded. */
	private static View basketLine(final Main main) throws Exception {
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView lines = AppRun.view(main, R.id.listOrder);
				// The Orders list starts empty; one child means the single line has been
				// downloaded and drawn.
				return lines != null && lines.getChildCount() == 1;
			}
		});
		return ((ListView) AppRun.view(main, R.id.listOrder)).getChildAt(0);
	}

	/**
	 * Reads the text of a TextView inside a row; an id that is not in the row fails with a
	 * NullPointerException.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
