/*
 * Cancelling the dialog clears the podcast's showingTrackInfo flag, so the track-info dialog is
 * not shown again.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastCancelResetListener implements DialogInterface.OnCancelListener {
    final Podcast2997 podcast;

    PodcastCancelResetListener(Podcast2997 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
