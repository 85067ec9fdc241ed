package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastCancelListener2 implements DialogInterface.OnCancelListener
{
    PodcastCancelListener2(Podcast3003 paramPodcast3003)
    {
        podcast = paramPodcast3003;
    }

    @Override
    public final void onCancel(DialogInterface paramDialogInterface)
    {
        // Clearing the flag keeps the dialog from being treated as still showing.
        podcast.showingTrackInfo = false;
    }

    final Podcast3003 podcast;
}
