package cn.com.pelrovio.projectk.gl;

import cn.com.pelrovio.projectk.domain.Main_Function;

import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

/** The app's functions: f_id = message app_id, the screen each opens. */
public class FunctionList {
	public static final List<Main_Function> fuctionlist = new ArrayList<Main_Function>();

	static {
		String p = "cn.com.pelrovio.projectk.";
		add("1000", "公告", p + "act.notice.NoticeAct");
		add("3", "考勤", p + "act.clocking.ClockingAct");
		add("4", "文档", p + "act.document_center.DcumentAct");
		add("6", "微邮", p + "act.email.Act_EmailList");
		add("13", "任务", p + "act.task.TaskAct");
		add("14", "会议室", p + "act.meetingroom2.MeetingRoomActivity");
		add("18", "外勤", p + "act.legwork.LegWorkActivity");
	}

	private static void add(String id, String name, String invokeTo) {
		fuctionlist.add(new Main_Function(id, name, R.drawable.androidicon, invokeTo));
	}
}
