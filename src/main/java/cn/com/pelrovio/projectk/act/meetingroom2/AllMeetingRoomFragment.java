/*
 * Fetches the meeting-room list from the server with a POST that carries the login token. It shows
 * the rooms through an adapter that shares this fragment's room list, and pull-to-refresh re-runs
 * the same request. A loading view serves as the list's empty view until the first successful
 * answer, after which it is hidden. Row taps and the adapter's check button both call checkDetail,
 * which opens the room detail screen with the whole list attached. A nested background task turns
 * meeting details into schedule events, writes them to the local schedule database, and then opens
 * the same detail screen for the position it was given.
 */
package cn.com.pelrovio.projectk.act.meetingroom2;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingRoom;
import cn.com.pelrovio.projectk.act.schedule.DbHelper;
import cn.com.pelrovio.projectk.act.schedule.Event;
import cn.com.pelrovio.projectk.act.schedule.JDCalculator;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.google.common.collect.Lists;
import com.selnetor.meeting.R;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.Weeks;
import org.json.JSONException;
import org.json.JSONObject;

public class AllMeetingRoomFragment extends Fragment {
	private String tag = "AllMeetingRoomFragment";
	private MeetingRoomActivity mActivity;
	private ListView mListView;
	private View mRootView;
	private SwipeRefreshLayout mSwipeRefreshLayout;
	private View mLoadingView;

	private AllMeetingRoomAdapter mAdapter;
	private HttpUtils mHttpUtils;
	   
