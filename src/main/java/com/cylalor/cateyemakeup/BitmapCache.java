package com.cylalor.cateyemakeup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.LruCache;

/** The app's one cache of decoded thumbnails, keyed by asset path. */
public final class BitmapCache {

	private static BitmapCache instance;

	private final LruCache<String, BitmapDrawable> cache;

	private BitmapCache() {
		// An eighth of the heap, counted in kilobytes.
		cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String path, BitmapDrawable drawable) {
				// A bitmap under 1 KB counts as 0 toward the cap.
				return drawable.getBitmap().getByteCount() / 1024;
			}
		};
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized BitmapCache getInstance(Context context) {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	/** Returns the cached drawable for path, or starts task, which fills the cache, and returns null. */
	public BitmapDrawable getBitmap(String path, ImageLoadTask task) {
		BitmapDrawable drawable = cache.get(path);
		if (drawable == null) {
			// The decode runs on the shared pool, so several thumbnails load at once.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		return drawable;
	}

	/**
	 * ImageLoadTask calls this from onPostExecute, on the main thread.
	 */
	void put(String path, BitmapDrawable drawable) {
		cache.put(path, drawable);
	}
}
