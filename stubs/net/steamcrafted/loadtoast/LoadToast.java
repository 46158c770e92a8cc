// Stand-in for the LoadToast library (net.steamcrafted.loadtoast): a small label over the
// activity's content (android.R.id.content) showing the text at the given Y offset; success() and
// error() turn it green with a check mark or red with a cross, then it goes away after a second.
package net.steamcrafted.loadtoast;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadToast {
	private static final int COLOR_LOADING = Color.DKGRAY;
	private static final int COLOR_SUCCESS = Color.rgb(0x2E, 0x7D, 0x32);
	private static final int COLOR_ERROR = Color.rgb(0xC6, 0x28, 0x28);

	private final ViewGroup parent;
	private final TextView view;
	private String text = "";

	public LoadToast(Activity activity) {
		parent = (ViewGroup) activity.findViewById(android.R.id.content);
		view = new TextView(activity);
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(COLOR_LOADING);
		view.setGravity(Gravity.CENTER);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad / 2, pad, pad / 2);
		view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
	}

	public void setTranslationY(int y) {
		view.setTranslationY(y);
	}

	public void setText(String text) {
		this.text = text;
		view.setText(text);
	}

	public void show() {
		if (view.getParent() == null)
			parent.addView(view);
	}

	public void success() {
		finish(COLOR_SUCCESS, "\u2713 " + text);
	}

	public void error() {
		finish(COLOR_ERROR, "\u2717 " + text);
	}

	private void finish(int color, String shown) {
		view.setBackgroundColor(color);
		view.setText(shown);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				parent.removeView(view);
			}
		}, 1000);
	}
}
