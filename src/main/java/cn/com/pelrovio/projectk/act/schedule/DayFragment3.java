/*
 * Shows one meeting room's schedule: a swipeable strip of week rows across the top and a
 * ViewSwitcher of two DayView2 day views below. It shares state with the host
 * MeetingRoomDetailActivity2, reading and writing its room list, room id and name, meeting details
 * and scroll-to date. loadData posts the selected day, turns the reply into Event rows in the
 * local store, then moves the day view to mSelectedDay. onCreate must run before onCreateView,
 * because setFactory builds the day views with the animations and event loader made there.
 * onResume starts the loader thread and onPause stops it.
 */
package cn.com.pelrovio.projectk.act.schedule;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.clocking.InfiniteViewPager;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.CreateRoomActivity;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoom;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoomDetailActivity2;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DisplayUtil;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.selnetor.meeting.R;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import hirondelle.date4j.DateTime;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is silenced because of the two-argument constructor; when the platform recreates
 * a fragment it uses the no-argument constructor, so mNumDays and the passed time are not restored
 * then.
 */
@SuppressLint("ValidFragment")
public class DayFragment3 extends Fragment implements CalendarController.EventHandler, ViewSwitcher.ViewFactory {

	private InfiniteViewPager mWeekPager;
	/**
	 * Holds the last page given to onPageSelected; the next selected page is compared with it to
	 * tell the swipe direction.
	 */
	private int mTopPagerCurrentPage = InfiniteViewPager.OFFSET;
	private WeekViewPagerAdapter mWeekViewAdapter;

	private View mHeader;
	/**
	 * Written by onSaveInstanceState only when a selected time exists (not -1).
	 */
	protected static final String BUNDLE_KEY_RESTORE_TIME = "key_restore_time";

	protected ViewSwitcher mViewSwitcher;
	EventLoader mEventLoader;
	protected ProgressBar mProgressBar;
	protected Animation mInAnimationForward;
	protected Animation mOutAnimationForward;
	protected Animation mInAnimationBackward;
	protected Animation mOutAnimationBackward;
	/**
	 * Set only by the two-argument constructor and 0 otherwise; passed to every DayView2 made in
	 * makeView.
	 */
	private int mNumDays;
	/**
	 * Both views made by makeView get this same id.
	 */
	private static final int VIEW_ID = 1;
	private LinearLayout mHeaderRow;
	private LinearLayout mDayRow;
	/**
	 * The four reusable week-row views; pager positions map onto them by position modulo the list
	 * size.
	 */
	private ArrayList<View> mDayViews = new ArrayList<View>();
	private Calendar mCalendar = Calendar.getInstance();
	private TextView mHeadTitle;
	private ImageButton mHeadLeftImg;
	private ImageButton mNewEvent;
	/**
	 * The day the lower view shows and loadData sends; set by the constructors, the host's scroll
	 * date, the today button and OnWeekViewClickListener, and its hour is replaced by
	 * setScollHeight.
	 */
	public Time mSelectedDay = new Time();
	/**
	 * Set to now once in onCreate; only the today button reads it.
	 */
	private Time mToday = new Time();
	/**
	 * Replaced in onCreate by the host's own list reference, so the popup shows whatever the host
	 * list holds.
	 */
	public List<MeetingRoom> mRooms = new ArrayList<MeetingRoom>();
	/**
	 * Turns a calendar date into a day number for Event.startDay and endDay.
	 */
	private JDCalculator mJD = new JDCalculator();
	private PopupWindow mPopupWindow;
	private View mView;
	private ObjectAnimator mRotateAnimator;
	private ImageView mImgArrow;
	private DateTime mTime;
	private ImageView mImgToday;
	/**
	 * When true, the idle step of the pager listener marks the edge cell on the swipe side and
	 * leaves the date text alone; it is reset to false after each settled page change.
	 */
	private boolean mTopPagerIsAutoScroll;
	private DateTime mDateTimeToday;
	/**
	 * The one visible selection marker in the week strip; each new selection hides the previous
	 * marker before showing its own.
	 */
	private View mCurrentIndicator;
	public TextView mTxtSelectDate;
	private static final String yyyymmdd = "YYYY-MM-D";
	/**
	 * Built from a tapped or swiped-to cell's tag; only the date text reads it, and mSelectedDay
	 * is not changed with it.
	 */
	private DateTime mCurrentSelectedDate;

	/**
	 * mNumDays stays 0 with this constructor.
	 */
	public DayFragment3() {
		mSelectedDay.setToNow();
	}

