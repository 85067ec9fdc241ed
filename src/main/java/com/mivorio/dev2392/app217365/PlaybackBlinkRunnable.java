/*
 * Performs one blink step for Podcast2998's current-time view: visible when trackInfoEnabled is
 * true, invisible otherwise. The flag is then inverted so consecutive runs alternate, and nothing
 * changes while the view is null.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PlaybackBlinkRunnable
    implements Runnable
{

    final Podcast2998 podcast;

    PlaybackBlinkRunnable(Podcast2998 podcast2998)
    {
        podcast = podcast2998;
    }

    @Override
    public final void run()
    {
        if(podcast.currentTimeView != null)
        {
            if(podcast.trackInfoEnabled)
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            else
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            Podcast2998 podcast2998 = podcast;
            boolean nextState;
            if(!podcast.trackInfoEnabled)
                nextState = true;
            else
                nextState = false;
            podcast2998.trackInfoEnabled = nextState;
        }
    }
}
