/*
 * Stand-in for the Google Analytics v3 SDK (see Tracker): one tracker per process that records the
 * fields set on it and drops every hit.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker implements Tracker {
	private static EasyTracker instance;
	private final Map<String, String> fields = new HashMap<String, String>();

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	@Override
	public synchronized void set(String key, String value) {
		fields.put(key, value);
	}

	@Override
	public void send(Map<String, String> hit) {
	}
}
