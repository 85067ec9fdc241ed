package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable
{
    ScrollToPositionTask3(Podcast3003 paramPodcast3003, ScrollView paramScrollView)
    {
        podcast = paramPodcast3003;
        scrollView = paramScrollView;
    }

    @Override
    public final void run()
    {
        // Restores the saved vertical offset; the horizontal offset is always reset to 0.
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }

    final Podcast3003 podcast;
    final ScrollView scrollView;
}
