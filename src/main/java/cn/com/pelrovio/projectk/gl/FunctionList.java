/*
 * Builds, once at class load, a fixed list of app functions, each pairing an id, a display name,
 * an icon resource and the fully qualified class name of the activity to open. The list is a
 * public mutable ArrayList, so any code that adds or removes entries changes it for every reader.
 */
package cn.com.pelrovio.projectk.gl;

import cn.com.pelrovio.projectk.domain.Main_Function;

import com.selnetor.meeting.R;

import java.util.ArrayList;
import java.util.List;

/** The app's functions: f_id = message app_id, the screen each opens. */
public class FunctionList {
	public static final List<Main_Function> fuctionlist = new ArrayList<Main_Function>();

	static {
		// This is the shared package prefix, e.g. p + "act.task.TaskAct" gives
		// cn.com.pelrovio.projectk.act.task.TaskAct. The targets are plain strings, so a renamed
		// activity is not caught at compile time.
		String p = "cn.com.pelrovio.projectk.";
		add("1000", "公告", R.drawable.icon_msg_notice, p + "act.notice.NoticeAct");
		add("3", "考勤", R.drawable.icon_msg_schdule, p + "act.clocking.ClockingAct");
		add("4", "文档", R.drawable.icon_msg_document, p + "act.document_center.DcumentAct");
		add("5", "微聊", R.drawable.icon_msg_system, p + "act.micro_chat.Micro_chatAct");
		add("6", "微邮", R.drawable.icon_msg_system, p + "act.email.Act_EmailList");
		add("13", "任务", R.drawable.icon_msg_system, p + "act.task.TaskAct");
		add("14", "会议室", R.drawable.icon_msg_meeting, p + "act.meetingroom2.MeetingRoomActivity");
		add("15", "待办", R.drawable.icon_msg_system, p + "act.todo.ToDoListAct");
		add("18", "外勤", R.drawable.icon_msg_system, p + "act.legwork.LegWorkActivity");
	}

	/**
	 * Entries are appended, so the list keeps the order of the add calls above.
	 */
	private static void add(String id, String name, int icon, String invokeTo) {
		fuctionlist.add(new Main_Function(id, name, icon, invokeTo));
	}
}
