/*
 * Opens the network meeting from the "meeting" extra, adds the voice fragment, and logs the
 * current user into the meeting through the shared RtmpClient. login reads the detail, builds the
 * meeting info and participant list, hands both to RtmpClient, then fills the adapter from the
 * client's users. The client pushes changes through mHandler, and onDestroy logs out.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.pelrovio.projectk.BaseActivity;
import cn.com.pelrovio.projectk.act.init.Login_util;
import cn.com.pelrovio.projectk.gl.GlobalVar;
import cn.com.pelrovio.projectk.http.HttpAddress;
import cn.com.pelrovio.projectk.rmtp.RtmpClient;
import cn.com.pelrovio.projectk.util.ShowServiceMessage;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network (voice) meeting of the "meeting" extra: its participants and the voice controls of
 * NetWorkMeetVoiceFragment. The title-bar right image shows whether my microphone is on.
 */
public class NetworkMeetingActivity extends BaseActivity {
	/**
	 * This flag is static, so every instance shares it; onCreate resets it to false for each new
	 * meeting screen.
	 */
	static boolean MEETING_AUDIO_SWITCH;
	boolean MY_VOICE_SWITCH;
	/**
	 * This flag becomes true only after the detail has been read and handed to RtmpClient.login.
	 */
	boolean mIsLoginSuccess;
	ImageView mImgRightBtn;
	RtmpClient mRtmpClient;
	/**
	 * The adapter is built over this list, and addItem fills it from the client's users after
	 * login.
	 */
	ArrayList<MeetingInfo> mUsers = new ArrayList<MeetingInfo>();
	private MeetingUserListAdapter mAdapter;

	/** what 1: users' flags changed, redraw the list. */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) mAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.meeting_network_act);
		super.onCreate(savedInstanceState);
		// The "meeting" extra must be present; a missing extra makes getTitle throw.
		MeetingListItemBean2 meeting = (MeetingListItemBean2) getIntent().getSerializableExtra("meeting");
		setTitle(meeting.getTitle());
		MEETING_AUDIO_SWITCH = false;
		mImgRightBtn = (ImageView) findViewById(R.id.title_right);
		mImgRightBtn.setImageResource(R.drawable.notice_off);
		mImgRightBtn.setVisibility(View.VISIBLE);
		mRtmpClient = RtmpClient.getInstance();
		mAdapter = new MeetingUserListAdapter(mUsers, this);
		((ListView) findViewById(R.id.meeting_user_list)).setAdapter(mAdapter);
		// The fragment is added only on first creation, because a recreated activity has its
		// fragment restored.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.meeting_voice_container, new NetWorkMeetVoiceFragment()).commit();
		}
		login(meeting.getMeeting_id());
	}

	/** Reads the meeting's organizer and presenter from MEETING_DETIAL, then enters it as the current user. */
	private void login(int meetingId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("token", Login_util.getInstance().getToken(getActivity()));
		params.put("source", "3");
		params.put("version", "21");
		params.put("meeting_id", meetingId);
		new AQuery(getActivity()).ajax(HttpAddress.MEETING_DETIAL, params, String.class, new AjaxCallback<String>() {
			@Override
			public void callback(String url, String result, AjaxStatus status) {
				if (result == null) {
					Toast.makeText(getActivity(), R.string.toast_public_connecterror, Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject jobjet = new JSONObject(result.replace("\ufeff", ""));
					if (jobjet.getInt("code") != 0) {
						ShowServiceMessage.Show(getActivity(), jobjet.getString("code"));
						return;
					}
					MeetingDetailBean bean = new Gson().fromJson(jobjet.getString("data"), MeetingDetailBean.class);
					MeetingInfo info = new MeetingInfo();
					// mAdmin takes the organizer's member id and mShowId the presenter's id.
					info.mId = String.valueOf(bean.getMeeting_id());
					info.mName = bean.getTitle();
					info.mAdmin = String.valueOf(bean.getMember_id());
					info.mShowId = String.valueOf(bean.getEmcee_id());
					// The participants: organizer, presenter, recorder, the invited members, and me.
					ArrayList<MeetingInfo> users = new ArrayList<MeetingInfo>();
					List<MeetingListItemBean.Members_info> people = new ArrayList<MeetingListItemBean.Members_info>();
					// The role getters may return null; those entries are skipped in the loop
					// below.
					people.add(bean.getMember_info());
					people.add(bean.getEmcee_info());
					people.add(bean.getNoter_info());
					if (bean.getMeeting_members_info() != null) people.addAll(bean.getMeeting_members_info());
					for (MeetingListItemBean.Members_info person : people) {
						if (person != null) addUser(users, String.valueOf(person.getMember_id()), person.getMember_name());
					}
					// The current user is added last, so when the user already holds a role, the
					// earlier entry stays.
					addUser(users, GlobalVar.UserInfo.member_id, GlobalVar.UserInfo.member_name);
					mRtmpClient.login(info, users, mHandler);
					// The list shows the client's users, not the local list handed to it.
					for (MeetingInfo user : mRtmpClient.getUsers()) mAdapter.addItem(user);
					mAdapter.notifyDataSetChanged();
					mIsLoginSuccess = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Whether a user is already listed is judged by MeetingInfo.equals.
	 */
	private static void addUser(List<MeetingInfo> users, String id, String name) {
		MeetingInfo user = new MeetingInfo();
		user.mUserId = id;
		user.mUsername = name;
		if (!users.contains(user)) users.add(user);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Logging out here ends the RtmpClient session when the screen goes away.
		mRtmpClient.logout();
	}
}
