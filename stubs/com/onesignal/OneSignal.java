// Stand-in for the OneSignal push SDK: startInit(ctx).inFocusDisplaying(...).init() and
// idsAvailable(handler). It sends no push; once init() has run it hands each waiting handler a
// device id of its own making (a random UUID kept for the process, no registration id), posted to
// the main looper as an asynchronous SDK would.
package com.onesignal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class OneSignal {

	public enum OSInFocusDisplayOption {
		Notification
	}

	public interface IdsAvailableHandler {
		void idsAvailable(String userId, String registrationId);
	}

	public static final class Builder {
		private Builder() {
		}

		/**
		 * Ignored here; in the SDK it picks how a notification shows while the app is open.
		 */
		public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
			return this;
		}

		public void init() {
			List<IdsAvailableHandler> waiting;
			synchronized (OneSignal.class) {
				initDone = true;
				waiting = new ArrayList<IdsAvailableHandler>(pending);
				pending.clear();
			}
			for (IdsAvailableHandler handler : waiting)
				post(handler);
		}
	}

	private static final String userId = UUID.randomUUID().toString();
	private static final List<IdsAvailableHandler> pending = new ArrayList<IdsAvailableHandler>();
	private static boolean initDone;

	private OneSignal() {
	}

	public static Builder startInit(Context context) {
		return new Builder();
	}

	public static void idsAvailable(IdsAvailableHandler handler) {
		synchronized (OneSignal.class) {
			if (!initDone) {
				pending.add(handler);
				return;
			}
		}
		post(handler);
	}

	private static void post(final IdsAvailableHandler handler) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.idsAvailable(userId, null);
			}
		});
	}
}
