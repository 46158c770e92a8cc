/*
 * Builds the ViewPager pages, one page per image path, and builds each page when it is needed from
 * the file decoded at that position. A page whose flag in actives is false shows the blurred photo
 * with the not-available layout drawn over it. If the file cannot be decoded, that page shows only
 * the layout. An active page shows the photo alone. The layout that instantiateItem returns is
 * both the page view and its key, which is why isViewFromObject compares by identity. Because
 * getItemPosition returns POSITION_NONE, each updateData call makes the pager rebuild every page.
 */
package pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quick.and.easy.demo.R;

import utilities.Tools;

public class MyPagerAdapter extends PagerAdapter {

    /**
     * imgPath and actives are read in parallel by page position. getCount uses imgPath.length, so
     * actives needs at least that many entries.
     */
    private Context context;
    private String[] imgPath;
    private boolean[] actives;

    /**
     * Each instantiateItem call overwrites this field, so it refers only to the image view of the
     * page built most recently.
     */
    private ImageView iv;

    public MyPagerAdapter(Context context, String[] photosPath, boolean[] actives) {
        this.context = context;
        imgPath = photosPath;
        this.actives = actives;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        iv = new ImageView(context);

        // decodeFile returns null for a missing or undecodable file, and that null decides which
        // of the three branches runs.
        Bitmap bmp = BitmapFactory.decodeFile(imgPath[position]);

        ViewGroup layout;

        if (!actives[position] && bmp != null) {

            // The decoded bitmap is replaced by the blurred copy that Tools.fastblur returns
            // before it is displayed.
            bmp = Tools.fastblur(bmp, 0.5F, 9);

            layout = new RelativeLayout(context);
            // The layout, the image and the overlay all share these MATCH_PARENT params, so each
            // one fills the page.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);

            iv.setImageBitmap(bmp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(params);

            layout.addView(iv);

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The layout is inflated with no parent and added after the image, so the
            // RelativeLayout draws it on top of the blurred photo.
            View view = layoutInflater.inflate(R.layout.layout_not_available, null);

            TextView txt = (TextView) view.findViewById(R.id.text);
            // The font is loaded from assets again every time a page of this kind is built.
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/AC-GhostStory.ttf");

            txt.setTypeface(tf);

            view.setLayoutParams(params);

            layout.addView(view);

            container.addView(layout);

        } else if (!actives[position] && bmp == null) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The cast needs the root of layout_not_available to be a LinearLayout, otherwise a
            // ClassCastException is thrown.
            layout = (LinearLayout) layoutInflater.inflate(R.layout.layout_not_available, null);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            layout.setLayoutParams(params);

            TextView txt = (TextView) layout.findViewById(R.id.text);
            Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/AC-GhostStory.ttf");

            txt.setTypeface(tf);

            container.addView(layout);


        } else {

            // Active pages end up here. An active page whose file failed to decode gets a null
            // bitmap and shows as an empty page.
            layout = new RelativeLayout(context);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layout.setLayoutParams(params);

            iv.setImageBitmap(bmp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            iv.setLayoutParams(params);

            layout.addView(iv);

            container.addView(layout);

        }

        // This same object comes back later in isViewFromObject and destroyItem.
        return layout;
    }

    /**
     * Rotates the bitmap by -90 degrees around its centre and keeps only its top half. For
     * example, a 400x300 source becomes a 400x150 region, and after the rotation the result is
     * 150x400.
     */
    private Bitmap getRotatedBitmap(Bitmap bitmap) {
        int degrees = -90;
        Matrix mat = new Matrix();
        mat.postRotate(degrees, bitmap.getWidth() / 2, (bitmap.getHeight()) / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), (bitmap.getHeight()) / 2, mat, true);

        return bitmap;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the layout that instantiateItem added, so removing it detaches the whole
        // page.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imgPath.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void updateData() {
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object item) {
        // POSITION_NONE tells the pager that no existing page is still valid, so every page is
        // destroyed and built again after notifyDataSetChanged.
        return POSITION_NONE;
    }

}
