// Stand-in for AQuery's own AQuery class: android-query 0.25.9 (the only served version) lacks
// textColorId(int) and backgroundColorId(int); this class shadows the jar's AQuery (it comes first
// on the class path) and inherits everything else from the jar's AbstractAQuery.
package com.androidquery;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Activity act) {
		super(act);
	}

	public AQuery(View root) {
		super(root);
	}

	public AQuery(Context context) {
		super(context);
	}

	/** Sets the text colour of the current view from a colour resource. */
	public AQuery textColorId(int id) {
		return textColor(getContext().getResources().getColor(id));
	}

	/** Sets the background colour of the current view from a colour resource. */
	public AQuery backgroundColorId(int id) {
		return backgroundColor(getContext().getResources().getColor(id));
	}
}
