/*
 * Shows one full-size photo of a gallery. A subclass supplies a string array of file names, the
 * asset folder those names sit in, and a title. onCreate joins the folder and a name into an asset
 * path and decodes that asset into the photo view. The base onCreate must run before
 * setToolbarTitle and findViewById, because it sets the photo_content layout.
 */
package com.cylalor.cateyemakeup;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * The photo screen of a gallery: shows the full photo at the "index_position" the gallery passes.
 * Each GalleryNNNNNN_Content names its gallery's photo_files array, asset folder and title.
 */
public abstract class GalleryContent extends AndromoActivity {

	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	private final int photoFilesId;
	private final String assetFolder;
	private final int titleId;

	protected GalleryContent(int photoFilesId, String assetFolder, int titleId) {
		this.photoFilesId = photoFilesId;
		this.assetFolder = assetFolder;
		this.titleId = titleId;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(titleId);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/** The gallery, the parent, opens this screen alone. */
	@Override
	public String[] getParentClassNamesArray() {
		// The array holds this class's own simple name, so the reachability check always succeeds
		// and Up is shown.
		return new String[] { getClass().getSimpleName() };
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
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
		setContentView(R.layout.photo_content);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(titleId);

		// A missing extra means the first photo, while a position past the array's end throws on
		// the next line.
		int position = getIntent().getIntExtra("index_position", 0);
		String path = assetFolder + getResources().getStringArray(photoFilesId)[position];
		try (InputStream in = getAssets().open(path)) {
			((ImageView) findViewById(R.id.photo)).setImageBitmap(BitmapFactory.decodeStream(in));
		}
		catch (IOException e) {
			// A failed open leaves the photo view empty, and the screen stays up.
			e.printStackTrace();
		}
	}
}
