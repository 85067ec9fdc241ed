package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

/**
 * Dialog cancelled listener
 * 
 *
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener
{
	/**Parent activity */
	final Podcast3001 activity;
	
	/**
	 * Constructor
	 * 
	 * 
	 */
	CancelDialogListener(Podcast3001 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		// Cleared on cancel so the flag matches the closed dialog.
		activity.trackInfoShowing = false;
	}//public void onCancel(DialogInterface dialog)
}//final class CancelDialogListener implements DialogInterface.OnCancelListener
