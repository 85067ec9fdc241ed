/*
 * Runnable that scrolls the given view vertically to the list screen's trackInfoScrollY, reading
 * the value when it runs rather than when it is created.
 */
package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

final class ScrollToPositionTask3 implements Runnable
{
    ScrollToPositionTask3(Podcast3003 activity, ScrollView view)
    {
        podcast = activity;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, podcast.trackInfoScrollY);
    }

    final Podcast3003 podcast;
    final ScrollView scrollView;
}
