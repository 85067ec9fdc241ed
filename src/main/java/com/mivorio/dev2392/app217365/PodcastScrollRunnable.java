/*
 * Scrolls the given ScrollView to Podcast2995's saved trackInfoScrollY, with the horizontal
 * position kept at 0.
 */
package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

final class PodcastScrollRunnable implements Runnable {
	final Podcast2995 podcast;
	final ScrollView scrollView;

	PodcastScrollRunnable(Podcast2995 podcast, ScrollView scrollView) {
		this.podcast = podcast;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
