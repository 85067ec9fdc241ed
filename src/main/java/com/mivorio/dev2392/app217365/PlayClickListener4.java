package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * View click listener
 *
 */
final class PlayClickListener4 implements View.OnClickListener
{
	/**Parent activity */
	final Podcast3000_Episode episode;
	
	/**
	 * Constructor
	 * 
	 */
	private PlayClickListener4(Podcast3000_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * Constructor
	 * 
	 */
	PlayClickListener4(Podcast3000_Episode episode, byte unused)
	{
		// The byte argument is ignored; it only separates this constructor from the private one.
		this(episode);
	}
	
	@Override
	public void onClick(View view)
	{
		episode.playEpisode(episode.playMode);
        // The event is logged on every click, after playback is requested.
        Analytics.trackEvent("Podcast Episode", "Play", "Podcast3000");
	}//public void onClick(View view)
}//final class PlayClickListener4 implements View.OnClickListener
