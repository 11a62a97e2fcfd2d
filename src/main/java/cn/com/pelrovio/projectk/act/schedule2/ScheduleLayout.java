/*
 * Builds one row per calendar event inside this vertical layout and keeps each row's finished
 * state in step with the server. addSchedule sorts the given events, inflates a row for each one
 * and attaches a ChkClickListener and a ScheduleItemClickListener to it. Ticking a box restyles
 * the row, updates the event's is_finish and calls finishRequest. When the server accepts the
 * change, finishRequest cancels that event's alarm through the application's AlarmManager and
 * posts the object from produceChangeEvent on the bus, where ScheduleListActivity.refreshData
 * picks it up and reloads its list.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule2.calendar.CalendarHelper;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;
import com.squareup.otto.Produce;

import hirondelle.date4j.DateTime;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleLayout extends LinearLayout {

	private Context mContext;
	private AQuery mAQuery;
	private AlarmManager mAlarmManager;

	public ScheduleLayout(Context context) {
		this(context, null);
	}

	public ScheduleLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScheduleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mAQuery = new AQuery(context);
		mAlarmManager = BaseApplication.getInstance().getAlarmManager();
	}

	/**
	 * Clears earlier rows first, so each call replaces the shown schedule instead of appending to
	 * it; the caller's list is sorted in place.
	 */
	public void addSchedule(List<Event> events) {
		removeAllViews();

		sortData(events);
		for (int i = 0; i < events.size(); i++) {
			View childView = LayoutInflater.from(mContext).inflate(
					R.layout.schedule_item_layout, null);

			TextView txtDate = (TextView) childView.findViewById(R.id.date);
			TextView txtTitle = (TextView) childView.findViewById(R.id.title);
			ImageView view = (ImageView) childView.findViewById(R.id.circle);
			CheckBox chk = (CheckBox) childView.findViewById(R.id.chk);
			Event event = events.get(i);
			// event.start holds seconds, and Date needs milliseconds; multiplying by 1000L keeps
			// the product in long arithmetic, so a start of 3600 becomes 3600000.
			Date date = new Date(event.start * 1000L);
			DateTime dateTime = CalendarHelper
					.convertDateToDateTimeAccurate(date);
			if (event.allDay) {
				txtDate.setText(R.string.scheduledetail_allday_txt);
			} else {
				txtDate.setText(dateTime.format("hh:mm", Locale.getDefault()));
			}
			txtTitle.setText(event.title);
			// The initial state is set before the listener is attached, so binding an already
			// finished event does not fire onCheckedChanged or send a finish request.
			chk.setChecked(event.is_finish != 0);
			addView(childView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			chk.setOnCheckedChangeListener(new ChkClickListener(event, chk,
					txtTitle, txtDate));
			childView.setOnClickListener(new ScheduleItemClickListener(event));
			// setFlags replaces every paint flag, so finished rows get strike-through plus
			// anti-aliasing while 0 clears both; invalidate then redraws each view with its new
			// paint.
			if (chk.isChecked()) {
				txtTitle.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				txtDate.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				txtTitle.getPaint().setFlags(0);
				txtDate.getPaint().setFlags(0);
			}
			txtTitle.invalidate();
			txtDate.invalidate();
		}
	}

	public class ChkClickListener implements CompoundButton.OnCheckedChangeListener {
		private Event event;
		private CheckBox checkBox;
		private TextView txtTitle;
		private TextView txtDate;

		ChkClickListener(Event event, CheckBox chk, TextView txtTitle,
				TextView txtDate) {
			this.event = event;
			this.checkBox = chk;
			this.txtTitle = txtTitle;
			this.txtDate = txtDate;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				txtTitle.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				txtDate.getPaint().setFlags(
						Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			} else {
				txtTitle.getPaint().setFlags(0);
				txtDate.getPaint().setFlags(0);
			}
			txtTitle.invalidate();
			txtDate.invalidate();

			// The local flag changes before the server answers and is sent as 1 or 0, because
			// finishRequest reads it from the event.
			event.is_finish = isChecked ? 1 : 0;
			finishRequest(event);
		}

	}

	public class ScheduleItemClickListener implements OnClickListener {
		private Event event;

		public ScheduleItemClickListener(Event event) {
			this.event = event;
		}

		@Override
		public void onClick(View v) {
			// The tapped event goes to EditEventActivity as the "event" extra, the same key
			// ScheduleListActivity uses for its rows.
			Intent intent = new Intent(mContext, EditEventActivity.class);
			intent.putExtra("event", event);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Sorts the list in place; timed events are ordered by start seconds, so starts of 300 and 100
	 * come out as 100 then 300.
	 */
	private void sortData(List<Event> events) {
		Collections.sort(events, new Comparator<Event>() {

			@Override
			public int compare(Event obj1, Event obj2) {
				// all-day events come first, the rest by start time
				if (obj1.allDay)
					return -1;
				if (obj2.allDay)
					return 1;
				return obj1.start < obj2.start ? -1
						: (obj1.start > obj2.start ? 1 : 0);
			}
		});
	}

	/**
	 * Sends the login token, the event id and is_finish to the finish endpoint. On a non-200
	 * status nothing happens, and on a JSON parse error only a stack trace is printed.
	 */
	public void finishRequest(final Event event) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(mContext));
		params.put("calendar_id", String.valueOf(event.id));
		params.put("is_finish", String.valueOf(event.is_finish));

		mAQuery.ajax(HttpAddress.CALENDAR_V3_FINISH, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						if (status.getCode() == 200) {
							try {
								JSONObject jsonObject = new JSONObject(object);
								Log.i("zj", "EditEventActivity submit result = "
										+ object);
								// A code of 0 means the change was accepted; any other code is
								// passed to ShowServiceMessage for display.
								if (jsonObject.getInt("code") == 0) {

									// 当有一条日程被标记为完成时，要更新ui并且取消这条日程的提醒
									Intent intent = new Intent(
											EditEventActivity.ACTION_ALARM);
									intent.putExtra("event", event);
									// Intent matching ignores extras, so this PendingIntent
									// matches an alarm registered with the same action and request
									// code event.id, and cancel removes that alarm.
									PendingIntent pendingIntent = PendingIntent
											.getBroadcast(mContext, event.id,
													intent,
													PendingIntent.FLAG_UPDATE_CURRENT);
									mAlarmManager.cancel(pendingIntent);

									// Posting a bare Object reaches every bus handler declared for
									// Object, such as ScheduleListActivity.refreshData, which
									// reloads the list.
									BusProvider.getInstance().post(
											produceChangeEvent());
								} else {
									ShowServiceMessage.Show(mContext,
											jsonObject.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	@Produce
	public Object produceChangeEvent() {
		return new Object();
	}
}