	/**
	 * A timeMillis of 0 means start on the current moment instead of a given time.
	 */
	public DayFragment3(long timeMillis, int numOfDays) {
		 mNumDays = numOfDays;
		 if (timeMillis == 0) {
		 mSelectedDay.setToNow();
		 } else {
		 mSelectedDay.set(timeMillis);
		 }
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		Context context = getActivity();
		// Casting requires the host to be MeetingRoomDetailActivity2; any other activity throws
		// ClassCastException here.
		this.mRooms = ((MeetingRoomDetailActivity2) getActivity()).mRooms;
		this.mInAnimationForward = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
		this.mOutAnimationForward = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);

		this.mInAnimationBackward = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
		this.mOutAnimationBackward = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
		// Created here, before onCreateView, because makeView passes it to each DayView2 as soon
		// as setFactory runs.
		this.mEventLoader = new EventLoader(context);

		this.mToday.setToNow();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.day_fragment3, null);
		mWeekPager = (InfiniteViewPager) mView.findViewById(R.id.week_pager);
		this.mViewSwitcher = (ViewSwitcher) mView.findViewById(R.id.switcher);
		this.mImgToday = (ImageView) mView.findViewById(R.id.img_today);
		this.mTxtSelectDate = (TextView) mView.findViewById(R.id.txt_month_title);

		// ViewSwitcher.setFactory calls makeView twice right away to fill both children, so the
		// host's meeting_room_id and mEventLoader must already be set.
		this.mViewSwitcher.setFactory(this);
		this.mViewSwitcher.getCurrentView().requestFocus();

		((DayView2) this.mViewSwitcher.getCurrentView()).updateTitle();
		this.mHeader = mView.findViewById(R.id.clocking_head_arrow_wrapper);
		this.mHeadTitle = (TextView) mView.findViewById(R.id.head_title);
		this.mImgArrow = (ImageView) mView.findViewById(R.id.clocking_head_arrow);
		this.mHeadLeftImg = (ImageButton) mView.findViewById(R.id.head_imgbtn_left);
		this.mNewEvent = (ImageButton) mView.findViewById(R.id.new_event);

		this.mHeadTitle.setText(((MeetingRoomDetailActivity2) getActivity()).meeting_name);
		this.mHeadLeftImg.setOnClickListener(new OnClick());
		this.mNewEvent.setOnClickListener(new OnClick());
		this.mHeader.setOnClickListener(new OnClick());
		this.mImgToday.setOnClickListener(new OnClick());
		this.mTxtSelectDate.setText(this.mSelectedDay.format("%Y-%m-%d"));
		// The host keeps this date in seconds, so it is multiplied by 1000; a non-zero value
		// overrides the day set by the constructor.
		if (((MeetingRoomDetailActivity2) getActivity()).mScrollToDateMillis != 0L) {
			this.mSelectedDay.set(((MeetingRoomDetailActivity2) getActivity()).mScrollToDateMillis * 1000L);
			this.mTxtSelectDate.setText(this.mSelectedDay.format("%Y-%m-%d"));
		}
		this.initHeadview();
		this.initWeekPager();
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void rotateArrow() {
		Bitmap bitmap = ((BitmapDrawable) null).getBitmap();
		Matrix matrix = new Matrix();
		float rotation = -180;
		matrix.postRotate(rotation);

		Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@SuppressWarnings("deprecation")
	public void rotateImg() {
		// Turns the arrow from 0 to -180 degrees over 200 ms; the popup's dismiss listener
		// reverses the same animator, turning it back.
		this.mRotateAnimator = ObjectAnimator.ofFloat(this.mImgArrow, "rotation", new float[] { 0.0f, -180.0f });
		this.mRotateAnimator.setDuration(200L);
		this.mRotateAnimator.start();
	}

	private void showPopWindow() {
		// The popup is built on first use only and reused; its adapter reads mRooms on each show,
		// so room changes still appear.
		if (this.mPopupWindow == null) {
			ListView mPopListView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.schedule_auth_members_layout, null);
			mPopListView.setAdapter(this.popupListAdapter);
			mPopListView.setOnItemClickListener(this.onItemClickListener);
			mPopListView.measure(0, 0);
			this.mPopupWindow = new PopupWindow(getActivity());
			this.mPopupWindow.setContentView(mPopListView);
			// A fixed width of 140 dp lets getWidth return a known value for the centring offset
			// below before the popup is laid out.
			this.mPopupWindow.setWidth(DisplayUtil.dip2px(getActivity(), 140.0f));
			this.mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			this.mPopupWindow.setOutsideTouchable(true);
			this.mPopupWindow.setFocusable(true);
			// A background drawable is set so that taps outside the popup dismiss it on older
			// platform versions.
			this.mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			this.mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Safe to reverse only because the header click calls rotateImg before the
					// popup is first shown.
					DayFragment3.this.mRotateAnimator.reverse();
				}
			});
		}
		// Example offset: header 720 px, popup 140 dp at density 2 = 280 px, so x = 360 - 140 =
		// 220 px.
		this.mPopupWindow.setAnimationStyle(R.style.popupwindow_anim);
		// Centred under the header that was tapped.
		this.mPopupWindow.showAsDropDown(this.mHeader, this.mHeader.getWidth() / 2 - this.mPopupWindow.getWidth() / 2, 0);
	}

	/**
	 * One stateless listener class serves all four header buttons and dispatches on the view id.
	 */
	private class OnClick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.head_imgbtn_left:
				getActivity().finish();
				break;

			case R.id.clocking_head_arrow_wrapper:
				// With no rooms the header neither turns the arrow nor opens the popup.
				if (DayFragment3.this.mRooms != null && DayFragment3.this.mRooms.size() != 0) {
					DayFragment3.this.rotateImg();
					DayFragment3.this.showPopWindow();
				}

				break;
			case R.id.new_event:
				Intent i = new Intent(DayFragment3.this.getActivity(), CreateRoomActivity.class);
				i.putExtra("room_name", ((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).meeting_name);
				// The host stores the room id as text; a non-numeric value throws
				// NumberFormatException here.
				i.putExtra("room_id", Integer.parseInt(((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).meeting_room_id));
				startActivity(i);
				break;
			case R.id.img_today:
				// Returns to the date captured in onCreate, rebuilds the week strip and reloads
				// that day's meetings behind a progress dialog.
				DayFragment3.this.mSelectedDay.set(DayFragment3.this.mToday.toMillis(true));
				DayFragment3.this.mTxtSelectDate.setText(DayFragment3.this.mSelectedDay.format("%Y-%m-%d"));
				DayFragment3.this.initWeekPager();
				ProgressDialogUtils.showProgress("加载中...", false, DayFragment3.this.getActivity());
				DayFragment3.this.loadData();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a fresh row for each call without reusing convertView; the count tracks mRooms at
	 * each refresh.
	 */
	private BaseAdapter popupListAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return DayFragment3.this.mRooms.size();
		}

		@Override
		public Object getItem(int pos) {
			return DayFragment3.this.mRooms.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(DayFragment3.this.getActivity()).inflate(R.layout.popup_item_members_layout, null);
			TextView text = (TextView) view.findViewById(R.id.popup_item_title);
			text.setText(DayFragment3.this.mRooms.get(pos).getRoom_name());

			return view;
		}
	};

	/**
	 * Choosing a room writes its id and name into the host, then sends the controller event 999
	 * for listeners to react.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DayFragment3.this.mPopupWindow.dismiss();
			((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).meeting_room_id = String
					.valueOf(DayFragment3.this.mRooms.get(position).getMeeting_room_id());
			((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).meeting_name = DayFragment3.this.mRooms.get(position)
					.getRoom_name();
			// Event 999 is also sent after each successful load; handleEvent in this class only
			// acts on types 32 and 128.
			CalendarController.getInstance(DayFragment3.this.getActivity()).sendEvent(this, 999, null, null, 0, 0);
		}
	};

	private void initHeadview() {
		this.mHeaderRow = (LinearLayout) this.mView.findViewById(R.id.week_container);
		this.mDayRow = (LinearLayout) this.mView.findViewById(R.id.day_container);
		DateFormatSymbols s = new DateFormatSymbols();
		// getShortWeekdays is indexed by Calendar day constants 1 (Sunday) to 7 with index 0
		// empty, so the loop runs 1..7 and the labels start on Sunday like the day cells.
		String[] weeks = s.getShortWeekdays();
		for (/** 从 星期天开始 **/
		int i = 1; i <= 7; i++) {
			TextView tv = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.cell_header, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			tv.setTextSize(12.0f);

			tv.setText(weeks[i]);
			params.weight = 1;
			// Equal weights split the row into seven columns with 1 dp on each side of every
			// label.
			params.setMargins(DisplayUtil.dip2px(getActivity(), 1), 0, DisplayUtil.dip2px(getActivity(), 1), 0);
			this.mHeaderRow.addView(tv, params);
		}
	}

	/**
	 * Clears all cached events first, then posts the token and selected day; a failed delete is
	 * only logged, and a failed or empty reply leaves the store empty.
	 */
	public void loadData() {
		try {
			DbHelper.deleteAllEvent(BaseApplication.getInstance().mSchedulUtils);
		} catch (DbException e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
		params.addBodyParameter("today", this.mSelectedDay.format("%Y-%m-%d"));
		BaseApplication.getInstance().getHttpUtils().send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_DETAIL, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String msg) {
				ProgressDialogUtils.hideProgress();
				// The reply can come after the screen is left, when there is no activity any more.
				if (DayFragment3.this.getActivity() == null)
					return;
				Toast.makeText(DayFragment3.this.getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The progress dialog is hidden one second after any reply, even when the activity
				// is gone or the reply holds an error.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						ProgressDialogUtils.hideProgress();
					}
				}, 1000L);
				if (DayFragment3.this.getActivity() == null)
					return;
				// Any HTTP status other than 200 is shown as a connection error without reading
				// the body.
				int status = response.statusCode;
				if (status != 200) {
					Toast.makeText(DayFragment3.this.getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
				} else {
					try {
						JSONObject root = new JSONObject(response.result);
						// A non-zero code is passed on as text to ShowServiceMessage; only code 0
						// reads the data.
						int code = root.getInt("code");
						if (code != 0) {
							ShowServiceMessage.Show(DayFragment3.this.getActivity(), root.getString("code"));
						} else {
							((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).mMeetingDetails = MeetingDetail.json2List(root
									.getString("data"));
							// Events are stored and the hour is set only for a non-empty list;
							// goToZJ runs in either case.
							if ((((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).mMeetingDetails != null)
									&& (((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).mMeetingDetails.size() != 0)) {
								updateData();
								DayFragment3.this.setScollHeight();
							}
							// setScollHeight runs first, so mSelectedDay already carries the first
							// meeting's start hour when it is passed here.
							DayFragment3.this.goToZJ(DayFragment3.this.mSelectedDay, false, false);
							CalendarController.getInstance(DayFragment3.this.getActivity()).sendEvent(this, 999, null, null, 0, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Converts each MeetingDetail of the host into an Event and stores them all in one
			// call.
			private void updateData() {
				List<Event> events = new ArrayList<Event>();
				for (int i = 0; i < ((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).mMeetingDetails.size(); i++) {
					MeetingDetail meetingDetail = ((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).mMeetingDetails.get(i);
					Time startTime = new Time();
					Time endTime = new Time();
					// The server sends times in seconds, hence the factor of 1000.
					startTime.set(meetingDetail.start_time * 1000L);
					endTime.set(meetingDetail.end_time * 1000L);
					Event event = new Event();
					event.id = meetingDetail.id;
					event.allDay = meetingDetail.allDay;
					// An id of 0 marks the meeting as not editable.
					event.editable = (meetingDetail.id == 0) ? false : true;
					event.title = meetingDetail.title;
					event.meeting_room_id = meetingDetail.meeting_room_id;
					if ((meetingDetail.className != null) && meetingDetail.className.equals("mine")) { // 你的日程
						event.color = Color.parseColor("#f89757");
					} else { // 参与后的日程
						event.color = Color.parseColor("#4dc885");
					}
					event.startMillis = startTime.toMillis(true);
					event.endMillis = endTime.toMillis(true);
					// Minutes since midnight: a meeting from 09:30 to 11:00 gives startTime 570
					// and endTime 660.
					event.startTime = startTime.hour * 60 + startTime.minute;
					event.endTime = endTime.hour * 60 + endTime.minute;
					// Time.month counts from 0, so 1 is added before the day number is worked out;
					// a meeting crossing midnight gets an endDay one above its startDay.
					event.startDay = (int) DayFragment3.this.mJD.getJDN(startTime.year, startTime.month + 1, startTime.monthDay, false, false);
					event.endDay = (int) DayFragment3.this.mJD.getJDN(endTime.year, endTime.month + 1, endTime.monthDay, false, false);
					events.add(event);
				}
				// Nothing is written when the reply held no meetings.
				if (events.size() != 0)
					try {
						DbHelper.saveOrUpdateData2Db(BaseApplication.getInstance().mSchedulUtils, events);
					} catch (DbException e) {
						e.printStackTrace();
					}
			}
		});
	}

	/**
	 * Builds four rows from the current date, not from mSelectedDay. Rows 0 to 2 are this week,
	 * next week and the week after, because initDayViewPager leaves mTime on the next Sunday; row
	 * 3 is reset to last week. A new adapter is set on every call.
	 */
	public void initWeekPager() {
		// The rows of an earlier call (the today button) are dropped, so four rows stay.
		mDayViews.clear();
		mTime = DateTime.today(TimeZone.getDefault());
		this.mDateTimeToday = DateTime.today(TimeZone.getDefault());
		for (int i = 0; i < 4; i++) {
			// The fourth row restarts seven days before today, so the week before the current one
			// is ready for a swipe back.
			if (i == 3) {
				mTime = DateTime.today(TimeZone.getDefault()).minusDays(7);
			}

			LinearLayout dayViewRowContainer = initDayViewPager();

			mDayViews.add(dayViewRowContainer);
		}

		mWeekViewAdapter = new WeekViewPagerAdapter();

		mWeekPager.setAdapter(mWeekViewAdapter);
		mWeekPager.setOnPageChangeListener(topPageChangeListener);
	}

	/**
	 * onPageSelected refills the row ahead in the swipe direction and records the page.
	 * onPageScrollStateChanged then moves the selection marker when the pager settles, but only
	 * after a page change.
	 */
	private ViewPager.OnPageChangeListener topPageChangeListener = new ViewPager.OnPageChangeListener() {

		private DateTime mDateTime = DateTime.today(TimeZone.getDefault());
		private String swipe;
		private LinearLayout instantiateDayRow;
		private LinearLayout currentDayRow;
		private boolean isSwipe;

		@Override
		public void onPageScrollStateChanged(int state) {
			// isSwipe is set only by onPageSelected, so a drag that falls back to the same page
			// changes nothing.
			if ((state == ViewPager.SCROLL_STATE_IDLE) && this.isSwipe) {
				Log.i("zj", "onPageScrollStateChanged 111111111");
				if (!DayFragment3.this.mTopPagerIsAutoScroll) {// 手动
					if (DayFragment3.this.mCurrentIndicator != null)
						DayFragment3.this.mCurrentIndicator.setVisibility(View.INVISIBLE);
					// After a manual swipe the first cell (Sunday) of the new row is selected and
					// its date shown.
					View cell = this.currentDayRow.getChildAt(0);
					DayFragment3.this.mCurrentIndicator = cell.findViewById(R.id.indicator);
					DayFragment3.this.mCurrentIndicator.setVisibility(View.VISIBLE);
					DayFragment3.this.mCurrentSelectedDate = new DateTime(cell.getTag().toString());
					DayFragment3.this.mTxtSelectDate.setText(DayFragment3.this.mCurrentSelectedDate.format(DayFragment3.yyyymmdd));
				} else {
					Log.i("zj", "onPageScrollStateChanged 2222222222");
					if (DayFragment3.this.mCurrentIndicator != null)
						DayFragment3.this.mCurrentIndicator.setVisibility(View.INVISIBLE);
					View cell;
					// When the swipe was automatic, a move to earlier weeks marks the last cell
					// and a move to later weeks marks the first.
					if (this.swipe.equals("left")) {
						cell = this.currentDayRow.getChildAt(this.currentDayRow.getChildCount() - 1);
					} else {
						cell = this.currentDayRow.getChildAt(0);
					}
					DayFragment3.this.mCurrentIndicator = cell.findViewById(R.id.indicator);
					DayFragment3.this.mCurrentIndicator.setVisibility(View.VISIBLE);
				}
				DayFragment3.this.mTopPagerIsAutoScroll = false;
			}
			// Cleared on every state change, so the idle step acts only if onPageSelected ran
			// since the previous change.
			this.isSwipe = false;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			Log.i("zj", "onPageSelected ====> " + position);
			// Example: page 1002 with four rows maps to row 1002 % 4 = 2.
			int realPos = position % DayFragment3.this.mDayViews.size();
			this.currentDayRow = ((LinearLayout) DayFragment3.this.mDayViews.get(realPos));
			int instantiatePos;

			// A smaller page than the last one means a move to earlier weeks. Example: from 1002
			// to 1001 the row to refill is 1000 % 4 = 0, dated the current row's Sunday minus
			// seven days.
			if (DayFragment3.this.mTopPagerCurrentPage > position) {
				this.swipe = "left";
				instantiatePos = (position - 1) % DayFragment3.this.mDayViews.size();
				this.mDateTime = new DateTime(this.currentDayRow.getTag().toString()).minusDays(7);
			} else {
				this.swipe = "right";
				instantiatePos = (position + 1) % DayFragment3.this.mDayViews.size();
				this.mDateTime = new DateTime(this.currentDayRow.getTag().toString()).plusDays(7);
			}

			this.instantiateDayRow = ((LinearLayout) DayFragment3.this.mDayViews.get(instantiatePos));
			// Every row tag is a Sunday, so the week-start alignment below normally leaves this
			// date unchanged.
			this.instantiateDayRow.setTag(this.mDateTime.format("YYYY-MM-DD"));
			int todayDayOfWeek = this.mDateTime.getWeekDay();

			// date4j numbers Sunday as 1. Example: a Wednesday (4) gives -3, so the date moves
			// back three days to Sunday.
			int dif = 1 - todayDayOfWeek;
			if (dif > 0) {
				this.mDateTime = this.mDateTime.plusDays(Math.abs(dif));
			} else if (dif < 0) {
				this.mDateTime = this.mDateTime.minusDays(Math.abs(dif));
			}
			// Rewrites each cell's tag, day-of-month text and today colour; the selection markers
			// are left as they are.
			for (int j = 0; j < this.instantiateDayRow.getChildCount(); j++) {
				LinearLayout dayCell = (LinearLayout) this.instantiateDayRow.getChildAt(j);
				TextView txtDayCell = (TextView) dayCell.findViewById(R.id.day);
				dayCell.setTag(this.mDateTime.format("YYYY-MM-DD"));
				txtDayCell.setText(this.mDateTime.format("D"));
				boolean isToday = (this.mDateTime.getYear().equals(DayFragment3.this.mDateTimeToday.getYear())) && (this.mDateTime.getMonth().equals(DayFragment3.this.mDateTimeToday.getMonth())) && (this.mDateTime.getDay().equals(DayFragment3.this.mDateTimeToday.getDay()));

				if (isToday) {
					txtDayCell.setTextColor(Color.parseColor("#ff549A1F"));
				} else {
					txtDayCell.setTextColor(Color.parseColor("#ff333333"));
				}

				this.mDateTime = this.mDateTime.plusDays(1);
			}
			// Stored for the next direction check; isSwipe lets the coming idle state move the
			// marker.
			DayFragment3.this.mTopPagerCurrentPage = position;
			this.isSwipe = true;
		}
	};

	/**
	 * Reads mTime and moves it forward; it aligns mTime to that week's Sunday, fills seven cells
	 * and leaves mTime on the next Sunday. Example: a Thursday (5) moves back 4 days first.
	 * initWeekPager relies on this carry-over between calls.
	 */
	private LinearLayout initDayViewPager() {
		int todayDayOfWeek = this.mTime.getWeekDay();
		this.mCalendar.add(Calendar.DATE, 1 - todayDayOfWeek);
		int dif = 1 - todayDayOfWeek;
		if (dif > 0) {
			this.mTime = this.mTime.plusDays(Math.abs(dif));
		} else if (dif < 0) {
			this.mTime = this.mTime.minusDays(Math.abs(dif));
		}
		LinearLayout dayViewRowContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.dayview_row, null);
		// The row's Sunday as YYYY-MM-DD; onPageSelected parses this tag back with new DateTime,
		// so it must stay in a format DateTime can parse.
		dayViewRowContainer.setTag(this.mTime.format("YYYY-MM-DD"));
		for (int i = 0; i < 7; i++) {
			boolean isToday = (this.mTime.getYear().equals(this.mDateTimeToday.getYear())) && (this.mTime.getMonth().equals(this.mDateTimeToday.getMonth())) && (this.mTime.getDay().equals(this.mDateTimeToday.getDay()));

			LinearLayout dayView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.main_schedule_week_item, null);
			TextView textView = (TextView) dayView.findViewById(R.id.day);
			View indicator = dayView.findViewById(R.id.indicator);
			// Cell tags carry the date string that the cell click listener and the pager's idle
			// step read back.
			dayView.setTag(this.mTime.format("YYYY-MM-DD"));
			dayView.setOnClickListener(new OnDayCellClickListener());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			// Both branches hide the marker and set a white background; they differ only in text
			// colour.
			if (isToday) {
				textView.setTextColor(Color.parseColor("#ff549a1f"));
				textView.setBackgroundColor(Color.WHITE);
				indicator.setVisibility(View.INVISIBLE);
			} else {
				textView.setTextColor(Color.parseColor("#ff333333"));
				textView.setBackgroundColor(Color.WHITE);
				indicator.setVisibility(View.INVISIBLE);

			}

			textView.setText(this.mTime.format("D"));
			dayViewRowContainer.addView(dayView, params);
			this.mTime = this.mTime.plusDays(1);
		}

		return dayViewRowContainer;
	}

	/**
	 * Moves the single marker to the tapped cell and shows its date; it neither reloads meetings
	 * nor changes mSelectedDay.
	 */
	class OnDayCellClickListener implements View.OnClickListener {

		@Override
		public void onClick(View dayCell) {
			if (DayFragment3.this.mCurrentIndicator != null)
				DayFragment3.this.mCurrentIndicator.setVisibility(View.INVISIBLE);
			DayFragment3.this.mCurrentIndicator = dayCell.findViewById(R.id.indicator);
			String selectedDate = dayCell.getTag().toString();

			DayFragment3.this.mCurrentIndicator.setVisibility(View.VISIBLE);
			DayFragment3.this.mCurrentSelectedDate = new DateTime(selectedDate);
			DayFragment3.this.mTxtSelectDate.setText(DayFragment3.this.mCurrentSelectedDate.format(DayFragment3.yyyymmdd));
		}

	}

	/**
	 * Expects the view tag to hold epoch milliseconds as decimal text, then rebuilds the strip and
	 * reloads like the today button.
	 */
	private class OnWeekViewClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			long timeMillis = Long.parseLong(v.getTag().toString());
			DayFragment3.this.mSelectedDay.set(timeMillis);
			DayFragment3.this.mTxtSelectDate.setText(DayFragment3.this.mSelectedDay.format("%Y-%m-%d"));
			DayFragment3.this.initWeekPager();
			ProgressDialogUtils.showProgress("加载中...", false, DayFragment3.this.getActivity());
			DayFragment3.this.loadData();
		}
	}

	/**
	 * Reports Integer.MAX_VALUE pages but serves only the four row views, picking one by position
	 * modulo four. A row must be removed in destroyItem before the same view can be added again.
	 */
	private class WeekViewPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View view, int position, Object object) {
			int realPos = position % DayFragment3.this.mDayViews.size();
			((ViewPager) view).removeView(DayFragment3.this.mDayViews.get(realPos));
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		/**
		 * Adds and returns the row view itself, which isViewFromObject compares by identity.
		 */
		@Override
		public Object instantiateItem(View view, int position) {
			// 向布局容器中添加View
			int realPos = position % DayFragment3.this.mDayViews.size();
			((ViewPager) view).addView(DayFragment3.this.mDayViews.get(realPos));
			return DayFragment3.this.mDayViews.get(realPos);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Runs once for each of the switcher's two children. The time-zone update comes first so
	 * mSelectedDay is normalised before the view copies it, and each view keeps the host's room id
	 * from the moment it was made.
	 */
	@Override
	public View makeView() {
		this.mTZUpdater.run();
		String meeting_room_id = ((MeetingRoomDetailActivity2) getActivity()).meeting_room_id;
		DayView2 view = new DayView2(getActivity(), CalendarController.getInstance(getActivity()), this.mViewSwitcher, this.mEventLoader, this.mNumDays, meeting_room_id);

		view.setId(VIEW_ID);
		view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		view.setSelected(this.mSelectedDay, false, false);
		return view;
	}

	/**
	 * Only acts while the fragment is attached. It passes itself to Utils.getTimeZone as the
	 * callback, then normalises mSelectedDay in the returned zone.
	 */
	private final Runnable mTZUpdater = new Runnable() {

		public void run() {
			if (DayFragment3.this.isAdded()) {
				String tz = Utils.getTimeZone(DayFragment3.this.getActivity(), this);
				DayFragment3.this.mSelectedDay.timezone = tz;
				DayFragment3.this.mSelectedDay.normalize(true);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		resumeDoEvent();
	}

	/**
	 * Starts the loader thread before eventsChanged asks the current view to reload; both views
	 * then resume their current-time updates.
	 */
	public void resumeDoEvent() {
		this.mEventLoader.startBackgroundThread();
		this.mTZUpdater.run();
		eventsChanged();
		DayView2 view = (DayView2) this.mViewSwitcher.getCurrentView();
		view.handleOnResume();
		view.restartCurrentTimeUpdates();
		view = (DayView2) this.mViewSwitcher.getNextView();
		view.handleOnResume();
		view.restartCurrentTimeUpdates();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// -1 means there is no current day view, so nothing is stored.
		long time = getSelectedTimeInMillis();
		if (time != -1) {
			outState.putLong(BUNDLE_KEY_RESTORE_TIME, time);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleans up both day views and then stops the loader thread started in resumeDoEvent.
		DayView2 view = (DayView2) this.mViewSwitcher.getCurrentView();
		view.cleanup();
		view = (DayView2) this.mViewSwitcher.getNextView();
		view.cleanup();

		this.mEventLoader.stopBackgroundThread();
		view.stopEventsAnimation();
		((DayView2) this.mViewSwitcher.getNextView()).stopEventsAnimation();
	}

	void startProgressSpinner() {
		this.mProgressBar.setVisibility(View.VISIBLE);
	}

	void stopProgressSpinner() {
		this.mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * If the current view's visible range holds the time (diff 0), it only moves the selection.
	 * Otherwise a positive diff picks the forward slide and a negative one the backward slide, and
	 * the other view is loaded and shown.
	 */
	public void goToZJ(Time goToTime, boolean ignoreTime, boolean animateToday) {
		if (this.mViewSwitcher == null) {
			this.mSelectedDay.set(goToTime);
			return;
		}
		DayView2 currentView = (DayView2) this.mViewSwitcher.getCurrentView();
		int diff = currentView.compareToVisibleTimeRange(goToTime);
		if (diff == 0) {
			currentView.setSelected(goToTime, ignoreTime, animateToday);
			return;
		}
		if (diff > 0) {
			this.mViewSwitcher.setInAnimation(this.mInAnimationForward);
			this.mViewSwitcher.setOutAnimation(this.mOutAnimationForward);
		} else {
			this.mViewSwitcher.setInAnimation(this.mInAnimationBackward);
			this.mViewSwitcher.setOutAnimation(this.mOutAnimationBackward);
		}

		DayView2 next = (DayView2) this.mViewSwitcher.getNextView();
		// With ignoreTime the next view keeps the hour the current one is scrolled to.
		if (ignoreTime) {
			next.setFirstVisibleHour(currentView.getFirstVisibleHour());
		}
		next.setSelected(goToTime, ignoreTime, animateToday);
		// The incoming view loads its events before it is shown.
		next.reloadEvents();
		this.mViewSwitcher.showNext();
		next.requestFocus();
		next.updateTitle();
		next.restartCurrentTimeUpdates();
	}

	/**
	 * Same steps as goToZJ with the diff logged; reached from handleEvent for event type 32.
	 */
	private void goTo(Time goToTime, boolean ignoreTime, boolean animateToday) {
		if (this.mViewSwitcher == null) {
			this.mSelectedDay.set(goToTime);
			return;
		}
		DayView2 currentView = (DayView2) this.mViewSwitcher.getCurrentView();
		int diff = currentView.compareToVisibleTimeRange(goToTime);
		Log.e("zj", "2diff------" + diff);
		if (diff == 0) {
			currentView.setSelected(goToTime, ignoreTime, animateToday);
			return;
		}
		if (diff > 0) {
			this.mViewSwitcher.setInAnimation(this.mInAnimationForward);
			this.mViewSwitcher.setOutAnimation(this.mOutAnimationForward);
		} else {
			this.mViewSwitcher.setInAnimation(this.mInAnimationBackward);
			this.mViewSwitcher.setOutAnimation(this.mOutAnimationBackward);
		}

		DayView2 next = (DayView2) this.mViewSwitcher.getNextView();
		if (ignoreTime) {
			next.setFirstVisibleHour(currentView.getFirstVisibleHour());
		}
		next.setSelected(goToTime, ignoreTime, animateToday);
		next.reloadEvents();
		this.mViewSwitcher.showNext();
		next.requestFocus();
		next.updateTitle();
		next.restartCurrentTimeUpdates();
	}

	/**
	 * Returns -1 when the switcher or its current view is missing.
	 */
	public long getSelectedTimeInMillis() {
		if (this.mViewSwitcher != null) {
			DayView2 view = (DayView2) this.mViewSwitcher.getCurrentView();
			if (view != null) {
				return view.getSelectedTimeInMillis();
			}
		}
		return -1;
	}

	@Override
	public void eventsChanged() {
		if (this.mViewSwitcher != null) {
			DayView2 view = (DayView2) this.mViewSwitcher.getCurrentView();
			view.clearCachedEvents();
			view.reloadEvents();
			view = (DayView2) this.mViewSwitcher.getNextView();
			view.clearCachedEvents();
		}
	}

	Event getSelectedEvent() {
		DayView2 view = (DayView2) this.mViewSwitcher.getCurrentView();
		return view.getSelectedEvent();
	}

	boolean isEventSelected() {
		DayView2 view = (DayView2) this.mViewSwitcher.getCurrentView();
		return view.isEventSelected();
	}

	Event getNewEvent() {
		DayView2 view = (DayView2) this.mViewSwitcher.getCurrentView();
		return view.getNewEvent();
	}

	public DayView2 getNextView() {
		return (DayView2) this.mViewSwitcher.getNextView();
	}

	/**
	 * 160 equals 32 + 128, the two event types handleEvent acts on.
	 */
	@Override
	public long getSupportedEventTypes() {
		return 160L;
	}

	@Override
	public void handleEvent(CalendarController.EventInfo msg) {
		// Bit 1 of extraLong becomes ignoreTime and bit 8 becomes animateToday.
		if (msg.eventType == 32L) {
			goTo(msg.selectedTime, (msg.extraLong & 1L) != 0L, (msg.extraLong & 8L) != 0L);
		} else if (msg.eventType == 128L) {
			eventsChanged();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Keeps the host's meetings for the chosen room, parsing the room id text for each element,
	 * and copies the first match's start hour into mSelectedDay. Example: a first match at 14:20
	 * sets hour 14 and leaves the minutes alone. With no match the hour is unchanged.
	 */
	private void setScollHeight() {
		Predicate<MeetingDetail> inChosenRoom = new Predicate<MeetingDetail>() {

			@Override
			public boolean apply(MeetingDetail obj) {
				return (obj.meeting_room_id == Integer.valueOf(((MeetingRoomDetailActivity2) DayFragment3.this.getActivity()).meeting_room_id).intValue());
			}
		};
		Collection<MeetingDetail> filterMeetingDetails = Collections2.filter(((MeetingRoomDetailActivity2) getActivity()).mMeetingDetails, inChosenRoom);
		if ((filterMeetingDetails != null) && (filterMeetingDetails.size() != 0)) {
			MeetingDetail startMeetingDetail = (MeetingDetail) filterMeetingDetails.toArray()[0];
			long start_time = startMeetingDetail.start_time;
			Time startTime = new Time();
			startTime.set(start_time * 1000L);
			this.mSelectedDay.hour = startTime.hour;
		}
	}
}
