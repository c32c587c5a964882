/*
 * Keeps one lazily created stack of live activities. BaseActivity pushes each screen in onCreate
 * and removes it in onDestroy, so the top is the most recently created screen still alive.
 */
package com.tellerio.yizhengtong.main;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * The stack of live screens, the newest on top.
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * The screen added last.
	 */
	public Activity currentActivity() {
		// lastElement throws NoSuchElementException when the stack is empty.
		return activityStack.lastElement();
	}

	/**
	 * Finishes every live screen of that class.
	 */
	public void finishActivity(Class<?> cls) {
		// Matches are collected first and removed afterwards, because removing while iterating the
		// stack would break the iteration; subclasses of cls do not match.
		List<Activity> found = new ArrayList<Activity>();
		for (Activity activity : activityStack) {
			if (activity.getClass().equals(cls)) {
				found.add(activity);
			}
		}
		for (Activity activity : found) {
			activityStack.remove(activity);
			activity.finish();
		}
	}
}
