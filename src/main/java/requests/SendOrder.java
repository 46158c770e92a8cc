/*
 * Adds one product, with its selected options and quantity, to the server-side basket via action
 * "basket_insert". createOptionString first joins the selected option ids into a comma list, which
 * is sent with the product id, store id, address id and credentials. The password is hashed only
 * when clean is 0. The result is the reply's "status" or, when that cannot be read, the raw reply
 * text.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import com.quick.and.easy.demo.R;

import java.util.ArrayList;
import java.util.List;

import objects.AddToBasketObject;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import utilities.Tools;

public class SendOrder extends AsyncTask<String, Void, Object> {
    private AddToBasketObject basket;
    private String baseLink;
    private String userName;
    private String password;
    /**
     * Accumulates across calls to createOptionString, so calling it twice on one instance would
     * repeat every id.
     */
    private String options = "";
    private Context c;
    private int addressId;

    public SendOrder(String baseLink, String password, String userName,
                     AddToBasketObject basket, int addressId, int clean, Context c) {
        super();
        this.userName = userName;
        this.c = c;
        if (clean == 0) {
            this.password = Tools.md5(password);
        } else {
            this.password = password;
        }
        this.baseLink = baseLink;
        this.basket = basket;
        this.addressId = addressId;
    }

    /**
     * Joins option ids with commas and no trailing comma: ids 4, 9 and 12 give "4,9,12", one id
     * gives "4", and an empty selection leaves "".
     */
    public void createOptionString() {
        for (int i = 0; i < basket.getOptSelect().size(); i++) {

            options = options
                    + String.valueOf(basket.getOptSelect().get(i).getId());
            if (i < basket.getOptSelect().size() - 1) {
                options = options + ",";
            }
        }
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected Object doInBackground(String... params) {
        // Must run before the parameter list is built, since "options" is read from the field.
        createOptionString();
        List<NameValuePair> prm = new ArrayList<NameValuePair>();
        prm.add(new BasicNameValuePair("username", userName));
        prm.add(new BasicNameValuePair("password", password));
        prm.add(new BasicNameValuePair("product_id", String.valueOf(basket
                .getProduct().getProduct_id())));
        prm.add(new BasicNameValuePair("store_id", c
                .getString(R.string.store_id)));
        prm.add(new BasicNameValuePair("address_id", String.valueOf(addressId)));
        prm.add(new BasicNameValuePair("options", options));
        prm.add(new BasicNameValuePair("product_quantity", String.valueOf(basket.getQuantity())));
        prm.add(new BasicNameValuePair("action", "basket_insert"));
        String result = Tools.getJson2(baseLink, prm);

        // Any failure, including a non-JSON reply or a missing "status", leaves result as the raw
        // reply text.
        try {
            JSONObject res = new JSONObject(result);
            result = res.getString("status");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Either the status value or the unparsed reply; callers cannot tell them apart by type.
        return result;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }
}
