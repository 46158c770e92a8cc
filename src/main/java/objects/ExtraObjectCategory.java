package objects;

import java.io.Serializable;

/**
 * The category id and name carried as a view tag to open that category.
 */
public class ExtraObjectCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both values are fixed at construction; there are no setters.
	 */
	private int categoryId;
	private String categoryName;

	public ExtraObjectCategory(int categoryId, String categoryName) {
		this.categoryId = categoryId;
		this.categoryName = categoryName;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}
}
