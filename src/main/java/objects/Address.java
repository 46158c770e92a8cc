/*
 * Holds one delivery address; the constructor sets every field and only getters follow, so an
 * instance never changes. User keeps a list of these and is stored with Java serialization.
 */
package objects;

import java.io.Serializable;

/**
 * A delivery address of the user, as read from the server.
 */
public class Address implements Serializable {

	/**
	 * Changing this value makes objects saved earlier with Java serialization unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name, friendlyName, postal, bellName, floorNumber, city, region;
	private double lon, lat;

	/**
	 * Longitude comes before latitude in the parameters, and callers must keep that order.
	 */
	public Address(int id, String name, String friendlyName, String postal,
			String bellName, String floorNumber, String city, String region,
			double lon, double lat) {
		this.id = id;
		this.name = name;
		this.friendlyName = friendlyName;
		this.postal = postal;
		this.bellName = bellName;
		this.floorNumber = floorNumber;
		this.city = city;
		this.region = region;
		this.lon = lon;
		this.lat = lat;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getPostal() {
		return postal;
	}

	public String getBellName() {
		return bellName;
	}

	public String getFloorNumber() {
		return floorNumber;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}

	public double getLon() {
		return lon;
	}

	public double getLat() {
		return lat;
	}
}
