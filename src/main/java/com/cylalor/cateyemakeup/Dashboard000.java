/*
 * Builds the launcher list from the activity_000_classes string array, where each entry gives both
 * a row title, looked up as a string resource, and the class to start when that row is tapped. The
 * base class's onCreate must run first, since it sets the dashboard layout that findViewById
 * reads.
 */
package com.cylalor.cateyemakeup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/** The launcher: lists the screens of activity_000_classes by their titles and opens the one tapped. */
public class Dashboard000 extends AndromoActivity {

	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.app_name);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Dashboard";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Up is shown only if this array names Dashboard000 itself; the launcher test expects that
		// it does not, so the launcher has no Up.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return navigationHelper.isParentReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.dashboard);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
		String[] titles = new String[classNames.length];
		for (int i = 0; i < classNames.length; i++) {
			// The resource name is built from the entry, so an entry Gallery116842 needs a string
			// named Gallery116842_activity_title; getIdentifier gives 0 when none exists, and
			// getString then throws.
			titles[i] = getString(getResources().getIdentifier(classNames[i] + "_activity_title", "string", getPackageName()));
		}

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// titles and classNames share indexes, so position picks the class of the row
				// tapped, with the package name put before the bare entry.
				intent.setClassName(Dashboard000.this, getPackageName() + "." + classNames[position]);
				ActivityLauncher.launch(Dashboard000.this, intent);
			}
		});
	}
}
