/*
 * Click handler that starts playback of the episode in its current playbackMode and records a Play
 * analytics event.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PlayClickListener2 implements View.OnClickListener {
    final Podcast2996_Episode episode;

    private PlayClickListener2(Podcast2996_Episode episode) {
        this.episode = episode;
    }

    PlayClickListener2(Podcast2996_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.startPlayback(this.episode.playbackMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast2996");
    }
}
