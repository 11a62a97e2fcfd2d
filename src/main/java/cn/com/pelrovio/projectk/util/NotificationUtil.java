package cn.com.pelrovio.projectk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Posts notifications and counts unread pushes per app_id / sub_id (in memory, thread-safe). */
public class NotificationUtil {
	/** app_id of announcements (app 0 / sub 15 rewritten). */
	public static final int APP_NOTICE = 1000;
	private static NotificationUtil instance;
	private static int sNextId = 1;
	private final Context mContext;
	private final Map<String, Integer> mCounts = new HashMap<String, Integer>();

	private NotificationUtil(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized NotificationUtil getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationUtil(context);
		}
		return instance;
	}

	public static synchronized void notify(Context context, Notification notification) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(sNextId++, notification);
	}

	public synchronized void addPushNotification(PushNotification n) {
		String key = n.getApp_id() + "_" + n.getSub_id();
		mCounts.put(key, getCount(n.getApp_id(), n.getSub_id()) + 1);
	}

	public synchronized int getCount(int appId, int subId) {
		Integer c = mCounts.get(appId + "_" + subId);
		return c == null ? 0 : c;
	}

	/** The unread count of all of an app's messages. */
	public synchronized int getCount(int appId) {
		int n = 0;
		for (Map.Entry<String, Integer> e : mCounts.entrySet()) {
			if (e.getKey().startsWith(appId + "_")) {
				n += e.getValue();
			}
		}
		return n;
	}

	/** Writes the unread count of each menu entry (its messageAppID is the sub_id) of that app. */
	public synchronized void setNotificationCount(int appId, List<SlideMenuBean> beans) {
		for (SlideMenuBean bean : beans) {
			if (bean.getMessageAppID() != null) {
				bean.setCount(getCount(appId, Integer.parseInt(bean.getMessageAppID())));
			}
		}
	}

	/** Announcements read: their counts go and the shown notifications are cleared. */
	public synchronized void clearGongGaoNotification() {
		for (String key : mCounts.keySet().toArray(new String[0])) {
			if (key.startsWith(APP_NOTICE + "_")) {
				mCounts.remove(key);
			}
		}
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public synchronized void clearAllNotifications() {
		mCounts.clear();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
