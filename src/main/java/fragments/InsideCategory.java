/*
 * Shows the products of one category as a list and as an image pager kept on the same position,
 * with a detail panel for the chosen product. onCreateView binds the views and calls
 * downloadItems, whose result fills products, marks the current address's favourites and builds
 * one image path per product. showProduct fills the panel and rebuilds the ingredient controls,
 * whose check listeners keep optSelect current. addToBasket and saveFavorite act on
 * products.get(productIndex), which is the product last passed to showProduct, or index 0 before
 * any. downloadImage fetches a missing image when its product is shown.
 */
package fragments;

import activities.Main;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quick.and.easy.demo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

import list.adapters.CategoryItemsAdapter;

import objects.AddToBasketObject;
import objects.FavoriteItem;
import objects.Ingredient;
import objects.IngredientsCategory;
import objects.Params;
import objects.Product;
import objects.User;

import pager.MyPagerAdapter;

import requests.DownloadItems;
import requests.SendOrder;

import utilities.Tools;

/**
 * The products of one category. Opened with the arguments "categoryName" and "categoryId"; with
 * "status" 1 the product "productId" is opened at once.
 */
public class InsideCategory extends Fragment {
	/**
	 * Filled in downloadItems' onPostExecute; its positions match the list rows, the pager pages
	 * and the imgPath entries.
	 */
	private LinkedList<Product> products = new LinkedList<>();
	/**
	 * Holds the saved favourites of every address, not only the current one, because saveFavorite
	 * writes this whole list back.
	 */
	private LinkedList<FavoriteItem> favorites = new LinkedList<>();
	/**
	 * Ingredients whose control is checked in the panel; addToBasket sends a copy, so later taps
	 * don't change an order already built.
	 */
	private ArrayList<Ingredient> optSelect = new ArrayList<>();
	private Context context;
	private ProgressDialog dlog;
	private int categoryId, productIndex;
	private String categoryName, folder;
	/**
	 * Local image file per product, indexed like products; downloadImage checks it to skip images
	 * already on disk.
	 */
	private String[] imgPath;
	private ListView productList;
	private ViewPager pager;
	private MyPagerAdapter pagerAdapter;
	private View productLayout;
	private TextView productTitle, productDesc, productPrice;
	private CheckBox favorite;
	private LinearLayout ingredientsLayout;
	private EditText quantity;
	private Button addToBasket;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View insideView = inflater.inflate(R.layout.fragment_inside_category, container, false);
		context = insideView.getContext();
		categoryName = getArguments().getString("categoryName");
		categoryId = getArguments().getInt("categoryId");
		// Keeps each category's images in their own directory below the store id; see the path
		// example in onPostExecute.
		folder = Params.getFolder() + "/" + getString(R.string.store_id) + "/" + categoryId;

