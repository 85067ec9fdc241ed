/*
 * On each click, starts the episode's playback in its current playMode and records a "Play"
 * analytics event.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodePlayClickListener4 implements View.OnClickListener
{
	final Podcast3004_Episode episode;

	EpisodePlayClickListener4(Podcast3004_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onClick(View v)
	{
        this.episode.playTrack(this.episode.playMode);

		Analytics.trackEvent("Podcast Episode", "Play", "Podcast3004");
	}
}
