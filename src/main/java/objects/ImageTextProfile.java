package objects;

import java.io.Serializable;

/**
 * One row of the category grid: two categories, each with title, image URL and id.
 */
public class ImageTextProfile implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The fields ending in 2 belong to the row's second category.
	 */
	private String text, text2, img, img2;
	private int cat, cat2;

	/**
	 * Order: both titles, then both image URLs, then both ids.
	 */
	public ImageTextProfile(String text, String text2, String img, String img2,
			int cat, int cat2) {
		this.text = text;
		this.text2 = text2;
		this.img = img;
		this.img2 = img2;
		this.cat = cat;
		this.cat2 = cat2;
	}

	public String getText() {
		return text;
	}

	public String getText2() {
		return text2;
	}

	public String getImg() {
		return img;
	}

	public String getImg2() {
		return img2;
	}

	public int getCat() {
		return cat;
	}

	public int getCat2() {
		return cat2;
	}
}
