/*
 * Sends an edited Address to the server with action "address_update" and returns a new Address
 * built from the reply, or null. Every field of the input address is sent, along with the
 * username, the MD5 of the password and the store id. Because the password is always hashed here,
 * the caller must supply it unhashed. The result holds the values the server echoed back, not the
 * values the caller sent.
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

public class ModifyAddress extends AsyncTask<String, Void, Object> {
    private String baseLink;
    private Context ctx;
    private Address address;
    String userName;
    String password;
    int storeId;

    public ModifyAddress(Context ctx, String baseLink, Address address,
                         String userName, String password, int storeId) {
        super();
        this.ctx = ctx;
        this.baseLink = baseLink;
        this.address = address;
        this.userName = userName;
        this.password = password;
        this.storeId = storeId;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... params) {

        List<NameValuePair> prm = new ArrayList<NameValuePair>();

        prm.add(new BasicNameValuePair("address_id", String
                .valueOf(address.getId())));
        prm.add(new BasicNameValuePair("friendly_name", address
                .getFriendlyName()));
        prm.add(new BasicNameValuePair("address", address.getName()));
        prm.add(new BasicNameValuePair("postal_code", address.getPostal()));
        prm.add(new BasicNameValuePair("city", address.getCity()));
        prm.add(new BasicNameValuePair("region", address.getRegion()));
        prm.add(new BasicNameValuePair("bell_name", address.getBellName()));
        prm.add(new BasicNameValuePair("floor", address.getFloorNumber()));
        // Both coordinates are narrowed to float before conversion, so they lose precision beyond
        // about seven significant digits.
        prm.add(new BasicNameValuePair("longitude", String
                .valueOf((float) address.getLon())));
        prm.add(new BasicNameValuePair("latitude", String.valueOf((float) address
                .getLat())));
        // Unlike Login and SendOrder, there is no clean flag: the password is hashed on every
        // call.
        prm.add(new BasicNameValuePair("password", Tools.md5(password)));
        prm.add(new BasicNameValuePair("username", userName));
        prm.add(new BasicNameValuePair("store_id", String.valueOf(storeId)));
        prm.add(new BasicNameValuePair("action", "address_update"));
        String result = Tools.getJson2(baseLink, prm);

        JSONObject userData;
        try {
            userData = new JSONObject(result);
            // An empty "address" in the reply counts as failure; a missing key throws and also
            // ends in null.
            if (!userData.getString("address").equals("")) {

                return new Address(userData.getInt("address_id"),
                        userData.getString("address"),
                        userData.getString("friendly_name"),
                        userData.getString("postal_code"),
                        userData.getString("bell_name"),
                        userData.getString("floor"),
                        userData.getString("city"),
                        userData.getString("region"),
                        userData.getDouble("longitude"),
                        userData.getDouble("latitude"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned for failure replies, unparseable replies and replies missing any of the address
        // keys.
        return null;
    }

    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