		dlog = new ProgressDialog(getActivity());
		dlog.setIndeterminate(true);
		dlog.setMessage("Loading...");
		// The dialog can't be dismissed by the user, so nothing else is tapped while a download or
		// basket request runs.
		dlog.setCancelable(false);
		dlog.setCanceledOnTouchOutside(false);
		dlog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.delivery_animation));

		((TextView) insideView.findViewById(R.id.categoryTitle)).setText(categoryName);
		productList = (ListView) insideView.findViewById(R.id.productList);
		pager = (ViewPager) insideView.findViewById(R.id.productPager);
		productLayout = insideView.findViewById(R.id.productLayout);
		productTitle = (TextView) insideView.findViewById(R.id.productTitle);
		productDesc = (TextView) insideView.findViewById(R.id.productDesc);
		productPrice = (TextView) insideView.findViewById(R.id.productPrice);
		favorite = (CheckBox) insideView.findViewById(R.id.favorite);
		ingredientsLayout = (LinearLayout) insideView.findViewById(R.id.ingredientsLayout);
		quantity = (EditText) insideView.findViewById(R.id.quantity);
		addToBasket = (Button) insideView.findViewById(R.id.addToBasket);

		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showProduct(position);
			}
		});
		// A list tap calls showProduct, whose setCurrentItem fires this callback for the same
		// position and fills the panel a second time; the current-item check in showProduct ends
		// the loop there.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showProduct(position);
			}
		});
		favorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CheckBox toggles itself before onClick runs, so isChecked is already the new
				// state.
				saveFavorite(favorite.isChecked());
			}
		});
		addToBasket.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addToBasket();
			}
		});

		// Runs on every onCreateView, so coming back to the fragment downloads the category again.
		downloadItems();
		return insideView;
	}

	private void downloadItems() {
		DownloadItems task = new DownloadItems(context, Params.getBaseLink(), categoryId, Params.getLangId(),
				Integer.parseInt(getString(R.string.store_id))) {
			@Override
			protected void onPreExecute() {
				dlog.show();
			}

			@Override
			protected void onPostExecute(Object result) {
				dlog.dismiss();
				// The task's result is treated as the category's product list.
				products = (LinkedList<Product>) result;
				try {
					// When no favourites were ever saved, loadObj throws and favorites keeps its
					// current value, an empty list at first.
					favorites = (LinkedList<FavoriteItem>) Tools.loadObj(context, "favorites");
				} catch (Exception e) {
					Log.e("Exception", "" + e);
				}
				// Only the favourites of the current address mark products.
				LinkedList<FavoriteItem> addressFavorites = new LinkedList<>();
				for (FavoriteItem item : favorites) {
					// Entries of other addresses are skipped here but stay in favorites.
					if (item.getAddress_id() == ((Main) getActivity()).addressId)
						addressFavorites.add(item);
				}
				setFavorites(addressFavorites, products);
				productList.setAdapter(new CategoryItemsAdapter(context, R.layout.all_product_list, products, categoryId));

				// The pager shows every product of the category, unavailable ones blurred.
				imgPath = new String[products.size()];
				boolean[] actives = new boolean[products.size()];
				for (int i = 0; i < products.size(); i++) {
					// Example: directory "/d", folder "s/7", product 42 gives "/d/s/7/42.jpg", the
					// same path Tools.download_img writes for name "42".
					imgPath[i] = Tools.get_directory(context) + "/" + folder + "/" + products.get(i).getProduct_id() + ".jpg";
					actives[i] = products.get(i).isAvailable();
				}
				pagerAdapter = new MyPagerAdapter(context, imgPath, actives);
				pager.setAdapter(pagerAdapter);

				// The loop does not stop at a match; when no product has that id, nothing is
				// opened.
				if (getArguments().getInt("status") == 1) {
					for (int i = 0; i < products.size(); i++) {
						if (products.get(i).getProduct_id() == getArguments().getInt("productId"))
							showProduct(i);
					}
				}
			}
		};

		if (Tools.isOnline(context)) {
			task.execute();
		} else
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
	}

	private void showProduct(int position) {
		productIndex = position;
		Product product = products.get(position);
		productLayout.setVisibility(View.VISIBLE);
		if (pager.getCurrentItem() != position)
			pager.setCurrentItem(position);
		productTitle.setText(product.getTitle());
		productDesc.setText(product.getDescription());
		// Formatted in the default locale with two decimals, so 3.5 shows as "3.50€" or "3,50€".
		productPrice.setText(String.format("%.2f", product.getPrice()) + "\u20ac");
		favorite.setChecked(product.getSelected());
		quantity.setText("1");
		// An unavailable product can be viewed but not added.
		addToBasket.setEnabled(product.isAvailable());

		// Single-select categories get a radio group, the others a check box per ingredient.
		optSelect.clear();
		ingredientsLayout.removeAllViews();
		for (final IngredientsCategory category : product.getIngredientCategories()) {
			TextView header = new TextView(context);
			// The star marks a category that addToBasket refuses to send without a choice.
			header.setText(category.getTitle() + (category.isRequired() ? " *" : ""));
			ingredientsLayout.addView(header);
			// Radio buttons inside one group exclude each other; unchecking the old one fires its
			// listener, which removes it from optSelect.
			RadioGroup group = new RadioGroup(context);
			for (final Ingredient ingredient : category.getIngredients()) {
				String title = ingredient.getTitle() + " +" + String.format("%.2f", ingredient.getPrice()) + "\u20ac";
				CompoundButton button = category.isMultiselect() ? new CheckBox(context) : new RadioButton(context);
				button.setText(title);
				button.setEnabled(ingredient.isAvailable());
				// Set before setChecked below, so ingredients checked by default also reach
				// optSelect.
				button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if (isChecked)
							optSelect.add(ingredient);
						else
							optSelect.remove(ingredient);
					}
				});
				if (category.isMultiselect()) {
					ingredientsLayout.addView(button);
					// In a multi-select category marked basic, every available ingredient starts
					// checked; all others start unchecked.
					button.setChecked(category.isBasicIngredients() && ingredient.isAvailable());
				} else
					group.addView(button);
			}
			if (!category.isMultiselect())
				ingredientsLayout.addView(group);
		}
		downloadImage(position);
	}

	/**
	 * DownloadItems fetches only the first images; the others are fetched when shown.
	 */
	private void downloadImage(final int position) {
		final Product product = products.get(position);
		// Skips the download when the file exists or the image field holds the text "null".
		if (new File(imgPath[position]).exists() || product.getImage().equals("null"))
			return;
		// The download runs off the main thread; onPostExecute then asks the pager adapter to
		// update on the main thread.
		new AsyncTask<String, Void, Object>() {
			@Override
			protected Object doInBackground(String... strings) {
				Tools.download_img(product.getImage(), String.valueOf(product.getProduct_id()),
						Tools.get_directory(context), folder);
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				pagerAdapter.updateData();
			}
		}.execute();
	}

	private void addToBasket() {
		User user = null;
		try {
			user = (User) Tools.loadObj(context, "User");
		} catch (Exception e) {
			Log.e("setting.class", "" + e);
		}
		// No stored User (loadObj throws) leads to the settings instead of sending anything.
		if (user == null) {
			((Main) getActivity()).enableSettings();
			return;
		}
		Product product = products.get(productIndex);
		// Each required category needs at least one of its ingredients in optSelect; a required
		// category with two options and neither chosen shows the toast and stops.
		for (IngredientsCategory category : product.getIngredientCategories()) {
			boolean chosen = false;
			for (Ingredient ingredient : category.getIngredients())
				chosen = chosen || optSelect.contains(ingredient);
			if (category.isRequired() && !chosen) {
				Toast.makeText(context, getResources().getText(R.string.select_required), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		int count = 0;
		try {
			count = Integer.parseInt(quantity.getText().toString());
		} catch (NumberFormatException e) {
			Log.e("quantity", "" + e);
		}
		// An empty or non-numeric field leaves count at 0, so "" and "0" are rejected while "3"
		// passes.
		if (count < 1) {
			Toast.makeText(context, getResources().getText(R.string.all_fields), Toast.LENGTH_SHORT).show();
			return;
		}

		SendOrder task = new SendOrder(Params.getBaseLink(), user.getPassword(), user.getUsername(),
				new AddToBasketObject(product, new ArrayList<>(optSelect), count), ((Main) getActivity()).addressId,
				((Main) getActivity()).businessType, context) {
			@Override
			protected void onPreExecute() {
				dlog.show();
			}

			@Override
			protected void onPostExecute(Object result) {
				dlog.dismiss();
				// Any answer other than "success", including null, shows the error toast.
				if ("success".equals(result))
					Toast.makeText(context, getResources().getText(R.string.added_to_basket), Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(context, getResources().getText(R.string.errorBasket), Toast.LENGTH_SHORT).show();
			}
		};

		if (Tools.isOnline(context)) {
			task.execute();
		} else
			Toast.makeText(context, getResources().getText(R.string.tryAgain), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Adds or removes the shown product in the saved "favorites" for the current address.
	 */
	private void saveFavorite(boolean checked) {
		Product product = products.get(productIndex);
		int addressId = ((Main) getActivity()).addressId;
		// Walks backwards so removals don't shift entries not yet checked; every entry for this
		// product and address is removed.
		for (int i = favorites.size() - 1; i >= 0; i--) {
			if (favorites.get(i).getProductId() == product.getProduct_id() && favorites.get(i).getAddress_id() == addressId)
				favorites.remove(i);
		}
		// After this at most one entry exists for the product and address.
		if (checked)
			favorites.add(new FavoriteItem(product.getProduct_id(), categoryId, categoryName, product.getTitle(),
					product.getDescription(), product.getThumb(), addressId, true));
		// Keeps the product's flag current so showProduct checks the box again when it is shown
		// later.
		product.setSelected(checked);
		Tools.saveObj(favorites, context, "favorites");
	}
}
