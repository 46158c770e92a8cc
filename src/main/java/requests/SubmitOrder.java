/*
 * Sends an order request to the server in the background and turns the reply into a value for the
 * caller. The constructor stores the order fields. It hashes the password with Tools.md5 only when
 * businessType is 0. doInBackground posts the fields with action "order" through Tools.getJson2
 * and maps the JSON reply to one of several results: the "status" string, a localized message, the
 * raw "error" string, the whole JSONObject, or null. The caller receives an Object and must check
 * its type.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import com.quick.and.easy.demo.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import utilities.Tools;

public class SubmitOrder extends AsyncTask<String, Void, Object> {

	private Context c;
	private String baseLink;
	private int addressId;
	private String userName;
	private String password;
	private String notes;
	private int langId, save;

	public SubmitOrder(Context c, String baseLink, String userName,
			String password, int addressId, String notes, int save, int businessType, int langId) {
		this.baseLink = baseLink;
		this.addressId = addressId;
		this.langId = langId;
		this.c = c;
		// With businessType 0 the password is hashed; any other value sends it exactly as given.
		if (businessType == 0)
			this.password = Tools.md5(password);
		else
			this.password = password;

		this.userName = userName;
		this.notes = notes;
		this.save = save;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Object doInBackground(String... params) {
		List<NameValuePair> prm = new ArrayList<NameValuePair>();
		prm.add(new BasicNameValuePair("store_id", c.getString(R.string.store_id)));
		prm.add(new BasicNameValuePair("username", userName));
		prm.add(new BasicNameValuePair("password", password));
		prm.add(new BasicNameValuePair("address_id", String.valueOf(addressId)));
		prm.add(new BasicNameValuePair("notes", notes));
		prm.add(new BasicNameValuePair("lang_id", String.valueOf(langId)));
		prm.add(new BasicNameValuePair("action", "order"));
		// The "save" parameter is added only when save equals 1; any other value leaves it out
		// rather than sending 0.
		if (save == 1)
			prm.add(new BasicNameValuePair("save", String.valueOf(1)));
		String result = Tools.getJson2(baseLink, prm);

		Object o = null;
		try {
			// Any reply containing the text "error" is parsed as an error with a numeric "code".
			// For example, code 119 with minimum_order_amount "10" yields the minimum_value text,
			// then "10", then the currency text.
			if (result.contains("error")) {
				JSONObject jsonObject = new JSONObject(result);
				int error = jsonObject.getInt("code");
				if (error == 118)
					o = c.getString(R.string.substore_closed);
				else if (error == 119)
					o = c.getString(R.string.minimum_value)
							+ jsonObject.getString("minimum_order_amount")
							+ c.getString(R.string.currency);
				else if (error==124){
					// the whole error response is handed back to the caller
					o=jsonObject;
				}
				else
					o = new JSONObject(result).getString("error");
			} else
				o = new JSONObject(result).getString("status");
		} catch (Exception e) {
			// A null result, malformed JSON, or a missing "code", "error" or "status" key all end
			// here, so the task returns null.
			e.printStackTrace();
			o = null;
		}

		return o;
	}

	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
