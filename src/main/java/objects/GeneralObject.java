/*
 * Serializable holder of start data plus a category list; ProfileAdapter pairs this list into
 * rows.
 */
package objects;

import java.io.Serializable;
import java.util.LinkedList;

public class GeneralObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private StartObject startObj;
	private LinkedList<Category> categories;

	/**
	 * Both fields start non-null here: an empty StartObject and an empty category list.
	 */
	public GeneralObject() {
		startObj = new StartObject();
		categories = new LinkedList<Category>();
	}

	public GeneralObject(StartObject startObj) {
		categories = new LinkedList<Category>();
		setStartObj(startObj);
	}

	public GeneralObject(StartObject startObj, LinkedList<Category> cat) {
		setStartObj(startObj);
		// The list passed in is kept by reference, so later changes to it show through
		// getCategories.
		categories = cat;
	}

	public LinkedList<Category> getCategories() {
		return categories;
	}

	public StartObject getStartObj() {
		return startObj;
	}

	public void setCategories(LinkedList<Category> categories) {
		this.categories = categories;
	}

	public void setStartObj(StartObject startObj) {
		this.startObj = startObj;
	}
}
