package cn.com.pelrovio.projectk.act.schedule;

/** Julian day numbers of Gregorian dates, the same numbers as Time.getJulianDay (1970-01-01 is 2440588). */
public class JDCalculator {

	/** month is 1-12; the two flags are not used by this calculation. */
	public long getJDN(int year, int month, int day, boolean flag1, boolean flag2) {
		int a = (14 - month) / 12;
		long y = year + 4800 - a;
		int m = month + 12 * a - 3;
		return day + (153 * m + 2) / 5 + 365 * y + y / 4 - y / 100 + y / 400 - 32045;
	}
}
