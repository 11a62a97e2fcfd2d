/*
 * Lets the user set a title and a start and end time for one room booking and saves it to the
 * server. onCreate fills mStart and mEnd from the booking being changed, or from the clock for a
 * new one. The two click handlers change the times through EditEventActivity.pickDateTime and
 * redraw them through showTimes. save checks title and order, sends both times as epoch seconds,
 * and closes the screen only when the server answers code 0. The edit-event layout is reused with
 * its all-day and reminder parts hidden.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.schedule2.EditEventActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books a meeting room: a new booking for extras "room_name" + "room_id" (int or String), or
 * the booking in extra "meetingdetail" to change. Saving posts MEETING_ROOM_RESERVE, then
 * posts on the bus so the booking lists reload.
 */
public class CreateRoomActivity extends BaseActivity {

	private AQuery mAq;
	private String mRoomId;
	/**
	 * Stays 0 for a new booking; it is sent as room_reserve_id either way, so 0 is what the
	 * request carries when no existing booking is being changed.
	 */
	private int mReserveId;
	private final Calendar mStart = Calendar.getInstance();
	private final Calendar mEnd = Calendar.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sched_edit_event);
		mAq = new AQuery(this);
		String roomName = getIntent().getStringExtra("room_name");
		// room_id is read as a plain Object, so a caller passing an int and one passing a String
		// both end up as the same text in mRoomId.
		Object roomId = getIntent().getExtras() == null ? null : getIntent().getExtras().get("room_id");
		mRoomId = roomId == null ? null : String.valueOf(roomId);
		// A new booking starts at the next full hour: at 14:37 the minute is set to 0 and an hour
		// is added, giving 15:00 (seconds and milliseconds are kept).
		mStart.set(Calendar.MINUTE, 0);
		mStart.add(Calendar.HOUR_OF_DAY, 1);
		MeetingDetail detail = (MeetingDetail) getIntent().getSerializableExtra("meetingdetail");
		if (detail != null) {
			mReserveId = detail.id;
			mRoomId = String.valueOf(detail.meeting_room_id);
			roomName = detail.room_name;
			mAq.id(R.id.sched_edit_title).text(detail.title);
			// A start_time of 0 means the booking has no usable start, so the next-hour default
			// stays.
			if (detail.start_time != 0)
				mStart.setTimeInMillis(detail.start_time * 1000L);
		}
		// The stored end is used only when it lies after the stored start; otherwise the end is
		// start plus one hour (3600000 ms), so a stored 10:00 start with a 09:00 end is shown as
		// 10:00 to 11:00.
		mEnd.setTimeInMillis(detail != null && detail.end_time > detail.start_time ? detail.end_time * 1000L
				: mStart.getTimeInMillis() + 3600000L);
		setTitle(R.string.sched_reserve_room);
		mAq.id(R.id.sched_txt_room).text(roomName).visible();
		mAq.id(R.id.sched_chk_allday).gone();
		mAq.id(R.id.sched_remind_wrapper).gone();
		showTimes();
		mAq.id(R.id.sched_txt_start).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditEventActivity.pickDateTime(CreateRoomActivity.this, mStart, new Runnable() {
					@Override
					public void run() {
						// Moving the start to or past the end drags the end along to one hour
						// after the new start; the end picker has no such rule, which is why save
						// checks the order again.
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
				EditEventActivity.pickDateTime(CreateRoomActivity.this, mEnd, new Runnable() {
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
		mAq.id(R.id.sched_txt_start).text(EditEventActivity.format(mStart));
		mAq.id(R.id.sched_txt_end).text(EditEventActivity.format(mEnd));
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
		params.put("room_reserve_id", String.valueOf(mReserveId));
		params.put("meeting_room_id", mRoomId);
		params.put("title", title);
		// Calendar holds milliseconds and the server takes seconds, so each time is divided by
		// 1000 and the remainder dropped.
		params.put("start_time", String.valueOf(mStart.getTimeInMillis() / 1000L));
		params.put("end_time", String.valueOf(mEnd.getTimeInMillis() / 1000L));
		// The button stays disabled until the reply arrives, so a second tap can't send the same
		// booking twice; the callback enables it again on every outcome.
		mAq.id(R.id.sched_btn_save).enabled(false);
		mAq.ajax(HttpAddress.MEETING_ROOM_RESERVE, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String object, AjaxStatus status) {
				mAq.id(R.id.sched_btn_save).enabled(true);
				if (status.getCode() != 200 || object == null) {
					Toast.makeText(CreateRoomActivity.this, R.string.error_connect, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject json = new JSONObject(object);
					// On code 0 the bus is told before the screen closes; any other code is shown
					// as the server message for that code, and the screen stays open for another
					// try.
					if (json.getInt("code") == 0) {
						BusProvider.getInstance().post(new Object());
						finish();
					} else {
						ShowServiceMessage.Show(CreateRoomActivity.this, json.getString("code"));
					}
				} catch (JSONException e) {
					Toast.makeText(CreateRoomActivity.this, R.string.error_connect, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
