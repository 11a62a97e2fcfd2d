/*
 * A plain serializable bean describing one selectable entry for a contact list. Ids are kept as
 * strings, and nothing ties type to which of the id and name fields are filled. The setters accept
 * any value without checking.
 */
package com.example.androidwidgetlibrary.sortlistview;

import java.io.Serializable;

/** A picked contact: a member, department, group or outside contact (type 0..3). */
public class SortModel implements Serializable {
	/**
	 * Fixed version for Java serialization; changing fields while keeping it can break reading
	 * objects serialized by an earlier layout.
	 */
	private static final long serialVersionUID = 1L;
	/** 0 member, 1 department, 2 group, 3 outside contact. */
	private int type;
	/**
	 * Starts true for a new instance; only setUserful changes it.
	 */
	private boolean userful = true;
	/**
	 * This and the other string fields are null until set.
	 */
	private String member_id;
	private String member_name;
	private String department_id;
	private String department_name;
	private String group_id;
	private String group_name;
	private String avatar;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isUserful() {
		return userful;
	}

	public void setUserful(boolean userful) {
		this.userful = userful;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_name() {
		return member_name;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public String getDepartment_id() {
		return department_id;
	}

	public void setDepartment_id(String department_id) {
		this.department_id = department_id;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public String getGroup_id() {
		return group_id;
	}

	public void setGroup_id(String group_id) {
		this.group_id = group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
