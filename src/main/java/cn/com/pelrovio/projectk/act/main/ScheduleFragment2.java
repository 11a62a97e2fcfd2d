/*
 * Drives a month calendar and a day schedule list from events fetched one month at a time.
 * onViewCreated sets up in a fixed order: the activity, the AQuery client and the bus registration
 * come first, then the calendar child fragment, whose instance initListener needs. Moving to a
 * month requests it once, keyed "YYYY-MM" in mLoadedDates. Each response merges events into
 * mEvent, marks their days in mPointMap for the calendar, and redraws the selected day when the
 * response covers that day's month. Selecting a date or pressing home changes mCurrentDateTime and
 * filters mEvent into the layout again, and any bus event clears everything and reloads.
 */
package cn.com.pelrovio.projectk.act.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule2.CustomCalendarFragment;
import cn.com.pelrovio.projectk.act.schedule2.EditEventActivity;
import cn.com.pelrovio.projectk.act.schedule2.Event;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleAdapter;
import cn.com.pelrovio.projectk.act.schedule2.ScheduleLayout;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CaldroidListener;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment2 extends Fragment {
	// ************** flags ************* //
	private String tag = ScheduleFragment2.class.getSimpleName();
	/**
	 * These hold the month and year the calendar currently shows and are set by onChangeMonth;
	 * mCurrentDateTime holds the selected day instead.
	 */
	protected int mCurrentYear;
	protected int mCurrentMonth;

	// ************** variable ************* //
	private MainActivity mActivity;
	private View mProgressView;
	private TextView mActionBarTitle;
	private Toolbar mToolbar;
	private View mRootView;
	private ScheduleLayout mScheduleLayout;
	private DateTime mTodayDateTime = DateTime.today(TimeZone.getDefault());
	protected DateTime mCurrentDateTime = DateTime.now(TimeZone.getDefault());
	private ScheduleAdapter mAdapter;
	private List<Event> mEvent = new ArrayList<Event>();
	private CustomCalendarFragment caldroidFragment;
	private AQuery mAQuery;
	private static final String YYYYMM = "YYYY-MM";
	private static final String YYYYMMDD = "YYYY-MM-DD";
	/**
	 * Keys are days formatted as "YYYY-M-D"; only the keys matter, and every value is null.
	 */
	private HashMap<String, Object> mPointMap = new HashMap<String, Object>();
	/**
	 * This set holds the months already requested or loaded, so the same month is not fetched
	 * again.
	 */
	private Set<String> mLoadedDates = new HashSet<String>();

	public ScheduleFragment2() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(tag, "onCreateView");
		mRootView = inflater.inflate(R.layout.main_schedule_layout2, container,
				false);
		return mRootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initVariable();
		initView();
		// initData must run before initListener, which dereferences the calendar fragment that
		// initData creates.
		initData();
		initListener();
	}

	private void initView() {
		setHasOptionsMenu(true);
		mScheduleLayout = (ScheduleLayout) mRootView
				.findViewById(R.id.schedule_list);
		mProgressView = mRootView.findViewById(R.id.progress_wrapper);
	}

	void initActionBar() {
		mActionBarTitle.setText(mCurrentDateTime
				.format("YYYY年M月", Locale.getDefault()));
		mToolbar.setNavigationIcon(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
		mToolbar.setTitle("");
		mActivity.setSupportActionBar(mToolbar);
	}

	protected void initVariable() {
		mActivity = (MainActivity) getActivity();
		mAQuery = new AQuery(getActivity());
		BusProvider.getInstance().register(this);
	}

	private void addPoints(List<Event> pEvents) {
		for (Event event : pEvents) {
			Date date = new Date(event.start * 1000L);
			Date endDate = new Date(event.end * 1000L);
			DateTime startDateTime = CalendarHelper
					.convertDateToDateTime(date);
			DateTime endDateTime = CalendarHelper
					.convertDateToDateTime(endDate);
			int startYear = startDateTime.getYear();
			int endYear = startDateTime.getYear();
			int startDayOfYear = startDateTime.getDayOfYear();
			// An event that starts on day D and ends two days later gives numDaysFrom 2, so the
			// loop below runs three times and marks D, D+1 and D+2.
			int endDayOfYear = startDayOfYear + startDateTime.numDaysFrom(endDateTime);
			if (startYear == endYear) {
				for (int i = 0; i <= endDayOfYear - startDayOfYear; i++) {
					mPointMap.put(
							startDateTime.format("YYYY-M-D"),
							null);
					startDateTime = startDateTime.plusDays(1);
				}
			}
		}
		// The whole map is passed each time, so days marked from earlier months stay marked.
		caldroidFragment.setPointDateTime(mPointMap);
		caldroidFragment.refreshView();
	}

	private void addScheduleData() {
		List<Event> dayEvents = new ArrayList<Event>();
		for (Event event : mEvent) {

			// Widening the start to its start of day and the end to its end of day makes an event
			// show on every day it touches, including a partial first or last day.
			DateTime startDateTime = CalendarHelper
					.convertDateToDateTimeAccurate(new Date(event.start * 1000L))
					.getStartOfDay();
			DateTime endDateTime = CalendarHelper.convertDateToDateTimeAccurate(
					new Date(event.end * 1000L)).getEndOfDay();
			if (mCurrentDateTime.gteq(startDateTime)
					&& mCurrentDateTime.lteq(endDateTime)) {
				dayEvents.add(event);
			}

		}
		mScheduleLayout.addSchedule(dayEvents);
	}

	private void initCalendarFragment() {
		caldroidFragment = new CustomCalendarFragment();
		// 设置参数
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH is zero-based, hence the +1 for a one-based month number.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);

		args.putBoolean("sixWeeksInCalendar", true);
		caldroidFragment.setArguments(args);
	}

	private void initData() {
		initCalendarFragment();
		FragmentTransaction t = getChildFragmentManager().beginTransaction();
		t.replace(R.id.calendar, caldroidFragment);
		t.commit();
	}

	private void loadData(final String dateTime) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("date_time", dateTime);
		// An offset of 0 with a page size of 10000 asks for the whole month in a single request.
		params.put("offset", 0);
		params.put("per_page", 10000);
		// The month is marked before the request goes out, so swiping back and forth does not
		// request it twice while the first request is pending.
		mLoadedDates.add(dateTime);
		mAQuery.ajax(HttpAddress.CALENDAR_V3_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						mProgressView.setVisibility(View.GONE);
						mLoadedDates.remove(dateTime); // marked again below once the month has loaded
						// If the status is not 200 or the server code is not 0, the month stays
						// unmarked, and the next visit to it requests it again.
						if (status.getCode() == 200) {
							if (object != null) {
								try {
									JSONObject jsonObject = new JSONObject(object);
									if (jsonObject.getInt("code") == 0) {
										List<Event> events = Event.json2List(jsonObject.getString("data"));
										if(events != null && events.size() != 0){
											// Removing and then re-adding replaces events equal to
											// ones already held instead of duplicating them, which
											// matters when a month is fetched again.
											mEvent.removeAll(events);
											mEvent.addAll(events);
											addPoints(events);
											// 如果等于当前月，显示当天日程
											String currentDate = mCurrentDateTime
													.format(YYYYMM);
											// A response for the selected date's month redraws
											// that day's list.
											if (dateTime.equals(currentDate)) {
												addScheduleData();
											}
										}
										mLoadedDates.add(dateTime);
									} else {
										ShowServiceMessage.Show(getActivity(),
												jsonObject.getString("code"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}

					@Override
					public void failure(int code, String message) {
						super.failure(code, message);
						// The progress view is hidden when the request fails as well.
						mProgressView.setVisibility(View.GONE);
					}
				});

	}

	private void initListener() {
		caldroidFragment.setCaldroidListener(new CaldroidListener() {
			public void onSelectDate(Date pDate, View view) {
				mCurrentDateTime = CalendarHelper
						.convertDateToDateTimeAccurate(pDate);
				caldroidFragment.setSelectedDateTime(mCurrentDateTime);
				caldroidFragment.refreshView();
				addScheduleData();
			}

			public void onChangeMonth(int pMonth, int pYear) {
				super.onChangeMonth(pMonth, pYear);
				mCurrentMonth = pMonth;
				mCurrentYear = pYear;
				Log.i(tag, "onChangeMonth year=" + pYear + " ,month=" + pMonth);
				// date4j months are one-based, like pMonth, and the key is formatted the same
				// "YYYY-MM" way as in loadData.
				DateTime dateTime = new DateTime(pYear, pMonth, 1, 0, 0, 0, 0);
				mActivity.mActionBarTitle.setText(pYear+""+getString(R.string.schedule2_txt_18)+pMonth+getString(R.string.schedule2_txt_19));
				String month = dateTime.format("YYYY-MM", Locale.getDefault());
				if (!mLoadedDates.contains(month)) {
					mProgressView.setVisibility(View.VISIBLE);
					loadData(month);
				}
			}
		});
	}

	/**
	 * This handler receives any object posted on the bus, because Otto also delivers to handlers
	 * of an event's supertypes. All cached events, points and loaded months are dropped, and then
	 * the selected date's month is reloaded. When the calendar shows a different month, that month
	 * is requested as well.
	 */
	@Subscribe
	 public void refreshData(Object pO) {
		mEvent.clear();
		mPointMap.clear();
		mLoadedDates.clear();
		caldroidFragment.setPointDateTime(mPointMap);
		caldroidFragment.refreshView();
		mProgressView.setVisibility(View.VISIBLE);
		mScheduleLayout.removeAllViews();
		
		if(mCurrentDateTime.getYear() == mCurrentYear && mCurrentDateTime.getMonth() == mCurrentMonth){
			String loadMonth = mCurrentDateTime.format(YYYYMM, Locale.getDefault());
			loadData(loadMonth);
		}
		
		else{
			String loadMonth = mCurrentDateTime.format(YYYYMM, Locale.getDefault());
			loadData(loadMonth);
			
			String selectedMonth = new DateTime(mCurrentYear, mCurrentMonth, 1, 0, 0, 0, 0).format(YYYYMM);
			loadData(selectedMonth);
		}
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		 case R.id.action_new_schedule:
			 Intent intent = new Intent(getActivity(),EditEventActivity.class);
			 Event event = new Event();
			 // The new event's start is set, in seconds, from the selected date and time.
			 event.start = mCurrentDateTime.getMilliseconds(TimeZone.getDefault())/1000;
			 intent.putExtra("event", event);
			 startActivity(intent);
			 break;
		 case android.R.id.home:
			 Date currentDate = new Date(System.currentTimeMillis());
			 mCurrentDateTime = CalendarHelper.convertDateToDateTimeAccurate(currentDate);
			 // The calendar moves to today's month, today is marked as selected, and today's
			 // events are shown.
			 caldroidFragment.moveToDate(currentDate);
			 caldroidFragment.setSelectedDateTime(CalendarHelper.convertDateToDateTimeAccurate(currentDate));
			 caldroidFragment.refreshView();
			 addScheduleData();
			 break;
		 }
		 return super.onOptionsItemSelected(item);
	 }
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration in initVariable, so the destroyed fragment receives no
		// more bus events.
		BusProvider.getInstance().unregister(this);
	}
}
