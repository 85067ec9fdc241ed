/*
 * Runnable that flips the Podcast2995 current time label between visible and invisible on each
 * run. blinkOn chooses the state to apply and is then inverted, so successive runs alternate.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class VisibilityToggler2 implements Runnable
{
    private final Podcast2995 podcast;

    VisibilityToggler2(Podcast2995 podcast)
    {
        super();
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        if (podcast.timeCurrentView != null)
        {
            if (podcast.blinkOn)
            {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else
            {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // The flag flips only when the label exists.
            podcast.blinkOn = !podcast.blinkOn;
        }
    }
}
