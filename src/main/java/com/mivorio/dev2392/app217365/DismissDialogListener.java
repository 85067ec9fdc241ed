package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

/**
 * Dialog dismissed listener
 *
 */
final class DismissDialogListener implements DialogInterface.OnClickListener
{
	/**Parent activity */
	final Podcast3001 activity;
	
	/**
	 * Constructor
	 * 
	 *
	 */
	DismissDialogListener(Podcast3001 activity)
	{
		this.activity = activity;
    }

    @Override
	public void onClick(DialogInterface dialog, int position)
	{
		// Cleared on any button; the position argument is ignored.
		activity.trackInfoShowing = false;
    }//public void onClick(DialogInterface dialog, int position)
}//final class DismissDialogListener implements DialogInterface.OnClickListener
