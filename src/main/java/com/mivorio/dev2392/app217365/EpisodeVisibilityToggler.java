/*
 * Runnable that flips the episode's current time label between visible and invisible on each run.
 * blinkOn chooses the state to apply and is then inverted, so successive runs alternate.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodeVisibilityToggler implements Runnable
{
    private final Podcast2994_Episode episode;

    EpisodeVisibilityToggler(Podcast2994_Episode episode)
    {
        super();
        this.episode = episode;
    }

    public final void run()
    {
        if (episode.currentTimeText != null)
        {
            if (episode.blinkOn)
            {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            }
            else
            {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the label exists.
            episode.blinkOn = !episode.blinkOn;
        }
    }
}
