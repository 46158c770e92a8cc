/*
 * Logs a user in with action "user_login" and builds a User, together with its saved Address list,
 * from the JSON reply. The clean flag decides whether the password is hashed here or is already a
 * hash. The password stored in the returned User is the value that was sent, so it is the hash
 * when clean is 0. Any JSON failure, including a missing key, makes the task return null.
 */
package requests;

import activities.Main;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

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

public class Login extends AsyncTask<String, Void, Object> {
    private String baseLink;
    private String userName;
    private String password;
    private int storeId;
    private Context ctx;

    public Login(Context ctx, String baseLink, String password, String userName,
                 int storeId, int clean) {
        super();
        this.baseLink = baseLink;
        // A clean value of 0 means a plain password that needs MD5; any other value sends the
        // password exactly as given.
        if (clean == 0) {
            this.password = Tools.md5(password);
        } else {
            this.password = password;
        }
        this.userName = userName;
        this.storeId = storeId;
        this.ctx = ctx;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... params) {
        List<NameValuePair> prm = new ArrayList<NameValuePair>();
        prm.add(new BasicNameValuePair("username", userName));
        prm.add(new BasicNameValuePair("password", password));
        prm.add(new BasicNameValuePair("store_id", String.valueOf(storeId)));
        prm.add(new BasicNameValuePair("action", "user_login"));
        // hwid is sent only when Main's hwId is non-empty; ctx must be a Main or the cast throws.
        if (!((Main) ctx).hwId.equals("")) {
            Log.d("HWID", "1" + ((Main) ctx).hwId);
            prm.add(new BasicNameValuePair("hwid", ((Main) ctx).hwId));
        }
        String result = Tools.getJson2(baseLink, prm);

        JSONObject userData;
        try {
            userData = new JSONObject(result);
            // A reply without "username" makes getString throw, and that path ends in the catch
            // and returns null.
            if (userData.getString("username") != null) {
                if (userData.getInt("flags") == 1) {

                } else if (userData.getInt("flags") == 2) {

                }
                User user = new User(userData.getInt("user_id"),
                        userData.getString("username"), password,
                        userData.getString("first_name"),
                        userData.getString("last_name"),
                        userData.getString("email"),
                        userData.getString("mobile_phone"),
                        userData.getString("phone"));
                ArrayList<Address> addressesArray = new ArrayList<Address>();
                // The "addresses" array is required; when it is missing, the whole login returns
                // null rather than a user without addresses.
                JSONArray addresses = userData.getJSONArray("addresses");
                for (int i = 0; i < addresses.length(); i++) {
                    JSONObject addressJson = addresses.getJSONObject(i);
                    // Every address must carry all ten keys; one missing key throws and discards
                    // the whole user.
                    Address tmpAddress = new Address(
                            addressJson.getInt("address_id"),
                            addressJson.getString("address"),
                            addressJson.getString("friendly_name"),
                            addressJson.getString("postal_code"),
                            addressJson.getString("bell_name"),
                            addressJson.getString("floor"),
                            addressJson.getString("city"),
                            addressJson.getString("region"),
                            addressJson.getDouble("longitude"),
                            addressJson.getDouble("latitude"));
                    addressesArray.add(tmpAddress);
                }
                user.setAddresses(addressesArray);
                return user;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Covers unparseable replies and replies missing any expected key.
        return null;
    }

    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
