/*
 * Holds one basket line: fixed item data plus quantity, available and sufficient, which have
 * setters so a line can be updated in place without building a new one. Its options are
 * ProductOption entries, unlike the Ingredient list sent with AddToBasketObject.
 */
package objects;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * One line of the user's basket: the product, its quantity and the chosen options.
 */
public class Basket implements Serializable {

	private static final long serialVersionUID = 1L;

	private int basketId, productId, quantity;
	private String description, title;
	private float price;
	private LinkedList<ProductOption> optSelect;
	private boolean available;
	/**
	 * False when the stock does not cover the quantity.
	 */
	private boolean sufficient;

	/**
	 * The parameter order differs from the fields: description and price come before productId,
	 * and title follows quantity.
	 */
	public Basket(int basketId, String description, float price,
			int productId, int quantity, String title,
			LinkedList<ProductOption> optSelect, boolean available,
			boolean sufficient) {
		this.basketId = basketId;
		this.description = description;
		this.price = price;
		this.productId = productId;
		this.quantity = quantity;
		this.title = title;
		this.optSelect = optSelect;
		this.available = available;
		this.sufficient = sufficient;
	}

	public int getBasketId() {
		return basketId;
	}

	public String getTitle() {
		return title;
	}

	public float getPrice() {
		return price;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public LinkedList<ProductOption> getOptSelect() {
		return optSelect;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public boolean isSufficient() {
		return sufficient;
	}

	public void setSufficient(boolean sufficient) {
		this.sufficient = sufficient;
	}
}
