package objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What is sent to the basket: the product, the chosen ingredients and the quantity.
 */
public class AddToBasketObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Product product;
	private ArrayList<Ingredient> optSelect;
	/**
	 * At least 1 when built by InsideCategory, which refuses smaller counts.
	 */
	private int quantity;

	public AddToBasketObject(Product product, ArrayList<Ingredient> optSelect,
			int quantity) {
		this.product = product;
		// Kept as passed; InsideCategory hands in its own copy.
		this.optSelect = optSelect;
		this.quantity = quantity;
	}

	public Product getProduct() {
		return product;
	}

	public ArrayList<Ingredient> getOptSelect() {
		return optSelect;
	}

	public int getQuantity() {
		return quantity;
	}
}
