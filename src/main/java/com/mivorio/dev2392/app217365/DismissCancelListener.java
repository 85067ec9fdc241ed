/*
 * Clears podcast.showingTrackInfo when the dialog it is attached to is cancelled, for example by
 * the back button.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class DismissCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    final Podcast2998 podcast;

    DismissCancelListener(Podcast2998 podcast2998)
    {
        podcast = podcast2998;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        podcast.showingTrackInfo = false;
    }
}
