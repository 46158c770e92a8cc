/*
 * Downloads the category list for a store and returns either a LinkedList of Category or the text
 * "bad address". The request is built in one of two forms: store and substore when no coordinates
 * are set, or store and coordinates otherwise. A reply with error code 120 gives "bad address".
 * Any other reply that cannot be read gives an empty list, so the caller must check the type of
 * the result.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import objects.Category;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class DownloadCategoryData extends AsyncTask<String, Void, Object> {

    private String baseLink;
    private int storeId, lang_id, substoreId;
    private float longitude;
    private float latitude;
    private Context c;


    public DownloadCategoryData(String baseLink, int storeId, int lang_id, int substoreId, float longitude, float latitude, Context c) {
        this.baseLink = baseLink;
        this.storeId = storeId;
        this.substoreId = substoreId;
        this.longitude = longitude;
        this.latitude = latitude;
        this.lang_id = lang_id;
        this.c = c;
    }

    /**
     * With this constructor every field keeps its default, so longitude and latitude are 0 and the
     * request uses the substore form.
     */
    public DownloadCategoryData() {
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... strings) {


        List<NameValuePair> prm = new ArrayList<>();
        // Coordinates count as unset only when both are exactly 0. In that case substore_id is
        // sent. When coordinates are set, no substore_id is sent.
        if (longitude == 0 && latitude == 0) {
            prm.add(new BasicNameValuePair("store_id", String.valueOf(storeId)));
            prm.add(new BasicNameValuePair("substore_id", String.valueOf(substoreId)));
            prm.add(new BasicNameValuePair("lang_id", String.valueOf(lang_id)));
            prm.add(new BasicNameValuePair("action", "categories"));
        } else {

            prm.add(new BasicNameValuePair("store_id", String.valueOf(storeId)));
            prm.add(new BasicNameValuePair("longitude", String.valueOf(longitude)));
            prm.add(new BasicNameValuePair("latitude", String.valueOf(latitude)));
            prm.add(new BasicNameValuePair("lang_id", String.valueOf(lang_id)));

            prm.add(new BasicNameValuePair("action", "categories"));

        }
        String result = Tools.getJson2(baseLink, prm);
        // This substring check runs before any parsing, so any reply that contains "error" is
        // tried as an object. If that reply is an array, the JSONException is caught and the code
        // carries on to the list parse.
        if (result.contains("error")) {
            try {
                JSONObject jo = new JSONObject(result);
                // Only code 120 stops early here. Other error objects fail the array parse below
                // and produce an empty list.
                if (jo.getInt("code") == 120) {
                    return "bad address";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LinkedList<Category> category = new LinkedList<>();

        try {
            JSONArray js = new JSONArray(result);

            for (int i = 0; i < js.length(); i++) {
                // image and title are read with get().toString(), so a non-string value such as
                // JSON null is taken as its text instead of causing a failure.
                category.add(new Category(js.getJSONObject(i).getInt("category_id"), js.getJSONObject(i).get("image").toString(), js.getJSONObject(i).get("title").toString(), lang_id));

            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return category;

    }

    protected void onPostExecute(String s) {

        super.onPostExecute(s);


    }

}
