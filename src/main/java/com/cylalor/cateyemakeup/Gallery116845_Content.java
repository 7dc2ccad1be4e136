/*
 * Gives the photo screen gallery 116845's file array, asset folder and title.
 */
package com.cylalor.cateyemakeup;

public class Gallery116845_Content extends GalleryContent {

	public Gallery116845_Content() {
		super(R.array.Gallery116845_photo_files, "Gallery116845/gallery_713729_340236_116845/", R.string.Gallery116845_activity_title);
	}
}
