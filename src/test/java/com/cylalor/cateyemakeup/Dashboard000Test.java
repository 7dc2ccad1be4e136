/*
 * Starts the launcher under Robolectric and checks three things: its rows show the seven gallery
 * titles in order, tapping the third row starts Gallery116842, and no Up is offered.
 */
package com.cylalor.cateyemakeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the launcher lists the galleries and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class Dashboard000Test {

	@Test
	public void listsTheGalleriesByTitleAndOpensTheOneTapped() {
		Dashboard000 dashboard = Robolectric.setupActivity(Dashboard000.class);
		ListView list = (ListView) dashboard.findViewById(R.id.list);
		// Makes the list create its row views so getChildCount and getChildAt can see them.
		shadowOf(list).populateItems();

		int[] titles = { R.string.Gallery116840_activity_title, R.string.Gallery116841_activity_title,
				R.string.Gallery116842_activity_title, R.string.Gallery116845_activity_title,
				R.string.Gallery116846_activity_title, R.string.Gallery116847_activity_title,
				R.string.Gallery116848_activity_title };
		assertEquals(titles.length, list.getChildCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(dashboard.getString(titles[i]), ((TextView) list.getChildAt(i)).getText().toString());
		}

		// Index 2 is the third title in the array above, which is Gallery116842's.
		shadowOf(list).performItemClick(2);
		Intent started = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(Gallery116842.class.getName(), started.getComponent().getClassName());

		// Both the action bar bit and the menu path are checked, because the base class turns Up
		// on only when the parent check passes.
		assertEquals(0, dashboard.getActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
		assertFalse("the launcher has no Up", shadowOf(dashboard).clickMenuItem(android.R.id.home));
	}
}
