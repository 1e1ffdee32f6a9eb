/*
 * Stand-in for the Google Analytics v3 SDK (see Tracker): describes an exception by its class,
 * message and thread.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser implements ExceptionParser {
	public StandardExceptionParser(Context context, Collection<String> additionalPackages) {
	}

	@Override
	public String getDescription(String threadName, Throwable throwable) {
		return throwable.getClass().getSimpleName() + " (@" + threadName + "): " + throwable.getMessage();
	}
}
