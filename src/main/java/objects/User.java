package objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A logged-in user with its account data and its addresses.
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private String username, password, first_name, last_name, email,
			mobile_phone, phone;
	/**
	 * Stays 0 (a plain user); 1 marks a table and 2 a room account.
	 */
	private int isEmployee;
	/**
	 * Starts empty; only setAddresses can put another list in its place.
	 */
	private ArrayList<Address> addresses;

	/**
	 * The address list starts empty.
	 */
	public User(int userId, String username, String password,
			String first_name, String last_name, String email,
			String mobile_phone, String phone) {
		this.userId = userId;
		this.username = username;
		this.password = password;
		this.first_name = first_name;
		this.last_name = last_name;
		this.email = email;
		this.mobile_phone = mobile_phone;
		this.phone = phone;
		addresses = new ArrayList<Address>();
	}

	public int getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		// Stored as given; InsideCategory sends it with the username on each order.
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirst_name() {
		return first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getPhone() {
		return phone;
	}

	public int getIsEmployee() {
		return isEmployee;
	}

	public ArrayList<Address> getAddresses() {
		return addresses;
	}

	public void setAddresses(ArrayList<Address> addresses) {
		this.addresses = addresses;
	}

	/**
	 * Returns the address with this id, or null when the user has none.
	 */
	public Address findAddressById(int id) {
		// Returns the first match.
		for (int i = 0; i < addresses.size(); i++) {
			if (addresses.get(i).getId() == id) {
				return addresses.get(i);
			}
		}
		return null;
	}

	public void addAddress(Address address) {
		addresses.add(address);
	}

	/**
	 * Replaces the address that has the same id.
	 */
	public void updateAddress(Address address) {
		// Replaces every address with that id; when none matches, nothing is added.
		for (int i = 0; i < addresses.size(); i++) {
			if (addresses.get(i).getId() == address.getId()) {
				addresses.set(i, address);
			}
		}
	}

	/**
	 * Removes the address with this id.
	 */
	public void removeAddress(int id) {
		for (int i = 0; i < addresses.size(); i++) {
			// After a removal, i steps back so that the address shifted into slot i is checked
			// too. Every address with the id goes.
			if (addresses.get(i).getId() == id) {
				addresses.remove(i);
				i--;
			}
		}
	}
}
