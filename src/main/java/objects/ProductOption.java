/*
 * Serializable record of one product option: its id, title and price.
 */
package objects;

import java.io.Serializable;

public class ProductOption implements Serializable {

	private static final long serialVersionUID = 1L;

	private int optionId;
	private float price;
	private String title;

	public ProductOption(int optionId, float price, String title) {
		this.optionId = optionId;
		// The price is stored through setPrice, the same path that later price changes take.
		setPrice(price);
		this.title = title;
	}

	public int getOptionId() {
		return this.optionId;
	}

	public String getTitle() {
		return this.title;
	}

	public float getPrice() {
		return this.price;
	}

	public void setOptionId(int optionId) {
		this.optionId = optionId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPrice(float price) {
		this.price = price;
	}
}
