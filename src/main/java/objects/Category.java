/*
 * Serializable record for one category: its id, title, image reference and language id.
 * ProfileAdapter reads the title, image and id from it to build its rows.
 */
package objects;

import java.io.Serializable;

public class Category implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String image;
	private int category_id;
	private int langId;

	/**
	 * The arguments come in id, image, title, language order, which differs from the field order.
	 */
	public Category(int category_id, String image, String title, int langId) {
		this.category_id = category_id;
		this.image = image;
		this.title = title;
		setLangId(langId);
	}

	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setLangId(int langId) {
		this.langId = langId;
	}

	public String getImage() {
		return image;
	}

	public int getCategory_id() {
		return category_id;
	}

	public String getTitle() {
		return title;
	}

	public int getLangId() {
		return langId;
	}
}