	private DbUtils mDbUtils;
	/**
	 * Converts a year, month and day into the day numbers stored in each event's startDay and
	 * endDay.
	 */
	private JDCalculator mJD = new JDCalculator();
	/**
	 * Created once and never reassigned. The adapter keeps this same object, so loads must clear
	 * and refill it in place.
	 */
	private List<MeetingRoom> mRooms = Lists.newArrayList();
	/**
	 * Input of DBAsyncTask; doInBackground turns each entry into one Event.
	 */
	private List<MeetingDetail> mMeetingDetails = new ArrayList<MeetingDetail>();
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The order matters. The adapter and HTTP helper must exist before initData sets the
		// adapter and loads, and the views must be found before listeners are attached.
		mRootView = inflater.inflate(R.layout.all_meeting_room_layout, container, false);
		initVariable();
		initView();
		initData();
		intListener();
		return mRootView;
	}

	private void intListener() {
		mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}
	   AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		  
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			checkDetail(position);
		}
	};
	
	private void initData() {
	   mListView.setAdapter(mAdapter); 
	   ((ViewGroup)mListView.getParent().getParent()).addView(mLoadingView); 
	   // The loading view was added to the list's grandparent so it is in the hierarchy. As the
	   // empty view, it shows until the first answer arrives.
	   mListView.setEmptyView(mLoadingView);
	   // First fetch; later fetches come only from the swipe gesture.
	   loadData(); 
	}

	private void initVariable() {
	    // The cast throws ClassCastException if any other activity hosts this fragment.
	    mActivity = (MeetingRoomActivity) getActivity();
		mAdapter = new AllMeetingRoomAdapter(mActivity, this , mRooms);
		mHttpUtils = BaseApplication.getInstance().getHttpUtils();
		// Schedule database handle, used by DBAsyncTask to store events.
		mDbUtils = BaseApplication.getInstance().mSchedulUtils ;
	}

	private void initView() {
		mSwipeRefreshLayout = (SwipeRefreshLayout)mRootView.findViewById(R.id.refreshview);
		mListView = (ListView)mRootView.findViewById(R.id.listview);
		// Inflated with the root as parent only to get layout params; it is not attached here, and
		// initData attaches it.
		mLoadingView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_loading_view, (ViewGroup)mRootView, false);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.sky_background_dark);
	}
	
    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
	
		@Override
		public void onRefresh() {
			loadData();
		}
	};
	
	private void loadData() {
		RequestParams params = new RequestParams();
		// The only body parameter is the login token.
		params.addBodyParameter("token", Login_util.getInstance().getToken(getActivity()));
		mHttpUtils.send(HttpRequest.HttpMethod.POST, HttpAddress.MEETING_ROOM_LIST, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				if (getActivity() == null) return; // the screen was left meanwhile
				mSwipeRefreshLayout.setRefreshing(false);
				Toast.makeText(getActivity(),R.string.error_connect, Toast.LENGTH_LONG).show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (getActivity() == null) return; // the screen was left meanwhile
				// Stops the spinner on every outcome, including an error status or malformed JSON
				// below, so a refresh never stays stuck.
				mSwipeRefreshLayout.setRefreshing(false);
				mListView.setEmptyView(null); // loaded: an empty list no longer shows "loading"
				mLoadingView.setVisibility(View.GONE);
				// Any status other than HTTP 200 is reported as a connection error and leaves the
				// list unchanged.
				if(responseInfo.statusCode!=200)
				{
					Toast.makeText(getActivity(), R.string.error_connect, Toast.LENGTH_LONG).show();
				}else{
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						// Expects a JSON object whose "code" is 0 on success, with the rooms in
						// "data". Any other code is passed as a string to ShowServiceMessage.
						if (jsonObject.getInt("code") != 0)
						{
							ShowServiceMessage.Show(getActivity(),jsonObject.getString("code"));                                     // 根据服务器返回的消息进行提示
						}else{
							List<MeetingRoom> meetingRooms = MeetingRoom.json2List(jsonObject.getString("data"));
							// A null parse result keeps the previous rooms on screen. Otherwise
							// the shared list is replaced in place and the adapter redraws.
							if(meetingRooms!=null)
							{
								mRooms.clear();
								mRooms.addAll(meetingRooms);
								mAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e) {
						// Malformed JSON is only logged, and the list keeps its previous contents.
						e.printStackTrace();
					}
				}
			}
		});
    }
	/**
	 * Package-private so that the adapter can call it. It sends the room id as a string, the room
	 * name, and the entire room list, which can be passed as Serializable because it is an
	 * ArrayList.
	 */
	void checkDetail(int position) {
		Intent intent = new Intent(getActivity(),MeetingRoomDetailActivity.class);
		intent.putExtra("meeting_room_id",String.valueOf(mRooms.get(position).getMeeting_room_id()));
		intent.putExtra("meeting_room", mRooms.get(position).getRoom_name());
		intent.putExtra("rooms", (Serializable) mRooms);
		startActivity(intent);
	}
	   
	   
	   /**
	    * Runs on a background thread. The first execute argument must be an Integer row position;
	    * doInBackground returns it and onPostExecute uses it.
	    */
	   class DBAsyncTask extends AsyncTask<Object, Integer, Integer>
	    {
	    	

			@Override
			protected Integer doInBackground(Object... params) {
				List<Event> events = new ArrayList<Event>();
				long firstTime = System.currentTimeMillis();
				for (int i = 0; i < mMeetingDetails.size(); i++) {
					MeetingDetail meetingDetail = mMeetingDetails.get(i);
					Time startTime = new Time();
					Time endTime = new Time();
					// Detail times are in seconds. Multiplying by 1000L in long arithmetic gives
					// milliseconds without int overflow.
					startTime.set(meetingDetail.start_time * 1000L);
					endTime.set(meetingDetail.end_time * 1000L);
					
					Event event = new Event();
					event.id = meetingDetail.id;
					event.allDay = meetingDetail.allDay;
					// An id of zero marks the event as not editable.
					event.editable = meetingDetail.id != 0;
					event.title = meetingDetail.title ;
					event.meeting_room_id = meetingDetail.meeting_room_id;
					
					// className "mine" picks one fixed color, and every other value, including
					// null, picks the other.
					if(meetingDetail.className != null && meetingDetail.className.equals("mine"))
					{
						event.color = Color.parseColor("#f89757");
					}else{
						event.color = Color.parseColor("#4dc885");
					}
					// toMillis(true) ignores the daylight-saving flag when converting back to
					// milliseconds.
					event.startMillis = startTime.toMillis(true);
					event.endMillis = endTime.toMillis(true);

					// Minutes since midnight; for example, 09:30 gives 9 * 60 + 30 = 570.
					event.startTime = startTime.hour * 60 + startTime.minute;
					event.endTime = endTime.hour * 60 + endTime.minute;
					// Time months are 0-based, hence the + 1 before computing the day number. An
					// event that crosses midnight gets a later endDay than startDay.
					event.startDay = (int) mJD.getJDN(startTime.year, startTime.month + 1, startTime.monthDay, false, false);
					event.endDay = (int) mJD.getJDN(endTime.year, endTime.month + 1, endTime.monthDay, false, false);
					events.add(event);
				}
				// Skips the database call when there are no details.
				if(events.size() != 0)
				{
					try {
						DbHelper.saveOrUpdateData2Db(mDbUtils, events);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
				Log.i("zj", "execute duration = " + (System.currentTimeMillis() - firstTime));
				Log.i("zj", "save success");
				return (Integer)params[0];
			}

			/**
			 * 计算循环日程
			 * @param events
			 * @param meetingDetail
			 * @param startTime
			 * @param endTime
			 * @param event
			 */
			private void computeLoop(List<Event> events, MeetingDetail meetingDetail , Time startTime , Time endTime , Event event) {
				// Parses loop_type from its stored value; type 1 goes to computeDayLoop.
				switch (Integer.valueOf(meetingDetail.loop.loop_type)) {
				case 1:
					computeDayLoop(events, meetingDetail, startTime, endTime, event);
					break;
				case 2:
					LocalDateTime startLocalDateTime = new LocalDateTime(startTime.normalize(true));
					LocalDateTime endLocalDateTime = new LocalDateTime(endTime.normalize(true));
					LocalDateTime loopStarDateTime = new LocalDateTime(meetingDetail.loop.start_datetamp * 1000L).withHourOfDay(17);
					LocalDateTime loopEndDateTime = new LocalDateTime(meetingDetail.loop.end_datetamp * 1000L).withHourOfDay(18);
					int numOfWeek = Weeks.weeksBetween(loopStarDateTime, loopEndDateTime).getWeeks();
					break;

				default:
					break;
				}

			}
			
			
			/**
			 * 计算按天循环的日程
			 * @param events
			 * @param meetingDetail
			 * @param startTime
			 * @param endTime
			 * @param event
			 */
			private void computeDayLoop(List<Event> events, MeetingDetail meetingDetail , Time startTime , Time endTime , Event event)
			{
				// With day_value 2, this branch adds 31 copies, each one day after the previous,
				// so they cover the 31 days after the original. The original itself is not added
				// here.
				if(meetingDetail.loop.loop_day.day_value == 2)
				{
					LocalDateTime startLocalDateTime = new LocalDateTime(startTime.normalize(true));
					LocalDateTime endLocalDateTime = new LocalDateTime(endTime.normalize(true));
					
					for(int j = 0 ; j < 31 ; j++)
					{
					     Event dayEvent = null ;
						try {
							// Every copy starts from the same template event, so only the time
							// fields set below differ between copies.
							dayEvent = event.deepClone();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The shift is cumulative, so copy j lands j + 1 days after the original.
						startLocalDateTime = startLocalDateTime.plusDays(1);
						endLocalDateTime = endLocalDateTime.plusDays(1);
						
						dayEvent.startMillis = startLocalDateTime.toDateTime().toDate().getTime() ;
						dayEvent.endMillis = endLocalDateTime.toDateTime().toDate().getTime();
						
						// Joda months are already 1-based, so no + 1 is needed here, unlike in the
						// Time-based code.
						dayEvent.startDay = (int) mJD.getJDN(startLocalDateTime.getYear(), startLocalDateTime.getMonthOfYear(), startLocalDateTime.getDayOfMonth(), false, false);
						dayEvent.endDay = (int) mJD.getJDN(endLocalDateTime.getYear(), endLocalDateTime.getMonthOfYear(), endLocalDateTime.getDayOfMonth(), false, false);
						events.add(dayEvent);
					}
				}else{
					LocalDateTime startLocalDateTime = new LocalDateTime(startTime.normalize(true));
					LocalDateTime endLocalDateTime = new LocalDateTime(endTime.normalize(true));
					// Setting the start to 17:00 and the end to 18:00 keeps the end later in the
					// day, so daysBetween equals the difference in calendar dates. For example,
					// loop dates on the 1st and 5th give 4 copies.
					LocalDateTime loopStarDateTime = new LocalDateTime(meetingDetail.loop.start_datetamp * 1000L).withHourOfDay(17);
					LocalDateTime loopEndDateTime = new LocalDateTime(meetingDetail.loop.end_datetamp * 1000L).withHourOfDay(18);
					int numOfDay = Days.daysBetween(loopStarDateTime, loopEndDateTime).getDays();
					// At most 31 copies, the same count as the other branch.
					if(numOfDay > 31)
					{
						numOfDay = 31 ;
					}
					for(int j = 0 ; j < numOfDay ; j++)
					{
					     Event dayEvent = null ;
						try {
							dayEvent = event.deepClone();
						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// The step in days per copy; with day_value 3, copies land 3, 6, 9 and so
						// on days after the original.
						int days = meetingDetail.loop.loop_day.day_value;
						startLocalDateTime = startLocalDateTime.plusDays(days);
						endLocalDateTime = endLocalDateTime.plusDays(days);
						
						dayEvent.startMillis = startLocalDateTime.toDateTime().toDate().getTime() ;
						dayEvent.endMillis = endLocalDateTime.toDateTime().toDate().getTime();
						
						dayEvent.startDay = (int) mJD.getJDN(startLocalDateTime.getYear(), startLocalDateTime.getMonthOfYear(), startLocalDateTime.getDayOfMonth(), false, false);
						dayEvent.endDay = (int) mJD.getJDN(endLocalDateTime.getYear(), endLocalDateTime.getMonthOfYear(), endLocalDateTime.getDayOfMonth(), false, false);
						events.add(dayEvent);
					}
				}
			}

			@Override
			protected void onPostExecute(Integer position) {
				super.onPostExecute(position);
				// Runs on the UI thread after the events are stored, so the detail screen opens
				// only once the database write has finished. The intent matches the one built by
				// checkDetail.
				ProgressDialogUtils.hideProgress();
				Intent intent = new Intent(getActivity(),MeetingRoomDetailActivity.class);
				intent.putExtra("meeting_room_id",String.valueOf(mRooms.get(position).getMeeting_room_id()));
				intent.putExtra("meeting_room", mRooms.get(position).getRoom_name());
				intent.putExtra("rooms", (Serializable) mRooms);
				startActivity(intent);
			}

	    	
	}
}
