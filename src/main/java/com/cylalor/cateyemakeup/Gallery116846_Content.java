/*
 * Gives the photo screen gallery 116846's file array, asset folder and title.
 */
package com.cylalor.cateyemakeup;

public class Gallery116846_Content extends GalleryContent {

	public Gallery116846_Content() {
		super(R.array.Gallery116846_photo_files, "Gallery116846/gallery_713729_340236_116846/", R.string.Gallery116846_activity_title);
	}
}
