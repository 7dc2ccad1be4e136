/*
 * Gives the photo screen gallery 116841's file array, asset folder and title.
 */
package com.cylalor.cateyemakeup;

public class Gallery116841_Content extends GalleryContent {

	public Gallery116841_Content() {
		super(R.array.Gallery116841_photo_files, "Gallery116841/gallery_713729_340236_116841/", R.string.Gallery116841_activity_title);
	}
}
