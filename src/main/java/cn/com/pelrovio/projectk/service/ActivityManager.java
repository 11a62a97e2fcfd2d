package cn.com.pelrovio.projectk.service;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the open activities that register themselves, to find one by class. */
public class ActivityManager {
	private static final ActivityManager instance = new ActivityManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static ActivityManager getInstant() {
		return instance;
	}

	public synchronized void saveActivity(Activity activity) {
		activities.add(activity);
	}

	public synchronized void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** The registered, not finished activity of that class, or null. */
	public synchronized Activity getActivity(Class<?> cls) {
		for (Activity a : activities) {
			if (a.getClass() == cls && !a.isFinishing()) {
				return a;
			}
		}
		return null;
	}
}
