/*
 * Draws a scrollable 24-hour grid for mNumDays consecutive days, starting at mFirstJulianDay, and
 * overlays the bookings held in mEvents. reloadEvents asks the EventLoader for those days in the
 * background, keeps only this room's bookings and redraws; setSelected moves the shown range and
 * the selection. Touches go through a GestureDetector. A drag changes mScrollY, which onDraw
 * clamps. A tap maps the point to a day column and a minute, then selects that hour and any
 * booking covering it. A self-reposting runnable redraws once a minute so the current-time line
 * moves.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

/**
 * An hour grid (00:00-24:00) of numDays columns from the selected day, with the stored bookings
 * of one room drawn as coloured blocks. Drag scrolls the hours; a tap selects an hour slot or
 * the booking under the finger.
 */
public class DayView2 extends View {

	private static final int HOURS = 24;
	private final EventLoader mEventLoader;
	private final int mNumDays;
	private final String mRoomId;
	private final Time mBaseDate = new Time();
	/**
	 * Julian day of the leftmost column. Every day index used in drawing and hit-testing is an
	 * offset from it.
	 */
	private int mFirstJulianDay;
	/**
	 * Selected hour, 0 to 23. mBaseDate carries the selected day.
	 */
	private int mSelectionHour;
	/**
	 * Pixels scrolled down from 00:00. Any value can be stored here; onDraw clamps it to the range
	 * from 0 to the grid height minus the view height.
	 */
	private int mScrollY;
	private Event mSelectedEvent;
	private final List<Event> mEvents = new ArrayList<Event>();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mHourHeight;
	private final int mLabelWidth;
	private final GestureDetector mGesture;
	/**
	 * Redraws now and again every 60 seconds while posted. restartCurrentTimeUpdates starts it and
	 * cleanup stops it.
	 */
	private final Runnable mUpdateCurrentTime = new Runnable() {
		@Override
		public void run() {
			invalidate();
			postDelayed(this, 60000L);
		}
	};

