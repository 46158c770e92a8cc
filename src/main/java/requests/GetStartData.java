/*
 * Fetches a store's start-up data on a background thread. It posts the store id, app version,
 * device type, the device coordinates and an MD5 of the mac value to Tools.getJson2 with action
 * "start". It then parses languages, sub-stores, an optional generated user and the store record
 * into a StartObject. As a side effect it saves the store image as main.jpg under the app
 * directory when that file is missing, and keeps image_fullscreen in a field that callers can read
 * after the task has run. A non-error reply yields the StartObject; an error reply yields
 * "bad_location", "bad version" or "error".
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.model.LatLng;
import com.quick.and.easy.demo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import objects.Language;
import objects.StartObject;
import objects.Store;
import objects.SubStore;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class GetStartData extends
        AsyncTask<String, Void, Object> {

    private String baseLink;
    private int storeId;
    private String mac;
    /**
     * Must be non-null when doInBackground runs, because both coordinates are read from it without
     * a check.
     */
    LatLng location;
    private Context c;
    private StartObject startObj;
    int versionCode;
    /**
     * Stays null until doInBackground reads "image_fullscreen" from the store object, and stays
     * null when that key is absent.
     */
    private String image_full_screen = null;

    public GetStartData(Context c, String baseLink, int storeId, String mac,
                        LatLng l, int versionCode) {
        super();
        this.baseLink = baseLink;
        this.storeId = storeId;
        this.mac = mac;
        this.c = c;
        this.location = l;
        this.versionCode = versionCode;
    }

    public String getImage_full_screen() {
        return image_full_screen;
    }

    public void setImage_full_screen(String image_full_screen) {
        this.image_full_screen = image_full_screen;
    }

    /**
     * Leaves every field at its default; doInBackground reads location, baseLink and c, which only
     * the other constructor sets.
     */
    public GetStartData() {
        super();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... params) {

        List<NameValuePair> prm = new ArrayList<NameValuePair>();
        prm.add(new BasicNameValuePair("store_id", String.valueOf(storeId)));
        prm.add(new BasicNameValuePair("version", String.valueOf(versionCode)));
        // The device type is always sent as 1, whatever device runs the code.
        prm.add(new BasicNameValuePair("device_type", String.valueOf(1)));
        prm.add(new BasicNameValuePair("action", "start"));
        // Each coordinate is narrowed to float before it becomes text, so 23.123456789 is sent as
        // about 23.123457.
        prm.add(new BasicNameValuePair("longitude", String.valueOf((float) location
                .longitude)));
        prm.add(new BasicNameValuePair("latitude", String.valueOf((float) location.latitude)));
        // The udid sent is the MD5 hash of mac, not mac itself.
        prm.add(new BasicNameValuePair("udid", Tools.md5(mac)));

        String result = Tools.getJson2(baseLink, prm);
        // This is a plain substring test on the raw reply, so a reply that contains "error"
        // anywhere, even inside a description, takes the error branch.
        if (!result.contains("error")) {

            JSONObject js = new JSONObject();
            JSONObject generatedUser = null;
            JSONObject langs = new JSONObject();
            LinkedList<SubStore> subStore = new LinkedList<SubStore>();
            LinkedList<Language> lng = new LinkedList<Language>();

            try {
                js = new JSONObject(result);

                // Each language entry needs lang_id and title; a missing key throws JSONException,
                // which abandons the rest of the parse and leaves startObj unset.
                for (int i = 0; i < js.getJSONArray("langs").length(); i++) {
                    langs = js.getJSONArray("langs").getJSONObject(i);
                    lng.add(new Language(langs.getInt("lang_id"), langs
                            .getString("title")));
                }
                for (int i = 0; i < js.getJSONArray("substores").length(); i++) {
                    JSONObject jsubStore = js.getJSONArray("substores")
                            .getJSONObject(i);

                    // Latitude and longitude come back as strings and are parsed to float, while
                    // radius is read directly as a double.
                    subStore.add(new SubStore(jsubStore
                            .getString("address"), jsubStore
                            .getString("description"), Float
                            .parseFloat(jsubStore.getString("latitude")),
                            Float.parseFloat(jsubStore
                                    .getString("longitude")), jsubStore
                            .getInt("substore_id"), jsubStore
                            .getString("telephone"), jsubStore
                            .getString("title"), jsubStore
                            .getDouble("radius")));
                }
                // generated_user is optional: when the key is absent, the exception is swallowed
                // and generatedUser stays null, so the shorter StartObject constructor is used
                // below.
                try {
                    generatedUser = js.getJSONObject("generated_user");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // js is replaced by the nested "store" object, so every later lookup, including
                // "image" for the download, reads from the store record.
                js = js.getJSONObject("store");

                boolean pushEnabled;
                // Only exactly 1 enables push; 0 or any other number disables it.
                if (js.getInt("push_enabled") == 1) {
                    pushEnabled = true;
                } else {
                    pushEnabled = false;
                }

                // Any exception here, such as a missing key, yields null instead of abandoning the
                // parse.
                try {
                    image_full_screen = js.getString("image_fullscreen");
                } catch (Exception e1) {
                    image_full_screen = null;
                }

                Store store = new Store(js
                        .getString("description"), js.getString("image"),
                        js.getString("title"), pushEnabled);

                if (generatedUser == null) {
                    startObj = new StartObject(lng, subStore, store);
                } else {
                    startObj = new StartObject(lng, subStore, store,
                            generatedUser.getString("username"),
                            generatedUser.getString("password"));
                }
                // The image path is directory/folder/store_id/main.jpg. An existing file is never
                // replaced, so the image is downloaded only on the first run or after the file is
                // deleted.
                File file = null;
                try {

                    file = new File(Tools.get_directory(c) + "/"
                            + objects.Params.getFolder() + "/"
                            + c.getString(R.string.store_id) + "/main.jpg");
                    if (file.exists()) {
                    } else {
                        Tools.download_img(js.getString("image"), "main",
                                Tools.get_directory(c), objects.Params.getFolder()
                                        + "/" + c.getString(R.string.store_id));
                    }
                } catch (Exception e) {
                    // Download and file errors are caught here, so they do not discard the
                    // StartObject that has already been built.
                    e.printStackTrace();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stays null when JSON parsing failed before startObj was assigned.
            return startObj;
        } else {
            try {
                // The error branch expects a JSON body with "code": 120 maps to "bad_location",
                // 125 maps to "bad version", and any other code maps to "error".
                int code = new JSONObject(result).getInt("code");
                if (code == 120) {
                    return "bad_location";
                } else if (code == 125) {
                    return "bad version";
                } else {
                    return "error";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached when the error reply is not JSON or has no "code".
            return "error";
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
    }

}
