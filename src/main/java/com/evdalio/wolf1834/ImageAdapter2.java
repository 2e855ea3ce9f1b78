/*
 * Shows each bitmap in mis_fotos as a square ImageView a quarter of the screen width across, with
 * one cell per array entry.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter2 extends BaseAdapter {
	private Context mContext;

	public ImageAdapter2(Context context) {
		super();
		mContext = context;
	}
	private Bitmap mis_fotos[] = new Bitmap[0];
	@Override
	public int getCount() {
		return mis_fotos.length;
	}

	@Override
	public Object getItem(int postion) {
		return postion;
	}

	@Override
	public long getItemId(int postion) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: a screen 1080 pixels wide gives 270-pixel cells, and FIT_XY stretches each
		// bitmap to fill that square.
		int ui_image_resolution = Utils.getScreenWidth() / 4;
		ImageView iv;
		if (convertView == null) {
			iv = new ImageView(mContext);
			iv.setLayoutParams(new AbsListView.LayoutParams(ui_image_resolution, ui_image_resolution));
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			iv.setPadding(0, 0, 0, 0);
		} else {
			// A reused view already has its size, scale type and padding, so only the bitmap is
			// replaced.
			iv = (ImageView) convertView;
		}
		iv.setImageBitmap(mis_fotos[position]);
		return iv;
	}
}
