/*
 * Sends a new delivery address for a user to the server on a background thread and turns the JSON
 * reply into an Address. The constructor supplies every request field. doInBackground sends them
 * with the action address_add through Tools.getJson2. It returns an Address only when the reply
 * has a non-empty "address" value, and returns null when that value is empty or the reply cannot
 * be read. The result is typed Object, so the caller must check for null before casting.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import objects.Address;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class AddAddress extends AsyncTask<String, Void, Object> {

    private Context ctx;
    private String baseLink, address, postal, floor, bell, friendly, city, region;
    private int user_id;
    double lon, lat;
    String userName, password;
    int store_id;


    public AddAddress(Context ctx, String baseLink, int user_id, String address, String postal, String floor, String bell, String friendly, String city, String region, double lon, double lat, String userName, String password, int store_id) {
        this.ctx = ctx;
        this.baseLink = baseLink;
        this.user_id = user_id;
        this.address = address;
        this.postal = postal;
        this.floor = floor;
        this.bell = bell;
        this.friendly = friendly;
        this.city = city;
        this.region = region;
        this.lon = lon;
        this.lat = lat;
        this.userName = userName;
        this.password = password;
        this.store_id = store_id;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... strings) {


        // These key names are what the server receives, so renaming any of them changes the
        // request.
        List<NameValuePair> prm = new ArrayList<>();

        prm.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
        prm.add(new BasicNameValuePair("friendly_name", friendly));
        prm.add(new BasicNameValuePair("address", address));
        prm.add(new BasicNameValuePair("postal_code", postal));
        prm.add(new BasicNameValuePair("city", city));
        prm.add(new BasicNameValuePair("region", region));
        prm.add(new BasicNameValuePair("bell_name", bell));
        prm.add(new BasicNameValuePair("floor", floor));
        // Longitude and latitude are narrowed to float before they are turned into text, which
        // keeps only about seven significant digits. For example, 23.727538567 is sent as roughly
        // 23.727539.
        prm.add(new BasicNameValuePair("longitude", String.valueOf((float) lon)));
        prm.add(new BasicNameValuePair("latitude", String.valueOf((float) lat)));
        // The password always goes through Tools.md5 here. BasketUpdate and DowloadBasket instead
        // decide this from businessType.
        prm.add(new BasicNameValuePair("password", Tools.md5(password)));
        prm.add(new BasicNameValuePair("username", userName));
        prm.add(new BasicNameValuePair("store_id", String.valueOf(store_id)));
        prm.add(new BasicNameValuePair("action", "address_add"));

        String result = Tools.getJson2(baseLink, prm);
        JSONObject userData = null;

        try {
            userData = new JSONObject(result);

            // If the "address" key or any key read below is missing, getString or getInt throws a
            // JSONException, and the method then returns null.
            if (!userData.getString("address").equals("")) {
                // The Address constructor takes its values in this order: id, address, friendly
                // name, postal code, bell, floor, city, region, longitude, latitude. This differs
                // from the order of the request fields.
                return new Address(userData.getInt("address_id"), userData.getString("address"), userData.getString("friendly_name"), userData.getString("postal_code"), userData.getString("bell_name"), userData.getString("floor"), userData.getString("city"), userData.getString("region"), userData.getDouble("longitude"), userData.getDouble("latitude"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A parse failure and an empty address both end here, so the caller gets null and cannot
        // tell the two apart.
        return null;
    }

    protected void onPostExecute(String s) {

        super.onPostExecute(s);


    }
}
