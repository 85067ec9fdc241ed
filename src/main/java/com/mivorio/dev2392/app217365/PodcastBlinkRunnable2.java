/*
 * Switches the podcast's current-time view between visible and invisible on each run, with
 * trackInfoRequested as the blink phase. Nothing here reposts the runnable.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PodcastBlinkRunnable2 implements Runnable
{
	final Podcast3004 podcast;

	PodcastBlinkRunnable2(Podcast3004 podcast)
	{
		this.podcast = podcast;
	}

	@Override
	public final void run()
	{
		if (this.podcast.currentTimeView != null)
		{
			if (this.podcast.trackInfoRequested == true)
			{
				this.podcast.currentTimeView.setVisibility(View.VISIBLE);			
			}
			else 
			{
				this.podcast.currentTimeView.setVisibility(View.INVISIBLE);					
			}
		
			// Flipping the flag after the update makes consecutive runs alternate. A null view
			// leaves the flag unchanged.
			this.podcast.trackInfoRequested = !this.podcast.trackInfoRequested;
		}
	}
}
