/*
 * Dialog button listener that clears the Podcast3002 screen's mShowingTrackInfo flag for any
 * button press, whatever value which holds.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class Podcast3002DismissListener implements DialogInterface.OnClickListener {

    final Podcast3002 podcast;

    Podcast3002DismissListener (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        podcast.mShowingTrackInfo = false;
    }
}
