package cn.com.pelrovio.projectk.act.meetingmanager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The same MEETING_INDEX row with its join way id (meeting_type, 3 = network meeting); it travels
 * in the "meeting" and "meeting_item" extras.
 */
public class MeetingListItemBean2 extends MeetingListItemBean {
	private int meeting_type;

	public static List<MeetingListItemBean2> json2List(String json) {
		return new Gson().fromJson(json, new TypeToken<List<MeetingListItemBean2>>() {
		}.getType());
	}

	public int getMeeting_type() {
		return meeting_type;
	}
}
