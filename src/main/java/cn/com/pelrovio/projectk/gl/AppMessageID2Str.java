/*
 * Turns an app message's numeric sub_id and its JSON content into three things for display: an
 * icon resource (getTypeImage), a text assembled from localized string resources and JSON fields
 * (getMessage), and an Intent aimed at the screen for that message (enterToDetial). The three
 * static methods keep no shared state. Both parsing methods parse the content string themselves,
 * so they can be called in any order and in any number. The sub_id drives every choice. app_id is
 * accepted but never changes the result. Callers pass the same sub_id and content to each method
 * to get a consistent icon, text and target screen.
 */
package cn.com.pelrovio.projectk.gl;

import android.app.Activity;
import android.content.Intent;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.act.clocking.ClockingAct;
import cn.com.pelrovio.projectk.act.contacts.ContactsAct;
import cn.com.pelrovio.projectk.act.document_center.DcumentAct;
import cn.com.pelrovio.projectk.act.email.Act_EmailDetial;
import cn.com.pelrovio.projectk.act.legwork.LegWorkActivity;
import cn.com.pelrovio.projectk.act.meetingmanager.MeetingDetialAct;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_VoteDetail;
import cn.com.pelrovio.projectk.act.micro_chat.Micro_chat_detail;
import cn.com.pelrovio.projectk.act.notice.NoticeDetialAct;
import cn.com.pelrovio.projectk.act.notice.SalarysheetDetialAct;
import cn.com.pelrovio.projectk.act.schedule2.Schedule2Activity;
import cn.com.pelrovio.projectk.act.task.TaskAct;
import cn.com.pelrovio.projectk.approvalprocess.ApproveProcessMainAct;
import cn.com.pelrovio.projectk.domain.Micro_Chat_bean;
import cn.com.pelrovio.projectk.domain.Noticeslist_bean;

