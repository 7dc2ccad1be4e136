package com.cylalor.cateyemakeup;

import android.content.Context;
import android.preference.PreferenceManager;

public final class PrefsHelper {

	private PrefsHelper() {
	}

	/** The style id saved in the default preferences, or -1 when none is saved. */
	public static int readValue(Context context) {
		// getInt throws ClassCastException if style_id was stored as another type.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("style_id", -1);
	}
}
