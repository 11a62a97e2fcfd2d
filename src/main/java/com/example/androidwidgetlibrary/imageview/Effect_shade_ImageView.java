/*
 * Darkens the image while the view is pressed. It does this by setting a translucent black colour
 * filter on each drawable-state change and clearing it when released.
 */
package com.example.androidwidgetlibrary.imageview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that is shaded darker while pressed. */
public class Effect_shade_ImageView extends ImageView {
	public Effect_shade_ImageView(Context context) {
		super(context);
	}

	public Effect_shade_ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		if (isPressed()) {
			// Alpha 80 of 255 is about 31% black laid over the image.
			setColorFilter(Color.argb(80, 0, 0, 0));
		} else {
			// This also removes any colour filter a caller set, each time the view leaves the
			// pressed state.
			clearColorFilter();
		}
	}
}
