package cn.com.pelrovio.projectk.act.schedule2.calendar;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;

/** Caldroid's date helpers plus a conversion that keeps the time of day. */
public class CalendarHelper extends com.roomorama.caldroid.CalendarHelper {

	public static DateTime convertDateToDateTimeAccurate(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return new DateTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND), 0);
	}
}
