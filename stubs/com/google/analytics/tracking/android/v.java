package com.google.analytics.tracking.android;

/** Stand-in for Google Analytics v2's GAServiceManager (ProGuard name v): keeps the dispatch period. */
public class v {
	private static final v instance = new v();
	int dispatchPeriod = 1800;

	/** getInstance */
	public static v a() {
		return instance;
	}

	/** setDispatchPeriod, in seconds */
	public void a(int seconds) {
		dispatchPeriod = seconds;
	}
}
