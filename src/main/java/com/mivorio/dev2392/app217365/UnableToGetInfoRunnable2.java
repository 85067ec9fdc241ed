package com.mivorio.dev2392.app217365;

import android.widget.Toast;

/**
 * This class shows a message when track info can not be retrieved
 *
 */
final class UnableToGetInfoRunnable2 implements Runnable
{
	/**Parent activity */
	final Podcast3001  activity;
	
	/**
	 * Constructor
	 * 
	 * 
	 */
	UnableToGetInfoRunnable2(Podcast3001  activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		//hide the loading dialog
		activity.removeDialog(3);
		// Only a toast is shown; no track-info dialog opens and trackInfoShowing is left as is.
		Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show(); 
	}//public void run()
}//final class UnableToGetInfoRunnable2 implements Runnable
