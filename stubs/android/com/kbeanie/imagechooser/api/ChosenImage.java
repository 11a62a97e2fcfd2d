// Stand-in for kbeanie's ChosenImage (image chooser library, not served by any registry): the
// path of the small thumbnail made from a chosen image.
package com.kbeanie.imagechooser.api;

public class ChosenImage {
	private final String fileThumbnailSmall;

	ChosenImage(String fileThumbnailSmall) {
		this.fileThumbnailSmall = fileThumbnailSmall;
	}

	public String getFileThumbnailSmall() {
		return fileThumbnailSmall;
	}
}
