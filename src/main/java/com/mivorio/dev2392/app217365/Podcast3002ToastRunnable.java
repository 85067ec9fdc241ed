/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched for the item.
 */
package com.mivorio.dev2392.app217365;

import android.widget.Toast;

final class Podcast3002ToastRunnable implements Runnable {

    final Podcast3002 podcast;

    Podcast3002ToastRunnable (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        podcast.removeDialog(3);
        Toast toast = Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG);
        toast.show();
    }
}
