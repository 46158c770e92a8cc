/*
 * Serializable store record: description, title, image reference, a category list and a
 * push-enabled flag.
 */
package objects;

import java.io.Serializable;
import java.util.LinkedList;

public class Store implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description, title, image;
	private LinkedList<Category> cat;
	private boolean pushEnabled;

	/**
	 * The category list starts empty and pushEnabled false.
	 */
	public Store() {
		cat = new LinkedList<Category>();
	}

	/**
	 * Takes description, image and title in that order and keeps the passed list by reference;
	 * pushEnabled stays false.
	 */
	public Store(String description, String image, String title,
			LinkedList<Category> cat) {
		this.description = description;
		this.image = image;
		this.title = title;
		this.cat = cat;
	}

	/**
	 * This form starts with an empty category list and sets the push flag besides the text fields.
	 */
	public Store(String description, String image, String title,
			boolean pushEnabled) {
		cat = new LinkedList<Category>();
		this.description = description;
		this.image = image;
		this.title = title;
		this.pushEnabled = pushEnabled;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setCat(LinkedList<Category> cat) {
		this.cat = cat;
	}

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public LinkedList<Category> getCat() {
		return cat;
	}

	public boolean isPushEnabled() {
		return pushEnabled;
	}

	public void setPushEnabled(boolean pushEnabled) {
		this.pushEnabled = pushEnabled;
	}
}
