package cn.com.pelrovio.projectk.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;

/** Picks an image from the camera (request 2) or the gallery (request 4) and scales it to a file. */
public class SelectImageUtils {
	public static final int REQUEST_CAMERA = 2;
	public static final int REQUEST_PHOTO = 4;
	private static String sCameraPath;

	public static void selectImageFromCamera(Activity act) {
		sCameraPath = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake) + "camera_" + System.currentTimeMillis() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(sCameraPath)));
		act.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static void selectImageFromPhoto(Activity act) {
		act.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PHOTO);
	}

	/** The taken photo, scaled to at most width pixels wide. */
	public static String getCameraImagePath(Activity act, Intent data, int width) {
		return scaled(act, sCameraPath, width);
	}

	/** A copy of the picked image, scaled to at most width pixels wide. */
	public static String getPhotoImagePath(Activity act, Intent data, int width) {
		Uri uri = data.getData();
		String path = uri.getPath();
		Cursor c = act.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst() && c.getString(0) != null) {
				path = c.getString(0);
			}
			c.close();
		}
		return scaled(act, path, width);
	}

	private static String scaled(Activity act, String src, int width) {
		String dest = ScardFold_Util.getSdcard_path(ScardFold_Util.imagecake) + "select_" + System.currentTimeMillis() + ".jpg";
		try {
			ImageUtils.createImageThumbnail(act, src, dest, width, 80);
			return dest;
		} catch (IOException e) {
			return src;
		}
	}
}
