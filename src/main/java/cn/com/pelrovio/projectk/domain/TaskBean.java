/*
 * Task row assembled one field at a time through setters, not by Gson. All sixteen fields have
 * setters, but only status, end_datetime, task_id, subject, member_name and to_member_name have
 * getters, so every other value is stored and never read through this class.
 */
package cn.com.pelrovio.projectk.domain;

/** One task row of HttpAddress.TASKINDEX, filled by TaskFrg.getTaskBean. */
public class TaskBean {
	/**
	 * The numeric times, company, group and member ids have no getters, so code outside this class
	 * cannot read them.
	 */
	private long company_id, complete_time, create_time, end_time, group_id, member_id, start_time, task_id, to_member_id;
	private String complete_datetime, end_datetime, member_name, start_datetime, subject, to_member_name;
	/**
	 * Stays 0 unless setStatus is called.
	 */
	private int status;

	public void setCompany_id(long v) { company_id = v; }
	public void setComplete_datetime(String v) { complete_datetime = v; }
	public void setComplete_time(long v) { complete_time = v; }
	public void setCreate_time(long v) { create_time = v; }
	public void setEnd_datetime(String v) { end_datetime = v; }
	public void setEnd_time(long v) { end_time = v; }
	public void setGroup_id(long v) { group_id = v; }
	public void setMember_id(long v) { member_id = v; }
	public void setMember_name(String v) { member_name = v; }
	public void setStart_datetime(String v) { start_datetime = v; }
	public void setStart_time(long v) { start_time = v; }
	public void setStatus(int v) { status = v; }
	public void setSubject(String v) { subject = v; }
	public void setTask_id(long v) { task_id = v; }
	public void setTo_member_id(long v) { to_member_id = v; }
	public void setTo_member_name(String v) { to_member_name = v; }

	public int getStatus() { return status; }
	/**
	 * Returns the preformatted string, or null if setEnd_datetime was never called.
	 */
	public String getEnd_datetime() { return end_datetime; }
	public long getTask_id() { return task_id; }
	public String getSubject() { return subject; }
	public String getMember_name() { return member_name; }
	public String getTo_member_name() { return to_member_name; }
}
