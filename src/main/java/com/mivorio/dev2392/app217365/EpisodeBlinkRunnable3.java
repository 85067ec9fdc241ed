package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Blink runnable
 *
 */
final class EpisodeBlinkRunnable3 implements Runnable
{
	/**Parent activity */
	final Podcast3000_Episode episode;
	
	/**
	 * Constructor
     *
	 */
	EpisodeBlinkRunnable3(Podcast3000_Episode episode)
	{
		this.episode = episode;
	}

	@Override
	public void run()
	{
		// Each run shows or hides the time text according to serviceBound and then inverts it, so
		// repeated posts make it blink. This runnable never reschedules itself.
		if (episode.currentTimeText != null)
		{
			//see if we should animate
			if (episode.serviceBound)
			{
				episode.currentTimeText.setVisibility(View.VISIBLE);
			}
			else
          {
				episode.currentTimeText.setVisibility(View.INVISIBLE);
			}
			
			//toggle the state
			episode.serviceBound = !episode.serviceBound;
		}
	}//public void run()
}//final class EpisodeBlinkRunnable3 implements Runnable
