package cn.com.pelrovio.projectk.act.meetingmanager;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of MEETING_SUMMARYLIST "data": a meeting summary and its audit. audit_status: 0 pending,
 * 1 passed, 2 rejected, 3 rejected (second level), 4 third state; is_file 1 = archived.
 */
public class SummaryListItemBean {
	private int meeting_id;
	private int audit_id;
	private int summary_id;
	private String create_time;
	private String title;
	private int audit_status;
	private List<MeetingListItemBean.Members_info> audits_info = new ArrayList<MeetingListItemBean.Members_info>();
	private int is_file;

	public int getMeeting_id() {
		return meeting_id;
	}

	public int getAudit_id() {
		return audit_id;
	}

	public int getSummary_id() {
		return summary_id;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getTitle() {
		return title;
	}

	public int getAudit_status() {
		return audit_status;
	}

	public List<MeetingListItemBean.Members_info> getAudits_info() {
		return audits_info;
	}

	public int getIs_file() {
		return is_file;
	}
}
