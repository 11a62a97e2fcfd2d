/*
 * Announcement row parsed by Gson and kept Serializable so it can be passed whole to another
 * screen; the author is a nested Member_id_info.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/** An announcement: {"announce_id","title","content","create_date","member_id_info":{..}}. */
public class Noticeslist_bean implements Serializable {
	private String announce_id;
	private String title;
	private String content;
	private String create_date;
	/**
	 * Null if the JSON has no member_id_info object, so the author's name needs a null check.
	 */
	private Member_id_info member_id_info;

	public String getAnnounce_id() { return announce_id; }
	public void setAnnounce_id(String announce_id) { this.announce_id = announce_id; }
	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }
	public String getContent() { return content; }
	public String getCreate_date() { return create_date; }
	public void setCreate_date(String create_date) { this.create_date = create_date; }
	public Member_id_info getMember_id_info() { return member_id_info; }
}
