package cn.com.pelrovio.projectk.pubv.clender;

import hirondelle.date4j.DateTime;

import java.util.TimeZone;

/** date4j conversions. */
public class CalendarHelper {
	/** The local date and time (to the second) of an epoch time in milliseconds. */
	public static DateTime convertTimeMillisToDateTime(long millis) {
		return DateTime.forInstant(millis, TimeZone.getDefault()).truncate(DateTime.Unit.SECOND);
	}
}
