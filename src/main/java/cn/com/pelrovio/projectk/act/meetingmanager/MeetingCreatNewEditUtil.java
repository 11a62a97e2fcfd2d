/*
 * Prepares the meeting form for one of three cases, chosen from the launching intent. If a
 * serialized MeetingDetailBean is passed, the form is filled from it at once. If only a non-zero
 * meeting_id is passed, the details are fetched from the server and the form is filled when they
 * arrive. Otherwise default start and end times are set for a new meeting. Filling the form writes
 * into the owning activity's people sets and into its MeetingCreatNewUtil, and sets isTheUpdate,
 * which the activity reads when choosing the add or update address.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.email.RichText_Namelist;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.act.meetingroom.MeetingDetail;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.util.DateTools;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.example.androidwidgetlibrary.sortlistview.SortModel;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MeetingCreatNewEditUtil {
	MeetingDetailBean bean;
	private MeetingCreatNewAct meetingCreatThiz;
	private AQuery mAq;
	boolean isTheUpdate = false;
	private int meettingID = 0;

	/**
	 * The activity must have set its layout and built MeetingCreatNewActUtil before this runs,
	 * because the constructor writes to views and calls that helper's setters.
	 */
	public MeetingCreatNewEditUtil(MeetingCreatNewAct act, AQuery mAq) {
		meetingCreatThiz = act;
		this.mAq = mAq;
		bean = (MeetingDetailBean) meetingCreatThiz.getIntent().getSerializableExtra("MeetingDetailBean");
		if (bean == null) {
			meettingID = meetingCreatThiz.getIntent().getIntExtra("meeting_id", 0);
			if (meettingID == 0) {
				// A new meeting defaults to a start one hour ahead (60*60*1000 = 3,600,000 ms) and
				// an end two hours ahead.
				mAq.id(R.id.txt_startdate).text(DateTools.getFormatDate(System.currentTimeMillis() + 60 * 60 * 1000, "yyyy-MM-dd HH:mm"));
				mAq.id(R.id.txt_enddate).text(DateTools.getFormatDate(System.currentTimeMillis() + 2 * 60 * 60 * 1000, "yyyy-MM-dd HH:mm"));
			} else {
				getDetailDatas();
			}
		} else {
			try {
				initDatas();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Switches the helper into update mode and copies every field of bean into the views and the
	 * activity's state. It is called from the constructor or from the detail callback, in both
	 * cases after bean has been set.
	 */
	private void initDatas() throws JSONException {
		 String[] mWeeks=new String[]{
					BaseApplication.getInstance().getString(R.string.week_day_1),			
					BaseApplication.getInstance().getString(R.string.week_day_2),			
					BaseApplication.getInstance().getString(R.string.week_day_3),			
					BaseApplication.getInstance().getString(R.string.week_day_4),			
					BaseApplication.getInstance().getString(R.string.week_day_5),			
					BaseApplication.getInstance().getString(R.string.week_day_6),
					BaseApplication.getInstance().getString(R.string.week_day_7),			
					};
		isTheUpdate = true;
		meettingID = bean.getMeeting_id();
		mAq.id(R.id.edit_subject).text(bean.getTitle());
		mAq.id(R.id.edit_meettingstate).text(bean.getContent());
		// The timestamps are in seconds. Multiplying by the long 1000L keeps the millisecond value
		// from overflowing int.
		mAq.id(R.id.txt_startdate).text(DateTools.getFormatDate(bean.getStart_timetamp() * 1000L, "yyyy-MM-dd HH:mm"));
		mAq.id(R.id.txt_enddate).text(DateTools.getFormatDate(bean.getEnd_timetamp() * 1000L, "yyyy-MM-dd HH:mm"));
		Gson gson = new Gson();
		if (bean.getEmcee_info() != null) {
			// The emcee info is serialized back to JSON and read with optString and optInt. A
			// missing member_id therefore becomes 0, and it is stored as the string "0".
			JSONObject job = new JSONObject(gson.toJson(bean.getEmcee_info()));
			SortModel Modelbean = new SortModel();
			Modelbean.setMember_name(job.optString("member_name"));
			Modelbean.setMember_id(job.optInt("member_id") + "");
			meetingCreatThiz.presenter.add(Modelbean);
			RichText_Namelist.PaseNameList(mAq.id(R.id.txt_selecte_meeting_presenter).getTextView(), meetingCreatThiz.presenter, true);
		}

		if (bean.getNoter_info() != null) {
			JSONObject job = new JSONObject(gson.toJson(bean.getNoter_info()));
			SortModel Modelbean = new SortModel();
			Modelbean.setMember_name(job.optString("member_name"));
			Modelbean.setMember_id(job.optInt("member_id") + "");
			meetingCreatThiz.recordder.add(Modelbean);
			RichText_Namelist.PaseNameList(mAq.id(R.id.txt_selecte_meeting_recordder).getTextView(), meetingCreatThiz.recordder, true);
		}
		if (bean.getMeeting_members_info() != null)
			for (MeetingListItemBean.Members_info member : bean.getMeeting_members_info()) {
				SortModel Modelbean = new SortModel();
				Modelbean.setMember_name(member.getMember_name());
				Modelbean.setMember_id(member.getMember_id() + "");
				meetingCreatThiz.joinPeople.add(Modelbean);
				// The name list is redrawn after each member is added, so the last pass shows the
				// full set.
				RichText_Namelist.PaseNameList(mAq.id(R.id.txt_meeting_joinedpeoples).getTextView(), meetingCreatThiz.joinPeople, true);
			}
		meetingCreatThiz.MeetingCreatNewActUtil.setMeettingTypeID(bean.getType_id());
		mAq.id(R.id.txt_meettingtype).text(bean.getType_name());
		meetingCreatThiz.MeetingCreatNewActUtil.setMeettingJoinWayID(bean.getMeeting_type());
		mAq.id(R.id.txt_room_name).text(bean.getMeeting_type_name());
		mAq.id(R.id.edit_meettingid).text(bean.getMeeting_code());
		meetingCreatThiz.MeetingCreatNewActUtil.setProjectID(bean.getProject_id());
		// The remind value is parsed only when it is a whole number, optionally negative. Any
		// other value leaves the helper's earlier remind id unchanged.
		if (bean.getRemind() != null && bean.getRemind().matches("-?\\d+")) meetingCreatThiz.MeetingCreatNewActUtil.setRemind_typeID(Integer.parseInt(bean.getRemind()));
		mAq.id(R.id.txt_relevance_progjct).text(bean.getProject());
		mAq.id(R.id.txt_meeting_remind).text(bean.getRemind_name());
		mAq.id(R.id.txt_metting_address).text(bean.getMeeting_address());
		meetingCreatThiz.roomAddressID = bean.getMeeting_room_id();
		
		//loop
		if(bean.getMeeting_loop()!=null){
		MeetingDetail.Loop mLoop=bean.getMeeting_loop();
		// An empty or null loop_type returns before setLoop, so the helper's loop value is left as
		// it was.
		if(bean==null||mLoop.loop_type==null||"".equals(mLoop.loop_type))
			return;
		switch (Integer.valueOf(mLoop.loop_type)) {
		case 1://天
			// Within the daily type, day_value 2 shows a fixed workday text and day_value 1 shows
			// the day_data count. Any other value leaves txt_repeat unchanged.
			if (mLoop.loop_day.day_value == 2) {
				mAq.id(R.id.txt_repeat).text("每个工作日"); 
				
			} else if (mLoop.loop_day.day_value == 1) {
				mAq.id(R.id.txt_repeat).text("每"+mLoop.loop_day.day_data+"天重复");
				
			}
			
			break;
		case 2://周
			StringBuffer repeatText = new StringBuffer();
			repeatText.append("每"); //handle week text.
			repeatText.append(mLoop.loop_week.week_value);
			repeatText.append("周,");
			for (MeetingDetail.Loop.LoopWeek.LoopWeekData weekData : mLoop.loop_week.week_data) {
				
				// Weekday ids run from 1 to 7 and map to week_day_1 through week_day_7. For ids 1
				// and 3, the text is the interval followed by "day1,day3,".
				repeatText.append(mWeeks[weekData.id -1]);
				repeatText.append(",");
				
			}
			// This removes the comma after the last weekday. If week_data is empty, it removes the
			// comma after the interval instead.
			repeatText.deleteCharAt(repeatText.length()-1); // remove the ",".
			repeatText.append("重复"); //add the str.
			mAq.id(R.id.txt_repeat).text(repeatText.toString());
			break;
		case 3://月
			StringBuffer monthRepeatText = new StringBuffer();
			monthRepeatText.append("每"); //handle month text.

			// month_type 1 gives a day-of-month rule. Any other value gives an
			// Nth-week-and-weekday rule taken from month_week_data.
			if (mLoop.loop_month.month_type == 1) {

				monthRepeatText.append(mLoop.loop_month.month_day_value);
				monthRepeatText.append("个月的");
				monthRepeatText.append("第");
				monthRepeatText.append(mLoop.loop_month.month_day_data);
				monthRepeatText.append("日");
			} else {
				monthRepeatText.append(mLoop.loop_month.month_week_value);
				monthRepeatText.append("个月的");
				monthRepeatText.append("第"+mLoop.loop_month.month_week_data.month_value); 
				monthRepeatText.append("个星期");
				monthRepeatText.append(mLoop.loop_month.month_week_data.month_data); 
			}
			
			mAq.id(R.id.txt_repeat).text(monthRepeatText.toString());
			break;
		default:
			break;
		}
		meetingCreatThiz.MeetingCreatNewActUtil.setLoop(mLoop);
		}
	}

	private Activity getActivity() {
		return meetingCreatThiz;
	}

	int getMeettingID() {
		return meettingID;
	}

	/**
	 * Fetches the meeting with meettingID, then fills the form through initDatas. Every failure
	 * path closes the activity, so the form is never left half filled.
	 */
	private void getDetailDatas() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", meettingID);

		// pub_progress is shown while the request runs, and the callback hides it before handling
		// any result.
		mAq.id(R.id.pub_progress).visibility(View.VISIBLE);
		mAq.ajax(HttpAddress.MEETING_DETIAL, params, String.class, new AjaxCallback<String>() {

			@Override
			public void callback(String url, String str, AjaxStatus status) {
				Log.i("=---MEETING_DETIAL----", String.valueOf(str));
				mAq.id(R.id.pub_progress).visibility(View.GONE);
				// A null body means the connection failed. The user sees the connection-error
				// toast and the activity is closed.
				if (str == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					meetingCreatThiz.finish();
					return;
				}
				str = str.replace("\uFEFF", "");
				try {
					JSONObject jobjet = new JSONObject(str);
					if (jobjet.getInt("code") == 0) {
						Gson gson = new Gson();
						// Only the "data" member is parsed into the bean. initDatas then sets
						// isTheUpdate and meettingID from it.
						bean = gson.fromJson(jobjet.getString("data"), MeetingDetailBean.class);
						initDatas();
					} else {
						ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						meetingCreatThiz.finish();
					}

				} catch (JSONException e) {
					// Malformed JSON, or a JSONException thrown inside initDatas, shows a
					// parse-error toast and closes the activity.
					Toast.makeText(getActivity(), "数据解析错误", Toast.LENGTH_SHORT).show();
					meetingCreatThiz.finish();
					e.printStackTrace();
				}
			}
		});

	}
}
