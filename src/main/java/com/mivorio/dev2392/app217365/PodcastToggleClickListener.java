package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Click handler that pauses the episode's playback.
 */
final class PodcastToggleClickListener implements View.OnClickListener
{
	final Podcast3003_Episode episode;

	private PodcastToggleClickListener(Podcast3003_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored; it only selects this constructor.
	 */
	PodcastToggleClickListener(Podcast3003_Episode episode, byte marker)
	{
		this(episode);
	}

	@Override
	public final void onClick(View v)
	{
		this.episode.pausePlayback();
	}
}
