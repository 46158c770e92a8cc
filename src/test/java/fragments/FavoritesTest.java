/*
 * Robolectric tests of the Favorites tab, built on InsideCategoryTest's startWithUser, openBurgers
 * and text helpers. Favourites are saved with Tools under "favorites" as a LinkedList of
 * FavoriteItem, each tied to an address id. One test writes that list directly, and stored() reads
 * it back to check what the app keeps. openFavorites taps the tab and waits until every adapter
 * item has a laid-out row, so getChildAt(i) is valid for each row.
 */
package fragments;

import static fragments.InsideCategoryTest.openBurgers;
import static fragments.InsideCategoryTest.startWithUser;
import static fragments.InsideCategoryTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activities.Main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.quick.and.easy.demo.R;

import java.util.LinkedList;
import java.util.concurrent.Callable;

import objects.FavoriteItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppRun;
import utilities.Tools;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void favouriteIsListedOpensItsProductAndLongPressRemovesIt() throws Exception {
		final Main main = startWithUser();
		// Opens item 1 of the burgers category and ticks its favourite box, adding it to the
		// current address's favourites.
		shadowOf(openBurgers(main)).performItemClick(1);
		AppRun.view(main, R.id.favorite).performClick();

		ListView list = openFavorites(main);
		assertEquals(1, list.getAdapter().getCount());
		// The only row carries the title of the product ticked above.
		assertEquals("Τσίζμπεργκερ", text(list.getChildAt(0), R.id.listTitle));
		shadowOf(list).performItemClick(0);
		// productLayout may not exist yet, so the wait checks for null before checking visibility.
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppRun.view(main, R.id.productLayout) != null && AppRun.view(main, R.id.productLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("Τσίζμπεργκερ", text(main.getWindow().getDecorView(), R.id.productTitle));
		// The product opened from favourites shows its box ticked.
		assertTrue(((CheckBox) AppRun.view(main, R.id.favorite)).isChecked());

		list = openFavorites(main);
		// Calls the long-click listener directly with row 0 and id 0 instead of simulating a
		// press.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(0, list.getAdapter().getCount());
		// With no favourites left, the empty view is shown.
		assertEquals(View.VISIBLE, AppRun.view(main, R.id.favorites_empty).getVisibility());
	}

	@Test
	public void onlyTheCurrentAddressFavouritesAreShownAndTheOthersKept() throws Exception {
		Main main = startWithUser();
		LinkedList<FavoriteItem> saved = new LinkedList<>();
		// Two entries for the current address and one for 999, which stands for another address.
		saved.add(favorite(101, main.addressId));
		saved.add(favorite(102, main.addressId));
		saved.add(favorite(201, 999));
		Tools.saveObj(saved, main, "favorites");

		ListView list = openFavorites(main);
		// Only the two entries of the current address are listed.
		assertEquals(2, list.getAdapter().getCount());
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(2, stored(main).size()); // 102 here and 201 of the other address

		// The category screen marks only this address's favourites; unticking one removes it.
		ListView products = openBurgers(main);
		shadowOf(products).performItemClick(0);
		// Item 0 is unticked and item 1 is ticked. Unticking item 1 below leaves only the other
		// address's entry, so item 1 is the product of the remaining current-address favourite.
		assertFalse(((CheckBox) AppRun.view(main, R.id.favorite)).isChecked());
		shadowOf(products).performItemClick(1);
		assertTrue(((CheckBox) AppRun.view(main, R.id.favorite)).isChecked());
		AppRun.view(main, R.id.favorite).performClick();
		assertEquals(1, stored(main).size());
		// Only the entry with address id 999 survives.
		assertEquals(999, stored(main).get(0).getAddress_id());

		// A fresh open of the tab lists nothing for this address.
		assertEquals(0, openFavorites(main).getAdapter().getCount());
		assertEquals(View.VISIBLE, AppRun.view(main, R.id.favorites_empty).getVisibility());
	}

	private static FavoriteItem favorite(int productId, int addressId) {
		// The second argument is productId / 100 in integer division, so 101 and 102 give 1 and
		// 201 gives 2. The title reads "product " plus the id.
		return new FavoriteItem(productId, productId / 100, "", "product " + productId, "", "", addressId, true);
	}

	private static LinkedList<FavoriteItem> stored(Main main) {
		// Unchecked cast of whatever Tools.loadObj returns for "favorites".
		return (LinkedList<FavoriteItem>) Tools.loadObj(main, "favorites");
	}

	private static ListView openFavorites(final Main main) throws Exception {
		AppRun.view(main, R.id.favorites).performClick();
		AppRun.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = AppRun.view(main, R.id.favoritesList);
				// Ends once the list exists and has one child per adapter item; a list not yet
				// created yields null.
				return list != null && list.getChildCount() == list.getAdapter().getCount();
			}
		});
		// Looked up again after the wait, since the list view may not have existed when the tab
		// was tapped.
		return AppRun.view(main, R.id.favoritesList);
	}
}
