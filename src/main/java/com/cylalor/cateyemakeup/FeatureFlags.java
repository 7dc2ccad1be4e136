package com.cylalor.cateyemakeup;

public final class FeatureFlags {

	private FeatureFlags() {
	}

	/** The wallpaper action is on in this app. */
	public static boolean isWallpaperDisabled() {
		// Fixed false, so the wallpaper action is never turned off.
		return false;
	}
}
