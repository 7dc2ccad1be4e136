/*
 * Checks that a thumbnail decode that finishes after its view was retagged for another photo
 * leaves that view untouched.
 */
package com.cylalor.cateyemakeup;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;

@RunWith(RobolectricTestRunner.class)
public class ImageLoadTaskTest {

	@Test
	public void aViewRecycledForAnotherPhotoKeepsThatOne() {
		PausedExecutorService backgroundLoads = new PausedExecutorService();
		String stale = "Gallery116845/gallery_713729_340236_116845/photo3.jpg";
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// ImageLoadTask reads the width from the layout params in its constructor, so they must be
		// set first; 60 is the size it samples down to.
		view.setLayoutParams(new LinearLayout.LayoutParams(60, 60));
		view.setTag(stale);
		new ImageLoadTask(view, stale).executeOnExecutor(backgroundLoads);

		// Retagging before runAll acts as recycling, so the task's path no longer matches the tag.
		view.setTag("Gallery116845/gallery_713729_340236_116845/photo1.jpg");
		backgroundLoads.runAll();
		shadowOf(Looper.getMainLooper()).idle();

		assertNull(view.getDrawable());
	}
}
