// Stand-in for the PermissionUtil library (kayvannj/permission_utils): with(activity).request(perms...)
// .ask(code) asks the system for the permissions through ActivityCompat.requestPermissions; the
// activity gets the answer in its own onRequestPermissionsResult and passes it on here.
package com.github.kayvannj.permission_utils;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public final class PermissionUtil {
	private PermissionUtil() {
	}

	public static PermissionObject with(Activity activity) {
		return new PermissionObject(activity);
	}

	public static final class PermissionObject {
		private final Activity activity;

		private PermissionObject(Activity activity) {
			this.activity = activity;
		}

		public PermissionRequestObject request(String... permissions) {
			return new PermissionRequestObject(activity, permissions);
		}
	}

	public static final class PermissionRequestObject {
		private final Activity activity;
		private final String[] permissions;

		private PermissionRequestObject(Activity activity, String[] permissions) {
			this.activity = activity;
			this.permissions = permissions;
		}

		public PermissionRequestObject ask(int requestCode) {
			ActivityCompat.requestPermissions(activity, permissions, requestCode);
			return this;
		}

		/**
		 * The library passes the answer to the request's callbacks; this stub has none.
		 */
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			// The caller reads grantResults itself; nothing here acts on the answer.
		}
	}
}
