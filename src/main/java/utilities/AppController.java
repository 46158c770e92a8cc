/*
 * Stores itself in a static field when the application is created and builds, on first request,
 * one Volley RequestQueue and one ImageLoader that reuses that queue with an in-memory bitmap
 * cache. getInstance returns null until onCreate has run.
 */
package utilities;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The application: holds the Volley request queue and image loader shared by the screens.
 */
public class AppController extends Application {

	private static AppController mInstance;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			// Built with the application context, so the queue holds no activity.
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public ImageLoader getImageLoader() {
		if (mImageLoader == null) {
			// Goes through getRequestQueue so the loader shares the single queue.
			mImageLoader = new ImageLoader(getRequestQueue(), new BitmapCache());
		}
		return mImageLoader;
	}

	/**
	 * Keeps the loaded images in memory, up to 4 MB.
	 */
	private static class BitmapCache extends LruCache<String, Bitmap> implements
			ImageLoader.ImageCache {

		BitmapCache() {
			// The limit is in bytes, because sizeOf counts bytes: 4 × 1024 × 1024 = 4194304.
			super(4 * 1024 * 1024);
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// A 100×100 ARGB_8888 bitmap counts 40000 bytes; LruCache drops the least recently
			// used entries once the total passes the limit.
			return value.getByteCount();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
