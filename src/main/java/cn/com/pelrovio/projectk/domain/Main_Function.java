package cn.com.pelrovio.projectk.domain;

import cn.com.pelrovio.projectk.BaseApplication;
import cn.com.pelrovio.projectk.util.NotificationUtil;

/** One function entry: id (message app_id), name, icon, badge count and the activity class it opens. */
public class Main_Function {
	private String f_id;
	private String f_name;
	private int f_imageId;
	private String f_invokeTo;

	public Main_Function(String f_id, String f_name, int f_imageId, String f_invokeTo) {
		this.f_id = f_id;
		this.f_name = f_name;
		this.f_imageId = f_imageId;
		this.f_invokeTo = f_invokeTo;
	}

	public String getF_id() {
		return f_id;
	}

	public String getF_name() {
		return f_name;
	}

	public int getF_imageId() {
		return f_imageId;
	}

	/** The badge: the unread count NotificationUtil keeps for this app. */
	public String getF_msnNum() {
		return String.valueOf(NotificationUtil.getInstance(BaseApplication.getInstance()).getCount(Integer.parseInt(f_id)));
	}

	public String getF_invokeTo() {
		return f_invokeTo;
	}
}
