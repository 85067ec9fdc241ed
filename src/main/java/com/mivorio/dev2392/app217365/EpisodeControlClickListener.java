package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Click listener for the episode control that pauses playback.
 */
final class EpisodeControlClickListener
    implements android.view.View.OnClickListener
{

    final Podcast2997_Episode episode;

    EpisodeControlClickListener(Podcast2997_Episode podcast2997_episode)
    {
        episode = podcast2997_episode;
    }
    @Override
    public final void onClick(View view)
    {
        episode.pausePlayback();
    }
}
