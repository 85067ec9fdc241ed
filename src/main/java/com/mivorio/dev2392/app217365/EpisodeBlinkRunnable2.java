/*
 * Performs one blink step for the episode's current-time text: it shows the text when
 * resumePending is true, hides it otherwise, then inverts resumePending so the next run does the
 * opposite. It does not repost itself, and nothing happens while the view is null.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodeBlinkRunnable2
    implements Runnable
{

    final Podcast2997_Episode episode;

    EpisodeBlinkRunnable2(Podcast2997_Episode podcast2997_episode)
    {
        episode = podcast2997_episode;
    }

    @Override
    public final void run()
    {
        if(episode.currentTimeText != null)
        {
            if(episode.resumePending)
                episode.currentTimeText.setVisibility(View.VISIBLE);
            else
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            Podcast2997_Episode podcast2997_episode = episode;
            boolean nextState;
            if(!episode.resumePending)
                nextState = true;
            else
                nextState = false;
            podcast2997_episode.resumePending = nextState;
        }
    }
}
