/*
 * On dialog cancel, clears the Podcast2994 showingTrackInfo flag so the track info display is no
 * longer treated as shown.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class CancelFlagResetListener implements DialogInterface.OnCancelListener
{
    private final Podcast2994 podcast;

    CancelFlagResetListener(final Podcast2994 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        podcast.showingTrackInfo = false;
    }
}
