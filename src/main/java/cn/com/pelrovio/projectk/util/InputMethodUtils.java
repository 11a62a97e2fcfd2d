/*
 * Hides the soft keyboard through the system input method service, using the window token of the
 * given view and no flags.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class InputMethodUtils {
	public static void closeInputMethod(Context context, View view) {
		((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
