package com.mivorio.dev2392.app217365;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    SeekListener(Podcast3003_Episode paramPodcast3003_Episode) {
        episode = paramPodcast3003_Episode;
    }

    @Override
    public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean)
    {
        // Only user drags act; setProgress calls from the progress updater arrive with fromUser
        // false and are ignored.
        if ((paramBoolean) && (episode.audioService != null))
        {
            boolean bool1 = (episode.playlist != null) && episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            boolean bool2 = bool1;
            if (bool1)
                bool2 = episode.audioService.getCurrentIndex() == episode.currentTrack;
            // The service seeks only when on this playlist and track; otherwise the position is
            // only shown and saved for that URL.
            if (bool2)
                episode.audioService.seekTo(paramInt);
            episode.setCurrentTime(TimeFormatter.formatTime(paramInt));
            if (episode.cacheService != null)
                episode.cacheService.setProgress(episode.getCurrentItemUrl(), paramInt);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar paramSeekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar paramSeekBar)
    {
    }

    final Podcast3003_Episode episode;
}
