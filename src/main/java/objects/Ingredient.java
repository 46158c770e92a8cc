/*
 * Holds one ingredient option, fixed once built. It does not override equals, so list lookups such
 * as contains compare references.
 */
package objects;

import java.io.Serializable;

/**
 * One ingredient a product can be ordered with, with its extra price.
 */
public class Ingredient implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private boolean available;
	private double price;
	private String title;

	public Ingredient(int id, boolean available, double price, String title) {
		this.id = id;
		this.available = available;
		this.price = price;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public boolean isAvailable() {
		return available;
	}

	/**
	 * Extra price added per ingredient, shown as " +x.xx€".
	 */
	public double getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}
}
