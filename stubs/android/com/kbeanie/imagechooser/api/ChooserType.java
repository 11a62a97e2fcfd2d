// Stand-in for kbeanie's ChooserType (image chooser library, not served by any registry): the
// kinds of choice ImageChooserManager offers, also used as their request codes.
package com.kbeanie.imagechooser.api;

public interface ChooserType {
	int REQUEST_CAPTURE_PICTURE = 294;
}
