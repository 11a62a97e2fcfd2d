package cn.com.pelrovio.projectk.approvalprocess;

import java.io.Serializable;

/**
 * A submitted application (one row of HttpAddress.APPROVALPROCESS_LIST). content is the text of
 * a JSON object holding the submitted form fields; audit_level is the step reached so far.
 */
public class ApvStatueBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int flow_id, type_id, audit_level, status, can_audit;
	private String title, member_name, create_date, content, current_audit_process;
	private String[] current_audit_process_key;

	public int getFlow_id() { return flow_id; }
	public int getType_id() { return type_id; }
	public int getAudit_level() { return audit_level; }
	/** 0 waiting, 1 passed, 2 denied, 3 sent back. */
	public int getStatus() { return status; }
	/** 1 when the member may audit it now. */
	public int getCan_audit() { return can_audit; }
	public String getTitle() { return title; }
	public String getMember_name() { return member_name; }
	public String getCreate_date() { return create_date; }
	public String getContent() { return content; }
	public String getCurrent_audit_process() { return current_audit_process; }
	public String[] getCurrent_audit_process_key() { return current_audit_process_key; }
}
