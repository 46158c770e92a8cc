/*
 * Serializable pair of a language id and its display title.
 */
package objects;

import java.io.Serializable;

public class Language implements Serializable {

	private static final long serialVersionUID = 1L;

	private int langId;
	private String title;

	/**
	 * Leaves langId at 0 and title null until the setters run.
	 */
	public Language() {

	}

	public Language(int langId, String title) {
		this.title = title;
		this.langId = langId;
	}

	public int getLangId() {
		return langId;
	}

	public String getTitle() {
		return title;
	}

	public void setLangId(int langId) {
		this.langId = langId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
