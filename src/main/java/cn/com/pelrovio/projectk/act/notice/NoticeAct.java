/*
 * Shows a pull-to-refresh list of announcements loaded page by page from HttpAddress.ANNOUCE_LIST.
 * Pulling down calls getNoitifies with an empty min_id, and the first page replaces listdata.
 * Pulling up passes the last loaded announce_id, and the next page is appended. The fetch
 * callback, the item click handler and NoticelistAddapter all share listdata, and the adapter
 * renders each entry with a relative time. Users whose announce_create flag is 1 get a button that
 * opens Notice_New. A RESULT_OK from that screen triggers a fresh refresh.
 */
package cn.com.pelrovio.projectk.act.notice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.NotificationUtil;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeAct extends BaseActivity {
	private static final int APP_ID_NOTICE = 1000;
	private static final int SUB_ID_NOTICE = 15;
	AQuery aq;
	ImageView back;
	PullToRefreshListView noticeList;
	private List<Noticeslist_bean> listdata = new ArrayList<Noticeslist_bean>();
	NoticelistAddapter addapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.notice);
		super.onCreate(savedInstanceState);
		setTitle(R.string.main_center_notice);
		// Only users with announce_create equal to 1 get the compose button. Its request code 1 is
		// not checked in onActivityResult.
		if (GlobalVar.UserInfo.announce_create == 1)
			setRightButtonListener(R.drawable.icon_xie_xml,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									Notice_New.class);
							startActivityForResult(intent, 1);
						}
					});
		aq = new AQuery(this);
		noticeList = (PullToRefreshListView) findViewById(R.id.notice_listview);
		noticeList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Puts the current date and time, abbreviated, into the pull header's
						// last-updated label before the reload.
						String label = DateUtils.formatDateTime(getActivity(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						getNoitifies("");
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The next page is keyed by the last loaded announce_id. With an empty
						// list, no request is made and the refresh ends here.
						if (listdata.size() > 0)
							getNoitifies(listdata.get(listdata.size() - 1)
									.getAnnounce_id());
						else
							refreshView.onRefreshComplete();
					}
				});
		// Enters the refreshing state on open, which runs the refresh listener and loads the first
		// page.
		noticeList.setRefreshing();
		noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
				// The click position is one ahead of listdata, e.g. position 1 opens listdata[0].
				intent.putExtra("NoticeBean", listdata.get(position - 1));
				intent.setClass(getBaseContext(), NoticeDetialAct.class);
				startActivity(intent);
			}
		});
		addapter = new NoticelistAddapter();
		noticeList.setAdapter(addapter);

		// 清除公告通知
		NotificationUtil.getInstance(this).clearGongGaoNotification();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Any RESULT_OK reloads the list from the first page.
			noticeList.setRefreshing();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void getNoitifies(final String min_id) {

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(this));
		params.put("source", "3");
		// Pages are ten items. max_id is always empty, so only min_id steers paging.
		params.put("n", "10");
		params.put("max_id", "");
		params.put("min_id", min_id);

		aq.ajax(HttpAddress.ANNOUCE_LIST, params, String.class,
				new AjaxCallback<String>() {
					@Override
					public void callback(String url, String object_str,
							AjaxStatus status) {
						// The refresh indicator is ended first, whatever the response turns out to
						// be.
						noticeList.onRefreshComplete();
						if (object_str == null) {
							// A null body is treated as a failed request. The list shows the
							// connect-failed background and allows pull-down only.
							noticeList.setFailureLoadBg(
									R.drawable.pub_connectfailed,
									getString(R.string.load_error_txt));
							noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							return;
						}
						try {
							JSONObject object = null;
							try {
								object = new JSONObject(object_str);
							} catch (JSONException e) {
								// If the body does not parse, the parse is retried without its
								// first character. A second failure is caught below and leaves the
								// list as it was.
								object = new JSONObject(
										object_str.substring(1));
							}
							// A non-zero code is shown through ShowServiceMessage, and listdata
							// and the adapter are left untouched.
							if (object.getInt("code") != 0) {
								ShowServiceMessage.Show(getActivity(),
										object.getInt("code") + "");
								return;
							}
							Gson gson = new Gson();
							// An empty min_id means pull-down, so the decoded page replaces the
							// whole list.
							if (min_id.equals("")) {
								listdata = gson
										.fromJson(
												object.getString("data"),
												new TypeToken<List<cn.com.pelrovio.projectk.domain.Noticeslist_bean>>() {
												}.getType());
							} else {
								if (listdata != null) {
									List<Noticeslist_bean> moredata = gson
											.fromJson(
													object.getString("data"),
													new TypeToken<List<cn.com.pelrovio.projectk.domain.Noticeslist_bean>>() {
													}.getType());
									// For pull-up, each item of the new page is appended in order.
									// An empty page shows the no-more-data toast.
									for (Iterator iterator = moredata
											.iterator(); iterator.hasNext();) {
										Noticeslist_bean data = (Noticeslist_bean) iterator
												.next();
										listdata.add(data);
									}
									if (moredata.size() == 0) {
										Toast.makeText(getActivity(),
												R.string.no_more_data,
												Toast.LENGTH_SHORT).show();
									}
								}

							}
							// An empty result shows the no-data background and allows pull-down
							// only. Otherwise both directions are enabled, so paging works once
							// there is a last id.
							if (listdata.size() == 0) {
								noticeList
										.setFailureLoadBg(
												R.drawable.pub_fauseload_icon,
												getString(R.string.no_more_data));
								noticeList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								noticeList.setMode(PullToRefreshBase.Mode.BOTH);
							}
							addapter.notifyDataSetChanged();
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	class NoticelistAddapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the bean. Callers read listdata directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row view is reused, and only a null one is inflated.
			if (view == null)
				view = getLayoutInflater().inflate(R.layout.notice_item, null);
			Noticeslist_bean bean = listdata.get(position);
			TextView title = (TextView) view.findViewById(R.id.username);
			TextView time = (TextView) view.findViewById(R.id.time_content);
			TextView publisher = (TextView) view.findViewById(R.id.content);
			title.setText(bean.getTitle());
			publisher
					.setText(getString(R.string.notice_publisher) + ":"
							+ bean.getMember_id_info().getMember_name());
			String datestr = bean.getCreate_date();
			// Both dates are compared within one year by day of year. Days 0 to 2 back get a
			// relative text, and anything else shows the date part of create_date.
			DateTime now = new DateTime(DateTools.getCurrentDateTime());
			DateTime created = new DateTime(datestr);
			if (now.getYear().equals(created.getYear())
					&& now.getDayOfYear() - created.getDayOfYear() < 3) {// 同一年少于3天的，改为 昨天，1天前。
				// Two days back shows the before-yesterday label plus H:mm, e.g. created at 9:05
				// reads label + "9:05". One day back uses the yesterday label in the same format.
				if (now.getDayOfYear() - created.getDayOfYear() == 2) {
					time.setText(getString(R.string.main_before_yesterday)
							+ created.getHour() + ":"
							+ String.format("%02d", created.getMinute()));
				} else if (now.getDayOfYear() - created.getDayOfYear() == 1) {
					time.setText(getString(R.string.main_yesterday)
							+ created.getHour() + ":"
							+ String.format("%02d", created.getMinute()));
				} else if (now.getDayOfYear() - created.getDayOfYear() == 0) {
					// On the same day: if the hour matches, the minute difference is shown, e.g.
					// 14:05 vs 14:01 gives "4". Otherwise the hour difference is shown, e.g. 14:05
					// vs 12:50 gives "2".
					if (now.getHour() == created.getHour()) {
						time.setText((now.getMinute() - created
								.getMinute()) + getString(R.string.main_txt_1));

					} else {
						time.setText((now.getHour() - created.getHour())
								+ getString(R.string.main_txt_2));
					}

				}
			} else {
				// Older entries, or entries from another year, show create_date up to its first
				// space.
				time.setText(datestr.substring(0, datestr.indexOf(" ")));
			}
			return view;
		}
	}
}
