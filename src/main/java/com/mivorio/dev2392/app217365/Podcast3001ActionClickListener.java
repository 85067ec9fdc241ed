/*
 * Click listener that pauses playback on the episode screen it was built with, each time its view
 * is clicked.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class Podcast3001ActionClickListener implements View.OnClickListener {

    final Podcast3001_Episode episode;

    Podcast3001ActionClickListener (Podcast3001_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onClick(View view) {
        episode.pausePlayback();
    }
}
