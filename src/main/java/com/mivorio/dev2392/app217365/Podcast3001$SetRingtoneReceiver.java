/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR actions for a Podcast3001 activity;
 * both are matched by action string, and neither branch changes the owner or shows anything.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3001$SetRingtoneReceiver extends BroadcastReceiver {

	final Podcast3001 owner;

	public Podcast3001$SetRingtoneReceiver(Podcast3001 owner) {
		this.owner = owner;
	}

	/**
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		String action;

		action = intent.getAction();
		if ("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR".equals(action)) {
		}
	}


}