	public DayView2(Context context, CalendarController controller, ViewSwitcher switcher, EventLoader eventLoader, int numDays,
			String meeting_room_id) {
		super(context);
		mEventLoader = eventLoader;
		// At least one column, so dayWidth never divides by zero.
		mNumDays = Math.max(1, numDays);
		mRoomId = meeting_room_id;
		float density = context.getResources().getDisplayMetrics().density;
		// 56 dp per hour converted to pixels. For example, density 2 gives 112 px per hour and a
		// 2688 px day.
		mHourHeight = (int) (56 * density);
		mLabelWidth = (int) (48 * density);
		mPaint.setTextSize(12 * density);
		mBaseDate.setToNow();
		mFirstJulianDay = julianDay(mBaseDate);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event is what lets the detector report the scroll and tap that
				// follow.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// dy is positive when the finger moves up, which brings later hours into view.
				mScrollY += (int) dy;
				invalidate();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Adding the scroll converts the tap's y from view coordinates to grid
				// coordinates.
				select(e.getX(), e.getY() + mScrollY);
				return true;
			}
		});
	}

	private static int julianDay(Time t) {
		return Time.getJulianDay(t.toMillis(true), t.gmtoff);
	}

	private float dayWidth() {
		return (getWidth() - mLabelWidth) / (float) mNumDays;
	}

	private void select(float x, float y) {
		// The column index is clamped to the shown days, so a tap on the hour labels counts as day
		// 0.
		int day = Math.min(mNumDays - 1, Math.max(0, (int) ((x - mLabelWidth) / dayWidth())));
		// Minutes from midnight at the tap point. For example, with 112 px per hour, y = 280 gives
		// minute 150 and hour 2.
		int minute = (int) (y * 60 / mHourHeight);
		mSelectionHour = Math.min(HOURS - 1, Math.max(0, minute / 60));
		mSelectedEvent = null;
		for (Event e : mEvents) {
			int jd = mFirstJulianDay + day;
			// Later matches overwrite earlier ones, so the last booking in list order covering the
			// tapped minute wins. All-day bookings match any minute of their days.
			if (e.startDay <= jd && e.endDay >= jd && (e.allDay || (startMinute(e, jd) <= minute && minute < endMinute(e, jd))))
				mSelectedEvent = e;
		}
		// mBaseDate moves to the tapped day and hour, and onDraw uses it to place the highlight.
		mBaseDate.setJulianDay(mFirstJulianDay + day);
		mBaseDate.hour = mSelectionHour;
		mBaseDate.normalize(true);
		invalidate();
	}

	private static int startMinute(Event e, int jd) {
		// On days after the start day a block begins at midnight, and on days before the end day
		// it runs to 24:00, so a multi-day booking fills its middle days.
		return e.allDay || jd != e.startDay ? 0 : e.startTime;
	}

	private static int endMinute(Event e, int jd) {
		return e.allDay || jd != e.endDay ? HOURS * 60 : e.endTime;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mGesture.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clamped here because the view height is only known after layout. When the view is taller
		// than the grid, the outer max pins the scroll to 0.
		mScrollY = Math.max(0, Math.min(mScrollY, HOURS * mHourHeight - getHeight()));
		canvas.save();
		canvas.translate(0, -mScrollY);
		float dayWidth = dayWidth();
		// The highlight is drawn only when the selected day falls inside the shown columns.
		int selected = julianDay(mBaseDate) - mFirstJulianDay;
		if (selected >= 0 && selected < mNumDays) {
			mPaint.setColor(Color.parseColor("#e3f2fd"));
			canvas.drawRect(mLabelWidth + selected * dayWidth, mSelectionHour * mHourHeight, mLabelWidth + (selected + 1) * dayWidth,
					(mSelectionHour + 1) * mHourHeight, mPaint);
		}
		for (int h = 0; h <= HOURS; h++) {
			mPaint.setColor(Color.parseColor("#dddddd"));
			canvas.drawLine(0, h * mHourHeight, getWidth(), h * mHourHeight, mPaint);
			if (h < HOURS) {
				mPaint.setColor(Color.parseColor("#666666"));
				canvas.drawText(String.format("%02d:00", h), 4, h * mHourHeight + mPaint.getTextSize(), mPaint);
			}
		}
		for (Event e : mEvents) {
			for (int d = 0; d < mNumDays; d++) {
				int jd = mFirstJulianDay + d;
				if (e.startDay > jd || e.endDay < jd)
					continue;
				float left = mLabelWidth + d * dayWidth + 2;
				float top = startMinute(e, jd) * mHourHeight / 60f;
				// Blocks are drawn at least a third of an hour tall so short bookings stay
				// visible. Hit-testing still uses the real minutes.
				float bottom = Math.max(top + mHourHeight / 3f, endMinute(e, jd) * mHourHeight / 60f);
				mPaint.setColor(e == mSelectedEvent ? Color.parseColor("#1e88e5") : e.color);
				canvas.drawRect(left, top + 1, left + dayWidth - 4, bottom - 1, mPaint);
				mPaint.setColor(Color.WHITE);
				// The title is cut with an ellipsis to fit the block width minus padding.
				CharSequence title = TextUtils.ellipsize(e.title == null ? "" : e.title, new android.text.TextPaint(mPaint), dayWidth - 12,
						TextUtils.TruncateAt.END);
				canvas.drawText(title.toString(), left + 4, top + mPaint.getTextSize() + 4, mPaint);
			}
		}
		Time now = new Time();
		now.setToNow();
		int today = julianDay(now) - mFirstJulianDay;
		if (today >= 0 && today < mNumDays) {
			// The current-time line uses the same minute-to-pixel scale as the blocks.
			float y = (now.hour * 60 + now.minute) * mHourHeight / 60f;
			mPaint.setColor(Color.RED);
			canvas.drawLine(mLabelWidth + today * dayWidth, y, mLabelWidth + (today + 1) * dayWidth, y, mPaint);
		}
		canvas.restore();
	}

	public void updateTitle() {
		setContentDescription(mBaseDate.format("%Y-%m-%d"));
	}

	public void setSelected(Time time, boolean ignoreTime, boolean animateToday) {
		mBaseDate.set(time);
		// The given time becomes the first shown day, so the range always starts at the selection.
		mFirstJulianDay = julianDay(mBaseDate);
		mSelectedEvent = null;
		// When ignoreTime is set, the previous selected hour and scroll position are kept.
		if (!ignoreTime) {
			mSelectionHour = time.hour;
			mScrollY = time.hour * mHourHeight;
		}
		mBaseDate.hour = mSelectionHour;
		invalidate();
	}

	public void handleOnResume() {
		mSelectedEvent = null;
		invalidate();
	}

	public void restartCurrentTimeUpdates() {
		removeCallbacks(mUpdateCurrentTime);
		post(mUpdateCurrentTime);
	}

	public void cleanup() {
		removeCallbacks(mUpdateCurrentTime);
	}

	/** The blocks are drawn without animation, so there is nothing to stop. */
	public void stopEventsAnimation() {
	}

	/** 0 when time's day is shown, below 0 before the shown days, above 0 after them. */
	public int compareToVisibleTimeRange(Time time) {
		int jd = julianDay(time);
		if (jd < mFirstJulianDay)
			return -1;
		// For example, with first day J and 3 days shown, J+2 returns 0 and J+3 returns 1.
		return jd >= mFirstJulianDay + mNumDays ? 1 : 0;
	}

	public void setFirstVisibleHour(int hour) {
		mScrollY = hour * mHourHeight;
		invalidate();
	}

	public int getFirstVisibleHour() {
		// Integer division: a partly scrolled hour counts as the hour at the top edge.
		return mScrollY / mHourHeight;
	}

	/** Reads this room's stored bookings of the shown days and redraws. */
	public void reloadEvents() {
		// Captured so that a result arriving after the shown range has moved is dropped.
		final int firstDay = mFirstJulianDay;
		final ArrayList<Event> loaded = new ArrayList<Event>();
		mEventLoader.loadEventsInBackground(mNumDays, loaded, firstDay, new Runnable() {
			@Override
			public void run() {
				if (firstDay != mFirstJulianDay)
					return;
				mEvents.clear();
				for (Event e : loaded) {
					// A null room id keeps every booking. Otherwise the int room id is compared as
					// text with mRoomId.
					if (mRoomId == null || String.valueOf(e.meeting_room_id).equals(mRoomId))
						mEvents.add(e);
				}
				invalidate();
			}
		});
	}

	public long getSelectedTimeInMillis() {
		// Works on a copy so mBaseDate is not changed. The result is the selected hour on the
		// hour.
		Time t = new Time(mBaseDate);
		t.hour = mSelectionHour;
		t.minute = 0;
		t.second = 0;
		return t.toMillis(true);
	}

	public void clearCachedEvents() {
		mEvents.clear();
		mSelectedEvent = null;
	}

	public Event getSelectedEvent() {
		return mSelectedEvent;
	}

	public boolean isEventSelected() {
		return mSelectedEvent != null;
	}

	/** A one-hour booking of this room at the selected hour. */
	public Event getNewEvent() {
		Event e = new Event();
		e.startMillis = getSelectedTimeInMillis();
		// One hour later in milliseconds. startTime and endTime give the same span in minutes, so
		// hour 9 gives 540 to 600.
		e.endMillis = e.startMillis + 3600000L;
		e.startDay = e.endDay = julianDay(mBaseDate);
		e.startTime = mSelectionHour * 60;
		e.endTime = e.startTime + 60;
		e.editable = true;
		if (mRoomId != null)
			e.meeting_room_id = Integer.parseInt(mRoomId);
		return e;
	}
}
