/*
 * Scrolls the given ScrollView to the podcast's saved trackInfoScrollY, with the horizontal offset
 * fixed at 0.
 */
package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

  final class ScrollToPositionTask2 implements Runnable {
final Podcast2999 podcast;
final ScrollView scrollView;

ScrollToPositionTask2(final Podcast2999 podcast, final ScrollView scrollView) {
this.podcast = podcast;
this.scrollView = scrollView;
}

@Override
public final void run() {
scrollView.scrollTo(0, podcast.trackInfoScrollY);
}

	}
