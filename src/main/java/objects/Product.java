/*
 * Serializable product record with text, image and thumbnail references, price, id, ingredient
 * categories, a selection flag and an availability flag. Values come from one of the constructors
 * or the setters and are read back unchanged.
 */
package objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Product implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description, image, thumb, title;
	private float price;
	private int product_id;
	private ArrayList<IngredientsCategory> ingredientCategories;
	/**
	 * Boxed, so it can be null: the no-argument constructor leaves it null, while the
	 * seven-argument one sets false.
	 */
	private Boolean selected;
	/**
	 * False unless the nine-argument constructor or setAvailable sets it.
	 */
	private boolean available;

	public Product() {

	}

	public Product(String description, String image,
			ArrayList<IngredientsCategory> ingredientCategories, float price,
			int product_id, String thumb, String title, Boolean selected,
			Boolean available) {
		this.description = description;
		this.image = image;
		// The ingredient list is kept by reference, not copied.
		this.ingredientCategories = ingredientCategories;
		this.price = price;
		this.product_id = product_id;
		this.thumb = thumb;
		this.title = title;
		this.selected = selected;
		// available arrives boxed and is unboxed into a primitive, so passing null throws
		// NullPointerException here.
		this.available = available;
	}

	public Product(String description, String image,
			ArrayList<IngredientsCategory> ingredientCategories, float price,
			int product_id, String thumb, String title) {
		this.description = description;
		this.image = image;
		this.ingredientCategories = ingredientCategories;
		this.price = price;
		this.product_id = product_id;
		this.thumb = thumb;
		this.title = title;
		this.selected = false;
	}

	public String getDescription() {
		return this.description;
	}

	public String getImage() {
		return this.image;
	}

	public float getPrice() {
		return this.price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getProduct_id() {
		return this.product_id;
	}

	public String getThumb() {
		return this.thumb;
	}

	/**
	 * Returns the boxed flag as is, so an object made with the no-argument constructor yields
	 * null.
	 */
	public Boolean getSelected() {
		return selected;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setProduct_id(int product_id) {
		this.product_id = product_id;
	}

	public String getTitle() {
		return this.title;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public ArrayList<IngredientsCategory> getIngredientCategories() {
		return this.ingredientCategories;
	}

	public void setIngredientCategories(
			ArrayList<IngredientsCategory> ingredientCategories) {
		this.ingredientCategories = ingredientCategories;
	}

	public boolean isAvailable() {
		return available;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

}
