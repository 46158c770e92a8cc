/*
 * Reports a notification id to the server with action "push_stat". The reply is parsed but never
 * inspected, so the task always returns null and only the request itself matters.
 */
package requests;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import utilities.Tools;

public class SendNotificationId extends
        AsyncTask<String, Void, Object> {

    int notificationId;
    String baseLink;
    private Context ctx;

    public SendNotificationId(Context ctx, String baseLink, int notificationId) {
        super();
        this.ctx = ctx;
        this.notificationId = notificationId;
        this.baseLink = baseLink;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Object doInBackground(String... params) {

        List<NameValuePair> prm = new ArrayList<NameValuePair>();
        prm.add(new BasicNameValuePair("notification_id", String.valueOf(notificationId)));
        prm.add(new BasicNameValuePair("action", "push_stat"));
        // Sent without user credentials or a store id; only the notification id identifies the
        // report.
        String result = Tools.getJson2(baseLink, prm);
        JSONObject js;
        try {
            js = new JSONObject(result);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Always null, whether the request succeeded, failed or returned unparseable text.
        return null;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);

    }
}
