/*
 * Gives the photo screen gallery 116848's file array, asset folder and title.
 */
package com.cylalor.cateyemakeup;

public class Gallery116848_Content extends GalleryContent {

	public Gallery116848_Content() {
		super(R.array.Gallery116848_photo_files, "Gallery116848/gallery_713729_340236_116848/", R.string.Gallery116848_activity_title);
	}
}
