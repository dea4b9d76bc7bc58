/*
 * Feeds the gallery two images by position. getItem and getItemId both return that position, so a
 * click's position and id are the same index into images.
 */
package enl.com.exchange;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The gallery's items: one image for each rate table (f_10 for exchange_rate), then one for the
 * share panel. The constructor runs before the activity is attached, so it only keeps the
 * context.
 */
public class ImageAdapter extends BaseAdapter {
	private int[] images={R.drawable.f_10,R.drawable.f_11};
	private Context context;

	public ImageAdapter(Context context,MainActivity activity){
		this.context=context;
	}
	@Override
	public int getCount() {
		return images.length;
	}
	@Override
	public Object getItem(int position) {
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused; each call builds a fresh ImageView from the kept context.
		ImageView image=new ImageView(context);
		image.setImageResource(images[position]);
		return image;
	}
}
