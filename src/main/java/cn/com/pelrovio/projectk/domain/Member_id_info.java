/*
 * Member record nested inside list rows such as Msg and Noticeslist_bean and filled by Gson from
 * matching keys; it is Serializable so it can travel inside Serializable rows.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/** A member as nested in list rows: {"member_id":int,"mobile","member_name","avatar"}. */
public class Member_id_info implements Serializable {
	private int member_id;
	private String mobile;
	private String member_name;
	private String avatar;

	public int getMember_id() { return member_id; }
	public String getMobile() { return mobile; }
	public String getMember_name() { return member_name; }
	public String getAvatar() { return avatar; }
}
