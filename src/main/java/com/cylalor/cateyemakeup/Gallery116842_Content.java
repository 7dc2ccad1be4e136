/*
 * Gives the photo screen gallery 116842's file array, asset folder and title.
 */
package com.cylalor.cateyemakeup;

public class Gallery116842_Content extends GalleryContent {

	public Gallery116842_Content() {
		super(R.array.Gallery116842_photo_files, "Gallery116842/gallery_713729_340236_116842/", R.string.Gallery116842_activity_title);
	}
}
