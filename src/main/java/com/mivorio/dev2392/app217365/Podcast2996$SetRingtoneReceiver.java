/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts for the list screen; both
 * are received, and neither changes any state.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2996$SetRingtoneReceiver extends BroadcastReceiver
{
	/**
	 * The screen that registered this receiver in onStart.
	 */
	final Podcast2996 activity;
	
	public Podcast2996$SetRingtoneReceiver(final Podcast2996 activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if (!"com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			if ("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR".equals(action))
			{
				return;
			}
		}
	}
}
