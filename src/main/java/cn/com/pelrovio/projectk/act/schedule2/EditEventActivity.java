/*
 * Edits one schedule entry held as two Calendars. onCreate seeds them from the event's epoch
 * seconds, and the start and end fields open a date-then-time picker. save checks the input, posts
 * the fields with the save button disabled until the answer, and on code 0 schedules the reminder,
 * posts on the bus and closes. setAlarm and format are static so other classes can reuse them.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one schedule entry (extra "event") for editing, or a new one when its id is 0 (only
 * start set). Saving posts CALENDAR_V3_SAVE, sets (or cancels) the event's reminder alarm, then
 * posts on the bus so the lists reload.
 */
public class EditEventActivity extends BaseActivity {

	/** Minutes before start for each entry of R.array.sched_remind_items. */
	static final int[] REMIND_MINUTES = { 0, 5, 15, 30, 60, 1440 };
	/** The reminder broadcast; ScheduleLayout cancels with the same action and request code (event id). */
	public static final String ACTION_ALARM = "com.pelrovio.alarm2";

	private AQuery mAq;
	private Event mEvent;
	private final Calendar mStart = Calendar.getInstance();
	private final Calendar mEnd = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sched_edit_event);
		mAq = new AQuery(this);
		mEvent = (Event) getIntent().getSerializableExtra("event");
		if (mEvent == null)
			mEvent = new Event();
		if (mEvent.start != 0)
			mStart.setTimeInMillis(mEvent.start * 1000L);
		// When the event has no end after its start, end becomes start plus one hour; a new event
		// opened now gets end = now + 3,600,000 ms.
		mEnd.setTimeInMillis(mEvent.end > mEvent.start ? mEvent.end * 1000L : mStart.getTimeInMillis() + 3600000L);
		setTitle(mEvent.id == 0 ? R.string.sched_new_event : R.string.sched_edit_event);
		mAq.id(R.id.sched_edit_title).text(mEvent.title == null ? "" : mEvent.title);
		mAq.id(R.id.sched_chk_allday).checked(mEvent.allDay);
		// Selects the spinner entry whose minutes equal the stored remind; a value outside the
		// table leaves the spinner on its default entry.
		for (int i = 0; i < REMIND_MINUTES.length; i++)
			if (REMIND_MINUTES[i] == mEvent.remind)
				((Spinner) findViewById(R.id.sched_spn_remind)).setSelection(i);
		showTimes();
		mAq.id(R.id.sched_txt_start).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDateTime(EditEventActivity.this, mStart, new Runnable() {
					@Override
					public void run() {
						// Moving start to or past end pushes end to one hour after the new start;
						// picking end has no such guard, and save rejects a bad pair instead.
						if (!mEnd.after(mStart))
							mEnd.setTimeInMillis(mStart.getTimeInMillis() + 3600000L);
						showTimes();
					}
				});
			}
		});
		mAq.id(R.id.sched_txt_end).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDateTime(EditEventActivity.this, mEnd, new Runnable() {
					@Override
					public void run() {
						showTimes();
					}
				});
			}
		});
		mAq.id(R.id.sched_btn_save).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void showTimes() {
		mAq.id(R.id.sched_txt_start).text(format(mStart));
		mAq.id(R.id.sched_txt_end).text(format(mEnd));
	}

	/**
	 * Builds a new formatter on each call; HH gives 24-hour hours, matching the 24-hour time
	 * picker.
	 */
	public static String format(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(c.getTime());
	}

	/** Asks for a date, then a time, writes them into c and runs onSet. */
	public static void pickDateTime(final Context context, final Calendar c, final Runnable onSet) {
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are 0-based like Calendar.MONTH, so they go in unchanged; the
				// time dialog opens only after a date is set and starts from c's current hour and
				// minute.
				c.set(year, month, day);
				new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hour, int minute) {
						c.set(Calendar.HOUR_OF_DAY, hour);
						c.set(Calendar.MINUTE, minute);
						// Seconds are cleared, and the millisecond part is dropped by the division
						// by 1000 at save, so stored times fall on whole minutes.
						c.set(Calendar.SECOND, 0);
						onSet.run();
					}
				}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private void save() {
		String title = mAq.id(R.id.sched_edit_title).getText().toString().trim();
		if (title.length() == 0) {
			Toast.makeText(this, R.string.sched_title_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!mEnd.after(mStart)) {
			Toast.makeText(this, R.string.sched_end_before_start, Toast.LENGTH_SHORT).show();
			return;
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		// Sends the existing id, which is 0 for a new entry; times go as whole epoch seconds.
		params.put("calendar_id", String.valueOf(mEvent.id));
		params.put("title", title);
		params.put("start", String.valueOf(mStart.getTimeInMillis() / 1000L));
		params.put("end", String.valueOf(mEnd.getTimeInMillis() / 1000L));
		params.put("allDay", mAq.id(R.id.sched_chk_allday).isChecked() ? "1" : "0");
		// The spinner position indexes REMIND_MINUTES, so position 2 sends "15".
		params.put("remind", String.valueOf(REMIND_MINUTES[((Spinner) findViewById(R.id.sched_spn_remind)).getSelectedItemPosition()]));
		// Stays disabled until the callback re-enables it, so one tap sends one request at a time.
		mAq.id(R.id.sched_btn_save).enabled(false);
		mAq.ajax(HttpAddress.CALENDAR_V3_SAVE, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				mAq.id(R.id.sched_btn_save).enabled(true);
				if (status.getCode() != 200 || object == null) {
					Toast.makeText(EditEventActivity.this, R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(object);
					if (json.getInt("code") == 0) {
						// The alarm uses the event parsed from the answer's data rather than
						// mEvent, so its request code is whatever id that answer holds.
						setAlarm(EditEventActivity.this, new Gson().fromJson(json.getString("data"), Event.class));
						BusProvider.getInstance().post(new Object());
						finish();
					} else {
						ShowServiceMessage.Show(EditEventActivity.this, json.getString("code"));
					}
				} catch (JSONException e) {
					Toast.makeText(EditEventActivity.this, R.string.error_connect, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/** Sets the event's reminder at start - remind minutes, or cancels it when there is none to come. */
	static void setAlarm(Context context, Event event) {
		Intent intent = new Intent(ACTION_ALARM);
		intent.putExtra("event", event);
		// The request code is the event id, and extras don't count when Android matches
		// PendingIntents, so each event has one alarm slot: re-saving updates its extra, and
		// cancel finds the same alarm.
		PendingIntent pending = PendingIntent.getBroadcast(context, event.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarms = BaseApplication.getInstance().getAlarmManager();
		// Alarm time in ms: start 1,000,000 s with remind 15 gives 1,000,000,000 - 900,000 =
		// 999,100,000.
		long at = event.start * 1000L - event.remind * 60000L;
		// Only a positive remind on an unfinished event whose time is still ahead is scheduled;
		// otherwise any alarm already set for this id is cancelled.
		if (event.remind > 0 && event.is_finish == 0 && at > System.currentTimeMillis())
			alarms.set(AlarmManager.RTC_WAKEUP, at, pending);
		else
			alarms.cancel(pending);
	}
}
