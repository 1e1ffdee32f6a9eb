/*
 * Stand-in for the Google Analytics v3 SDK, which no registry here serves: only the members that
 * the app calls. It keeps what it is given and sends nothing anywhere.
 */
package com.google.analytics.tracking.android;

import java.util.Map;

public interface Tracker {
	void set(String key, String value);

	void send(Map<String, String> hit);
}
