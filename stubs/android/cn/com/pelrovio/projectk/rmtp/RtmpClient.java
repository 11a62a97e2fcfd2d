// Stands in for the RTMP voice client: a device/media service (microphone capture, RTMP publish
// and play, the meeting's control channel) that is not rebuilt. It keeps the meeting state the
// screens read and change: the meeting and its participants as the server replacement lists them
// (MEETING_DETIAL, read by NetworkMeetingActivity), who publishes, who is muted, unread counts;
// no audio is captured, sent or played.
package cn.com.pelrovio.projectk.rmtp;

import cn.com.pelrovio.projectk.act.meetingmanager.MeetingInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;

public class RtmpClient {
	private static RtmpClient instance;

	/** Unread chat messages per user id. */
	public Map<String, Integer> mUnReadNumber = new HashMap<String, Integer>();
	/** True once the microphone stream has been published in this meeting. */
	public boolean isPublish;
	private MeetingInfo mMeetingInfo;
	private final ArrayList<MeetingInfo> mUsers = new ArrayList<MeetingInfo>();
	private Handler mHandler;

	public static synchronized RtmpClient getInstance() {
		if (instance == null) instance = new RtmpClient();
		return instance;
	}

	/**
	 * Enters the meeting described by info (its mAdmin and mShowId name the organizer and
	 * presenter) with its participants; handler hears what 1 when a participant's flags change.
	 */
	public void login(MeetingInfo info, List<MeetingInfo> users, Handler handler) {
		logout();
		mMeetingInfo = info;
		mUsers.addAll(users);
		mHandler = handler;
	}

	/** The participants of the meeting joined. */
	public ArrayList<MeetingInfo> getUsers() {
		return mUsers;
	}

	public void logout() {
		mMeetingInfo = null;
		isPublish = false;
		mUsers.clear();
		mHandler = null;
		mUnReadNumber.clear();
	}

	public MeetingInfo getMeetingInfo() {
		return mMeetingInfo;
	}

	public void publish() {
		isPublish = true;
	}

	public void rePublish() {
	}

	public void closeMyVoice() {
	}

	public void playAllUser(ArrayList<MeetingInfo> users) {
	}

	public void closeAudio() {
	}

	/** The organizer's command to turn a user's microphone off. */
	public void muteSomeBody(MeetingInfo user) {
		user.mUserAudioing = false;
		if (mHandler != null) mHandler.sendEmptyMessage(1);
	}
}
