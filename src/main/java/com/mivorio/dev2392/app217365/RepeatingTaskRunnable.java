package com.mivorio.dev2392.app217365;

final class RepeatingTaskRunnable implements Runnable {
	final RepeatingTask timer;

	RepeatingTaskRunnable(RepeatingTask timer) {
		this.timer = timer;
	}

	//runs the task and schedules the next run
	public final void run() {
		if (timer.task != null) {
			timer.task.run();
			timer.handler.postDelayed(timer.repeater, timer.intervalMillis);
		}
	}
}
