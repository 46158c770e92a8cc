/*
 * Static app settings: store id, folder, image count, the current language id and two service
 * endpoints.
 */
package objects;

import java.io.Serializable;

public class Params implements Serializable {

	private static final long serialVersionUID = 1L;

	private final static String baseLink = "https://api.shop.example/qae/v1.2/json.asp?";
	private static int storeId = 29;
	/**
	 * Zero until setLangId runs, and shared by every caller because it is static.
	 */
	private static int langId;
	private static String folder = "deliveryF";
	private static int numberOfImage = 2;

	public static String getBaseLink() {
		// A system property named baseLink overrides the built-in endpoint; getGeocodeLink works
		// the same way with geocodeLink.
		return System.getProperty("baseLink", baseLink);
	}

	public static String getGeocodeLink() {
		return System.getProperty("geocodeLink", "https://maps.google.com/maps/api/geocode/json?");
	}

	public static int getStoreId() {
		return storeId;
	}

	public static String getFolder() {
		return folder;
	}

	public static int getLangId() {
		return langId;
	}

	public static void setLangId(int id) {
		langId = id;
	}

	public static int getNumberOfImage() {
		return numberOfImage;
	}
}
