package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

/**
 * Cancel track info
 *
 */
final class CancelTrackInfoListener implements DialogInterface.OnCancelListener
{
	/**Parent activity */
	final  Podcast3001  activity;
	
	/**
	 * Constructor
	 * 
	 */
	CancelTrackInfoListener(Podcast3001 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Acts only while a task exists. cancel(true) may interrupt the worker thread before the
		// loading dialog 3 is removed.
		if (activity.trackInfoTask != null)
		{
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingTrackItem = null;
			activity.removeDialog(3);
		}//if (activity.trackInfoTask != null)
	}//public void onCancel(DialogInterface dialog)
}//final class CancelTrackInfoListener implements DialogInterface.OnCancelListener
