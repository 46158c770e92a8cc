// Stand-in for the shop's back end (json.asp: every `action` the requests/ classes post) and for the
// Google geocoding web service that fragments/Settings.java asks (/maps/api/geocode/json). A small
// HTTP server on 127.0.0.1: the catalogue comes from store.json next to this file, users, addresses,
// baskets and orders are kept in memory, images are the placeholder PNG files of this folder.
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class ShopServer implements HttpHandler {

    /** The geocoder answers a latlng query with the nearest street within this distance. */
    private static final double GEOCODE_RANGE_KM = 1.0;
    private static final String[] ADDRESS_TEXTS = {"address", "friendly_name", "postal_code", "bell_name", "floor", "city", "region"};

    private static class User {
        int id;
        String username, hash, plain, firstName, lastName, email, mobilePhone, phone, hwid;
        int langId;
        boolean generated;
        List<JSONObject> addresses = new ArrayList<>();
    }

    private static class Line {
        int basketId, productId, quantity;
        List<Integer> options = new ArrayList<>();
    }

    private final HttpServer server;
    private final File dir;
    private final JSONObject data;
    private final Map<Integer, JSONObject> products = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> ingredientCategories = new HashMap<>();
    private final Map<Integer, JSONObject> ingredients = new HashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> generatedUsers = new HashMap<>();
    private final Map<String, List<Line>> baskets = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<String> notificationsOpened = new ArrayList<>();
    private final Map<String, Map<String, String>> lastRequests = new HashMap<>();
    private int nextUserId = 1, nextAddressId = 1, nextBasketId = 1;

    /**
     * Starts a server on 127.0.0.1 (port 0: any free port). The catalogue is read from the file named
     * by the system property "shopserver.data", by default stubs/shopserver/store.json in the working
     * directory; the images are served from the same folder.
     */
    public static ShopServer start(int port) throws IOException {
        return new ShopServer(port);
    }

    private ShopServer(int port) throws IOException {
        File file = new File(System.getProperty("shopserver.data", "stubs/shopserver/store.json")).getAbsoluteFile();
        dir = file.getParentFile();
        try {
            data = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            for (JSONObject p : list(data, "products")) {
                products.put(p.getInt("product_id"), p);
                stock.put(p.getInt("product_id"), p.getInt("stock"));
            }
            for (JSONObject c : list(data, "ingredient_categories")) {
                ingredientCategories.put(c.getInt("id"), c);
                for (JSONObject i : list(c, "ingredients")) {
                    ingredients.put(i.getInt("id"), i);
                }
            }
        } catch (JSONException e) {
            throw new IOException(file + ": " + e.getMessage(), e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        // No executor: requests are handled one at a time on the server's thread, so the state needs no locks.
        server.createContext("/", this);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The notification ids reported opened (push_stat), in order. */
    public List<String> getNotificationsOpened() {
        return notificationsOpened;
    }

    public void stop() {
        server.stop(0);
    }

    /** The fields of the last request of this action, or null: what the tests read to see what the app sent. */
    public Map<String, String> lastRequest(String action) {
        return lastRequests.get(action);
    }

    /** The last order placed, or null: what the tests read to see the order's notes. */
    public JSONObject lastOrder() {
        return orders.isEmpty() ? null : orders.get(orders.size() - 1);
    }

    public static void main(String[] args) throws IOException {
        ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("shop server: http://127.0.0.1:" + s.getPort() + "/json.asp?  geocoder: http://127.0.0.1:"
                + s.getPort() + "/maps/api/geocode/json?");
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String type = "application/json; charset=utf-8";
        int status = 200;
        byte[] body;
        try {
            if (path.startsWith("/img/")) {
                File f = new File(dir, path.substring(5));
                if (path.contains("..") || !path.endsWith(".png") || !f.isFile()) {
                    status = 404;
                    body = new byte[0];
                } else {
                    type = "image/png";
                    body = Files.readAllBytes(f.toPath());
                }
            } else if (path.equals("/json.asp")) {
                body = action(params(ex)).toString().getBytes("UTF-8");
            } else if (path.equals("/maps/api/geocode/json")) {
                body = geocode(params(ex)).toString().getBytes("UTF-8");
            } else {
                status = 404;
                body = new byte[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes("UTF-8");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The form fields of the body and the fields of the query string. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + out.toString("UTF-8")).split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            p.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
        }
        return p;
    }

    // ---- the shop's actions ----

    private Object action(Map<String, String> p) throws Exception {
        String action = str(p, "action");
        lastRequests.put(action, p);
        switch (action) {
            case "start": return start(p);
            case "user_login": return login(p);
            case "user_add": return addUser(p);
            case "user_update": return updateUser(p);
            case "address_add": return addAddress(p);
            case "address_update": return updateAddress(p);
            case "address_remove": return removeAddress(p);
            case "check_address": return new JSONObject().put("valid", substoreAt(num(p, "latitude", 0), num(p, "longitude", 0)) != null);
            case "categories": return categories(p);
            case "products": return products(p);
            case "basket": return basket(p);
            case "basket_insert": return basketInsert(p);
            case "basket_update": return basketUpdate(p);
            case "basket_remove": return basketRemove(p);
            case "order": return order(p);
            case "push_tags_set": return pushTags(p);
            case "push_stat":
                notificationsOpened.add(str(p, "notification_id"));
                return status("success");
            default: return error("Unknown action " + action);
        }
    }

    private Object start(Map<String, String> p) throws JSONException {
        JSONObject store = data.getJSONObject("store");
        if (num(p, "store_id", 0) != store.getInt("store_id")) return error("Unknown store");
        if (num(p, "version", 0) < data.getInt("lowest_version")) return error("Please update the app", 125);
        double lat = num(p, "latitude", -1), lon = num(p, "longitude", -1);
        boolean known = !(lat == -1 && lon == -1);
        // A known position lists the substores that deliver there; an unknown one lists them all.
        JSONArray substores = new JSONArray();
        for (JSONObject s : list(data, "substores")) {
            if (!known || inside(s, lat, lon)) {
                substores.put(new JSONObject().put("substore_id", s.getInt("substore_id"))
                        .put("title", s.getString("title")).put("description", s.getString("description"))
                        .put("address", s.getString("address")).put("telephone", s.getString("telephone"))
                        .put("latitude", String.valueOf(s.getDouble("latitude")))
                        .put("longitude", String.valueOf(s.getDouble("longitude")))
                        .put("radius", s.getDouble("radius")));
            }
        }
        if (substores.length() == 0) return error("No store delivers to your position", 120);
        JSONObject answer = new JSONObject().put("langs", data.getJSONArray("langs")).put("substores", substores)
                .put("store", new JSONObject().put("title", store.getString("title"))
                        .put("description", store.getString("description")).put("image", image(store.getString("image")))
                        .put("push_enabled", store.getInt("push_enabled"))
                        .put("image_fullscreen", image(store.getString("image_fullscreen"))));
        if (data.has("generated_user")) {
            User g = generatedUser(str(p, "udid"));
            answer.put("generated_user", new JSONObject().put("username", g.username).put("password", g.plain));
        }
        return answer;
    }

    /**
     * One generated user per device (udid). Its password is handed out in plain; the app sends it back
     * as it got it (Login with clean 1, business type 1) or as its md5, and both are accepted.
     */
    private User generatedUser(String udid) throws JSONException {
        User u = generatedUsers.get(udid);
        if (u == null) {
            JSONObject g = data.getJSONObject("generated_user");
            int n = nextUserId;
            while (users.containsKey("guest" + n)) n++;
            String plain = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            u = newUser("guest" + n, md5(plain), g.getString("first_name"), g.getString("last_name"),
                    "guest" + n + "@guests.example", "", "");
            u.plain = plain;
            u.generated = true;
            if (g.has("address")) {
                u.addresses.add(address(nextAddressId++, map(g.getJSONObject("address"))));
            }
            generatedUsers.put(udid, u);
        }
        return u;
    }

    private Object login(Map<String, String> p) throws JSONException {
        User u = auth(p);
        if (u == null) return error("Wrong username or password");
        if (p.containsKey("hwid")) u.hwid = p.get("hwid");
        return userJson(u);
    }

    private Object addUser(Map<String, String> p) throws JSONException {
        for (String k : new String[]{"username", "password", "first_name", "last_name", "email", "mobile_phone"}) {
            if (str(p, k).trim().isEmpty()) return error("Field missing: " + k).put("type", 1);
        }
        String email = str(p, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error("E-mail not valid").put("type", 4);
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email)) return error("E-mail already used").put("type", 2);
        }
        if (users.containsKey(str(p, "username"))) return error("Username already used").put("type", 3);
        User u = newUser(str(p, "username"), str(p, "password"), str(p, "first_name"), str(p, "last_name"), email,
                str(p, "mobile_phone"), str(p, "phone"));
        if (p.containsKey("hwid")) u.hwid = p.get("hwid");
        return userJson(u);
    }

    private Object updateUser(Map<String, String> p) throws JSONException {
        User u = users.get(str(p, "username"));
        if (u == null || !passwordMatches(u, str(p, "old_password"))) return error("Wrong username or password");
        u.hash = str(p, "password");
        u.firstName = str(p, "first_name");
        u.lastName = str(p, "last_name");
        u.mobilePhone = str(p, "mobile_phone");
        u.phone = str(p, "phone");
        return userJson(u);
    }

    private Object addAddress(Map<String, String> p) throws JSONException {
        User u = auth(p);
        if (u == null) return error("Wrong username or password");
        JSONObject a = address(nextAddressId++, p);
        u.addresses.add(a);
        return a;
    }

    private Object updateAddress(Map<String, String> p) throws JSONException {
        User u = auth(p);
        if (u == null) return error("Wrong username or password");
        JSONObject old = findAddress(u, (int) num(p, "address_id", 0));
        if (old == null) return error("Unknown address");
        JSONObject a = address(old.getInt("address_id"), p);
        u.addresses.set(u.addresses.indexOf(old), a);
        return a;
    }

    private Object removeAddress(Map<String, String> p) throws JSONException {
        User u = auth(p);
        JSONObject a = u == null ? null : findAddress(u, (int) num(p, "address_id", 0));
        if (a == null) return error("Unknown address");
        u.addresses.remove(a);
        baskets.remove(u.id + "/" + a.getInt("address_id"));
        return status("success");
    }

    private Object categories(Map<String, String> p) throws JSONException {
        JSONObject substore = null;
        if (p.containsKey("latitude")) {
            substore = substoreAt(num(p, "latitude", 0), num(p, "longitude", 0));
            if (substore == null) return error("No store delivers to this address", 120);
        } else {
            for (JSONObject s : list(data, "substores")) {
                if (s.getInt("substore_id") == num(p, "substore_id", 0)) substore = s;
            }
            if (substore == null) return error("Unknown substore");
        }
        int lang = lang(p);
        JSONArray answer = new JSONArray();
        for (JSONObject c : list(data, "categories")) {
            answer.put(new JSONObject().put("category_id", c.getInt("category_id"))
                    .put("title", text(c, "title", lang)).put("image", image(c.getString("image"))));
        }
        return answer;
    }

    private Object products(Map<String, String> p) throws JSONException {
        int lang = lang(p);
        JSONArray answer = new JSONArray();
        for (JSONObject pr : products.values()) {
            if (pr.getInt("category_id") != num(p, "category_id", 0)) continue;
            JSONArray categories = new JSONArray();
            JSONArray ids = pr.getJSONArray("ingredient_categories");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject c = ingredientCategories.get(ids.getInt(i));
                JSONArray ings = new JSONArray();
                for (JSONObject ing : list(c, "ingredients")) {
                    ings.put(new JSONObject().put("id", ing.getInt("id")).put("title", text(ing, "title", lang))
                            .put("price", ing.getDouble("price")).put("available", ing.getInt("available")));
                }
                categories.put(new JSONObject().put("id", c.getInt("id")).put("title", text(c, "title", lang))
                        .put("multiselect", c.getInt("multiselect")).put("required", c.getInt("required"))
                        .put("basic_ingredients", c.getInt("basic_ingredients")).put("ingredients", ings));
            }
            answer.put(new JSONObject().put("product_id", pr.getInt("product_id")).put("title", text(pr, "title", lang))
                    .put("description", text(pr, "description", lang)).put("price", pr.getDouble("price"))
                    .put("thumb", image(pr.getString("thumb"))).put("image", image(pr.getString("image")))
                    .put("available", available(pr.getInt("product_id")) ? 1 : 0)
                    .put("ingredient_categories", categories));
        }
        return answer;
    }

    private Object basket(Map<String, String> p) throws JSONException {
        User u = auth(p);
        if (u == null) return error("Wrong username or password");
        int lang = lang(p);
        JSONArray lines = new JSONArray();
        for (Line l : lines(u, p)) {
            JSONObject pr = products.get(l.productId);
            JSONArray options = new JSONArray();
            for (int id : l.options) {
                JSONObject ing = ingredients.get(id);
                options.put(new JSONObject().put("option_id", id).put("title", text(ing, "title", lang))
                        .put("price", String.valueOf(ing.getDouble("price"))));
            }
            lines.put(new JSONObject().put("basket_id", l.basketId).put("product_id", l.productId)
                    .put("title", text(pr, "title", lang)).put("description", text(pr, "description", lang))
                    .put("price", pr.getDouble("price")).put("quantity", l.quantity)
                    .put("available", available(l.productId) ? 1 : 0).put("options", options));
        }
        return new JSONObject().put("discount", String.valueOf(data.getInt("discount"))).put("products", lines);
    }

    private Object basketInsert(Map<String, String> p) throws JSONException {
        User u = auth(p);
        if (u == null) return status("error").put("error", "Wrong username or password");
        int productId = (int) num(p, "product_id", 0);
        if (!available(productId)) return status("error").put("error", "Product not available");
        Line l = new Line();
        l.basketId = nextBasketId++;
        l.productId = productId;
        l.quantity = Math.max(1, (int) num(p, "product_quantity", 1));
        for (String id : str(p, "options").split(",")) {
            if (!id.trim().isEmpty() && ingredients.containsKey(Integer.parseInt(id.trim()))) {
                l.options.add(Integer.parseInt(id.trim()));
            }
        }
        lines(u, p).add(l);
        return status("success");
    }

    private Object basketUpdate(Map<String, String> p) throws JSONException {
        Line l = findLine(p);
        if (l == null) return status("error").put("error", "Unknown basket item");
        l.quantity = (int) num(p, "product_quantity", l.quantity);
        return status("success");
    }

    private Object basketRemove(Map<String, String> p) throws JSONException {
        Line l = findLine(p);
        if (l == null) return status("error").put("error", "Unknown basket item");
        lines(auth(p), p).remove(l);
        return status("success");
    }

    private Object order(Map<String, String> p) throws JSONException {
        User u = auth(p);
        if (u == null) return error("Wrong username or password");
        JSONObject address = findAddress(u, (int) num(p, "address_id", 0));
        if (address == null) return error("Unknown address");
        List<Line> lines = lines(u, p);
        if (lines.isEmpty()) return error("The basket is empty");
        JSONObject substore = substoreAt(address.getDouble("latitude"), address.getDouble("longitude"));
        if (substore == null) return error("No store delivers to this address", 120);
        if (substore.getBoolean("closed")) return error("The store is closed", 118);
        // Stock is checked over the whole basket: lines of one product share its stock.
        JSONArray missing = new JSONArray();
        Map<Integer, Integer> left = new HashMap<>();
        double total = 0;
        for (Line l : lines) {
            int have = left.containsKey(l.productId) ? left.get(l.productId) : available(l.productId) ? stock.get(l.productId) : 0;
            if (l.quantity > have) {
                missing.put(new JSONObject().put("basket_id", l.basketId).put("max_available", have));
            } else {
                left.put(l.productId, have - l.quantity);
            }
            double price = products.get(l.productId).getDouble("price");
            for (int id : l.options) price += ingredients.get(id).getDouble("price");
            total += price * l.quantity;
        }
        if (missing.length() > 0) return error("Not enough in stock", 124).put("items", missing);
        total = total * (100 - data.getInt("discount")) / 100;
        double minimum = data.getDouble("minimum_order_amount");
        if (total < minimum) {
            return error("Below the minimum order amount", 119).put("minimum_order_amount", String.format(Locale.US, "%.2f", minimum));
        }
        JSONArray items = new JSONArray();
        for (Line l : lines) {
            stock.put(l.productId, stock.get(l.productId) - l.quantity);
            items.put(new JSONObject().put("product_id", l.productId).put("quantity", l.quantity).put("options", new JSONArray(l.options)));
        }
        JSONObject order = new JSONObject().put("order_id", orders.size() + 1).put("user_id", u.id)
                .put("address_id", address.getInt("address_id")).put("substore_id", substore.getInt("substore_id"))
                .put("notes", str(p, "notes")).put("lang_id", lang(p)).put("save", str(p, "save").equals("1"))
                .put("total", total).put("items", items);
        orders.add(order);
        lines.clear();
        return status("success").put("order_id", order.getInt("order_id"));
    }

    private Object pushTags(Map<String, String> p) throws JSONException {
        User u = auth(p);
        if (u == null) return status("error").put("error", "Wrong username or password");
        u.langId = (int) num(p, "language_id", 0);
        if (p.containsKey("hwid")) u.hwid = p.get("hwid");
        return status("success");
    }

    // ---- the geocoder ----

    private JSONObject geocode(Map<String, String> p) throws JSONException {
        // Answers the two query forms of the Google Geocoding API, latlng for a reverse lookup and
        // address for a forward lookup, but only from the streets list of store.json, whereas the
        // Google service looks up places anywhere.
        JSONArray results = new JSONArray();
        if (p.containsKey("latlng")) {
            // A latlng without a comma, or with a part that is not a number, throws here, so the
            // request gets the 500 answer built in handle; the Google service instead answers such
            // a request with an error status in its own JSON body.
            String[] ll = p.get("latlng").split(",");
            double lat = Double.parseDouble(ll[0].trim()), lon = Double.parseDouble(ll[1].trim());
            JSONObject best = null;
            // A reverse lookup here gives at most one result: the nearest street no more than
            // GEOCODE_RANGE_KM away, or nothing. The Google service returns several results for
            // one point, ranging from the street address up to the country.
            double bestKm = GEOCODE_RANGE_KM;
            for (JSONObject s : list(data, "streets")) {
                double km = km(lat, lon, s.getDouble("latitude"), s.getDouble("longitude"));
                if (km <= bestKm) {
                    best = s;
                    bestKm = km;
                }
            }
            if (best != null) results.put(geocodeResult(best));
        } else {
            String q = str(p, "address").trim().toLowerCase(Locale.ROOT);
            for (JSONObject s : list(data, "streets")) {
                String name = s.getString("name").toLowerCase(Locale.ROOT);
                // A forward lookup here only compares the lowercased query with each street name
                // as a substring, in either direction. For example, "main street 5, city" finds a
                // street named "Main Street". The Google service parses free-form addresses
                // instead. An empty or missing address gives no results here.
                if (!q.isEmpty() && (q.contains(name) || name.contains(q))) results.put(geocodeResult(s));
            }
        }
        // Unlike the Google Geocoding API, whose answers also carry a status field such as OK or
        // ZERO_RESULTS, this answer holds only the results array. When nothing matches, that array
        // is empty.
        return new JSONObject().put("results", results);
    }

    private static JSONObject geocodeResult(JSONObject s) throws JSONException {
        JSONArray components = new JSONArray()
                .put(component(s.getString("number"), "street_number"))
                .put(component(s.getString("name"), "route"))
                .put(component(s.getString("region"), "locality", "political"))
                .put(component(s.getString("city"), "administrative_area_level_3", "political"))
                .put(component(s.getString("postal_code"), "postal_code"));
        // Each result here carries only formatted_address, geometry.location and the five
        // address_components built above. Google results also include fields such as place_id,
        // types and a geometry viewport, which this stub leaves out.
        return new JSONObject()
                .put("formatted_address", s.getString("name") + " " + s.getString("number") + ", "
                        + s.getString("postal_code") + " " + s.getString("city"))
                .put("geometry", new JSONObject().put("location",
                        new JSONObject().put("lat", s.getDouble("latitude")).put("lng", s.getDouble("longitude"))))
                .put("address_components", components);
    }

    private static JSONObject component(String name, String... types) throws JSONException {
        JSONArray t = new JSONArray();
        for (String type : types) t.put(type);
        return new JSONObject().put("long_name", name).put("short_name", name).put("types", t);
    }

    // ---- helpers ----

    private User newUser(String username, String hash, String firstName, String lastName, String email, String mobilePhone, String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.username = username;
        u.hash = hash;
        u.firstName = firstName;
        u.lastName = lastName;
        u.email = email;
        u.mobilePhone = mobilePhone;
        u.phone = phone;
        users.put(username, u);
        return u;
    }

    /** The user whose username and password (md5 hex) match. */
    private User auth(Map<String, String> p) {
        User u = users.get(str(p, "username"));
        return u != null && passwordMatches(u, str(p, "password")) ? u : null;
    }

    private static boolean passwordMatches(User u, String password) {
        return u.hash.equals(password) || (u.generated && u.hash.equals(md5(password)));
    }

    private JSONObject userJson(User u) throws JSONException {
        JSONArray addresses = new JSONArray();
        for (JSONObject a : u.addresses) addresses.put(a);
        return new JSONObject().put("user_id", u.id).put("username", u.username).put("flags", 0)
                .put("first_name", u.firstName).put("last_name", u.lastName).put("email", u.email)
                .put("mobile_phone", u.mobilePhone).put("phone", u.phone).put("addresses", addresses);
    }

    private static JSONObject address(int id, Map<String, String> p) throws JSONException {
        JSONObject a = new JSONObject().put("address_id", id);
        for (String k : ADDRESS_TEXTS) a.put(k, str(p, k));
        return a.put("longitude", num(p, "longitude", 0)).put("latitude", num(p, "latitude", 0));
    }

    private static JSONObject findAddress(User u, int id) throws JSONException {
        for (JSONObject a : u.addresses) {
            if (a.getInt("address_id") == id) return a;
        }
        return null;
    }

    /** The basket of the user (by username and password) for the request's address. */
    private List<Line> lines(User u, Map<String, String> p) {
        String key = u.id + "/" + (int) num(p, "address_id", 0);
        if (!baskets.containsKey(key)) baskets.put(key, new ArrayList<Line>());
        return baskets.get(key);
    }

    private Line findLine(Map<String, String> p) {
        User u = auth(p);
        if (u == null) return null;
        for (Line l : lines(u, p)) {
            if (l.basketId == num(p, "basket_id", 0)) return l;
        }
        return null;
    }

    private boolean available(int productId) throws JSONException {
        return products.containsKey(productId) && products.get(productId).getInt("available") == 1 && stock.get(productId) > 0;
    }

    /** The nearest substore whose radius (km) holds the position, or null. */
    private JSONObject substoreAt(double lat, double lon) throws JSONException {
        JSONObject best = null;
        for (JSONObject s : list(data, "substores")) {
            if (inside(s, lat, lon) && (best == null || km(lat, lon, s.getDouble("latitude"), s.getDouble("longitude"))
                    < km(lat, lon, best.getDouble("latitude"), best.getDouble("longitude")))) {
                best = s;
            }
        }
        return best;
    }

    private static boolean inside(JSONObject substore, double lat, double lon) throws JSONException {
        return km(lat, lon, substore.getDouble("latitude"), substore.getDouble("longitude")) <= substore.getDouble("radius");
    }

    /** Great-circle distance in km. */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    /** The request's lang_id when the store has it, else the store's first language. */
    private int lang(Map<String, String> p) throws JSONException {
        List<JSONObject> langs = list(data, "langs");
        for (JSONObject l : langs) {
            if (l.getInt("lang_id") == num(p, "lang_id", 0)) return l.getInt("lang_id");
        }
        return langs.get(0).getInt("lang_id");
    }

    /**
     * A text of the catalogue: either one string or one string per lang_id. A language the store lists with no text of
     * its own here gets the text of the store's first language.
     */
    private String text(JSONObject o, String key, int lang) throws JSONException {
        Object v = o.get(key);
        if (!(v instanceof JSONObject)) return v.toString();
        JSONObject texts = (JSONObject) v;
        return texts.has(String.valueOf(lang)) ? texts.getString(String.valueOf(lang))
                : texts.getString(String.valueOf(list(data, "langs").get(0).getInt("lang_id")));
    }

    private String image(String file) {
        return "http://127.0.0.1:" + getPort() + "/img/" + file;
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> l = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
        return l;
    }

    private static Map<String, String> map(JSONObject o) throws JSONException {
        Map<String, String> m = new HashMap<>();
        for (Iterator<String> i = o.keys(); i.hasNext(); ) {
            String k = i.next();
            m.put(k, o.getString(k));
        }
        return m;
    }

    private static String str(Map<String, String> p, String key) {
        return p.containsKey(key) ? p.get(key) : "";
    }

    private static double num(Map<String, String> p, String key, double otherwise) {
        try {
            return Double.parseDouble(str(p, key).trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("status", status);
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }

    private static JSONObject error(String message, int code) throws JSONException {
        return error(message).put("code", code);
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
