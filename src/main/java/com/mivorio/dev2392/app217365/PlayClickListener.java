package com.mivorio.dev2392.app217365;

import android.view.View;

final class PlayClickListener implements View.OnClickListener
{
    private final Podcast2994_Episode episode;

    PlayClickListener(Podcast2994_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v)
    {
        // Starts playback of currentEpisode, then logs a play event for this podcast.
        episode.startPlayback(episode.currentEpisode);
        Analytics.sendEvent("Podcast Episode", "Play", "Podcast2994");
    }
}
