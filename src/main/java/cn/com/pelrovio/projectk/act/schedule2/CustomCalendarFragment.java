/*
 * Extends the Caldroid month view so each cell is drawn by the stock adapter and then gets a dot
 * below its text when the held map has that day's key. Selecting a date clears earlier selections
 * first, so one day stays marked.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;
import com.selnetor.meeting.R;

import hirondelle.date4j.DateTime;

import java.util.HashMap;

/**
 * The schedule tab's month calendar: Caldroid's fragment, with a dot under each day that has
 * events (keys "YYYY-M-D") and one selected day.
 */
public class CustomCalendarFragment extends CaldroidFragment {

	private HashMap<String, Object> mPoints = new HashMap<String, Object>();

	/**
	 * Keeps the given map itself, and getView reads it on each draw, so later changes show on the
	 * next redraw.
	 */
	public void setPointDateTime(HashMap<String, Object> points) {
		mPoints = points;
	}

	public void setSelectedDateTime(DateTime dateTime) {
		clearSelectedDates();
		setSelectedDate(CalendarHelper.convertDateTimeToDate(dateTime));
	}

	@Override
	public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
		return new CaldroidGridAdapter(getActivity(), month, year, getCaldroidData(), extraData) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// Keys use date4j's unpadded pattern, so day 5 of month 3 matches a key ending
				// "-3-5"; a missing key sets 0, which also clears a dot left on a recycled cell.
				boolean point = mPoints.containsKey(datetimeList.get(position).format("YYYY-M-D"));
				((TextView) view).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, point ? R.drawable.sched_point : 0);
				return view;
			}
		};
	}
}
