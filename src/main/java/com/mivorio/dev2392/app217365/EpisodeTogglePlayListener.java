package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodeTogglePlayListener implements View.OnClickListener
{
    private EpisodeTogglePlayListener(Podcast3002_Episode paramPodcast3002_Episode)
    {
        episode = paramPodcast3002_Episode;
    }

    /**
     * The byte argument is ignored; it only selects this constructor.
     */
    EpisodeTogglePlayListener(Podcast3002_Episode paramPodcast3002_Episode, byte paramByte)
    {
        this(paramPodcast3002_Episode);
    }

    @Override
    public final void onClick(View paramView)
    {
        // Always pauses, whatever view was clicked.
        episode.pausePlayback();
    }

    final Podcast3002_Episode episode;
}
