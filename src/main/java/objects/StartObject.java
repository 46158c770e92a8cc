/*
 * Serializable bundle of startup data: a language list, the main store, a sub-store list, and a
 * generated user name and password. GeneralObject carries one of these next to its category list.
 */
package objects;

import java.io.Serializable;
import java.util.LinkedList;

public class StartObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private LinkedList<Language> lng;
	private Store store;
	private LinkedList<SubStore> subStores;
	/**
	 * These plain strings are non-transient, so they are written out whenever the object is
	 * serialized.
	 */
	private String generatedUser;
	private String generatedPass;

	/**
	 * The lists start empty, while store, user and password stay null.
	 */
	public StartObject() {
		lng = new LinkedList<Language>();
		subStores = new LinkedList<SubStore>();
	}

	public StartObject(LinkedList<Language> lng, LinkedList<SubStore> subStore,
			Store store) {
		// The lists are stored by reference, and this form leaves the generated user and password
		// null.
		this.lng = lng;
		subStores = subStore;
		this.store = store;
	}

	public StartObject(LinkedList<Language> lng, LinkedList<SubStore> subStore,
			Store store, String user, String pass) {
		this.lng = lng;
		subStores = subStore;
		this.store = store;
		this.generatedUser = user;
		this.generatedPass = pass;
	}

	public LinkedList<Language> getLng() {
		return lng;
	}

	public Store getStore() {
		return store;
	}

	public LinkedList<SubStore> getSubStores() {
		return subStores;
	}

	public void setLng(LinkedList<Language> lng) {
		this.lng = lng;
	}

	public void setSubStores(LinkedList<SubStore> subStores) {
		this.subStores = subStores;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public String getGeneratedUser() {
		return generatedUser;
	}

	public void setGeneratedUser(String generatedUser) {
		this.generatedUser = generatedUser;
	}

	public String getGeneratedPass() {
		return generatedPass;
	}

	public void setGeneratedPass(String generatedPass) {
		this.generatedPass = generatedPass;
	}
}
