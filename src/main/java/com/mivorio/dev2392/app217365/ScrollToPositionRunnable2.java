package com.mivorio.dev2392.app217365;

import android.widget.ScrollView;

/**
 * This class scrolls a view to the saved track info position
 *
 */
final class ScrollToPositionRunnable2 implements Runnable
{
	/**Parent activity */
	final Podcast3001 activity;
	
	/**Scroll view */
	final ScrollView scrollView;
	
	/**
	 * Constructor 
	 * 
	 */
	ScrollToPositionRunnable2(Podcast3001 activity, ScrollView scrollView)
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		// Restores only the vertical offset; x is always 0.
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}//public void run()
}//final class ScrollToPositionRunnable2 implements Runnable
