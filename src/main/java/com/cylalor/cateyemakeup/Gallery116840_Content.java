/*
 * Gives the photo screen gallery 116840's file array, asset folder and title.
 */
package com.cylalor.cateyemakeup;

public class Gallery116840_Content extends GalleryContent {

	public Gallery116840_Content() {
		super(R.array.Gallery116840_photo_files, "Gallery116840/gallery_713729_340236_116840/", R.string.Gallery116840_activity_title);
	}
}
