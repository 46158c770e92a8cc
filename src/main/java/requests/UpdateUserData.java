/*
 * Sends a user profile update in the background and rebuilds the user from the server's reply. The
 * constructor hashes the new and old passwords with Tools.md5 and stores the profile fields.
 * doInBackground posts them with the app's store_id and action "user_update" through
 * Tools.getJson2. A reply carrying a "username" key is turned into a User with its list of Address
 * objects. Any other reply, or a JSON parsing failure, makes the task return null.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import com.quick.and.easy.demo.R;

import java.util.ArrayList;
import java.util.List;

import objects.Address;
import objects.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class UpdateUserData extends AsyncTask<String, Void, Object> {

	private Context c;
	private String baseLink;
	private String userName;
	private String password;
	private String first_name, last_name, oldPassword, mobile_phone, phone;

	@Override
	protected void onPreExecute() {

	}

	public UpdateUserData(String baseLink, String password, String userName,
			String oldPassword, String first_name, String last_name,
			String mobile_phone, String phone, Context c) {
		this.baseLink = baseLink;

		// Both branches equal Tools.md5(password), since an empty password is hashed as the empty
		// string. A null password throws on length() before any request is made.
		if (password.length() > 0)
			this.password = Tools.md5(password);
		else
			this.password = Tools.md5("");

		this.userName = userName;
		// The old password is hashed unconditionally, so even empty input is sent in hashed form.
		this.oldPassword = Tools.md5(oldPassword);
		this.first_name = first_name;
		this.last_name = last_name;
		this.mobile_phone = mobile_phone;
		this.phone = phone;
		this.c = c;
	}

	@Override
	protected Object doInBackground(String... params) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("username", userName));
		prm.add(new BasicNameValuePair("password", password));
		prm.add(new BasicNameValuePair("old_password", oldPassword));
		prm.add(new BasicNameValuePair("first_name", first_name));
		prm.add(new BasicNameValuePair("last_name", last_name));
		prm.add(new BasicNameValuePair("mobile_phone", mobile_phone));
		prm.add(new BasicNameValuePair("phone", phone));
		// store_id is read from the app's string resource rather than passed to the constructor.
		prm.add(new BasicNameValuePair("store_id", c.getString(R.string.store_id)));
		prm.add(new BasicNameValuePair("action", "user_update"));
		String result = Tools.getJson2(baseLink, prm);

		try {
			JSONObject jObject = new JSONObject(result);
			// The presence of "username" is the only success test. The built User keeps the
			// locally held userName and the hashed password; all other fields come from the reply.
			if (jObject.has("username")) {
				User user = new User(jObject.getInt("user_id"), userName,
						password, jObject.getString("first_name"),
						jObject.getString("last_name"),
						jObject.getString("email"),
						jObject.getString("mobile_phone"),
						jObject.getString("phone"));
				// Every address key is required. One missing key throws JSONException and the
				// whole call returns null instead of a partial list. An empty "addresses" array
				// gives a User with an empty list.
				JSONArray jsArray = jObject.getJSONArray("addresses");
				ArrayList<Address> addressesArray = new ArrayList<Address>();
				for (int i = 0; i < jsArray.length(); i++) {
					JSONObject address = jsArray.getJSONObject(i);
					Address tmpAddress = new Address(
							address.getInt("address_id"),
							address.getString("address"),
							address.getString("friendly_name"),
							address.getString("postal_code"),
							address.getString("bell_name"),
							address.getString("floor"),
							address.getString("city"),
							address.getString("region"),
							address.getDouble("longitude"),
							address.getDouble("latitude"));
					addressesArray.add(tmpAddress);
				}
				user.setAddresses(addressesArray);
				return user;
			} else
				return null;
		} catch (JSONException e) {
			// A reply that is not a JSON object, or that lacks a required user field, lands here
			// and yields null, the same as a reply without "username".
			e.printStackTrace();
			return null;
		}
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
