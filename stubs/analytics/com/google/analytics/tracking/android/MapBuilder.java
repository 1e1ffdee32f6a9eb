/*
 * Stand-in for the Google Analytics v3 SDK (see Tracker): builds the map of a hit.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	/**
	 * This set is private and takes any Object, unlike the SDK's public set(String, String), so
	 * code outside this stub can't chain fields such as SCREEN_NAME.
	 */
	private MapBuilder set(String key, Object value) {
		if (value != null)
			map.put(key, value.toString());
		return this;
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value);
	}

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createException(String description, Boolean fatal) {
		return new MapBuilder().set("&t", "exception").set("&exd", description).set("&exf", fatal);
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
