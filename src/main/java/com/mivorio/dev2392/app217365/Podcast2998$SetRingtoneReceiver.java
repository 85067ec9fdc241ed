/*
 * Receives the ringtone service's RINGTONE_SET and ERROR broadcasts for the Podcast2998 activity,
 * which registers it in onStart and unregisters it in onStop; its handler compares the action with
 * those two names.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast2998$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast2998 podcast;

    public Podcast2998$SetRingtoneReceiver(Podcast2998 podcast) {
        this.podcast = podcast;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.mivorio.dev2392.app217365.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.mivorio.dev2392.app217365.SetRingtoneService.ERROR".equals(action);
        }
    }
}
