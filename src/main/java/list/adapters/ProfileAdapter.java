/*
 * Feeds a list whose rows each show up to two categories side by side, each with an image and a
 * caption. The constructor pairs the categories into row records once, and getCount and getView
 * read that list. getView tags each image with its category id and name. One shared click listener
 * reads that tag into a Bundle and replaces the content area with an InsideCategory fragment
 * through the supplied FragmentManager.
 */
package list.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.quick.and.easy.demo.R;

import fragments.InsideCategory;

import java.util.LinkedList;

import objects.Category;
import objects.ExtraObjectCategory;
import objects.GeneralObject;
import objects.ImageTextProfile;

import utilities.AppController;

public class ProfileAdapter extends ArrayAdapter<String> {

	/**
	 * One bundle is reused by every click, and each click overwrites both keys.
	 */
	private Bundle data;
	private int mViewResourceId;
	private LayoutInflater mInflater;
	private Context ctx;
	private GeneralObject GenObject;
	private LinkedList<ImageTextProfile> imTx;
	private FragmentManager fm;
	private ExtraObjectCategory extraObj;
	Typeface normal;

	public ProfileAdapter(Context ctx, int viewResourceId,
			GeneralObject GenObject, FragmentManager fm) {
		super(ctx, viewResourceId);
		data = new Bundle();
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.ctx = ctx;
		this.GenObject = GenObject;
		mViewResourceId = viewResourceId;
		// GenObject must already be set here, because convert takes the category count from that
		// field.
		imTx = convert(GenObject);
		this.fm = fm;
	}

	@Override
	public int getCount() {
		int count;
		try {
			// Counts paired rows, not categories; any exception gives zero rows.
			count = imTx.size();
		} catch (Exception e) {
			Log.e("Exception", "" + e);
			count = 0;
		}
		return count;
	}

	public ImageTextProfile getImageText(int position) {
		return imTx.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	View.OnClickListener imageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is what getView attached to the tapped image, so the fragment opens for that
			// half of the row.
			data.putString("categoryName",
					((ExtraObjectCategory) v.getTag()).getCategoryName());
			data.putInt("categoryId",
					((ExtraObjectCategory) v.getTag()).getCategoryId());
			FragmentTransaction ft = fm.beginTransaction();
			Fragment myFragment = new InsideCategory();
			if (data != null)
				myFragment.setArguments(data);
			ft.replace(R.id.content_layout, myFragment);
			ft.commit();
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View mView = convertView;
		if (mView == null) {
			mView = mInflater.inflate(mViewResourceId, parent, false);
		}
		normal = Typeface.createFromAsset(ctx.getAssets(),
				"fonts/Jura-Medium.ttf");
		TextView tv1 = (TextView) mView.findViewById(R.id.catText1);
		TextView tv2 = (TextView) mView.findViewById(R.id.catText2);
		tv1.setTypeface(normal);
		tv2.setTypeface(normal);
		NetworkImageView img1 = (NetworkImageView) mView
				.findViewById(R.id.catImage1);
		NetworkImageView img2 = (NetworkImageView) mView
				.findViewById(R.id.catImage2);
		tv1.setText(imTx.get(position).getText());
		tv2.setText(imTx.get(position).getText2());
		// Bound to the left image first, then the variable is reassigned for the right slot, so
		// the left tag must be set before the reassignment.
		extraObj = new ExtraObjectCategory(imTx.get(position).getCat(), imTx
				.get(position).getText());

		img1.setImageUrl(imTx.get(position).getImg(), AppController
				.getInstance().getImageLoader());
		img1.setTag(extraObj);
		img1.setOnClickListener(imageListener);
		extraObj = new ExtraObjectCategory(imTx.get(position).getCat2(), imTx
				.get(position).getText2());

		// convert gives a lone last category a null second title, so that row hides its right
		// half, and INVISIBLE keeps the space. Both branches set visibility because a recycled row
		// may carry a previous row's state.
		if (imTx.get(position).getText2() == null) {
			img2.setVisibility(View.INVISIBLE);
			tv2.setVisibility(View.INVISIBLE);
		} else {
			img2.setVisibility(View.VISIBLE);
			tv2.setVisibility(View.VISIBLE);
			img2.setImageUrl(imTx.get(position).getImg2(),
					AppController.getInstance().getImageLoader());
			img2.setTag(extraObj);
			img2.setOnClickListener(imageListener);
		}

		return mView;

	}

	// Groups the categories two per row; an odd last category gets a row of its own.
	private LinkedList<ImageTextProfile> convert(GeneralObject gen) {
		LinkedList<ImageTextProfile> it = new LinkedList<ImageTextProfile>();
		// rep is the count rounded down to even. For 5 categories rep is 4 and end is 1: i steps
		// by two, rows (0,1) and (2,3) are added, i=4 adds nothing since 5 < 4 fails, and category
		// 4 gets its own row below.
		int rep = GenObject.getCategories().size() / 2 * 2;
		int end = GenObject.getCategories().size() - rep;

		for (int i = 0; i < gen.getCategories().size(); i++) {
			if ((i + 1) < rep)
				it.add(new ImageTextProfile(gen.getCategories().get(i)
						.getTitle(), gen.getCategories().get(i + 1).getTitle(),
						gen.getCategories().get(i).getImage(), gen
								.getCategories().get(i + 1).getImage(), gen
								.getCategories().get(i).getCategory_id(), gen
								.getCategories().get(i + 1).getCategory_id()));
			i++;
		}
		if (end != 0) {
			// The second title and image are null and the second id is 0.
			int i = GenObject.getCategories().size() - 1;
			it.add(new ImageTextProfile(gen.getCategories().get(i).getTitle(),
					null, gen.getCategories().get(i).getImage(), null, gen
							.getCategories().get(i).getCategory_id(), 0));
		}
		return it;
	}
}
