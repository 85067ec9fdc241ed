package com.mivorio.dev2392.app217365;

import android.view.View;

final class Podcast3001PlayClickListener implements View.OnClickListener {

    final Podcast3001_Episode episode;

    private Podcast3001PlayClickListener (Podcast3001_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is not used; it only exposes the private constructor.
     */
    Podcast3001PlayClickListener (Podcast3001_Episode episode, byte ignored) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        // Plays in the episode's current playMode, then logs a play event.
        episode.playTrack(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast3001");
    }
}
