/*
 * Sends the user's chosen language to the server as a push-tag update (action "push_tags_set") on
 * a background thread and returns the reply's "status" text. The password is hashed once, in the
 * constructor. The store id comes from the app's string resources, and the context must be a Main
 * so that its hwId can be read.
 */
package requests;

import activities.Main;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quick.and.easy.demo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class LanguagePushUpdate extends AsyncTask<String, Void, Object> {
    private String baseLink;
    private String userName;
    private String password;
    private int languageId;
    private Context c;

    public LanguagePushUpdate(Context c, String baseLink, int languageId,
                              String userName, String password) {
        this.baseLink = baseLink;
        this.c = c;
        // Hashed at construction, so the field holds only the MD5 value and callers must pass the
        // unhashed password.
        this.password = Tools.md5(password);
        this.userName = userName;
        this.languageId = languageId;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... params) {
        List<NameValuePair> prm = new ArrayList<NameValuePair>();
        prm.add(new BasicNameValuePair("language_id", String
                .valueOf(languageId)));
        prm.add(new BasicNameValuePair("username", String.valueOf(userName)));
        prm.add(new BasicNameValuePair("password", String.valueOf(password)));
        prm.add(new BasicNameValuePair("store_id", c
                .getString(R.string.store_id)));
        // The hwid parameter is added only when Main's hwId is non-empty; c must be a Main
        // instance or the cast throws.
        if (!((Main) c).hwId.equals("")) {
            Log.d("HWID", "2" + ((Main) c).hwId);
            prm.add(new BasicNameValuePair("hwid", ((Main) c).hwId));
        }

        prm.add(new BasicNameValuePair("action", "push_tags_set"));
        String result = Tools.getJson2(baseLink, prm);
        // Returned unchanged, as an empty string, when the reply is not JSON or lacks "status".
        String string = "";
        try {
            JSONObject res = new JSONObject(result);
            string = res.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return string;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);
    }


}
