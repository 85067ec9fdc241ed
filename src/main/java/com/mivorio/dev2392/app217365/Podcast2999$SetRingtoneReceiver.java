/*
 * Listens for the outcome of SetRingtoneService on behalf of Podcast2999; both the success action
 * and the error action are received without changing any state.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2999$SetRingtoneReceiver extends BroadcastReceiver
{
	final Podcast2999 podcast;
	
	public Podcast2999$SetRingtoneReceiver(Podcast2999 inPodcast2999)
	{
		super();
		
		podcast = inPodcast2999;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
