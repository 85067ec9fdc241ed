/*
 * Closes dialog 3 and shows a long toast saying track info could not be read, using Podcast2998 as
 * the toast's Context.
 */
package com.mivorio.dev2392.app217365;

import android.widget.Toast;

final class UnavailableInfoToastRunnable
    implements Runnable
{

    final Podcast2998 podcast;

    UnavailableInfoToastRunnable(Podcast2998 podcast2998)
    {
        podcast = podcast2998;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        Toast.makeText(podcast, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
