package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

/**
 * Scrolls the view to the saved vertical offset trackInfoScrollY, with x always at 0.
 */
final class ScrollToPositionRunnable implements Runnable
{
    private final Podcast2994 podcast;
    private final ScrollView view;

    ScrollToPositionRunnable(Podcast2994 podcast, ScrollView view)
    {
        this.podcast = podcast;
        this.view = view;
    }

    @Override
    public final void run()
    {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
