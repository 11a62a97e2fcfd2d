/*
 * Shows one month's events in a pull-to-refresh list, fetched from the server for the year and
 * month passed in the intent, with today's events sorted first. Pulling down reloads from offset
 * 0, pulling up asks for the next offset only when the list size is a multiple of 10, and tapping
 * a row opens EditEventActivity for that event. The activity registers on the bus in initVariable
 * and unregisters in onDestroy; while registered, any posted event triggers refreshData and a
 * fresh load. initData needs mListView from initView and mAQuery, mYear and mMonth from
 * initVariable, so both of those must run before it.
 */
package cn.com.pelrovio.projectk.act.schedule2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.act.legwork.LegWorkBaseActivity;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.common.collect.Lists;
import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import hirondelle.date4j.DateTime;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleListActivity extends LegWorkBaseActivity {

	private PullToRefreshListView mListView;
	private ScheduleListAdapter mAdapter;
	/**
	 * The same list object is handed to ScheduleListAdapter, so the rows update by changing this
	 * list and then calling notifyDataSetChanged.
	 */
	private List<Event> mEvents = Lists.newArrayList();
	private View mProgressView;
	private View mNoDataView;
	private String mYear;
	private String mMonth;
	/**
	 * Today's bounds are fixed when the activity is created, so the today-first sort keeps using
	 * that day if the screen stays open past midnight.
	 */
	private DateTime mTodayStart = DateTime.now(TimeZone.getDefault())
			.getStartOfDay();
	private DateTime mTodayEnd = DateTime.now(TimeZone.getDefault())
			.getEndOfDay();
	private AQuery mAQuery;

	@Override
	protected void initView() {
		mListView = getView(R.id.listview);
		mListView
				.setRefreshingLabel(getString(R.string.schedule2_txt_20));
		mListView.setPullLabel(getString(R.string.schedule2_txt_21), PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setPullLabel(getString(R.string.schedule2_txt_22), PullToRefreshBase.Mode.PULL_FROM_END);
		mListView.setReleaseLabel(getString(R.string.schedule2_txt_23), PullToRefreshBase.Mode.PULL_FROM_START);
		mListView.setReleaseLabel(getString(R.string.schedule2_txt_24), PullToRefreshBase.Mode.PULL_FROM_END);
		mProgressView = getView(R.id.progress);
		mNoDataView = getView(R.id.nodata_wrapper);
	}

	@Override
	protected void initVariable() {
		mAQuery = new AQuery(this);
		BusProvider.getInstance().register(this);
		mYear = getIntent().getStringExtra("year");
		mMonth = getIntent().getStringExtra("month");
	}

	@Override
	protected void initData() {
		mAdapter = new ScheduleListAdapter(mEvents, this);
		mListView.setAdapter(mAdapter);
		// Starts with the first page; the progress view stays visible until the first reply or
		// failure hides it.
		loadData(0);
	}

	/**
	 * Posts the token, the month as year and month joined by a hyphen with no padding added, the
	 * offset and a fixed page size of 1000 to the list endpoint.
	 */
	private void loadData(int offset) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		String token = Login_util.getInstance().getToken(ScheduleListActivity.this);
		params.put("token", token);
		params.put("date_time", mYear+"-"+mMonth);
		params.put("offset", offset);
		params.put("per_page", 1000);

		mAQuery.ajax(HttpAddress.CALENDAR_V3_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object,
							AjaxStatus status) {
						// Every reply, good or bad, ends the refresh animation and hides the
						// progress view before anything is parsed.
						mListView.onRefreshComplete();
						mProgressView.setVisibility(View.GONE);

						if (status.getCode() == 200 && object != null) {
							try {
								JSONObject jsonObject = new JSONObject(object);
								Log.i("zj", "EditEventActivity submit result = "
										+ object);
								if (jsonObject.getInt("code") == 0) {
									List<Event> events = Event.json2List(jsonObject.getString("data"));
									// Fetched events replace mEvents only when the request started
									// at offset 0 and returned at least one event; an empty first
									// page or any later page leaves the current rows as they are.
									if (events != null && events.size() != 0 && offset == 0) {
										mEvents.clear();
										mEvents.addAll(events);
										sortData(mEvents);
										mAdapter.notifyDataSetChanged();
									}
									// The no-data view shows only when mEvents is still empty
									// after the update.
									if (mEvents == null || mEvents.size() == 0) {
										mNoDataView.setVisibility(View.VISIBLE);
										mProgressView.setVisibility(View.GONE);
									} else {
										mNoDataView.setVisibility(View.GONE);
									}
								} else {
									ShowServiceMessage.Show(
											ScheduleListActivity.this,
											jsonObject.getString("code"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
					@Override
					public void failure(int code, String message) {
						// A transport failure keeps any existing rows, but shows the no-data view
						// and hides the progress view.
						super.failure(code, message);
						mNoDataView.setVisibility(View.VISIBLE);
						mProgressView.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * start is in seconds, so the millisecond day bounds are divided by 1000 before comparing. If
	 * today spans seconds 86400 to 172799, starts of 90000 and 50 are ordered 90000 then 50.
	 */
	private void sortData(List<Event> events) {
		Collections.sort(events, new Comparator<Event>() {
			@Override
			public int compare(Event obj1, Event obj2) {
				// Today's events come first, the rest after them; each part in time order.
				boolean today1 = obj1.start >= mTodayStart
						.getMilliseconds(TimeZone.getDefault()) / 1000
						&& obj1.start <= mTodayEnd
								.getMilliseconds(TimeZone.getDefault()) / 1000;
				boolean today2 = obj2.start >= mTodayStart
						.getMilliseconds(TimeZone.getDefault()) / 1000
						&& obj2.start <= mTodayEnd
								.getMilliseconds(TimeZone.getDefault()) / 1000;
				// A mixed pair puts the today event first; a pair on the same side falls through
				// to plain start order.
				if (today1 && !today2)
					return -1;

				if (today2 && !today1)
					return 1;

				return obj1.start < obj2.start ? -1 : (obj1.start > obj2.start ? 1 : 0);
			}
		});
	}

	@Override
	protected void initListener() {
		// OnRefreshListener2 gives separate callbacks for pulling from the top and from the
		// bottom, matching the two label sets set up in initView.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						ScheduleListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadData(0);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(
						ScheduleListActivity.this,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// 下拉加载，如果列表数量为10的整数倍，表示服务器还有更多数据可以请求，否则服务器已经没有数据了
				if (mEvents == null
						|| mEvents.size() == 0
						|| (mEvents.size() % 10 != 0)) {
					// With 15 events the size is not a multiple of 10, so mHandler just ends the
					// refresh. With 20 events loadData asks for offset 20.
					mHandler.sendEmptyMessage(0);
				} else {
					// The offset is the current row count, which equals mEvents.size() because the
					// adapter reads that list directly.
					loadData(mAdapter.getCount());
				}
			}

		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The list view's positions run one ahead of mEvents, so position 1 opens
				// mEvents.get(0).
				Event event = mEvents.get(position - 1);
				Intent intent = new Intent(ScheduleListActivity.this, EditEventActivity.class);
				intent.putExtra("event", event);
				startActivity(intent);
			}
		});
	}

	/**
	 * Message 0 only ends the pull animation; any other code is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				mListView.onRefreshComplete();
				break;
			}
		}
	};

	@Override
	protected void onActionBarLeftClick() {
		finish();
	}

	/**
	 * The right button shows an image but has no action.
	 */
	@Override
	protected void onActionBarRightClick() {
	}

	@Override
	protected void setActionBarTitle(TextView headView) {
		headView.setText(R.string.schedule2_txt_25);
	}

	@Override
	protected int getActionBarLeftImageResource() {
		return R.drawable.pub_back;
	}

	@Override
	protected int getActionBarRightImageResource() {
		return R.drawable.icon_huiyiyaoqing_selector;
	}

	@Override
	protected int getContentView() {
		return R.layout.schedule_list_layout;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops bus deliveries to refreshData once the activity is destroyed.
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Otto delivers each posted event to handlers for its class and supertypes, so this Object
	 * parameter receives every event on the bus, including the one ScheduleLayout posts after a
	 * finish change. setRefreshing shows the spinner before the reload from offset 0.
	 */
	@Subscribe
	public void refreshData(Object obj) {
		mListView.setRefreshing();
		loadData(0);
	}

}
