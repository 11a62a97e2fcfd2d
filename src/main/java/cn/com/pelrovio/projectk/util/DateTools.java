/*
 * Formats instants as text in the default time zone and locale, with the fixed-pattern helpers all
 * built on one general formatter.
 */
package cn.com.pelrovio.projectk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Date text helpers (SimpleDateFormat patterns). */
public class DateTools {
	public static String getFormatDateTime(Date date, String pattern) {
		// A new SimpleDateFormat is made on each call, so concurrent calls never share a
		// formatter; an invalid pattern throws IllegalArgumentException.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
	}

	public static String getFormatDate(long millis, String pattern) {
		return getFormatDateTime(new Date(millis), pattern);
	}

	/** "yyyy-MM-dd". */
	public static String getFormatDate(long millis) {
		return getFormatDate(millis, "yyyy-MM-dd");
	}

	/** Seconds to "yyyy-MM-dd HH:mm". */
	public static String getFormatTime(long seconds) {
		// This takes seconds, not milliseconds, e.g. 86400 gives 1970-01-02 00:00 in UTC, shifted
		// by the local offset elsewhere.
		return getFormatDate(seconds * 1000L, "yyyy-MM-dd HH:mm");
	}

	public static String getCurrentDate() {
		return getFormatDate(System.currentTimeMillis());
	}

	/** "yyyy-MM-dd HH:mm:ss", which date4j's DateTime accepts. */
	public static String getCurrentDateTime() {
		return getFormatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
	}
}
