/*
 * Deletes one saved address with action "address_remove" on a background thread and returns
 * "success" or "fail". The password is hashed here with MD5, so the caller passes it unhashed.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class RemoveAddress extends AsyncTask<String, Void, Object> {
    private String baseLink;
    private Context ctx;
    private int addressId;
    String userName;
    String password;
    int storeId;

    public RemoveAddress(Context ctx, String baseLink, int addressId,
                         String userName, String password, int storeId) {
        super();
        this.ctx = ctx;
        this.baseLink = baseLink;
        this.addressId = addressId;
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

        prm.add(new BasicNameValuePair("address_id", String.valueOf(addressId)));
        // The caller supplies the plain password; it is hashed on every call.
        prm.add(new BasicNameValuePair("password", Tools.md5(password)));
        prm.add(new BasicNameValuePair("username", userName));
        prm.add(new BasicNameValuePair("store_id", String.valueOf(storeId)));
        prm.add(new BasicNameValuePair("action", "address_remove"));
        String result = Tools.getJson2(baseLink, prm);

        JSONObject userData;
        try {
            // The parse result is not used; it only makes a non-JSON reply reach the catch and
            // return "fail".
            userData = new JSONObject(result);
            // Success is a substring test on the raw reply, so any JSON reply containing the word
            // "success" anywhere counts.
            if (result.contains("success")) {

                return "success";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "fail";
    }

    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

}
