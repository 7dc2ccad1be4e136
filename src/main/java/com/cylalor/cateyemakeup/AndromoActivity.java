package com.cylalor.cateyemakeup;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;

import java.util.Arrays;

/**
 * Base of every screen. Each screen gives its layout and says whether it shows the action bar and
 * whether Up leads somewhere; Up itself goes to the parent the manifest names
 * (android:parentActivityName).
 */
public abstract class AndromoActivity extends Activity {

	protected abstract String getActivityTitleForAnalytics();

	protected abstract String getActivityTypeForAnalytics();

	protected abstract boolean getHandleCustomWindowColor();

	public abstract String[] getParentClassNamesArray();

	protected abstract boolean isDetailActivity();

	protected abstract boolean isParentReachable();

	protected abstract boolean isToolbarEnabled();

	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout goes in before the action bar is looked up and set.
		setContentView();
		ActionBar actionBar = getActionBar();
		// Null when the theme gives no action bar, and then nothing is shown or hidden.
		if (actionBar != null) {
			if (isToolbarEnabled()) {
				// Up shows only when isParentReachable holds. A screen with the toolbar off never
				// shows Up.
				actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
			}
			else {
				actionBar.hide();
			}
		}
	}

	protected void setToolbarTitle(int titleId) {
		setTitle(titleId);
	}

	public static class NavigationHelper {
		/**
		 * Up leads somewhere when the parent screen lists this screen's class among its children.
		 */
		public boolean isParentReachable(AndromoActivity activity, String style) {
			// Simple names are compared, so packages do not matter. Dashboard000's array lists
			// galleries, not Dashboard000, so the launcher gets no Up.
			return Arrays.asList(activity.getParentClassNamesArray()).contains(activity.getClass().getSimpleName());
		}
	}
}
