/*
 * Gives the photo screen gallery 116847's file array, asset folder and title.
 */
package com.cylalor.cateyemakeup;

public class Gallery116847_Content extends GalleryContent {

	public Gallery116847_Content() {
		super(R.array.Gallery116847_photo_files, "Gallery116847/gallery_713729_340236_116847/", R.string.Gallery116847_activity_title);
	}
}
