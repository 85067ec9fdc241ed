/*
 * Scrolls the track info view back to the vertical offset saved in trackInfoScrollY, with the
 * horizontal offset at 0.
 */
package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

final class PodcastScrollRunnable2 implements Runnable
{
	final Podcast3004 podcast;
	final ScrollView view;

	PodcastScrollRunnable2(Podcast3004 podcast, ScrollView view)
	{
		this.podcast = podcast;
		this.view = view;
	}	

	@Override
	public final void run()
	{
		this.view.scrollTo(0, this.podcast.trackInfoScrollY);
	}
}
