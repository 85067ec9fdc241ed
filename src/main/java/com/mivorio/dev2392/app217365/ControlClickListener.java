package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Forwards any click on its view to the episode's pausePlayback.
 */
final class ControlClickListener implements View.OnClickListener
{
    private final Podcast2994_Episode episode;

    ControlClickListener(Podcast2994_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public final void onClick(View v)
    {
        episode.pausePlayback();
    }
}
