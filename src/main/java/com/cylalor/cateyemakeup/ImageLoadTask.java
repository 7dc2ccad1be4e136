package com.cylalor.cateyemakeup;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes one asset off the main thread, sampled down to the view's size, and puts it in the
 * BitmapCache. The view gets it only while its tag still names this path: a recycled view that
 * waits for another photo keeps that one.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

	private final ImageView view;
	private final String path;
	private final int size;

	public ImageLoadTask(ImageView view, String path) {
		this.view = view;
		this.path = path;
		// The target size is read once, in pixels, from the layout params. The params must be set
		// when the task is built.
		this.size = view.getLayoutParams().width;
	}

	@Override
	protected BitmapDrawable doInBackground(Void... params) {
		Resources resources = view.getResources();
		AssetManager assets = resources.getAssets();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			try (InputStream in = assets.open(path)) {
				BitmapFactory.decodeStream(in, null, options);
			}
			// Only powers of two are tried, and both sides must stay at least size.
			options.inSampleSize = 1;
			// For example, a 1000×800 asset at size 200 gives 1→2→4, stopping because 1000/8=125
			// is under 200. It decodes at 250×200.
			while (options.outWidth / (options.inSampleSize * 2) >= size
					&& options.outHeight / (options.inSampleSize * 2) >= size) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			// The stream is reopened because the bounds pass consumed the first one.
			try (InputStream in = assets.open(path)) {
				return new BitmapDrawable(resources, BitmapFactory.decodeStream(in, null, options));
			}
		}
		catch (IOException e) {
			// A failed read gives null, so onPostExecute caches and shows nothing.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(BitmapDrawable drawable) {
		if (drawable != null) {
			// The drawable is cached even when the view has moved on, so the next lookup for this
			// path hits.
			BitmapCache.getInstance(view.getContext()).put(path, drawable);
			// The tag names the path the view waits for. A recycled view has another path, and it
			// keeps waiting for that one.
			if (path.equals(view.getTag())) {
				view.setImageDrawable(drawable);
				view.setTag(null);
			}
		}
	}
}
