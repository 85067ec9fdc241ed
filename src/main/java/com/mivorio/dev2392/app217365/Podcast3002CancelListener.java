/*
 * Dialog cancel listener that clears the Podcast3002 screen's mShowingTrackInfo flag when the
 * dialog is cancelled, for example with the back key.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class Podcast3002CancelListener implements DialogInterface.OnCancelListener {

    final Podcast3002 podcast;

    Podcast3002CancelListener (Podcast3002 podcast) {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        podcast.mShowingTrackInfo = false;
    }
}
