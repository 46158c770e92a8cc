/*
 * Holds one branch of the store as built from server data: address, description, coordinates, id,
 * telephone, title and a delivery radius, all set once in the constructor.
 */
package objects;

import java.io.Serializable;

/**
 * A branch of the store with its position, delivery radius and telephone.
 */
public class SubStore implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address, description, telephone, title;
	/**
	 * Coordinates are float here, while Address keeps them as double.
	 */
	private float latitude, longitude;
	private int substore_id;
	private double radius;

	/**
	 * Latitude comes before longitude here, the reverse of Address, and the id sits between
	 * longitude and telephone.
	 */
	public SubStore(String address, String description, float latitude,
			float longitude, int substore_id, String telephone, String title,
			double radius) {
		this.address = address;
		this.description = description;
		this.latitude = latitude;
		this.longitude = longitude;
		this.substore_id = substore_id;
		this.telephone = telephone;
		this.title = title;
		this.radius = radius;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public float getLatitude() {
		return latitude;
	}

	public float getLongitude() {
		return longitude;
	}

	public int getSubstore_id() {
		return substore_id;
	}

	public String getTelephone() {
		return telephone;
	}

	public String getTitle() {
		return title;
	}
}
