/*
 * Listens for the ringtone service's success and error broadcasts on behalf of Podcast3004; both
 * branches are empty, so receiving either one leaves the screen unchanged.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3004$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast3004 podcast;
	
	public Podcast3004$SetRingtoneReceiver(Podcast3004 podcast) {
		super();
		
		this.podcast = podcast;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET".equals(action)) {
		}
		else if ("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
