/*
 * Click listener that applies the episode's stored playerMode through setPlaybackMode, then
 * records a "Play" analytics event for this podcast.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class Podcast3001PlayClickListener implements View.OnClickListener {

    final Podcast3001_Episode episode;

    Podcast3001PlayClickListener (Podcast3001_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.setPlaybackMode(episode.playerMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast3001");
    }
}
