package com.mivorio.dev2392.app217365;

import android.view.View;

/**
 * Blink runnable
 *
 */
final class MainBlinkRunnable implements Runnable
{
	/**Parent activity */
	final Podcast3001 activity;
	
	/**
	 * Constructor
	 * 
	 */
	MainBlinkRunnable(Podcast3001 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		// Each run shows or hides the time view according to trackInfoVisible and then inverts it,
		// so repeated posts make it blink. This runnable does not reschedule itself.
		if (activity.timeCurrentView != null)
		{
			//see if we should animate
			if (activity.trackInfoVisible)
			{
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			}
			else
			{
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			
			//toggle the state
			activity.trackInfoVisible = !activity.trackInfoVisible;
		}
	}//public void run()
}//final class MainBlinkRunnable implements Runnable
