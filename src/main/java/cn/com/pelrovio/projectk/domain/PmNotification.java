/*
 * Private-message push payloads are parsed by Gson from the pm_channel event text; relation_id
 * ties the push to a conversation and file_list carries any attachments.
 */
package cn.com.pelrovio.projectk.domain;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

/** A private-message push (pm_channel): {"from_member_id","from_member_name","send_date","content","relation_id","file_list":[..]}. */
public class PmNotification implements Serializable {
	private String from_member_id;
	private String from_member_name;
	private String send_date;
	private String content;
	private String relation_id;
	/**
	 * Null when the push has no file_list key; otherwise one string per attachment.
	 */
	private List<String> file_list;

	/**
	 * Malformed text yields null instead of an exception; null or empty input also gives null, so
	 * callers must check before use.
	 */
	public static PmNotification json2Obj(String json) {
		try {
			return new Gson().fromJson(json, PmNotification.class);
		} catch (Exception e) {
			return null;
		}
	}

	public String getFrom_member_id() { return from_member_id; }
	public String getFrom_member_name() { return from_member_name; }
	public String getSend_date() { return send_date; }
	public String getContent() { return content; }
	public String getRelation_id() { return relation_id; }
	public List<String> getFile_list() { return file_list; }
}
