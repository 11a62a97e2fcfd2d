/*
 * Holds one recommended item as read from the server, with the item's app, counts, size, time,
 * title, author and images. Only app_id has a setter; every other field is read-only after it is
 * filled in.
 */
package cn.com.pelrovio.projectk.act.main;

/** A recommended item (MAIN_TOPNEWSLIST data[], Gson). */
public class MessageBean {
	private int app_id;
	private int commend_count;
	private int learn_count;
	private long file_size;
	private String data_time;
	private String title;
	private String member_name;
	private String images;

	public int getApp_id() {
		return app_id;
	}

	public void setApp_id(int app_id) {
		this.app_id = app_id;
	}

	public int getCommend_count() {
		return commend_count;
	}

	public int getLearn_count() {
		return learn_count;
	}

	public long getFile_size() {
		return file_size;
	}

	public String getData_time() {
		return data_time;
	}

	public String getTitle() {
		return title;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getImages() {
		return images;
	}
}
