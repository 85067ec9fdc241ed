/*
 * Calls pausePlayback on the episode for each click on the attached view; the listener holds no
 * state of its own.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PodcastToggleClickListener implements View.OnClickListener
{
	final Podcast3003_Episode episode;

	PodcastToggleClickListener(Podcast3003_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void onClick(View v)
	{
		this.episode.pausePlayback();
	}
}
