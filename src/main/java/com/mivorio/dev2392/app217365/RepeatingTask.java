package com.mivorio.dev2392.app217365;

import android.os.Handler;

/**
 * Runs a task repeatedly on the constructing thread's Looper.
 */
public final class RepeatingTask {
	//the period at which the task is re-scheduled (repeated), given in milliseconds
	int intervalMillis = 500;

	//the Handler for the task
	Handler handler;

	//the task to execute
	Runnable task;

	//a link to the Runnable holding the task
	Runnable repeater;

	private boolean scheduled;

	//a null task leaves the repeater unset
	public RepeatingTask(Runnable task) {
		if (task != null) {
			this.task = task;
			this.repeater = new RepeatingTaskRunnable(this);
		}

		this.handler = new Handler();
	}

	/**
	 * The first run comes after intervalMillis. Repeat calls are ignored until stop.
	 */
	public final void start() {
		if (!scheduled){
			handler.postDelayed(repeater, intervalMillis);
			scheduled = true;
		}
	}

	public final void stop() {
		handler.removeCallbacks(repeater);
		scheduled = false;
	}
}
