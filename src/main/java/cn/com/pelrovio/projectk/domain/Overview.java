/*
 * Attendance statistics parsed by Gson from string fields and exposed read-only. The numbers stay
 * as server text, so callers split or parse them themselves.
 */
package cn.com.pelrovio.projectk.domain;

/**
 * Attendance statistics of the current member. The day/hour fields are "d/h" strings (e.g. "3/4"),
 * work_day a whole number, the *_num fields counts.
 */
public class Overview {
	/**
	 * A whole number of days, held as text.
	 */
	private String work_day;
	private String actual_work_day;
	/**
	 * In "d/h" form: "3/4" means 3 days and 4 hours, so the total in hours needs a split on "/"
	 * and the length of a workday.
	 */
	private String extra_work_time_total;
	private String leave_time_total;
	private String remain_exchange_worktime;
	private String remain_annual_leave;
	/**
	 * Counts sent as text; parse them before comparing or adding.
	 */
	private String late_num;
	private String early_num;
	private String real_no_checking_num;
	private String no_checking_num;

	public String getWork_day() { return work_day; }
	public String getActual_work_day() { return actual_work_day; }
	public String getExtra_work_time_total() { return extra_work_time_total; }
	public String getLeave_time_total() { return leave_time_total; }
	public String getRemain_exchange_worktime() { return remain_exchange_worktime; }
	public String getRemain_annual_leave() { return remain_annual_leave; }
	public String getLate_num() { return late_num; }
	public String getEarly_num() { return early_num; }
	public String getReal_no_checking_num() { return real_no_checking_num; }
	public String getNo_checking_num() { return no_checking_num; }
}
