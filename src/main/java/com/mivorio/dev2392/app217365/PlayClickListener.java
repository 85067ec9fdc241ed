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
        // Plays the shown episode in the preferred mode, then logs a play event for this podcast.
        episode.playTrack(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast2994");
    }
}
