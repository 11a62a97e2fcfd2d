/*
 * Reads a photo's EXIF rotation, turns a bitmap by a given angle and writes a width-limited JPEG
 * copy of an image file. The three methods share no state. A caller usually feeds
 * readPictureDegree's result into rotaingImageView. createImageThumbnail decodes and writes on its
 * own.
 */
package cn.com.pelrovio.projectk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/** Rotation of a JPEG from its EXIF orientation: 0, 90, 180 or 270. */
	public static int readPictureDegree(String path) {
		try {
			// A missing orientation tag reads as ORIENTATION_NORMAL, so it ends up as 0.
			int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped; mirrored or transposed orientations and
			// any other value fall through to 0.
			return o == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
		} catch (IOException e) {
			// An unreadable file or one without EXIF data is treated as upright rather than
			// failing.
			return 0;
		}
	}

	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		// A null bitmap or a zero angle returns the same instance, so callers must not assume they
		// got a new bitmap to recycle separately.
		if (bitmap == null || degree == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degree);
		// With filtering on, the rotated copy is smoothed; for 90 or 270 the result's width and
		// height are swapped relative to the source.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** Writes a JPEG of srcPath scaled down to at most width pixels wide into destPath. */
	public static void createImageThumbnail(Context context, String srcPath, String destPath, int width, int quality) throws IOException {
		// decodeFile returns null for a missing or undecodable file, which becomes an IOException
		// below.
		Bitmap src = BitmapFactory.decodeFile(srcPath);
		if (src == null) {
			throw new IOException("cannot decode " + srcPath);
		}
		// The height keeps the aspect ratio with integer division, e.g. 4000x3000 at width 800
		// gives 3000*800/4000 = 600. Images already no wider than width are written at their own
		// size, never enlarged.
		Bitmap out = src.getWidth() <= width ? src : Bitmap.createScaledBitmap(src, width, src.getHeight() * width / src.getWidth(), true);
		FileOutputStream fos = new FileOutputStream(destPath);
		try {
			out.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		} finally {
			// Closing in finally releases the file even when compress throws.
			fos.close();
		}
	}
}
