package cn.com.pelrovio.projectk.approvalprocess;

import java.io.Serializable;

/**
 * An approval flow a member may apply for (one row of HttpAddress.APPROVALPROCESS_FLOWLIST).
 * current_audit_process is the text of a JSON object key -> step label, and
 * current_audit_process_key lists its keys in order.
 */
public class ApvProcessListBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private int flow_id, type_id;
	private String flow_name, current_audit_process;
	private String[] current_audit_process_key;

	public int getFlow_id() { return flow_id; }
	public int getType_id() { return type_id; }
	public String getFlow_name() { return flow_name; }
	public String getCurrent_audit_process() { return current_audit_process; }
	public String[] getCurrent_audit_process_key() { return current_audit_process_key; }
}
