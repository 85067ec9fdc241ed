package com.mivorio.dev2392.app217365;

/**
 * Progress of a playlist load, save or expansion. Writing CANCELLED stops the job at its next
 * step.
 */
public enum TaskState {
	PENDING,
	RUNNING,
	FINISHED,
	FAILED,
	CANCELLED
}
