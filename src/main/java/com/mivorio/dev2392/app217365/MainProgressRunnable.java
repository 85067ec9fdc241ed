package com.mivorio.dev2392.app217365;

/**
 * Progress runnable
 *
 */
final class MainProgressRunnable implements Runnable
{
	/**Parent activity */
	final Podcast3001 activity;
	
	/**
	 * Constructor
	 * 
	 */
	MainProgressRunnable(Podcast3001 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		if (activity.audioService != null)
		{
			if (activity.progressBar != null)
			{
				int time = activity.audioService.getPosition();
				// A position of -1 shows 0:00, and the bar is still given -1.
				if (time != -1)
				{
					activity.progressBar.setProgress(time);
					String str = TimeFormatter.formatTime(time);
					activity.setCurrentTime(str);
				}
				else
				{
					activity.progressBar.setProgress(time);
					activity.setCurrentTime("0:00");
				}
				
				// It reposts itself every 1000 ms only while playing, so a pause ends the loop.
				if (activity.audioService.isPlaying())
					activity.progressBar.postDelayed(activity.positionUpdater, 1000);
			}
			else
			{
				// With no progress bar nothing is reposted.
			}
		}//if (audioService != null)
	}//public void run()
}//final class MainProgressRunnable implements Runnable
