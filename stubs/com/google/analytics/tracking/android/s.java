package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Stand-in for Google Analytics v2's ExceptionReporter (ProGuard name s): records an uncaught
 * exception as an event, then hands it to the previous handler.
 */
public class s implements Thread.UncaughtExceptionHandler {
	private final bn tracker;
	private final Thread.UncaughtExceptionHandler previous;

	public s(bn tracker, v serviceManager, Thread.UncaughtExceptionHandler previous, Context context) {
		this.tracker = tracker;
		this.previous = previous;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		tracker.a("Exception", throwable.getClass().getName(), thread.getName(), null);
		if (previous != null) {
			previous.uncaughtException(thread, throwable);
		}
	}
}
