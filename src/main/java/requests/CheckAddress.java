/*
 * Asks the server whether a coordinate pair can be served for a store and reduces the reply to
 * "success" or "error". The context stored by setContext plays no part in the request.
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

public class CheckAddress extends AsyncTask<String, Void, Object> {

    private Context context;
    String baseLink;
    private JSONObject userData;
    double lon, lat;
    private int store_id;

    public CheckAddress(String baseLink, double lon, double lat, int store_id) {
        this.baseLink = baseLink;
        this.lon = lon;
        this.lat = lat;
        this.store_id = store_id;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... strings) {

        List<NameValuePair> prm = new ArrayList<>();

        // The coordinates are sent with full double precision here, unlike AddAddress, which
        // narrows them to float.
        prm.add(new BasicNameValuePair("longitude", String.valueOf(lon)));
        prm.add(new BasicNameValuePair("latitude", String.valueOf(lat)));
        prm.add(new BasicNameValuePair("store_id", String.valueOf(store_id)));

        prm.add(new BasicNameValuePair("action", "check_address"));

        String result = Tools.getJson2(baseLink, prm);// json result

        // The response starts as "error", so an unreadable reply, a missing "valid" key or a false
        // value all produce "error". Only a true "valid" produces "success".
        String responce = "error";
        try {

            userData = new JSONObject(result);
            if (userData.has("valid")) {
                // getBoolean accepts either a JSON boolean or the text "true"/"false".
                if (userData.getBoolean("valid")) {
                    responce = "success";
                } else {
                    responce = "error";
                }
            } else {
                responce = "error";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responce;

    }

    protected void onPostExecute(String s) {

        super.onPostExecute(s);


    }


    /**
     * The context is kept in a field and is not used when building the request.
     */
    public void setContext(Context ctx) {
        this.context = ctx;
    }
}
