// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one fix taken
// from Android's LocationManager by LocationClient, with the SDK's location type codes.
package com.baidu.location;

import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	/** No provider could give a position. */
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final Location location;
	private final String addrStr;

	BDLocation(int locType, Location location, String addrStr) {
		this.locType = locType;
		this.location = location;
		this.addrStr = addrStr;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return location == null ? 0 : location.getLatitude();
	}

	public double getLongitude() {
		return location == null ? 0 : location.getLongitude();
	}

	public String getAddrStr() {
		return addrStr;
	}

	/** The fix time as "yyyy-MM-dd HH:mm:ss". */
	public String getTime() {
		Date d = new Date(location == null ? System.currentTimeMillis() : location.getTime());
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(d);
	}

	public float getRadius() {
		return location == null ? 0 : location.getAccuracy();
	}

	public float getSpeed() {
		return location == null ? 0 : location.getSpeed();
	}

	public int getSatelliteNumber() {
		return location == null || location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
	}
}
