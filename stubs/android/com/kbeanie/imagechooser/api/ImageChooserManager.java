// Stand-in for kbeanie's ImageChooserManager (image chooser library, not served by any registry):
// a device stand-in that starts the camera intent for result and, given that result in
// submit(...), saves the camera's returned bitmap under <external storage>/<folder>, makes a
// small thumbnail beside it on a worker thread and tells the listener the thumbnail's path.
package com.kbeanie.imagechooser.api;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageChooserManager {
	private final Activity activity;
	private final int type;
	private final String folderName;
	private ImageChooserListener listener;
	private String filePath;

	public ImageChooserManager(Activity activity, int type, String folderName) {
		this.activity = activity;
		this.type = type;
		this.folderName = folderName;
	}

	public void setImageChooserListener(ImageChooserListener listener) {
		this.listener = listener;
	}

	/** Starts the camera for result (request code = the chooser type); returns the path the photo will be saved to. */
	public String choose() {
		filePath = new File(folder(), "IMG_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
		activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), type);
		return filePath;
	}

	/** Hands on the camera's result; the listener is called on a worker thread. */
	public void submit(int requestCode, final Intent data) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					File original = saveCaptured(data);
					if (original == null || original.length() == 0) {
						listener.onError("No image was chosen");
						return;
					}
					listener.onImageChosen(new ChosenImage(thumbnail(original)));
				} catch (Exception e) {
					listener.onError(String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}

	private File folder() {
		File dir = new File(Environment.getExternalStorageDirectory(), folderName);
		dir.mkdirs();
		return dir;
	}

	private File saveCaptured(Intent data) throws Exception {
		Bitmap bmp = data == null || data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		if (bmp == null) return null;
		File out = new File(filePath);
		OutputStream os = new FileOutputStream(out);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		return out;
	}

	/** A JPEG at most about 100 px on its long side beside the original; the original when it can't be decoded. */
	private String thumbnail(File original) throws Exception {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(original.getAbsolutePath(), o);
		int scale = 1;
		while (Math.max(o.outWidth, o.outHeight) / (scale * 2) >= 100) scale *= 2;
		o = new BitmapFactory.Options();
		o.inSampleSize = scale;
		Bitmap bmp = BitmapFactory.decodeFile(original.getAbsolutePath(), o);
		if (bmp == null) return original.getAbsolutePath();
		File thumb = new File(original.getParentFile(), original.getName().replace(".jpg", "") + "_thumb_small.jpg");
		OutputStream os = new FileOutputStream(thumb);
		bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
		os.close();
		bmp.recycle();
		return thumb.getAbsolutePath();
	}
}
