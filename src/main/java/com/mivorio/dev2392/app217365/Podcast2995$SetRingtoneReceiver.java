/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for Podcast2995; both branches
 * are empty, so neither broadcast changes the screen or the activity's state.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2995$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast2995 podcast;

    public Podcast2995$SetRingtoneReceiver(final Podcast2995 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.mivorio.dev2392.app217365.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
