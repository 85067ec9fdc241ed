package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * View click listener
 *
 */
final class EpisodeActionClickListener implements View.OnClickListener
{
	/**Parent activity */
	final Podcast3000_Episode episode;
	
	/**
	 * Constructor
	 * 
	 */
	private EpisodeActionClickListener(Podcast3000_Episode episode)
	{
		this.episode = episode;
	}
	
	/**
	 * Constructor
	 * 
	 */
	EpisodeActionClickListener(Podcast3000_Episode episode, byte unused)
	{
		// The byte argument is ignored; it only separates this constructor from the private one.
		this(episode);
	}
	
	@Override
	public void onClick(View view)
	{
		// Every click pauses; the clicked view is not inspected.
		episode.pausePlayback();
	}
}//final class EpisodeActionClickListener implements View.OnClickListener
