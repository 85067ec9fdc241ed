/*
 * Registered by the activity in onStart for the SetRingtoneService RINGTONE_SET and ERROR actions;
 * it keeps the activity but ignores every broadcast.
 */
package com.mivorio.dev2392.app217365;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast3003$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast3003 podcast;
    public Podcast3003$SetRingtoneReceiver(Podcast3003 podcast) {
        super();
        this.podcast = podcast;
    }

    @Override public void onReceive(Context context, Intent intent) {
        // Ringtone results need no handling here.
    }
}
