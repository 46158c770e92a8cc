/*
 * Changes the quantity of one basket entry on the server on a background thread and returns the
 * "status" string from the reply. The constructor prepares the credentials once. doInBackground
 * adds the store id from a string resource and sends the action basket_update.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import com.quick.and.easy.demo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class BasketUpdate extends AsyncTask<String, Void, Object> {

    private Context c;
    private String baseLink, userName, password;
    private int quantity, basket_id, addressId;

    public BasketUpdate(Context c, String baseLink, String userName, String password, int basket_id, int quantity, int addressId, int businessType) {
        this.baseLink = baseLink;
        this.basket_id = basket_id;
        this.c = c;

        // With businessType 0 the password is passed through Tools.md5 here. With any other value
        // it is sent as given, so the caller must supply it already in the form the server
        // expects.
        if (businessType == 0) {
            this.password = Tools.md5(password);
        } else {
            this.password = password;
        }

        this.userName = userName;
        this.quantity = quantity;
        this.addressId = addressId;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... strings) {

        List<NameValuePair> prm = new ArrayList<>();
        prm.add(new BasicNameValuePair("address_id", String.valueOf(addressId)));
        prm.add(new BasicNameValuePair("username", String.valueOf(userName)));
        // String.valueOf turns a null password into the text "null" instead of throwing.
        prm.add(new BasicNameValuePair("password", String.valueOf(password)));
        prm.add(new BasicNameValuePair("basket_id", String.valueOf(basket_id)));
        prm.add(new BasicNameValuePair("store_id", c.getString(R.string.store_id)));
        prm.add(new BasicNameValuePair("product_quantity", String.valueOf(quantity)));
        prm.add(new BasicNameValuePair("action", "basket_update"));

        String result = Tools.getJson2(baseLink, prm);// json result
        String status = "";
        JSONObject msg;

        try {
            msg = new JSONObject(result);
            status = msg.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // The status is an empty string when the reply is not JSON or has no "status" key.
        return status;

    }

    protected void onPostExecute(String s) {

        super.onPostExecute(s);


    }
}
