/*
 * Click handler that forwards every tap to the episode's pausePlayback, whichever view was
 * clicked.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodeTogglePlayListener implements View.OnClickListener
{
    EpisodeTogglePlayListener(Podcast3002_Episode activity)
    {
        episode = activity;
    }

    @Override
    public final void onClick(View view)
    {
        episode.pausePlayback();
    }

    final Podcast3002_Episode episode;
}
