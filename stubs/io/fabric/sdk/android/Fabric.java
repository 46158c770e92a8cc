// Stand-in for the Fabric SDK: Fabric.with(context, kits) starts nothing and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {
	private Fabric() {
	}

	public static void with(Context context, Kit... kits) {
	}
}
