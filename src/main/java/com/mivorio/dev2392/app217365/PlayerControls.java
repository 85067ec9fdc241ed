/*
 * Holds one wrapper; MediaPlayerWrapper.getControls creates it once and reuses it.
 */
package com.mivorio.dev2392.app217365;

public final class PlayerControls {

    final MediaPlayerWrapper player;

    public PlayerControls(final MediaPlayerWrapper player) {
        this.player = player;
    }

}
