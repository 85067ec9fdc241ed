/*
 * Forwards MediaPlayer prepared callbacks to a wrapper, ending its PREPARING phase before the
 * client listener runs.
 */
package com.mivorio.dev2392.app217365;

import android.media.MediaPlayer;

final class PreparedListener implements MediaPlayer.OnPreparedListener {

    final MediaPlayerWrapper player;

    PreparedListener(final MediaPlayerWrapper player) {
        this.player = player;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // PREPARED is recorded first, so a client listener reacting to this event already sees the
        // new state.
        player.setState(PlayerState2.PREPARED);
        if (player.preparedListener != null) {
            player.preparedListener.onPrepared(mediaPlayer);
        }
    }
}
