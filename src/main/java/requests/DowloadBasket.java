/*
 * Fetches the user's basket for one address and language and returns it as a LinkedList of Basket
 * entries, each with its own option list. The request asks the server to include the discount. The
 * discount is stored in a field, which getDiscount reads after the task has run. Credentials
 * follow the same businessType rule as BasketUpdate.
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class DowloadBasket extends AsyncTask<String, Void, Object> {

    private String baseLink, userName, password;
    private int lang_id, categoryId, addressId;
    /**
     * A single list per task instance. doInBackground fills it and returns this same list.
     */
    private LinkedList<Basket> basket = new LinkedList<>();
    private Context c;
    private LinkedList<ProductOption> productOption;
    /**
     * Holds 0 until a reply has been read. The value can be overwritten through setDiscount.
     */
    int discount;

    public DowloadBasket(Context c, String baseLink, String userName, String password, int lang_id, int addressId, int businessType) {
        this.baseLink = baseLink;
        this.lang_id = lang_id;
        this.c = c;

        // With businessType 0 the password is passed through Tools.md5. Any other value sends it
        // unchanged.
        if (businessType == 0) {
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
    protected Object doInBackground(String... strings) {

        List<NameValuePair> prm = new ArrayList<>();

        prm.add(new BasicNameValuePair("username", userName));
        prm.add(new BasicNameValuePair("password", password));
        prm.add(new BasicNameValuePair("lang_id", String.valueOf(lang_id)));
        prm.add(new BasicNameValuePair("store_id", c.getString(R.string.store_id)));
        prm.add(new BasicNameValuePair("address_id", String.valueOf(addressId)));
        prm.add(new BasicNameValuePair("action", "basket"));
        prm.add(new BasicNameValuePair("include_discount", "1"));

        String result = Tools.getJson2(baseLink, prm);// json result


        try {

            JSONObject jo = new JSONObject(result);
            // The discount is read as text and converted, so it has to be an integer string. For
            // example, "15" becomes 15.
            discount = Integer.valueOf(jo.getString("discount"));
            JSONArray js = jo.getJSONArray("products");

            for (int i = 0; i < js.length(); i++) {

                JSONArray options = js.getJSONObject(i).getJSONArray("options");
                // Each product gets a new option list, so Basket entries never share their
                // options.
                productOption = new LinkedList<>();
                for (int j = 0; j < options.length(); j++) {
                    productOption.add(new ProductOption(options.getJSONObject(j).getInt("option_id"), Float.parseFloat(options.getJSONObject(j).getString("price")), options.getJSONObject(j).getString("title")));
                }
                // An "available" value of 1 maps to true and any other number to false. The last
                // constructor argument is always true.
                basket.add(new Basket(js.getJSONObject(i).getInt("basket_id"), js.getJSONObject(i).getString("description"), Float.parseFloat(js.getJSONObject(i).get("price").toString()), js.getJSONObject(i).getInt("product_id"), js.getJSONObject(i).getInt("quantity"), js.getJSONObject(i).getString("title"), productOption, js.getJSONObject(i).getInt("available") == 1, true));
            }

        } catch (JSONException e) {
            // If parsing fails partway, the products already added stay in the list. The result
            // can therefore be partial, but it is never null.
            e.printStackTrace();
        }

        return basket;

    }

    public int getDiscount() {
        return discount;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    protected void onPostExecute(String s) {

        super.onPostExecute(s);


    }
}
