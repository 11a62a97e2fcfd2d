package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;

import java.util.TimeZone;

/** Calendar helpers for the day view. */
public class Utils {

	/** The time zone the day view uses: the device's; callback is not needed for it. */
	public static String getTimeZone(Context context, Runnable callback) {
		return TimeZone.getDefault().getID();
	}
}
