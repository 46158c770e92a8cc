/*
 * Fetches the products of a category and parses each product's nested ingredient categories and
 * ingredients into Product objects. It then stores images on the device: a thumbnail for every
 * product, and a full image for the first Params.getNumberOfImage() products. Files go under the
 * storage directory, then the folder, then the store_id resource, then the category, and are named
 * by product id. The product list is returned even if a download fails. setFavorites is called
 * separately to mark the selected products.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.quick.and.easy.demo.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import objects.FavoriteItem;
import objects.Ingredient;
import objects.IngredientsCategory;
import objects.Params;
import objects.Product;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class DownloadItems extends AsyncTask<String, Void, Object> {

    private String baseLink;
    private int categoryId, lang_id, store_id;
    private Context c;


    public DownloadItems(Context c, String baseLink, int categoryId, int lang_id, int store_id) {
        this.baseLink = baseLink;
        this.categoryId = categoryId;
        this.lang_id = lang_id;
        this.store_id = store_id;
        this.c = c;

    }

    public DownloadItems() {
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... strings) {


        List<NameValuePair> prm = new ArrayList<>();

        prm.add(new BasicNameValuePair("category_id", String.valueOf(categoryId)));
        prm.add(new BasicNameValuePair("lang_id", String.valueOf(lang_id)));
        prm.add(new BasicNameValuePair("action", "products"));


        String result = Tools.getJson2(baseLink, prm);// json result


        LinkedList<Product> products = new LinkedList<>();

        try {

            JSONArray js = new JSONArray(result);

            // The reply is nested three levels deep: each product has ingredient_categories, and
            // each of those has ingredients.
            for (int i = 0; i < js.length(); i++) {
                ArrayList<IngredientsCategory> ingredientCategories = new ArrayList<>();
                JSONArray categoriesJson = js.getJSONObject(i).getJSONArray("ingredient_categories");
                for (int j = 0; j < categoriesJson.length(); j++) {
                    // The cast needs every entry to be a JSON object, otherwise a
                    // ClassCastException is thrown.
                    JSONObject categoryJson = (JSONObject) categoriesJson.get(j);
                    JSONArray ingredientsJson = categoryJson.getJSONArray("ingredients");

                    ArrayList<Ingredient> ingredients = new ArrayList<>();

                    for (int x = 0; x < ingredientsJson.length(); x++) {
                        JSONObject ingredientJson = (JSONObject) ingredientsJson.get(x);

                        Ingredient ingredient = new Ingredient(ingredientJson.getInt("id"),
                                (ingredientJson.getInt("available") == 1),
                                ingredientJson.getDouble("price"),
                                ingredientJson.getString("title"));
                        ingredients.add(ingredient);
                    }

                    // The multiselect, required and basic_ingredients flags arrive as numbers, and
                    // only 1 counts as true.
                    IngredientsCategory category = new IngredientsCategory(categoryJson.getInt("id"),
                            ingredients,
                            categoryJson.getString("title"),
                            (categoryJson.getInt("multiselect") == 1),
                            (categoryJson.getInt("required") == 1),
                            (categoryJson.getInt("basic_ingredients") == 1));

                    ingredientCategories.add(category);

                }


                // Every product starts with selected set to false. setFavorites can later set it
                // to true.
                products.add(new Product(js.getJSONObject(i).getString("description"), js.getJSONObject(i).getString("image"), ingredientCategories, Float.parseFloat(js.getJSONObject(i).get("price").toString()), js.getJSONObject(i).getInt("product_id"), js.getJSONObject(i).getString("thumb"), js.getJSONObject(i).getString("title"), false, js.getJSONObject(i).getInt("available") == 1));

            }

        } catch (JSONException e) {
            // A single malformed product stops the parse. The products read before it are kept and
            // still go through the image downloads.
            e.printStackTrace();
        }
        int imageCount;
        // imageCount is the smaller of the product count and Params.getNumberOfImage(). For
        // example, 25 products with a limit of 10 give 10, and 4 products give 4.
        if (products.size() >= Params.getNumberOfImage()) {
            imageCount = Params.getNumberOfImage();
        } else {
            imageCount = products.size();
        }

        int i = 0;
        try {
            //download thumbs
            for (; i < products.size(); i++) {
                // A thumb equal to the text "null" means there is nothing to fetch, and that
                // product is skipped in both loops.
                if (!products.get(i).getThumb().equals("null")) {
                    File imgThumb = new File(Tools.get_directory(c) + "/" + Params.getFolder() + "/" + c.getString(R.string.store_id) + "/" + categoryId + "/thumbs/" + products.get(i).getProduct_id() + ".jpg");
                    File imgExist = new File(Tools.get_directory(c) + "/" + Params.getFolder() + "/" + c.getString(R.string.store_id) + "/" + categoryId + "/" + products.get(i).getProduct_id() + ".jpg");
                    // The thumbnail is downloaded again when either the thumbnail file or the full
                    // image file is missing.
                    if (!imgThumb.exists() || !imgExist.exists()) {
                        Tools.download_img(products.get(i).getThumb(), String.valueOf(products.get(i).getProduct_id()), Tools.get_directory(c), Params.getFolder() + "/" + c.getString(R.string.store_id) + "/" + categoryId + "/thumbs");
                    }
                }
            }

            //download images
            for (int j = 0; j < imageCount; j++) {

                // Full images are also gated on the thumb value, not on the image value.
                if (!products.get(j).getThumb().equals("null")) {
                    File img = new File(Tools.get_directory(c) + "/" + Params.getFolder() + "/" + c.getString(R.string.store_id) + "/" + categoryId + "/" + products.get(j).getProduct_id() + ".jpg");
                    if (!img.exists()) {
                        Tools.download_img(products.get(j).getImage(), String.valueOf(products.get(j).getProduct_id()), Tools.get_directory(c), Params.getFolder() + "/" + c.getString(R.string.store_id) + "/" + categoryId + "/");
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception stops the remaining downloads, but the parsed products are still
            // returned.
            Log.e("Error", "class DownloadItems er " + "136ln: " + ex);
            ex.printStackTrace();
        }
        return products;
    }

    protected void onPostExecute(String s) {

        super.onPostExecute(s);


    }


    /**
     * Compares every favorite with every product by id and sets selected to true for matches
     * marked selected. It never clears a flag that is already set, so running it twice gives the
     * same result.
     */
    public void setFavorites(LinkedList<FavoriteItem> favorites, LinkedList<Product> products) {
        for (int i = 0; i < favorites.size(); i++) {
            for (int j = 0; j < products.size(); j++) {
                if (products.get(j).getProduct_id() == favorites.get(i).getProductId()) {
                    if (favorites.get(i).getSelected()) {
                        products.get(j).setSelected(true);
                    }
                }
            }
        }
    }
}
