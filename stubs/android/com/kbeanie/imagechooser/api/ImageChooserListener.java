// Stand-in for kbeanie's ImageChooserListener (image chooser library, not served by any
// registry): told on a worker thread which image was chosen, or why none was.
package com.kbeanie.imagechooser.api;

public interface ImageChooserListener {
	void onImageChosen(ChosenImage image);

	void onError(String reason);
}
