/*
 * Stand-in for the Google Analytics v3 SDK (see Tracker).
 */
package com.google.analytics.tracking.android;

public interface ExceptionParser {
	String getDescription(String threadName, Throwable throwable);
}
