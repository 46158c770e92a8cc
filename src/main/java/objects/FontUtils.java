/*
 * Walks a view tree depth first and gives every TextView, including subclasses such as Button and
 * EditText, one font loaded from the assets.
 */
package objects;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts the app's font on every TextView of a view tree.
 */
public class FontUtils {

	public static void setCustomFont(View view, AssetManager assets) {
		// One Typeface is made per call and shared by all views of the tree.
		setFont(view, Typeface.createFromAsset(assets, "fonts/Jura-Medium.ttf"));
	}

	private static void setFont(View view, Typeface font) {
		if (view instanceof TextView) {
			((TextView) view).setTypeface(font);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setFont(((ViewGroup) view).getChildAt(i), font);
			}
		}
	}
}
