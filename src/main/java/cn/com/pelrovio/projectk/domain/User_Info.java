/*
 * A plain holder for one member's profile, with every value kept as a String and no parsing or
 * checks, so a filled instance holds the payload text exactly as given. It is Serializable, so a
 * filled instance can be put in an Intent extra or a Bundle and rebuilt on the other side.
 */
package cn.com.pelrovio.projectk.domain;

import java.io.Serializable;

/** A member profile (GET_USERINFO "data"). */
public class User_Info implements Serializable {
	/**
	 * Values that look numeric, such as score and exp, stay strings, so callers parse them and
	 * handle null or non-numeric text themselves.
	 */
	private String avatar, background_images, account, score, exp, nickname, department_name, position_name;
	/**
	 * Each field stays null until its setter is called, and birthday and sex are stored as given,
	 * with no date or code conversion.
	 */
	private String birthday, sex, email, mobile, phone, member_name, details, qq, weibo, weixin;

	public String getAvatar() { return avatar; }
	public void setAvatar(String v) { avatar = v; }
	public String getBackground_images() { return background_images; }
	public void setBackground_images(String v) { background_images = v; }
	public String getAccount() { return account; }
	public void setAccount(String v) { account = v; }
	public String getScore() { return score; }
	public void setScore(String v) { score = v; }
	public String getExp() { return exp; }
	public void setExp(String v) { exp = v; }
	public String getNickname() { return nickname; }
	public void setNickname(String v) { nickname = v; }
	public String getDepartment_name() { return department_name; }
	public void setDepartment_name(String v) { department_name = v; }
	public String getPosition_name() { return position_name; }
	public void setPosition_name(String v) { position_name = v; }
	public String getBirthday() { return birthday; }
	public void setBirthday(String v) { birthday = v; }
	public String getSex() { return sex; }
	public void setSex(String v) { sex = v; }
	public String getEmail() { return email; }
	public void setEmail(String v) { email = v; }
	public String getMobile() { return mobile; }
	public void setMobile(String v) { mobile = v; }
	public String getPhone() { return phone; }
	public String getMember_name() { return member_name; }
	public void setMember_name(String v) { member_name = v; }
	public void setDetails(String v) { details = v; }
	public void setQq(String v) { qq = v; }
	public void setWeibo(String v) { weibo = v; }
	public void setWeixin(String v) { weixin = v; }
}
