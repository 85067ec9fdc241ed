package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Click handler that pauses the episode's playback.
 */
final class EpisodeToggleClickListener implements View.OnClickListener
{
	final Podcast3004_Episode episode;

	private EpisodeToggleClickListener(Podcast3004_Episode episode)
	{
		this.episode = episode;
	}

	/**
	 * The byte argument is ignored; it only selects this constructor.
	 */
	EpisodeToggleClickListener(Podcast3004_Episode episode, byte marker)
	{
		this(episode);
	}

	@Override
	public final void onClick(View v)
	{
		this.episode.pausePlayback();
	}
}
