/*
 * On each click, starts the episode's playback in its current playMode and records a "Play"
 * analytics event.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PodcastPlayClickListener implements View.OnClickListener
{
	final Podcast3003_Episode episode;

	PodcastPlayClickListener(Podcast3003_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onClick(View v)
	{
        this.episode.playWithMode(this.episode.playMode);

		Analytics.trackEvent("Podcast Episode", "Play", "Podcast3003");
	}
}
