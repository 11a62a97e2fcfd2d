package cn.com.pelrovio.projectk.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import cn.com.pelrovio.projectk.domain.PushNotification;
import cn.com.pelrovio.projectk.domain.SlideMenuBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Posts notifications and counts unread pushes per app_id / sub_id (in memory, thread-safe). Each
 * push is recorded right after its notification is posted, so the last posted id is kept under
 * the push's app.
 */
public class NotificationUtil {
	/** app_id of announcements (app 0 / sub 15 rewritten). */
	public static final int APP_NOTICE = 1000;
	private static NotificationUtil instance;
	private static int sNextId = 1;
	private final Context mContext;
	private static int sLastId;
	private final Map<String, Integer> mCounts = new HashMap<String, Integer>();
	private final Map<Integer, List<Integer>> mIds = new HashMap<Integer, List<Integer>>();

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
		sLastId = sNextId++;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(sLastId, notification);
	}

	public synchronized void addPushNotification(PushNotification n) {
		String key = n.getApp_id() + "_" + n.getSub_id();
		mCounts.put(key, getCount(n.getApp_id(), n.getSub_id()) + 1);
		if (!mIds.containsKey(n.getApp_id())) {
			mIds.put(n.getApp_id(), new ArrayList<Integer>());
		}
		synchronized (NotificationUtil.class) {
			mIds.get(n.getApp_id()).add(sLastId);
		}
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

	/** Announcements read: their counts go and their shown notifications are cleared. */
	public synchronized void clearGongGaoNotification() {
		for (String key : mCounts.keySet().toArray(new String[0])) {
			if (key.startsWith(APP_NOTICE + "_")) {
				mCounts.remove(key);
			}
		}
		List<Integer> ids = mIds.remove(APP_NOTICE);
		for (int id : ids == null ? new ArrayList<Integer>() : ids) {
			((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
		}
	}

	public synchronized void clearAllNotifications() {
		mCounts.clear();
		mIds.clear();
		((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}
}
