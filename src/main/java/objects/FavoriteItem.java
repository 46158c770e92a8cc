/*
 * Stores one favourite product together with its category and the address it belongs to, so the
 * same product can be a favourite under several addresses. InsideCategory finds entries by
 * productId and address_id and writes the whole list under "favorites".
 */
package objects;

import java.io.Serializable;

/**
 * A favourite product, kept per address in the saved "favorites" list.
 */
public class FavoriteItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int productId, categoryId, address_id;
	private String categoryName, title, desc, imageURL;
	private boolean selected;

	/**
	 * address_id comes after imageURL, near the end of the parameters.
	 */
	public FavoriteItem(int productId, int categoryId, String categoryName,
			String title, String desc, String imageURL, int address_id,
			boolean selected) {
		this.productId = productId;
		this.categoryId = categoryId;
		this.categoryName = categoryName;
		this.title = title;
		this.desc = desc;
		this.imageURL = imageURL;
		this.address_id = address_id;
		this.selected = selected;
	}

	public int getProductId() {
		return productId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getImageURL() {
		return imageURL;
	}

	public int getAddress_id() {
		return address_id;
	}

	public boolean getSelected() {
		return selected;
	}
}
