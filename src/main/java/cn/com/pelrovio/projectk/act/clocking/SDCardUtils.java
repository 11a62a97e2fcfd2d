package cn.com.pelrovio.projectk.act.clocking;

import android.os.Environment;

import java.io.File;

/** The check-in photo folder on external storage and its clean-up. */
public class SDCardUtils {

	/** The folder the check-in screens write their photos to, ending with "/". */
	public static String getCheckInFolderPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ProjectK/check_in/";
	}

	/** Deletes every file directly inside the folder; a missing folder is left alone. */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isFile())
				f.delete();
		}
	}
}
