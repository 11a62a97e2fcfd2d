/*
 * Holds one meeting row as read from the server: its id, title, times, join way, address, code,
 * members, the reply fields and the status. It is Serializable so a row can be put into an Intent
 * extra. Only receipt_status, receipt_status_name and status have setters; every other field is
 * read-only after it is filled in.
 */
package cn.com.pelrovio.projectk.act.meetingmanager;

import java.io.Serializable;
import java.util.List;

/**
 * One meeting row of MEETING_INDEX "data" (Gson). Timestamps are in seconds.
 */
public class MeetingListItemBean implements Serializable {
	private int meeting_id;
	private String title;
	private long start_timetamp;
	private long end_timetamp;
	private String meeting_type_name;
	private String meeting_address;
	private String meeting_code;
	/**
	 * The element type must be Serializable too, or writing the row into an extra fails with
	 * NotSerializableException.
	 */
	private List<Members_info> meeting_members_info;
	private int receipt_id;
	private int receipt_status;
	private String receipt_status_name;
	private int status;

	/** A member as the server lists it: {member_id, member_name}. */
	public static class Members_info implements Serializable {
		private int member_id;
		private String member_name;

		public int getMember_id() {
			return member_id;
		}

		public String getMember_name() {
			return member_name;
		}
	}

	public int getMeeting_id() {
		return meeting_id;
	}

	public String getTitle() {
		return title;
	}

	public long getStart_timetamp() {
		return start_timetamp;
	}

	public long getEnd_timetamp() {
		return end_timetamp;
	}

	public String getMeeting_type_name() {
		return meeting_type_name;
	}

	public String getMeeting_address() {
		return meeting_address;
	}

	public String getMeeting_code() {
		return meeting_code;
	}

	public List<Members_info> getMeeting_members_info() {
		return meeting_members_info;
	}

	public int getReceipt_id() {
		return receipt_id;
	}

	public int getReceipt_status() {
		return receipt_status;
	}

	public void setReceipt_status(int receipt_status) {
		this.receipt_status = receipt_status;
	}

	public String getReceipt_status_name() {
		return receipt_status_name;
	}

	public void setReceipt_status_name(String receipt_status_name) {
		this.receipt_status_name = receipt_status_name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
