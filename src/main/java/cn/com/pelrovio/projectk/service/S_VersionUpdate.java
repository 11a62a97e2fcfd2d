/*
 * Handles each request on the IntentService's worker thread: it streams the file at the url extra
 * into update.apk in a cache directory, then starts a package-installer view of that file.
 * isDloading is set while this runs, and any failure is only logged.
 */
package cn.com.pelrovio.projectk.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads a new app version (extra "url") and opens the installer; isDloading is true while it runs. */
public class S_VersionUpdate extends IntentService {
	/**
	 * This is static, so all callers share it; it is set true before the download starts and reset
	 * in finally, even when the download fails.
	 */
	public static boolean isDloading = false;

	public S_VersionUpdate() {
		super("S_VersionUpdate");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing intent or url returns at once, without touching isDloading.
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			return;
		}
		isDloading = true;
		// The external cache directory is used when present, otherwise the internal one. The file
		// name is the same every time, so each download overwrites the previous one.
		File apk = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(), "update.apk");
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(apk);
			byte[] buf = new byte[8192];
			// Copies up to 8192 bytes per read until read returns -1 at the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			// This flag is required to start an activity from a Service, which has no activity
			// task of its own.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(install);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			isDloading = false;
		}
	}
}
