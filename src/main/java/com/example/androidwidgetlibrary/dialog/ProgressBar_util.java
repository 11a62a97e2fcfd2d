package com.example.androidwidgetlibrary.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** One shared modal spinner; stop does nothing when none is shown. */
public class ProgressBar_util {
	private static ProgressDialog sDialog;

	public static void startProgressDialog(Context context) {
		startProgressDialog(context, null);
	}

	public static void startProgressDialog(Context context, String msg) {
		stopProgressDialog();
		sDialog = ProgressDialog.show(context, null, msg, true, false);
	}

	public static void stopProgressDialog() {
		if (sDialog != null) {
			try {
				sDialog.dismiss();
			} catch (RuntimeException e) {
				// its activity is gone
			}
			sDialog = null;
		}
	}
}
