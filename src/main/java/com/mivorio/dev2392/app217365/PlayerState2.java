/*
 * Lifecycle states the wrapper tracks in place of MediaPlayer's hidden state.
 */
package com.mivorio.dev2392.app217365;

public enum PlayerState2 {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASED
}
