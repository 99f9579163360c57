/*
 * Keeps the open activities in the order they were added, treats the last one added as current,
 * and finishes all of them on exit.
 */
package cn.j.guang.library.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开页面的栈
 */
public class AppManager {
	private static AppManager instance;

	private final List<Activity> activities = new ArrayList<Activity>();

	public static synchronized AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		// Removes only the first equal entry; an activity that was never added is ignored.
		activities.remove(activity);
	}

	/** 栈顶页面，没有时为 null */
	public Activity currentActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	/** 关闭所有页面 */
	public void exitApp() {
		// Finishing runs over a copy taken after the list was cleared, so removeActivity calls
		// cannot change the list being walked.
		List<Activity> all = new ArrayList<Activity>(activities);
		activities.clear();
		for (Activity activity : all) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}
}
