/*
 * Removes dialog 3 and shows a long toast saying that track info for the item is unavailable; no
 * info dialog is opened.
 */
package com.mivorio.dev2392.app217365;

import android.widget.Toast;

final class TrackInfoFailureRunnable implements Runnable
{
    private final Podcast2994 podcast;

    TrackInfoFailureRunnable(Podcast2994 podcast)
    {
        this.podcast = podcast;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
