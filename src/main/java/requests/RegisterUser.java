/*
 * Registers a new user with action "user_add" and returns either a User or a localized error
 * message string. The context is not a constructor argument, so setContext must be called before
 * execute, because doInBackground reads Main's hwId and the string resources from it. A reply
 * "type" from 1 to 4 selects a specific message; any other failure returns the generic error text.
 */
package requests;

import activities.Main;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quick.and.easy.demo.R;

import java.util.ArrayList;
import java.util.List;

import objects.User;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class RegisterUser extends AsyncTask<String, Void, Object> {
    private String baseLink;
    private String userName;
    private String password;
    private String first_name;
    private String last_name;
    private String email;
    private String mobile_phone;
    private String phone;
    private int store_id;
    /**
     * Kept as a field so the second try block can read the reply parsed in the first.
     */
    private JSONObject userData;
    private Context context;

    public RegisterUser(String baseLink, String password, String userName,
                        String first_name, String last_name, String email, String mobile_phone,
                        String phone, int store_id) {
        super();
        this.baseLink = baseLink;

        // Hashed at construction, so the User returned on success carries the MD5 value, not the
        // typed password.
        this.password = Tools.md5(password);
        this.userName = userName;
        this.first_name = first_name;
        this.last_name = last_name;
        this.email = email;
        this.mobile_phone = mobile_phone;
        this.phone = phone;
        this.store_id = store_id;
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(String... params) {

        List<NameValuePair> prm = new ArrayList<NameValuePair>();
        prm.add(new BasicNameValuePair("username", userName));
        prm.add(new BasicNameValuePair("password", password));
        prm.add(new BasicNameValuePair("first_name", first_name));
        prm.add(new BasicNameValuePair("last_name", last_name));
        prm.add(new BasicNameValuePair("email", email));
        prm.add(new BasicNameValuePair("mobile_phone", mobile_phone));
        prm.add(new BasicNameValuePair("phone", phone));
        prm.add(new BasicNameValuePair("store_id", String.valueOf(store_id)));
        prm.add(new BasicNameValuePair("action", "user_add"));
        // context must be a Main with hwId set; hwid is added only when it is non-empty.
        if (!((Main) context).hwId.equals("")) {
            Log.d("HWID", "3" + ((Main) context).hwId);
            prm.add(new BasicNameValuePair("hwid", ((Main) context).hwId));
        }

        String result = Tools.getJson2(baseLink, prm);
        // Default message, returned whenever no specific "type" matches and no user can be built.
        String error = context.getResources().getString(R.string.error);
        try {
            userData = new JSONObject(result);
            // Types map to messages as 1 for missing fields, 2 for an email already used, 3 for a
            // username already used and 4 for a malformed email; a type of 5 keeps the generic
            // text.
            if (userData.has("type")) {
                if (userData.getInt("type") == 1) {
                    error = context.getResources().getString(R.string.errorAllFileds);
                } else if (userData.getInt("type") == 2) {
                    error = context.getResources().getString(R.string.emailUsed);
                } else if (userData.getInt("type") == 3) {
                    error = context.getResources().getString(R.string.usernameUsed);
                } else if (userData.getInt("type") == 4) {
                    error = context.getResources().getString(R.string.wrong_email);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // When parsing failed above, userData is null, and the resulting exception is caught by
        // this catch, so the error string is returned.
        try {

            // A reply without "username", such as one carrying only "type", throws here and falls
            // through to returning the error message.
            if (userData.getString("username") != null) {

                // Username and password come from this task, not from the reply; the other fields
                // come from the reply.
                return new User(userData.getInt("user_id"), userName,
                        password, userData.getString("first_name"),
                        userData.getString("last_name"),
                        userData.getString("email"),
                        userData.getString("mobile_phone"),
                        userData.getString("phone"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return error;
    }

    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }

    /**
     * Must be called before execute, since doInBackground dereferences context.
     */
    public void setContext(Context ctx) {
        this.context = ctx;
    }
}
