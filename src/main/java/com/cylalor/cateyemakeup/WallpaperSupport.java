package com.cylalor.cateyemakeup;

import android.app.Activity;
import android.content.Intent;

/**
 * What the galleries' wallpaper flow may lean on. The "Set as" chooser exists on every release
 * the app installs on. The app ships no wallpaper picker of its own, so when no app takes the
 * chooser the galleries set the photo directly.
 */
public final class WallpaperSupport {

	private WallpaperSupport() {
	}

	public static boolean isChooserSupported() {
		// A fixed value; nothing on the device is checked.
		return true;
	}

	public static boolean hasFallback() {
		// A fixed false, so callers see no fallback.
		return false;
	}

	/** Opens the system wallpaper picker. */
	public static void showFallback(Activity activity) {
		// startActivity throws ActivityNotFoundException when no app handles ACTION_SET_WALLPAPER.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
