package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodePlayListener implements View.OnClickListener
{
    EpisodePlayListener(Podcast3002_Episode activity)
    {
        episode = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // Passes the episode's current playMode to playTrack, then logs the Play event.
        episode.playTrack(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast3002");
    }

    final Podcast3002_Episode episode;
}
