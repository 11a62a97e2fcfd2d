/*
 * Gson fills this conversation row, nesting the member records of both sides; the unread count is
 * a string and is the only field that can be set after parsing.
 */
package cn.com.pelrovio.projectk.domain;

/** A private-message conversation row from MINE "data[]"; also a single message in a conversation (PM_LIST). */
public class Msg {
	private String relation_id;
	/**
	 * Both parties are full Member_id_info objects, so callers choose between sender and receiver
	 * to get the other person.
	 */
	private Member_id_info sender_member_id_info;
	private Member_id_info receiver_member_id_info;
	/**
	 * Kept as text, so callers must parse it before doing any arithmetic.
	 */
	private String unread_total_num;
	private String last_send_time;
	private String last_send_date;
	private String content;

	public String getRelation_id() { return relation_id; }
	public Member_id_info getSender_member_id_info() { return sender_member_id_info; }
	public Member_id_info getReceiver_member_id_info() { return receiver_member_id_info; }
	public String getUnread_total_num() { return unread_total_num; }
	/**
	 * Lets the list reset the badge locally, for example to "0", once a conversation is opened.
	 */
	public void setUnread_total_num(String unread_total_num) { this.unread_total_num = unread_total_num; }
	public String getLast_send_time() { return last_send_time; }
	public String getLast_send_date() { return last_send_date; }
	public String getContent() { return content; }
}
