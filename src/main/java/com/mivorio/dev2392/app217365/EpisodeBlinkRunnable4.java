/*
 * Makes the episode's current-time text blink by switching it between visible and invisible on
 * each run, with resumeRequested as the blink phase.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodeBlinkRunnable4 implements Runnable 
{
	final Podcast3004_Episode episode;

	EpisodeBlinkRunnable4(Podcast3004_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public final void run()
	{
		if (this.episode.currentTimeText != null)
		{
			if (this.episode.resumeRequested == true)
			{
				this.episode.currentTimeText.setVisibility(View.VISIBLE);			
			}
			else 
			{
				this.episode.currentTimeText.setVisibility(View.INVISIBLE);					
			}
		
			// Flipping the flag makes the next run take the other branch. Nothing here reposts the
			// runnable.
			this.episode.resumeRequested = !this.episode.resumeRequested;
		}
	}
}
