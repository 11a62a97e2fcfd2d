/*
 * Lays out one list row per event, showing title, date, 24-hour time and a relative-day label
 * measured against the day the adapter was built. The adapter keeps the caller's list itself, not
 * a copy, so its owner changes that list and calls notifyDataSetChanged to refresh the rows.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Context;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrovio.projectk.util.ViewHolderUtils;

import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends BaseAdapter {

	private List<Event> mEvents = new ArrayList<Event>();
	private Context mContext;
	private int mTodayYear;

	private int mYearDay;
	private final String YYYYMMDD = "%Y-%m-%d";
	private final String HHMM = "%H:%M";

	public ScheduleListAdapter(List<Event> events, Context context) {
		mContext = context;
		mEvents = events;
		Time todayTime = new Time();
		todayTime.set(System.currentTimeMillis());
		mTodayYear = todayTime.year;
		// Today's year and day of year are captured once here and compared against each row in
		// getView.
		mYearDay = todayTime.yearDay;
	}

	@Override
	public int getCount() {
		return mEvents.size();
	}

	@Override
	public Event getItem(int position) {
		return mEvents.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {

		if (convertview == null) {
			convertview = LayoutInflater.from(mContext).inflate(
					R.layout.schedule_list_item, null);
		}
		TextView txtTitle = ViewHolderUtils.get(convertview, R.id.txt_title);
		TextView txtDate = ViewHolderUtils.get(convertview, R.id.date);
		TextView txtDay = ViewHolderUtils.get(convertview, R.id.day);
		TextView txtTime = ViewHolderUtils.get(convertview, R.id.time);

		Event event = getItem(position);
		txtTitle.setText(event.title);
		Time time = new Time();
		// start is in seconds and is scaled to milliseconds for Time.set.
		time.set(event.start * 1000L);
		txtDate.setText(time.format(YYYYMMDD));
		txtTime.setText(time.format(HHMM));

		// Each label needs the same year as today, so an event one day back gets the yesterday
		// string only when both days fall in that year; days more than two ahead, and every other
		// day, get an empty label.
		if (mTodayYear == time.year && mYearDay == time.yearDay) {
			txtDay.setText(mContext.getString(R.string.schedule2_txt_26));
		} else if (mTodayYear == time.year && mYearDay - 1 == time.yearDay) {
			txtDay.setText(mContext.getString(R.string.main_yesterday));
		} else if (mTodayYear == time.year && mYearDay + 1 == time.yearDay) {
			txtDay.setText(R.string.schedule2_txt_27);
		} else if (mTodayYear == time.year && mYearDay + 2 == time.yearDay) {
			txtDay.setText(R.string.schedule2_txt_28);
		} else {
			// Clearing is needed because rows are recycled, and a reused view would otherwise keep
			// the previous row's label.
			txtDay.setText("");
		}

		return convertview;
	}

}
