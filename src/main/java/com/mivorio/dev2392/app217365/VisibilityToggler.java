/*
 * Runnable that flips the Podcast2994 current time label between visible and invisible on each
 * run. blinkOn chooses the state to apply and is then inverted, so successive runs alternate.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class VisibilityToggler implements Runnable
{
    private final Podcast2994 podcast;

    VisibilityToggler(Podcast2994 podcast)
    {
        super();
        this.podcast = podcast;
    }

    public final void run()
    {
        if (podcast.currentTimeView != null)
        {
            if (podcast.blinkOn)
            {
                podcast.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the label exists.
            podcast.blinkOn = !podcast.blinkOn;
        }
    }
}
