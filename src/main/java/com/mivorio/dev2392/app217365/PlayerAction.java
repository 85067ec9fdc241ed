package com.mivorio.dev2392.app217365;

import static com.mivorio.dev2392.app217365.PlayerState2.*;

/**
 * The calls MediaPlayerWrapper makes on its MediaPlayer, each with the player states in which
 * MediaPlayer allows it. Queries (IS_PLAYING, GET_CURRENT_POSITION, GET_DURATION) are not tracked
 * as the wrapper's last action.
 */
public enum PlayerAction {
	NONE(false),
	SET_DATA_SOURCE(true, IDLE),
	SET_VOLUME(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	SEEK_TO(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	SET_LOOPING(true, IDLE, INITIALIZED, STOPPED, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	IS_PLAYING(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	PAUSE(true, STARTED, PAUSED, PLAYBACK_COMPLETED),
	GET_CURRENT_POSITION(false, IDLE, INITIALIZED, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	GET_DURATION(false, PREPARED, STARTED, PAUSED, STOPPED, PLAYBACK_COMPLETED),
	PREPARE(true, INITIALIZED, STOPPED),
	START(true, PREPARED, STARTED, PAUSED, PLAYBACK_COMPLETED),
	STOP(true, PREPARED, STARTED, STOPPED, PAUSED, PLAYBACK_COMPLETED),
	RESET(true, values2()),
	RELEASE(true, values2());

	private final boolean tracked;
	private final PlayerState2[] allowed;

	PlayerAction(boolean tracked, PlayerState2... allowed) {
		this.tracked = tracked;
		this.allowed = allowed;
	}

	private static PlayerState2[] values2() {
		return PlayerState2.values();
	}

	public boolean isTracked() {
		return tracked;
	}

	/**
	 * NONE is allowed everywhere.
	 */
	public boolean isAllowedIn(PlayerState2 state) {
		if (this == NONE)
			return true;
		for (PlayerState2 s : allowed) {
			if (s == state)
				return true;
		}
		return false;
	}
}
