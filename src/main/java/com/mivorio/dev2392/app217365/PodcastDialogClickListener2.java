/*
 * Any button press on the dialog clears the podcast's showingTrackInfo flag, in the same way as
 * cancelling it.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastDialogClickListener2 implements DialogInterface.OnClickListener {
    final Podcast2997 podcast;

    PodcastDialogClickListener2(Podcast2997 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
