/*
 * Cancellable task whose cancel takes an interrupt flag and returns a boolean.
 */
package com.mivorio.dev2392.app217365;

public interface TrackInfoTask {
	boolean cancel(boolean mayInterruptIfRunning);
}
