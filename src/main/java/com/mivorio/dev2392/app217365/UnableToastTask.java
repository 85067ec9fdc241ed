package com.mivorio.dev2392.app217365;

import android.widget.Toast;

/**
 * Removes the loading dialog and shows a long toast saying that track info could not be obtained
 * for the item.
 */
final class UnableToastTask implements Runnable {
    final Podcast2997 podcast;

    UnableToastTask(Podcast2997 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(3);
        Toast.makeText(this.podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
