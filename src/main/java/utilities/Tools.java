package utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Helpers shared by the whole app: requests, storage, images.
 */
public class Tools {

	/**
	 * The md5 of the text as 32 lowercase hex digits.
	 */
	public static String md5(String s) {
		try {
			// Hashes the UTF-8 bytes, so the same text gives the same digest on every device.
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				// & 0xff reads the byte as unsigned, and %02x keeps the leading zero: -1 gives
				// "ff", 5 gives "05".
				hex.append(String.format("%02x", digest[i] & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// Unchecked, so callers need no catch.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Posts the fields as a form to url and returns the answer's body; "error" when the request
	 * fails, which callers read as a failed answer.
	 */
	public static String getJson2(String url, List<NameValuePair> params) {
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpClient client = new DefaultHttpClient();
			// Any HTTP status is accepted and a non-2xx answer is returned as its body. Only an
			// exception yields "error".
			HttpResponse response = client.execute(httppost);
			// The body is read as UTF-8 when the answer names no charset.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "error";
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Null when no network is active. This checks the connection state, not whether a server
		// answers.
		return info != null && info.isConnected();
	}

	/**
	 * The app's storage folder, without a trailing slash: the app's external files folder, or
	 * its internal one when there is no external storage.
	 */
	public static String get_directory(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir gives null when external storage is not available.
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Saves the file at url as dir/folder/name.jpg; a failed download leaves no file.
	 */
	public static void download_img(String url, String name, String dir,
			String folder) {
		File folderFile = new File(dir + "/" + folder);
		// mkdirs also creates missing parent folders; an existing folder is left as it is.
		folderFile.mkdirs();
		File file = new File(folderFile, name + ".jpg");
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			// The partial file is removed, so a later existence check does not take it as
			// downloaded.
			file.delete();
		}
	}

	/**
	 * Stores the object (null too) under name in the app's files.
	 */
	public static void saveObj(Object obj, Context context, String name) {
		try {
			// MODE_PRIVATE replaces any earlier content under the same name. obj and everything it
			// references must be Serializable, or the write fails and is only logged.
			ObjectOutputStream out = new ObjectOutputStream(
					context.openFileOutput(name, Context.MODE_PRIVATE));
			out.writeObject(obj);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the object stored under name; throws a RuntimeException when nothing is stored.
	 */
	public static Object loadObj(Context context, String name) {
		try {
			ObjectInputStream in = new ObjectInputStream(
					context.openFileInput(name));
			// A stored object whose class has a different serialVersionUID fails here.
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Drawable getImage(String path, Resources res) {
		// decodeFile returns null for an unreadable file, giving a drawable without a bitmap.
		return new BitmapDrawable(res, BitmapFactory.decodeFile(path));
	}

	/**
	 * The image file at path, or null when it cannot be read.
	 */
	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * Scales the bitmap by scale, then blurs it with a box blur of the given radius (a row pass
	 * and a column pass).
	 */
	public static Bitmap fastblur(Bitmap sentBitmap, float scale, int radius) {
		// E.g. scale 0.25 on 400×300 gives 100×75. The result is never smaller than 1×1.
		int w = Math.max(1, Math.round(sentBitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(sentBitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(sentBitmap, w, h, true);

		int[] pixels = new int[w * h];
		scaled.getPixels(pixels, 0, w, 0, 0, w, h);
		// With a radius of 0 or less the image is only scaled.
		if (radius > 0) {
			int[] tmp = new int[w * h];
			// Rows go from pixels into tmp, then columns go from tmp back into pixels.
			boxBlur(pixels, tmp, w, h, radius, true);
			boxBlur(tmp, pixels, w, h, radius, false);
		}
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, w, 0, 0, w, h);
		return result;
	}

	/**
	 * Averages each pixel with radius neighbours on both sides along rows (horizontal) or
	 * columns, repeating the edge pixels past the border.
	 */
	private static void boxBlur(int[] src, int[] dst, int w, int h, int radius,
			boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		int step = horizontal ? 1 : w;
		// Window size, e.g. radius 2 averages 5 pixels.
		int div = radius * 2 + 1;
		for (int l = 0; l < lines; l++) {
			int start = horizontal ? l * w : l;
			int a = 0, r = 0, g = 0, b = 0;
			for (int k = -radius; k <= radius; k++) {
				// The starting window for pixel 0 clamps negative offsets to 0, so the edge pixel
				// counts radius + 1 times.
				int p = src[start + Math.min(len - 1, Math.max(0, k)) * step];
				// >>> keeps alpha unsigned; with >> an alpha above 127 would turn negative.
				a += p >>> 24;
				r += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int i = 0; i < len; i++) {
				// Channels are summed separately and each average stays within 0..255, so the
				// shifts do not overlap.
				dst[start + i * step] = ((a / div) << 24) | ((r / div) << 16)
						| ((g / div) << 8) | (b / div);
				// Slides the window one step: the pixel at i - radius leaves and i + radius + 1
				// enters, both clamped. E.g. radius 1 on the row 10, 20, 30: sums 40, 60, 80 give
				// 13, 20, 26.
				int out = src[start + Math.max(0, i - radius) * step];
				int in = src[start + Math.min(len - 1, i + radius + 1) * step];
				a += (in >>> 24) - (out >>> 24);
				r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	/**
	 * True when Google Play services are available on the device.
	 */
	public static boolean checkGooglePlayServiceAvailability(Activity activity,
			int requestCode) {
		return GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
	}
}
