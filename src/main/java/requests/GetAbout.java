/*
 * Asks the server for the terms action that matches the language, Greek or English, and then reads
 * the reply as an address record. It returns an Address when the reply's "address" value is
 * non-empty and null otherwise, including when the reply cannot be parsed. The result is typed
 * Object, so the caller must check for null before casting.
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

public class GetAbout extends AsyncTask<String, Void, Object> {

    private Context ctx;
    private String lang, baseLink;


    public GetAbout(Context ctx, String baseLink, String lang) {
        this.ctx = ctx;
        this.lang = lang;
        this.baseLink = baseLink;

    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... strings) {


        List<NameValuePair> prm = new ArrayList<>();

        // Only the exact code "el" selects the Greek action. Any other value, including "EL", gets
        // the English one.
        if (lang.equals("el")) {
            prm.add(new BasicNameValuePair("action", "terms_el"));
        } else {
            prm.add(new BasicNameValuePair("action", "terms_en"));
        }
        String result = Tools.getJson2(baseLink, prm);
        JSONObject userData = null;

        try {
            userData = new JSONObject(result);

            // If "address" or any key read below is missing, the resulting JSONException makes the
            // method return null.
            if (!userData.getString("address").equals("")) {
                return new Address(userData.getInt("address_id"), userData.getString("address"), userData.getString("friendly_name"), userData.getString("postal_code"), userData.getString("bell_name"), userData.getString("floor"), userData.getString("city"), userData.getString("region"), userData.getDouble("longitude"), userData.getDouble("latitude"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void onPostExecute(String s) {

        super.onPostExecute(s);


    }
}
