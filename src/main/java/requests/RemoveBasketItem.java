/*
 * Removes one basket entry with action "basket_remove" and returns the reply's "status" text, or
 * an empty string when the reply cannot be read. Like Login, it hashes the password only when
 * clean is 0. The store id is read from the app's string resources and the address id is passed in
 * by the caller.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import com.quick.and.easy.demo.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import objects.Basket;
import objects.ProductOption;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class RemoveBasketItem extends
        AsyncTask<String, Void, Object> {

    private LinkedList<Basket> basket = new LinkedList<Basket>();
    private String baseLink;
    private String userName;
    private String password;
    private int basket_id;
    private LinkedList<ProductOption> productOption;
    private Context c;
    private int lang_id;
    private int addressId;

    public RemoveBasketItem(Context c, String baseLink,
                            String userName, String password, int basket_id, int addressId,
                            int clean) {
        super();

        this.baseLink = baseLink;
        this.basket_id = basket_id;
        this.c = c;
        // A clean value of 0 means hash the plain password; any other value sends it as given, for
        // example an already hashed value.
        if (clean == 0) {
            this.password = Tools.md5(password);
        } else {
            this.password = password;
        }
        this.userName = userName;
        this.addressId = addressId;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... params) {
        List<NameValuePair> prm = new ArrayList<NameValuePair>();
        prm.add(new BasicNameValuePair("username", userName));
        prm.add(new BasicNameValuePair("password", password));
        prm.add(new BasicNameValuePair("basket_id", String.valueOf(basket_id)));
        // The store id comes from resources, so c must be a live Context when the task runs.
        prm.add(new BasicNameValuePair("store_id", c
                .getString(R.string.store_id)));
        prm.add(new BasicNameValuePair("address_id", String.valueOf(addressId)));
        prm.add(new BasicNameValuePair("action", "basket_remove"));
        String result = Tools.getJson2(baseLink, prm);

        // Stays empty when the reply is not JSON or has no "status".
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
