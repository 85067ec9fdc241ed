/*
 * Forwards MediaPlayer completion callbacks to a wrapper, updating the wrapper's tracked state
 * before its own listener runs.
 */
package com.mivorio.dev2392.app217365;

import android.media.MediaPlayer;

final class CompletionListener implements MediaPlayer.OnCompletionListener {

    final MediaPlayerWrapper player;

    CompletionListener(final MediaPlayerWrapper player) {
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        // The state is recorded first, so a client listener already sees PLAYBACK_COMPLETED when
        // it runs.
        player.setState(PlayerState2.PLAYBACK_COMPLETED);
        if (player.completionListener != null) {
            player.completionListener.onCompletion(mediaPlayer);
        }
    }
}
