package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Starts playback in the episode's playMode through playWithMode and then logs a Play event.
 */
final class EpisodePlayClickListener2
    implements android.view.View.OnClickListener
{

    final Podcast2997_Episode episode;

    EpisodePlayClickListener2(Podcast2997_Episode podcast2997_episode)
    {
        episode = podcast2997_episode;
    }
    @Override
    public final void onClick(View view)
    {
        episode.playWithMode(episode.playMode);
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast2997");
    }
}
