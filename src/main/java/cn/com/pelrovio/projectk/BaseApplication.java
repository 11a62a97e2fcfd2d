/*
 * Holds app-wide helpers reached through the static instance set in onCreate: a lazily made HTTP
 * client, the schedule database, a location client, a shared image loader, and cache size and
 * clearing helpers. The cache helpers walk the internal and external cache folders recursively.
 */
package cn.com.pelrovio.projectk;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.text.format.Formatter;
import android.widget.ImageView;

import cn.com.pelrovio.projectk.service.IRemotePushService;

import com.androidquery.AQuery;
import com.baidu.location.LocationClient;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;

import java.io.File;

/** The application: shared HTTP client, schedule database, location client and cache helpers. */
public class BaseApplication extends Application {
	private static BaseApplication instance;
	private static ImageLoader sImageLoader;
	public DbUtils mSchedulUtils;
	public LocationClient mLocationClient;
	private HttpUtils mHttpUtils;
	private IRemotePushService mPushService;

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		instance = this;
		mSchedulUtils = DbUtils.create(this, "schedule.db");
		mLocationClient = new LocationClient(this);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public HttpUtils getHttpUtils() {
		// Made on first use and handed to every later caller.
		if (mHttpUtils == null) {
			mHttpUtils = new HttpUtils();
		}
		return mHttpUtils;
	}

	public AlarmManager getAlarmManager() {
		return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
	}

	public void setmPushService(IRemotePushService pushService) {
		mPushService = pushService;
	}

	/** Loads images into views (AQuery memory and file cache); options = the placeholder drawable. */
	public static class ImageLoader {
		public void displayImage(String url, ImageView view, int placeholderRes) {
			new AQuery(view).id(view).image(url, true, true, 0, placeholderRes);
		}
	}

	public static ImageLoader getImageLoader() {
		if (sImageLoader == null) {
			sImageLoader = new ImageLoader();
		}
		return sImageLoader;
	}

	public static int getImageOptions(int placeholderRes) {
		// Returns the placeholder unchanged, to be passed as the last argument of displayImage.
		return placeholderRes;
	}

	/** Size of the internal and external cache folders, formatted (e.g. "1.2 MB"). */
	public static String getCacheSize(Context context) {
		// Example: internal files of 1,000 and 500 bytes and no external storage (a null folder
		// counts as 0) give 1,500 bytes, formatted for the user's locale.
		return Formatter.formatFileSize(context, size(context.getCacheDir()) + size(context.getExternalCacheDir()));
	}

	public static void clearCache(Context context) {
		delete(context.getCacheDir());
		delete(context.getExternalCacheDir());
	}

	private static long size(File f) {
		// A null or missing folder counts as zero bytes, and so does a folder whose listFiles
		// returns null.
		if (f == null || !f.exists()) {
			return 0;
		}
		if (f.isFile()) {
			return f.length();
		}
		long sum = 0;
		File[] files = f.listFiles();
		if (files != null) {
			for (File c : files) {
				sum += size(c);
			}
		}
		return sum;
	}

	/** Deletes what is inside the folder; the folder itself stays. */
	private static void delete(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File c : files) {
				// Children are emptied first because File.delete fails on a folder that still has
				// contents.
				delete(c);
				c.delete();
			}
		}
	}
}
