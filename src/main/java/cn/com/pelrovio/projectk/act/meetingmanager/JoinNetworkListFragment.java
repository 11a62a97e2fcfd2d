/*
 * Shows a pull-to-refresh list of meetings the user can join, loaded page by page from the meeting
 * index service, and opens NetworkMeetingActivity for a chosen or typed-in meeting. Pulling down
 * reloads from offset 0 and pulling up appends the next page, and both feed the shared listdatas
 * list that Adapter renders. A join button in each row or a typed meeting code resolved by
 * seachMeetId picks the meeting to open. The fragment registers on the event bus while its view is
 * created, and any posted event restarts the refresh.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseFragActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.legwork.BusProvider;
import cn.com.pelrovio.projectk.approvalprocess.ApprovalDialog;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ProgressDialogUtils;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.selnetor.meeting.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression is needed because of the constructor taking a type argument.
 */
@SuppressLint("ValidFragment")
public class JoinNetworkListFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "JoinNetworkListFragment";
	private static final boolean DEBUG = true;

	private View mainView;
	private AQuery mAq;
	private PullToRefreshListView mListView;
	private Adapter adapter;
	private List<MeetingListItemBean2> listdatas = new ArrayList<MeetingListItemBean2>();

	/**
	 * Chooses the row layout; only 4 gets the join-style layout, and it survives re-creation
	 * through the saved state bundle.
	 */
	private int type;

	/**
	 * The meeting found by the last seachMeetId call, read by joinMeet.
	 */
	private MeetingListItemBean2 mMeetingListItemBean;
	private String numEdit = "";
	private final int CREAT_MEETTING = 100;


	public JoinNetworkListFragment() {
	}

	/**
	 * The type set here is kept across re-creation by onSaveInstanceState and restored in
	 * onCreateView.
	 */
	public JoinNetworkListFragment(int type) {
		this.type = type;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		debug("onCreateView");
		mainView = inflater.inflate(R.layout.join_networ_meetinglist, null);
		mAq = new AQuery(mainView);
		mAq.id(R.id.title_text).text(R.string.join_network_meeting);
		// Registration here is paired with unregister in onDestroy; while registered, any event
		// reaching refresh reloads the list.
		BusProvider.getInstance().register(this);
		if (savedInstanceState != null)
			type = savedInstanceState.getInt("type");
		initWidget();
		return mainView;
	}

	private void initWidget() {
		mAq.id(R.id.to_menu).clicked(this);
		mAq.id(R.id.right_button).clicked(this);
		mAq.id(R.id.right_button).visibility(View.VISIBLE);
		mAq.id(R.id.j_n_e_m_btn).clicked(this);

		mListView = (PullToRefreshListView) mAq.id(R.id.public_listview).getView();
		// Pull-down reloads from the start, and pull-up asks for the next page after the rows
		// already held.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				initDatas(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// With 20 rows loaded, the request goes out with offset 20 and per_page 10, so the
				// service returns rows 20 to 29.
				initDatas(listdatas.size());
			}
		});
		adapter = new Adapter();
		mListView.setAdapter(adapter);
		// setRefreshing shows the refreshing state so the first page loads as soon as the view is
		// built.
		mListView.setEnabled(false);
		mListView.setRefreshing();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("type", type);
	}

	/**
	 * Offset 0 replaces the list; any other offset appends the returned page to it.
	 */
	private void initDatas(final int offset) {
		Map<String, Object> params = new HashMap<String, Object>();

		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("type", 4);
		params.put("offset", offset);
		params.put("per_page", 10);

		debug("ur=" + HttpAddress.MEETING_INDEX);
		// the token is left out of the log
		Map<String, Object> logParams = new HashMap<String, Object>(params);
		logParams.remove("token");
		debug("params=" + logParams.toString());
		mAq.ajax(HttpAddress.MEETING_INDEX, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				// The refresh indicator stops on every reply, including failed ones, so the list
				// is never left spinning.
				mListView.onRefreshComplete();
				if (json == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					// The list is cleared only once a reply has arrived, so a failed reload keeps
					// the old rows on screen.
					if (offset == 0) {
						listdatas.clear();
						adapter.notifyDataSetChanged();
					}
					try {
						JSONObject jobjet = new JSONObject(json);
						
						int code = jobjet.getInt("code");
						if (code == 0) {
							List<MeetingListItemBean2> listdata = MeetingListItemBean2.json2List(jobjet.getString("data"));
							// An empty page shows the failure background when nothing is loaded at
							// all, but only a toast when earlier pages are still showing.
							if (listdata == null || listdata.size() == 0) {
								if (listdatas.size() == 0) {
									mListView.setFailureLoadBg(R.drawable.pub_fauseload_icon, getString(R.string.falseload_text));
								} else {
									Toast.makeText(getActivity(), R.string.falseload_text, Toast.LENGTH_SHORT).show();
								}
							} else {
								listdatas.addAll(listdata);
								adapter.notifyDataSetChanged();
							}
						} else {
							// A non-zero code is passed on as text to ShowServiceMessage, which
							// shows the message for that code.
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.to_menu:
			((BaseFragActivity) getActivity()).showSlidmenuMenu();
			break;
		case R.id.right_button:
			newMeeting();
			break;
		case R.id.j_n_e_m_btn:
			joinMeet();
			break;
		}
	}

	public void newMeeting() {
		Intent intent = new Intent(getActivity(), MeetingCreatNewAct.class);
		startActivityForResult(intent, CREAT_MEETTING);
	}

	/**
	 * Subscribes to events of any type; each one restarts the refreshing state and so reloads the
	 * list.
	 */
	@Subscribe
	public void refresh(Object object) {
		debug("listview refresh");
		mListView.setRefreshing();
	}

	class Adapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listdatas.size();
		}

		@Override
		public MeetingListItemBean2 getItem(int position) {
			return listdatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so they shift when the list is cleared or reordered.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused as it is, and every field below is written again for
			// the current bean.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.join_networ_meetinglist_item, null);
			}

			MeetingListItemBean2 bean = getItem(position);
			AQuery aq = new AQuery(convertView);
			aq.id(R.id.meeting_title).text(bean.getTitle());
			String meetingDate = "";
			// meetings longer than a day show start and end; shorter ones show date, weekday and time range
			if ((bean.getEnd_timetamp() - bean.getStart_timetamp()) > 60 * 60 * 24) {
				meetingDate += DateTools.getFormatTime(bean.getStart_timetamp()) + "  " + DateTools.getFormatTime(bean.getEnd_timetamp());
			} else {

				// The timestamps are multiplied by 1000 because Date expects milliseconds.
				Date startdate = new Date(bean.getStart_timetamp() * 1000);
				Date enddate = new Date(bean.getEnd_timetamp() * 1000);
				meetingDate += DateTools.getFormatDate(bean.getStart_timetamp() * 1000);
				meetingDate += "  " + (new SimpleDateFormat("E")).format(startdate);
				meetingDate += "  " + (new SimpleDateFormat("HH:mm")).format(startdate);
				meetingDate += " - " + (new SimpleDateFormat("HH:mm")).format(enddate);
			}
			aq.id(R.id.meeting_date).text(meetingDate);
			aq.id(R.id.meeting_participation_way).text(bean.getMeeting_type_name());
			aq.id(R.id.meeting_address).text(bean.getMeeting_address());
			aq.id(R.id.meeting_id).text(bean.getMeeting_code());
			// Names are joined with "、" and the trailing separator is then removed, so members A
			// and B give "A、B".
			StringBuilder joinPeoplsStr = new StringBuilder();

			if (bean.getMeeting_members_info() != null) {
				for (MeetingListItemBean2.Members_info member : bean.getMeeting_members_info())
					joinPeoplsStr.append(member.getMember_name() + "、");

				if (joinPeoplsStr.length() != 0)
					joinPeoplsStr.deleteCharAt(joinPeoplsStr.length() - 1);
				aq.id(R.id.meeting_participation_people).text(joinPeoplsStr.toString());

			}
			// For type 4 the status, join type and address rows are hidden and the join button is
			// labelled as joining; its visibility is then set again by the status chain below.
			if (type == 4) {
				aq.id(R.id.wrap_meeting_feedback_statue).visibility(View.GONE);
				aq.id(R.id.join_type_container).visibility(View.GONE);
				aq.id(R.id.address_container).visibility(View.GONE);
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.VISIBLE);
				aq.id(R.id.nojoin).text(R.string.join_meeting);
				if (bean.getStatus() == 0) {
					aq.id(R.id.nojoin).visibility(View.VISIBLE);
				} else if (bean.getStatus() == 1) {
					aq.id(R.id.nojoin).visibility(View.VISIBLE);
				} else if (bean.getStatus() == 2) {
					aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
					aq.id(R.id.nojoin).visibility(View.GONE);
				} else {
					aq.id(R.id.nojoin).visibility(View.GONE);
				}
			}

			// Status 0 and 1 show the join button; status 2 hides the whole operate area; any
			// other value, including the -1 set after a cancel, shows the fourth label in red
			// without the join button.
			if (bean.getStatus() == 0) {
				aq.id(R.id.meeting_status).text(R.string.meeting_list_txt1);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.light_blue);
				aq.id(R.id.nojoin).visibility(View.VISIBLE);
			} else if (bean.getStatus() == 1) {
				aq.id(R.id.meeting_status).text(R.string.meeting_list_txt2);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.orange);
				aq.id(R.id.nojoin).visibility(View.VISIBLE);
			} else if (bean.getStatus() == 2) {
				aq.id(R.id.meeting_status).text(R.string.meeting_list_txt3);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.centry_green);
				aq.id(R.id.wrap_meeting_feedback_operate).visibility(View.GONE);
				aq.id(R.id.nojoin).visibility(View.GONE);
			} else {
				aq.id(R.id.meeting_status).text(R.string.meeting_list_txt4);
				aq.id(R.id.meeting_status).backgroundColorId(R.color.red_1);
				aq.id(R.id.nojoin).visibility(View.GONE);

			}
			// The listener is attached again on every bind and reads listdatas at the captured
			// position when tapped.
			aq.id(R.id.nojoin).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MeetingListItemBean2 meetingListItemBean = listdatas.get(position);
					Intent i = new Intent(getActivity(), NetworkMeetingActivity.class);
					i.putExtra("meeting", meetingListItemBean);
					startActivity(i);
				}
			});
			return convertView;
		}
	}

	/**
	 * On success the cancelled row's status is set locally to -1, so it is drawn with the fourth
	 * status label without another fetch.
	 */
	private void revokeMeetting(final int position) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", listdatas.get(position).getMeeting_id());

		ProgressDialogUtils.showProgress(getString(R.string.operating), getActivity());
		mAq.ajax(HttpAddress.MEETING_CANCEL_DO, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String json, AjaxStatus status) {
				ProgressDialogUtils.hideProgress();
				if (json == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
				} else {
					// strip a leading byte order mark before parsing
					json = json.replace("\ufeff", "");
					try {
						JSONObject jobjet = new JSONObject(json);
						int code = jobjet.getInt("code");
						if (code == 0) {
							listdatas.get(position).setStatus(-1);
							Toast.makeText(getActivity(), R.string.operate_success, Toast.LENGTH_SHORT).show();
							adapter.notifyDataSetChanged();
						} else {
							ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Opens an approval dialog with the given title and a hint on its text field; the hint and
	 * title are applied after show().
	 */
	private void feedbackOperate(final int position, String title, final int feedbackType) {
		ApprovalDialog dialog = new ApprovalDialog(getActivity(), false);
		dialog.setConfirmCallBack(new ApprovalDialog.ConfirmCallBack() {
			@Override
			public void clickdo(String str) {
			}
		});
		dialog.show();
		dialog.mEditText.setHint(R.string.meeting_edit_hint_1);
		dialog.setTitle(title);
	}

	void debug(String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering ends the refresh events that began in onCreateView.
		BusProvider.getInstance().unregister(this);
	}

	/**
	 * Hyphens are stripped from both the meeting code and the typed text before comparing, so
	 * "12-34" matches "1234". An empty entry never matches, and an empty list returns false.
	 */
	private boolean seachMeetId() {
		for (int i = 0; i < listdatas.size(); i++) {
			mMeetingListItemBean = listdatas.get(i);
			String meeting_id = mMeetingListItemBean.getMeeting_code();

			if (meeting_id.contains("-")) {
				meeting_id = meeting_id.replaceAll("-", "");
			}
			// The edit field is read on each pass, so it is read once per meeting in the list.
			numEdit = mAq.id(R.id.j_n_e_m_edittext).getText().toString();
			if (numEdit.contains("-")) {
				numEdit = numEdit.replaceAll("-", "");
			}
			if (!numEdit.equals("") && numEdit.equals(meeting_id))
			{
				return true;
			}

		}

		return false;
	}

	private void joinMeet() {
		// mMeetingListItemBean holds the match only when this returns true; unlike the activity,
		// the fragment stays open after the meeting screen starts.
		if (seachMeetId()) {

			Intent i = new Intent(getActivity(), NetworkMeetingActivity.class);
			i.putExtra("meeting", mMeetingListItemBean);
			startActivity(i);

		} else {
			Toast.makeText(getActivity(), R.string.no_find_meet, Toast.LENGTH_SHORT).show();
		}

	}
}
