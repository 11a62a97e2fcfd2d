/*
 * Pushes from message_channel are parsed by Gson into app_id and sub_id plus a shared Message
 * body. Each kind of push fills only its own Message keys; the others stay null or 0. The setters
 * let code change ids and Message fields after parsing.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;

import java.io.Serializable;

/** A push on message_channel: {"app_id":int,"sub_id":int,"message":{...}}. */
public class PushNotification implements Serializable {
	private int app_id;
	private int sub_id;
	/**
	 * Gson builds the object through the implicit no-arg constructor, so this default survives
	 * when the push has no message key and getMessage() is not null then; an explicit JSON null
	 * still replaces it with null.
	 */
	private Message message = new Message();

	/**
	 * Parse errors return null instead of throwing, so callers must check the result.
	 */
	public static PushNotification json2Obj(String json) {
		try {
			return new Gson().fromJson(json, PushNotification.class);
		} catch (Exception e) {
			return null;
		}
	}

	public int getApp_id() { return app_id; }
	public void setApp_id(int app_id) { this.app_id = app_id; }
	public int getSub_id() { return sub_id; }
	public void setSub_id(int sub_id) { this.sub_id = sub_id; }
	public Message getMessage() { return message; }

	/**
	 * One type covers the bodies of all push kinds; read only the fields that belong to the app_id
	 * being handled.
	 */
	public static class Message implements Serializable {
		private String title, send_member_name, announce_id, add_date, member_name, group_name, documents_name;
		private String leave_member_name, leave_name, checking_unusual_apply_date, content, end_date, send_date, from_member_id;
		/**
		 * Ids of the target item; a kind of push that lacks the key leaves 0.
		 */
		private int type, is_folder, task_id, todolist_id, wage_id, meeting_id;
		/**
		 * Held as a long, unlike the other ids, which are ints.
		 */
		private long micromail_inbox_id;

		public String getTitle() { return title; }
		public String getSend_member_name() { return send_member_name; }
		public String getAnnounce_id() { return announce_id; }
		public String getAdd_date() { return add_date; }
		public String getMember_name() { return member_name; }
		public String getGroup_name() { return group_name; }
		public int getType() { return type; }
		public int getIs_folder() { return is_folder; }
		public String getDocuments_name() { return documents_name; }
		public long getMicromail_inbox_id() { return micromail_inbox_id; }
		public String getLeave_member_name() { return leave_member_name; }
		public String getLeave_name() { return leave_name; }
		public String getChecking_unusual_apply_date() { return checking_unusual_apply_date; }
		public int getTask_id() { return task_id; }
		public String getContent() { return content; }
		public String getEnd_date() { return end_date; }
		public int getTodolist_id() { return todolist_id; }
		public int getWage_id() { return wage_id; }
		public int getMeeting_id() { return meeting_id; }
		public String getSend_date() { return send_date; }
		/**
		 * Settable so a body can be filled or adjusted locally after parsing.
		 */
		public void setSend_date(String send_date) { this.send_date = send_date; }
		public String getFrom_member_id() { return from_member_id; }
		public void setFrom_member_id(String from_member_id) { this.from_member_id = from_member_id; }
	}
}
