package cn.com.pelrovio.projectk.util;

import android.os.Environment;

import java.io.File;

/** Folders on external storage: <sdcard>/projectK/<sub>/. */
public class ScardFold_Util {
	public static final String downFile = "download";
	public static final String imagecake = "image";

	/** The folder (created, path ends with "/"), or null without external storage. */
	public static String getSdcard_path(String sub) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		File dir = new File(Environment.getExternalStorageDirectory(), "projectK/" + sub);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}
}
