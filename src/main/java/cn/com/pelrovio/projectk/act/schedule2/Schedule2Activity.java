package cn.com.pelrovio.projectk.act.schedule2;

import android.os.Bundle;

import java.util.Calendar;
import java.util.Locale;

/**
 * The schedule screen a schedule push opens: this month's schedule list. Without "year"/"month"
 * extras it shows the current month.
 */
public class Schedule2Activity extends ScheduleListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra("year") == null) {
			Calendar c = Calendar.getInstance();
			getIntent().putExtra("year", String.valueOf(c.get(Calendar.YEAR)));
			getIntent().putExtra("month", String.format(Locale.US, "%02d", c.get(Calendar.MONTH) + 1));
		}
		super.onCreate(savedInstanceState);
	}
}
