package cn.com.pelrovio.projectk.util;

import android.app.ProgressDialog;
import android.content.Context;

/** One shared modal progress dialog; hideProgress does nothing when none is shown. */
public class ProgressDialogUtils {
	private static ProgressDialog sDialog;

	public static void showProgress(String msg, Context context) {
		showProgress(msg, true, context);
	}

	public static void showProgress(String msg, boolean cancelable, Context context) {
		hideProgress();
		sDialog = ProgressDialog.show(context, null, msg, true, cancelable);
	}

	public static void hideProgress() {
		if (sDialog != null) {
			try {
				sDialog.dismiss();
			} catch (RuntimeException e) {
				// the window of a finished activity is gone already
			}
			sDialog = null;
		}
	}
}
