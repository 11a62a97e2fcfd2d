package cn.com.pelrovio.projectk.domain;

import com.google.gson.annotations.SerializedName;

/**
 * One attendance application (leave 1, overtime 2, card-fix 3, out_work 4, legwork 5) as listed by
 * the clocking lists. Times are Unix seconds; action_run_time is whole hours; add_date is
 * "YYYY-MM-DD hh:mm:ss". The approval state (0 pending, 1 passed, 2 denied) is read as
 * "action_active" or "active", and both getters return it.
 */
public class ClockingApply {
	private int action_id;
	private int action_type_id;
	private String type_name;
	private int action_start_time;
	private int action_end_time;
	private String action_run_time;
	private int leave_unit;
	private String add_date;
	@SerializedName(value = "action_active", alternate = {"active"})
	private int action_active;
	private String leader;
	private String pass_leader;
	private String action_content;
	private String content;
	private String member_name;

	public int getAction_id() { return action_id; }
	public int getAction_type_id() { return action_type_id; }
	public String getType_name() { return type_name; }
	public int getAction_start_time() { return action_start_time; }
	public int getAction_end_time() { return action_end_time; }
	public String getAction_run_time() { return action_run_time; }
	public int getLeave_unit() { return leave_unit; }
	public String getAdd_date() { return add_date; }
	public int getActive() { return action_active; }
	public int getAction_active() { return action_active; }
	public String getLeader() { return leader; }
	public String getPass_leader() { return pass_leader; }
	public String getAction_content() { return action_content; }
	public String getContent() { return content; }
	public String getMember_name() { return member_name; }
}
