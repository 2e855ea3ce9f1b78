/*
 * Decodes a bitmap from the app's assets in two steps: onPreExecute opens the asset stream on the
 * calling thread, and doInBackground decodes it on a worker thread and then closes it.
 * onPostExecute leaves the result unused.
 */
package com.evdalio.wolf1834;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader extends AsyncTask<Void, Void, Bitmap> {
	private int type;
	private String URL;
	private Context context;
	private InputStream in;


	ImageLoader(Context context, String url, int type) {
		this.URL = url;
		this.type = type;
		this.context = context;
	}

	protected void onPreExecute() {
		AssetManager am = context.getAssets();

		try {
			in = am.open(URL);
		} catch (IOException e) {
			// If the asset cannot be opened, in stays null; the null check in doInBackground then
			// skips close.
			e.printStackTrace();
		}
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bmp = null;
		try {
			// Relies on AsyncTask running onPreExecute first, so in has been opened before
			// decoding starts.
			bmp = BitmapFactory.decodeStream(in);
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
	}
}
