/*
 * Holds a product's ingredient group with three flags InsideCategory reads: multiselect picks
 * check boxes over a radio group, required demands a choice before adding to the basket, and
 * basicIngredients pre-checks every available ingredient of a multi-select group.
 */
package objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of ingredients of a product: single or multi select, required or not.
 */
public class IngredientsCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private ArrayList<Ingredient> ingredients;
	private String title;
	private boolean multiselect, required, basicIngredients;

	public IngredientsCategory(int id, ArrayList<Ingredient> ingredients,
			String title, boolean multiselect, boolean required,
			boolean basicIngredients) {
		this.id = id;
		this.ingredients = ingredients;
		this.title = title;
		this.multiselect = multiselect;
		this.required = required;
		this.basicIngredients = basicIngredients;
	}

	public int getId() {
		return id;
	}

	/**
	 * Returns the stored list itself, so changes by a caller show here.
	 */
	public ArrayList<Ingredient> getIngredients() {
		return ingredients;
	}

	public String getTitle() {
		return title;
	}

	public boolean isMultiselect() {
		return multiselect;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isBasicIngredients() {
		return basicIngredients;
	}
}
