/*
 * Clears podcast.showingTrackInfo when any button of the dialog it is attached to is clicked; the
 * button index is ignored.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    final Podcast2998 podcast;

    DismissClickListener(Podcast2998 podcast2998)
    {
        podcast = podcast2998;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        podcast.showingTrackInfo = false;
    }
}