import com.selnetor.meeting.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AppMessageID2Str {

	/**
	 * Resolves a string resource through the application object from
	 * BaseApplication.getInstance(), so static code with no Context of its own can fetch localized
	 * text. Most cases in getMessage use this shorthand, while the earlier cases spell out the
	 * same call in full.
	 */
	public static String getString(int id)
	{
		return BaseApplication.getInstance().getString(id);
	}

	/**
	 * Picks an icon drawable from sub_id alone; app_id takes no part in the choice. For example,
	 * sub_id 17 gets the document icon, 84 gets the system icon because it is not in the meeting
	 * set, and 88 gets the meeting icon.
	 */
	public static int getTypeImage(int app_id, int sub_id)
	{
		// The starting value is replaced in every branch below, so the final else decides the
		// default, which is the system icon.
		int reId=R.drawable.icon_msg_meeting;
		if (sub_id==15)
		{
			reId=R.drawable.icon_msg_notice;
		}
		else if (sub_id==17||sub_id==18)
		{
			reId=R.drawable.icon_msg_document;
		}
		else if (sub_id==26) 
		{
			reId=R.drawable.icon_msg_schdule;
		}
		else if (sub_id==83||sub_id==85||sub_id==88||sub_id==89||sub_id==87) 
		{
			reId=R.drawable.icon_msg_meeting;
		}
		else 
		{
			reId=R.drawable.icon_msg_system;
		}
		return reId;
	}
	
	/**
	 * Builds the display text for one message by choosing a template from sub_id and filling it
	 * with named JSON fields. Fields read with optString or optInt fall back to an empty string or
	 * 0 when missing. Fields read with getString, get or getInt throw JSONException, which
	 * propagates to the caller. Any sub_id with no case, such as 1–4, 41–44 or anything above 93,
	 * returns an empty string.
	 */
	public static String getMessage(int app_id,int sub_id,String content) throws JSONException {
		// job stays null when content is null or empty. Every case below reads from job, so a
		// listed sub_id needs non-empty JSON content. Only unlisted sub_ids can pass with no
		// content.
		JSONObject job = null;
		if (content != null && !content.equals("")) {
			// A malformed content string throws JSONException here, before any case runs.
			job = new JSONObject(content);
		}
		String message = "";
		switch (sub_id) {
		// Cases 5–9 share one shape: the member_name field followed by a fixed resource text. A
		// missing member_name leaves just the resource text.
		case 5:
			message = job.optString("member_name")
			+ BaseApplication.getInstance().getString(R.string.gl_txt_1);
			break;
		case 6:
			message = job.optString("member_name")
			+ BaseApplication.getInstance().getString(R.string.gl_txt_2);
			break;
		case 7:
			message = job.optString("member_name")
			+ BaseApplication.getInstance().getString(R.string.gl_txt_3);
			break;
		case 8:
			message = job.optString("member_name")
			+ BaseApplication.getInstance().getString(R.string.gl_txt_4);
			break;
		case 9:
			message = job.optString("member_name")
			+ BaseApplication.getInstance().getString(R.string.gl_txt_5);
			break;
		case 10:
			// Cases 10–13 and 49 build a fixed prefix and then append leave_member_name plus a
			// status text chosen by the type field. optInt returns 0 when type is missing or not
			// numeric, so that falls to default and the message is just the prefix. For example,
			// type 3 gives prefix + name + the verifying text.
			message = BaseApplication.getInstance().getString(R.string.gl_txt_6);
			switch (job.optInt("type")) {
			case 1:
				message += (job.optString("leave_member_name") + BaseApplication
						.getInstance().getString(R.string.gl_txt_7));
				break;

			case 2:
				message += (job.optString("leave_member_name") + BaseApplication
						.getInstance().getString(R.string.gl_txt_8));
				break;
			case 3:
				message += (job.optString("leave_member_name") + BaseApplication
						.getInstance().getString(R.string.verifying));
				break;
			case 4:
				message += (job.optString("leave_member_name") + BaseApplication
						.getInstance().getString(R.string.verify_success));
				break;
			default:
				break;
			}
			break;
		case 11:
			message = BaseApplication.getInstance().getString(R.string.gl_txt_9);
			switch (job.optInt("type")) {
			case 1:
				message += (job.optString("leave_member_name") + BaseApplication
						.getInstance().getString(R.string.gl_txt_7));
				break;

			case 2:
				message += (job.optString("leave_member_name") + BaseApplication
						.getInstance().getString(R.string.gl_txt_8));
				break;
			case 3:
				message += (job.optString("leave_member_name") + BaseApplication
						.getInstance().getString(R.string.verifying));
				break;
			case 4:
				message += (job.optString("leave_member_name") + getString(R.string.verify_success));
				break;

			default:
				break;
			}
			break;
		case 12:
			// This prefix is an inline string literal rather than a getString lookup. The rest of
			// case 12 follows the same type-to-status pattern as cases 10 and 11.
			message = "\u6211\u7684\u8865\u5361\u7533\u8bf7\u5df2\u88ab";
			switch (job.optInt("type")) {
			case 1:
				message += (job.optString("leave_member_name") + getString(R.string.gl_txt_7));
				break;
			case 2:
				message += (job.optString("leave_member_name") + getString(R.string.gl_txt_8));
				break;
			case 3:
				message += (job.optString("leave_member_name") + getString(R.string.verifying));
				break;
			case 4:
				message += (job.optString("leave_member_name") + getString(R.string.verify_success));
				break;
			default:
				break;
			}
			break;
		case 13:
			message =getString(R.string.gl_txt_10);
			switch (job.optInt("type")) {
			case 1:
				message += (job.optString("leave_member_name") + getString(R.string.gl_txt_7));
				break;

			case 2:
				message += (job.optString("leave_member_name") + getString(R.string.gl_txt_8));
				break;
			case 3:
				message += (job.optString("leave_member_name") + getString(R.string.verifying));
				break;
			case 4:
				message += (job.optString("leave_member_name") + getString(R.string.verify_success));
				break;

			default:
				break;
			}
			break;
		case 14:
			// Only type 5 produces text for sub_id 14. Any other type, including a missing one
			// read as 0, leaves the message empty.
			switch (job.optInt("type")) {
			case 5:
				message = job.optString("leave_member_name")
				+ getString(R.string.gl_txt_12) + job.optString("leave_name")
				+ getString(R.string.gl_txt_11) + getString(R.string.gl_txt_13);
				break;

			default:
				break;
			}

			break;
		case 15:
			// Every field here uses optString, so a notice with missing fields still renders, with
			// those parts empty.
			message = job.optString("send_member_name")
			+ getString(R.string.gl_txt_14) + job.optString("add_date")
			+ getString(R.string.gl_txt_15) + job.optString("title");
			break;
		case 16:
			// get() throws when add_date or group_name is absent. Otherwise the value's string
			// form is concatenated, whether it is a string or a number.
			message = job.optString("member_name")
			+ getString(R.string.gl_txt_14) + job.get("add_date")
			+ getString(R.string.gl_txt_16) + job.get("group_name");
			break;
		case 17:
			// is_folde == 1 selects gl_txt_17. Anything else, including a missing key read as 0,
			// selects gl_txt_18. member_name and documents_name must be present or getString
			// throws.
			if (job.optInt("is_folde") == 1) {
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_17)
				+ job.getString("documents_name");
			} else {
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_18)
				+ job.getString("documents_name");
			}

			break;
		case 18:
			if (job.optInt("is_folde") == 1) {
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_19)
				+ job.getString("documents_name");
			} else {
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_20)
				+ job.getString("documents_name");
			}
			break;
		case 19:
			// The parts join in a fixed order: sender, add time, leave type, start time, "to"
			// text, end time, total text, run time, and then the closing text. There are no
			// separators between leave_type_name and action_start_time beyond what the resources
			// contain.
			message = job.optString("send_member_name")
			+ getString(R.string.gl_txt_21) + job.optString("add_time")
			+ getString(R.string.gl_txt_22) + job.optString("leave_type_name")
			+ job.optString("action_start_time") + getString(R.string.to) + job.optString("action_end_time") 
			+ getString(R.string.meeting_total) +job.optString("action_run_time") + getString(R.string.gl_txt_23);
			break;
		case 20:
			// Wraps the notice_title_1 text in full-width parentheses written inline. content and
			// member_name are required.
			message = job.getString("member_name")
			+ getString(R.string.gl_txt_24)
			+ job.getString("content") + "（" + getString(R.string.notice_title_1) + "）";
			break;
		case 21:
			message = job.getString("member_name")
			+ getString(R.string.gl_txt_24)
			+ job.getString("content") + getString(R.string.gl_txt_25);
			break;
		case 22:
			message = job.getString("member_name")
			+ getString(R.string.gl_txt_26);
			break;
		case 23:
			message = getString(R.string.gl_txt_27)
			+ job.getString("add_date") + getString(R.string.gl_txt_28) + job.getString("title") + getString(R.string.gl_txt_29);
			switch (app_id) {
			default:
				break;
			}
			break;
		case 24:
			message = getString(R.string.gl_txt_27)
			+ job.getString("add_date") + getString(R.string.gl_txt_28) + job.getString("title") + getString(R.string.gl_txt_30);
			switch (app_id) {
			default:
				break;
			}
			break;
		case 25:
			message = job.getString("create_member_name") + getString(R.string.gl_txt_21) + job.getString("add_date")
			+ getString(R.string.gl_txt_28) + job.getString("title") + getString(R.string.gl_txt_31);
			switch (app_id) {
			default:
				break;
			}
			break;
		case 26:
			// There is no default branch, so a type outside 1–10 leaves the message empty. Types 5
			// and 6 need only member_name. Type 10 instead requires title, start_time and
			// end_time.
			switch (job.optInt("type")) {
			case 1:
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_32)
				+ job.getString("title");
				break;

			case 2:
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_33)
				+ job.getString("title");
				break;
			case 3:
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_34)
				+ job.getString("title");
				break;
			case 4:
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_35)
				+ job.getString("title");
				break;

			case 5:
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_36);
				break;
			case 6:
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_37);
				break;
			case 7:
				message = job.getString("member_name")
				+ getString(R.string.gl_txt_38)
				+ job.getString("title");
				break;
			case 8:
				message = job.getString("member_name") + getString(R.string.gl_txt_39) + job.getString("title");
				break;
			case 9:
				message = job.getString("member_name") + getString(R.string.gl_txt_41) + job.getString("title");
				break;
			case 10:
				message = getString(R.string.gl_txt_42) + job.getString("title") + "(" + getString(R.string.gl_txt_43) + job.getString("start_time") 
				+ getString(R.string.gl_txt_44) + job.getString("end_time") + ")";
				break;
			}
			break;
		case 27:
			// title and member_name are required for every type, while content uses optString and
			// may be blank. A type outside 1–6 leaves the message empty.
			switch (job.optInt("type")) {
			case 1:
				message = getString(R.string.gl_txt_45)+job.getString("member_name")+getString(R.string.gl_txt_46)+
				job.getString("title");
				break;
			case 2:
				message = getString(R.string.gl_txt_47)+job.getString("member_name")+getString(R.string.gl_txt_48)+
				job.getString("title");
				break;
			case 3:
				message = getString(R.string.gl_txt_49)+job.getString("member_name")+getString(R.string.gl_txt_50)+
				job.getString("title");
				break;
			case 4:
				message = getString(R.string.gl_txt_51)+job.getString("member_name")+getString(R.string.gl_txt_52)+
				job.getString("title")+getString(R.string.gl_txt_53)+job.optString("content");
				break;
			case 5:
				message = getString(R.string.gl_txt_51)+job.getString("member_name")+getString(R.string.gl_txt_52)+
				job.getString("title")+getString(R.string.gl_txt_54)+job.optString("content");
				break;
			case 6:
				message = getString(R.string.gl_txt_51)+job.getString("member_name")+getString(R.string.gl_txt_55)+
				job.getString("title")+
				job.optString("content");
				break;
			}
			break;
		case 28:
			message = job.getString("create_member_name") + getString(R.string.gl_txt_21) + job.getString("add_date")
			+ getString(R.string.gl_txt_28) + job.getString("title") + getString(R.string.meeting_list_txt4);
			switch (app_id) {
			default:
				break;
			}
			break;
		case 29:
			message = job.getString("member_name") + getString(R.string.gl_txt_56)
			+ job.getString("content") + getString(R.string.gl_txt_57)
			+ job.getString("end_date") + getString(R.string.gl_txt_58);
			break;
		case 30:
			message = getString(R.string.gl_txt_59)
			+ job.optString("content");
			break;
		case 31:
			message = job.optString("member_name") + getString(R.string.gl_txt_60)
			+ job.optString("content") + getString(R.string.gl_txt_57)
			+ job.optString("end_date")
			+ getString(R.string.gl_txt_58);
			break;
		case 32:
			message = job.optString("member_name") + getString(R.string.gl_txt_61)
			+ job.optString("content") + getString(R.string.gl_txt_62) 
			+ job.optString("old_end_date") + getString(R.string.gl_txt_63)
			+ job.optString("new_end_date") + getString(R.string.gl_txt_64);
			break;
		case 33:
			message = job.optString("member_name") + getString(R.string.gl_txt_65)
			+ job.optString("content");
			break;
		case 34:
			message = job.optString("member_name") + getString(R.string.gl_txt_61)
			+ job.optString("content") +
			getString(R.string.gl_txt_66);
			break;
		case 35:
			message = job.optString("member_name") + getString(R.string.gl_txt_67);
			break;
		case 36:
			message = job.optString("member_name") + getString(R.string.gl_txt_68)
			+ job.optString("content") + getString(R.string.gl_txt_69);
			break;
		case 37:
			message = job.optString("member_name") + getString(R.string.gl_txt_70)
			+ job.optString("content") + getString(R.string.gl_txt_71);
			break;
		case 38:
			message = job.optString("member_name") +getString(R.string.gl_txt_72)+ 
			job.optString("content");
			break;
		case 39:
			message = job.optString("member_name") + getString(R.string.gl_txt_73);
			break;
		case 40:
			message = job.optString("member_name") + getString(R.string.gl_txt_74);
			break;
		case 45:
			message = job.optString("member_name") + getString(R.string.gl_txt_21) + job.optString("add_date") + getString(R.string.gl_txt_75);
			break;
		case 46:
			message = job.optString("member_name") + getString(R.string.gl_txt_21) + job.optString("add_date") + getString(R.string.gl_txt_76);
			break;
		case 47:
			// Only active values 1 and 2 produce text. Any other value, or a missing key read as
			// 0, returns an empty message.
			if (job.optInt("active") == 1) {
				message = job.optString("member_name")
				+ getString(R.string.gl_txt_21)
				+ job.optString("add_date")
				+ getString(R.string.gl_txt_77)
				+ job.optString("ticket_id");
			} else if (job.optInt("active") == 2) {
				message = job.optString("member_name")
				+ getString(R.string.gl_txt_21)
				+ job.optString("add_date")
				+ getString(R.string.gl_txt_78)
				+ job.optString("ticket_id");
			}
			break;
		case 48:
			message = job.optString("member_name")
			+ job.optString("delete_date") + getString(R.string.gl_txt_79) + job.optString("content");
			break;
		case 49:
			message = getString(R.string.gl_txt_80);
			switch (job.optInt("type")) {
			case 1:
				message += (job.optString("leave_member_name") + getString(R.string.gl_txt_7));
				break;

			case 2:
				message += (job.optString("leave_member_name") + getString(R.string.gl_txt_8));
				break;
			case 3:
				message += (job.optString("leave_member_name") + getString(R.string.verifying));
				break;
			case 4:
				message += (job.optString("leave_member_name") + getString(R.string.verify_success));
				break;

			default:
				break;
			}

			break;
		case 50:
			message = job.optString("member_name") + getString(R.string.gl_txt_81);
			break;
		case 51:
			message = job.optString("member_name") + getString(R.string.gl_txt_82);
			break;
		case 52:
			message = job.optString("report_member_name") + getString(R.string.gl_txt_83);
			break;
		case 53:
			message = job.optString("report_member_name") + getString(R.string.gl_txt_84);
			break;
		case 54:
			// The member_name forms the start of the text, and each type appends its own connector
			// around projcet_name and title. An unknown type returns just the member_name, unlike
			// the type-switched cases that return empty.
			message = job.optString("member_name");
			switch (job.optInt("type")) {
			case 1:
				message = message + getString(R.string.gl_txt_21)+ job.optString("projcet_name") + getString(R.string.gl_txt_85) + 
				job.optString("title");
				break;
			case 2:
				message = message + getString(R.string.gl_txt_86) + job.optString("projcet_name") + getString(R.string.gl_txt_87) + 
				job.optString("title");
				break;
			case 3:
				message = message + getString(R.string.gl_txt_88) + job.optString("projcet_name") + getString(R.string.gl_txt_87) + 
				job.optString("title");
				break;
			case 4:
				message = message + getString(R.string.gl_txt_89) + job.optString("projcet_name") + getString(R.string.gl_txt_90) + 
				job.optString("title");
				break;
			case 5:
				message= message + getString(R.string.gl_txt_21)+ job.optString("projcet_name") + getString(R.string.gl_txt_91) + 
				job.optString("title");
				break;
			case 6:
				message= message + getString(R.string.gl_txt_21)+ job.optString("projcet_name") + getString(R.string.gl_txt_92) + 
				job.optString("title");
				break;
			default:
				break;
			}
			break;
		case 55:
			message = job.optString("member_name") + getString(R.string.gl_txt_93) +
			job.optString("projcet_name");
			break;
		case 56:
			message = getString(R.string.gl_txt_27) + job.getString("add_date") + 
			getString(R.string.gl_txt_28) + job.getString("title") + 
			getString(R.string.gl_txt_94);
			switch (app_id) {
			default:
				break;
			}
			break;
		case 57:
			// The assets text is framed by literal "*" marks, followed by a literal "*+" before
			// the rest. Cases 57, 58, 60 and 63–66 share this marker format.
			message = "*" + getString(R.string.assets) + "*+" + getString(R.string.gl_txt_27)
			+ job.getString("add_date") + getString(R.string.gl_txt_28) + job.getString("title")
			+ getString(R.string.gl_txt_29);
			break;
		case 58:
			message = "*" + getString(R.string.assets) + "*+" + getString(R.string.gl_txt_27)
			+ job.getString("add_date") + getString(R.string.gl_txt_28) + job.getString("title")
			+ getString(R.string.gl_txt_30);
			break;
		case 59:
			message = job.getString("create_member_name") + "*" + getString(R.string.gl_txt_21)
			+ job.getString("add_date") + getString(R.string.gl_txt_28) + job.getString("title")
			+ getString(R.string.gl_txt_31);
			break;
		case 60:
			message = "*" + getString(R.string.assets) + "*+" + getString(R.string.gl_txt_27)
			+ job.getString("add_date") + getString(R.string.gl_txt_28) + job.getString("title")
			+ getString(R.string.gl_txt_95);
			break;
		case 61:
			message = job.getString("send_member_name") + "*" + getString(R.string.gl_txt_21)
			+ job.getString("add_date") + getString(R.string.gl_txt_96) + job.getString("start_date")
			+ getString(R.string.to) + job.getString("end_date") + getString(R.string.gl_txt_97);
			break;
		case 62:
			message = job.getString("member_name") + getString(R.string.gl_txt_98)
			+ job.getString("content");
			break;
		case 63:
			message = "*" + getString(R.string.assets) + "*+" + getString(R.string.gl_txt_106)
			+ job.getString("member_name") + getString(R.string.gl_txt_107) + job.getString("title");
			break;
		case 64:
			message = "*" + getString(R.string.assets) + "*+" + getString(R.string.gl_txt_108)
			+ job.getString("title");
			break;
		case 65:
			message = "*" + getString(R.string.assets) + "*+" + getString(R.string.gl_txt_99)
			+ job.getString("title") + getString(R.string.gl_txt_100);
			break;
		case 66:
			message = "*" + getString(R.string.assets) + "*+" + getString(R.string.gl_txt_99)
			+ job.getString("title") + getString(R.string.gl_txt_101);
			break;
		case 67:
			message = "*" + getString(R.string.gl_txt_102) + "*" + job.getString("send_date")
			+ getString(R.string.gl_txt_103);
			break;
		case 68:
			message = "*" + getString(R.string.gl_txt_104) + "*" + job.getString("send_member_name")
			+ getString(R.string.gl_txt_14) + job.getString("add_date") + getString(R.string.gl_txt_28)
			+ job.getString("title") + getString(R.string.gl_txt_105);
			break;
		// 69, 71 and 73 fall through to one template ending in gl_txt_29. 70, 72 and 74 below use
		// the same template ending in gl_txt_30, mirroring cases 23 and 24.
		case 69:
		case 71:
		case 73:
			message = getString(R.string.gl_txt_27) + job.getString("add_date")
			+ getString(R.string.gl_txt_28) + job.getString("title") + getString(R.string.gl_txt_29);
			break;
		case 70:
		case 72:
		case 74:
			message = getString(R.string.gl_txt_27) + job.getString("add_date")
			+ getString(R.string.gl_txt_28) + job.getString("title") + getString(R.string.gl_txt_30);
			break;
		case 75:
			message = getString(R.string.gl_txt_6) + job.getString("leave_member_name");
			// Cases 75–79 put the name into the prefix and read type with getInt. A missing or
			// non-numeric type throws JSONException instead of falling to default as optInt does
			// in cases 10–13.
			switch (job.getInt("type")) {
			case 1:
				message += getString(R.string.gl_txt_7);
				break;
			case 2:
				message += getString(R.string.gl_txt_8);
				break;
			case 3:
				message += getString(R.string.verifying);
				break;
			case 4:
				message += getString(R.string.verify_success);
				break;
			default:
				break;
			}
			break;
		case 76:
			message = getString(R.string.gl_txt_110) + job.getString("leave_member_name");
			switch (job.getInt("type")) {
			case 1:
				message += getString(R.string.gl_txt_7);
				break;
			case 2:
				message += getString(R.string.gl_txt_8);
				break;
			case 3:
				message += getString(R.string.verifying);
				break;
			case 4:
				message += getString(R.string.verify_success);
				break;
			default:
				break;
			}
			break;
		case 77:
			message = getString(R.string.gl_txt_111) + job.getString("leave_member_name");
			switch (job.getInt("type")) {
			case 1:
				message += getString(R.string.gl_txt_7);
				break;
			case 2:
				message += getString(R.string.gl_txt_8);
				break;
			case 3:
				message += getString(R.string.verifying);
				break;
			case 4:
				message += getString(R.string.verify_success);
				break;
			default:
				break;
			}
			break;
		case 78:
			message = getString(R.string.gl_txt_112) + job.getString("leave_member_name");
			switch (job.getInt("type")) {
			case 1:
				message += getString(R.string.gl_txt_7);
				break;
			case 2:
				message += getString(R.string.gl_txt_8);
				break;
			case 3:
				message += getString(R.string.verifying);
				break;
			case 4:
				message += getString(R.string.verify_success);
				break;
			default:
				break;
			}
			break;
		case 79:
			message = getString(R.string.gl_txt_109) + job.getString("leave_member_name");
			switch (job.getInt("type")) {
			case 1:
				message += getString(R.string.gl_txt_7);
				break;
			case 2:
				message += getString(R.string.gl_txt_8);
				break;
			case 3:
				message += getString(R.string.verifying);
				break;
			case 4:
				message += getString(R.string.verify_success);
				break;
			default:
				break;
			}
			break;
		case 80:
			// Same fragments as sub_id 14 type 5 without gl_txt_11, and with required fields read
			// by getString.
			message = job.getString("leave_member_name") + getString(R.string.gl_txt_12)
			+ job.getString("leave_name") + getString(R.string.gl_txt_13);
			break;
		case 81:
			message = job.getString("leave_member_name") + getString(R.string.gl_txt_21)
			+ job.getString("add_time") + getString(R.string.gl_txt_22)
			+ job.getString("leave_type_name") + getString(R.string.meeting_list_txt4);
			break;
		case 82:
			message = job.getString("member_name") + getString(R.string.gl_txt_113);
			break;
		case 83:
			message = job.getString("member_name") + getString(R.string.gl_txt_114) + job.getString("title");
			break;
		case 84:
			message = job.getString("member_name") + getString(R.string.gl_txt_115) + job.getString("title")
			+ getString(R.string.gl_txt_116);
			break;
		case 85:
			message = job.getString("member_name") + getString(R.string.gl_txt_117) + job.getString("title");
			break;
		case 86:
			message = job.getString("member_name") + getString(R.string.gl_txt_115) + job.getString("title")
			+ getString(R.string.meeting_list_txt4);
			break;
		case 87:
			message = job.getString("member_name") + getString(R.string.gl_txt_118) + job.getString("title")
			+ getString(R.string.gl_txt_119);
			break;
		case 88:
			message = getString(R.string.gl_txt_120) + job.getString("title") + getString(R.string.gl_txt_121)
			+ job.getString("member_name") + getString(R.string.gl_txt_122);
			break;
		case 89:
			message = getString(R.string.gl_txt_123) + job.getString("title") + getString(R.string.gl_txt_124);
			break;
		case 90:
			message = job.getString("member_name") + getString(R.string.gl_txt_125)
			+ job.getString("report_member_name") + getString(R.string.gl_txt_126) + job.getString("content");
			break;
		case 91:
			message = job.getString("member_name") + getString(R.string.gl_txt_21)
			+ job.getString("report_member_name") + getString(R.string.gl_txt_127) + job.getString("content");
			break;
		case 92:
			// Same date-range wording as case 61 but without the leading "*" separator or
			// add_date.
			message = job.getString("send_member_name") + getString(R.string.gl_txt_96) + job.getString("start_date") + getString(R.string.to) + 
			job.getString("end_date") + getString(R.string.gl_txt_97);
			break;
		case 93:
			message = job.getString("send_member_name") + getString(R.string.gl_txt_22) + job.getString("leave_type_name") + 
			job.getString("action_start_time") + getString(R.string.to) + job.getString("action_end_time") + getString(R.string.meeting_list_txt4);
			break;
		default:
			break;
		}
		// Returns the empty string whenever no case or inner branch assigned text.
		return message;
	}

	/**
	 * Builds an Intent for the screen matching sub_id, filling extras from the parsed content. The
	 * caller receives the Intent and decides whether to start it. Declares Exception so that JSON
	 * parse errors and getString failures reach the caller unchanged.
	 */
	public static Intent enterToDetial(Activity act,int app_id,int sub_id,String content) throws Exception
	{
		JSONObject job = null;
		// As in getMessage, job is null for null or empty content. The branches that read fields
		// (5–9, 15, 20, 35, and the meeting set) therefore need content.
		if (content!=null&&!content.equals("")) {
			job=new JSONObject(content);
		}
		// Each branch sets the target class and extras. When no branch matches, for example for
		// sub_id 19, 21 or 27, the returned Intent has no component set.
		Intent intent=new Intent();
		// sub_ids 5–8 open the chat detail screen. ichat_id comes from optInt, so a missing id is
		// sent as 0 rather than throwing.
		if (sub_id>=5&&sub_id<9) {
			Micro_Chat_bean weiliao_bean = new Micro_Chat_bean();
			weiliao_bean.setIchat_id(job.optInt("ichat_id"));
			intent.putExtra("microChatBean", weiliao_bean);
			intent.putExtra("WEILIAO_TYPE", 1); 
			intent.setClass(act, Micro_chat_detail.class);
		}
		else if (sub_id==9) {
			intent.putExtra("emailID", job.optString("micromail_inbox_id"));
			intent.putExtra("emailTYPE", "0");
			intent.setClass(act, Act_EmailDetial.class);
		}
		else if (sub_id>=10 &&sub_id<=14) {
			intent.setClass(act, ClockingAct.class);
			intent.putExtra("subId", sub_id);
		}
		else if (sub_id==15) {
			// getString throws for a missing key, so announce_id, add_date, title and
			// send_member_name must all be present before this Intent can be built.
			Noticeslist_bean noticesBean = new Noticeslist_bean();
			noticesBean.setAnnounce_id(job.getString("announce_id"));
			noticesBean.setCreate_date(job.getString("add_date"));
			noticesBean.setTitle(job.getString("title"));
			intent.putExtra("NoticeBean", noticesBean);
			intent.putExtra("sendMemberName", job.getString("send_member_name"));
			intent.setClass(act, NoticeDetialAct.class);
		}
		else if (sub_id==16) {
			intent.setClass(act, ContactsAct.class);
		}
		else if (sub_id==17||sub_id==18) {
			intent.setClass(act, DcumentAct.class);
			intent.putExtra("subId", 18);
		}
		else if (sub_id==20)
		{
			intent.setClass(act, SalarysheetDetialAct.class);
			// wage_id is required; getString throws JSONException if it is absent.
			intent.putExtra("wage_id", job.getString("wage_id")); 
		}
		else if ((sub_id>=23&&sub_id<=25)||sub_id==28||sub_id==56||sub_id==68) {
			intent.putExtra("subId", sub_id);
			intent.setClass(act, ApproveProcessMainAct.class);
		}
		else if (sub_id==26) {
			intent.setClass(act, Schedule2Activity.class);
		}
		else if (sub_id==29||sub_id==31||sub_id==32||sub_id==62) {
			intent.setClass(act, TaskAct.class);
		}
		else if (sub_id==35) {
			// Same bean and extras as the chat branch, but the vote detail screen is the target.
			Micro_Chat_bean weiliao_bean = new Micro_Chat_bean();
			weiliao_bean.setIchat_id(job.optInt("ichat_id"));
			intent.putExtra("WEILIAO_TYPE", 1);
			intent.putExtra("microChatBean", weiliao_bean); 
			intent.setClass(act, Micro_VoteDetail.class);
		}
		else if (sub_id==45) {
			intent.setClass(act, LegWorkActivity.class);
			intent.putExtra("action", 45);
		}
		else if (sub_id==46) {
			intent.setClass(act, LegWorkActivity.class);
			intent.putExtra("action", 46);
		}
		else if (sub_id==83||sub_id==85||sub_id==87||sub_id==88||sub_id==89) {
			// meeting_id is read with optInt, so a missing id is passed as 0.
			intent.putExtra("meeting_id", job.optInt("meeting_id"));
			intent.setClass(act, MeetingDetialAct.class);
		}
		else if (sub_id==84||sub_id==86) {
			// only flagged; no target screen is set
			intent.putExtra("isTheSetNoStart", true);
		}
		// The Intent is returned even when only extras, or nothing at all, were set.
		return intent;
	}
}
