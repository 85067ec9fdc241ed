/*
 * Forwards MediaPlayer error callbacks to a wrapper, marking it ERROR before its own listener
 * runs.
 */
package com.mivorio.dev2392.app217365;

import android.media.MediaPlayer;

final class ErrorListener implements MediaPlayer.OnErrorListener {

    final MediaPlayerWrapper player;

    ErrorListener(final MediaPlayerWrapper player) {
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

        player.setState(PlayerState2.ERROR);

        if (player.errorListener != null) {
            return player.errorListener.onError(mediaPlayer, what, extra);
        }

        // Without a client listener the error counts as unhandled, so MediaPlayer goes on to call
        // its completion listener.
        return false;
    }
}
