/*
 * Shows the bookings of one room in a DayFragment3 placed in a FrameLayout built in code. The
 * activity reads its extras into public fields, registers both the fragment and itself with the
 * shared CalendarController, and has the fragment load its data the first time it starts;
 * onDestroy undoes both registrations.
 */
package cn.com.pelrovio.projectk.act.meetingroom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import cn.com.pelrovio.projectk.act.schedule.CalendarController;
import cn.com.pelrovio.projectk.act.schedule.DayFragment3;

import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One room's bookings as a day timeline (DayFragment3). Extras as for meetingroom2's
 * MeetingRoomDetailActivity: "meeting_room_id" (String), "meeting_room" (name), optional "rooms"
 * and "scroll_to_millis" (seconds). Event 999 (bookings stored anew) redraws the day.
 */
public class MeetingRoomDetailActivity2 extends FragmentActivity implements CalendarController.EventHandler {

	public List<MeetingRoom> mRooms = new ArrayList<MeetingRoom>();
	public String meeting_name;
	public String meeting_room_id;
	public long mScrollToDateMillis;
	public List<MeetingDetail> mMeetingDetails = new ArrayList<MeetingDetail>();
	private DayFragment3 mFragment;
	private boolean mLoaded;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are read before super.onCreate, so these fields already hold their values
		// when super.onCreate reattaches fragments kept from an earlier instance.
		meeting_room_id = getIntent().getStringExtra("meeting_room_id");
		meeting_name = getIntent().getStringExtra("meeting_room");
		mScrollToDateMillis = getIntent().getLongExtra("scroll_to_millis", 0L);
		if (getIntent().getSerializableExtra("rooms") != null)
			mRooms = (List<MeetingRoom>) getIntent().getSerializableExtra("rooms");
		super.onCreate(savedInstanceState);
		FrameLayout holder = new FrameLayout(this);
		holder.setId(R.id.sched_day_holder);
		setContentView(holder);
		// After recreation the fragment manager has already restored the fragment into this
		// container id; looking it up first keeps a second DayFragment3 from being added.
		mFragment = (DayFragment3) getSupportFragmentManager().findFragmentById(R.id.sched_day_holder);
		if (mFragment == null) {
			mFragment = new DayFragment3(0L, 1);
			getSupportFragmentManager().beginTransaction().add(R.id.sched_day_holder, mFragment).commit();
		}
		CalendarController.getInstance(this).registerEventHandler(mFragment);
		CalendarController.getInstance(this).registerEventHandler(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// loadData runs once per activity instance; later onStart calls, such as returning from
		// another screen, keep the shown data.
		if (!mLoaded) {
			mLoaded = true;
			mFragment.loadData();
		}
	}

	@Override
	protected void onDestroy() {
		CalendarController.getInstance(this).deregisterEventHandler(mFragment);
		CalendarController.getInstance(this).deregisterEventHandler(this);
		super.onDestroy();
	}

	@Override
	public long getSupportedEventTypes() {
		return 999L;
	}

	@Override
	public void handleEvent(CalendarController.EventInfo event) {
		if (event.eventType == 999L)
			mFragment.eventsChanged();
	}

	@Override
	public void eventsChanged() {
		mFragment.eventsChanged();
	}
}
