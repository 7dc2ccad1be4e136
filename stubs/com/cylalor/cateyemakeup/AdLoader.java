/*
 * Stand-in for the ad service, which is not rebuilt here: it loads no ad and leaves the ad area
 * empty and hidden.
 */
package com.cylalor.cateyemakeup;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdLoader {

	private AdLoader() {
	}

	public static void loadAd(Activity activity, LinearLayout adLayout) {
		adLayout.removeAllViews();
		adLayout.setVisibility(View.GONE);
	}
}
