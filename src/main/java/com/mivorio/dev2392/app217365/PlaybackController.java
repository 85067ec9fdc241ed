/*
 * Playback contract: start playback and report whether it is active.
 */
package com.mivorio.dev2392.app217365;

public interface PlaybackController {
	void start();

	boolean isActive();
}
