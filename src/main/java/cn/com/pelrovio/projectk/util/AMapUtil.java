/*
 * Wraps Location.distanceBetween so that only the distance in metres between two
 * latitude/longitude points is returned.
 */
package cn.com.pelrovio.projectk.util;

import android.location.Location;

public class AMapUtil {
	/** Distance in metres between two points. */
	public static float computeDistanceAndBearing(double lat1, double lon1, double lat2, double lon2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
}
