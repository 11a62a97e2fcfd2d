package cn.com.pelrovio.projectk.domain;

/**
 * A named group picked from a list, e.g. a project (project_id, project_name) in the meeting form.
 */
public class Contacts_Group {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
