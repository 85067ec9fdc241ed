/*
 * Dialog button handler that clears the Podcast2994 showingTrackInfo flag for whichever button is
 * pressed.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener
{
    private final Podcast2994 podcast;

    DialogDismissListener(Podcast2994 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        podcast.showingTrackInfo = false;
    }
}
