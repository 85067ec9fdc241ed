/*
 * Click handler that pauses playback on the given episode screen.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class ControlClickListener2 implements View.OnClickListener {
    final Podcast2996_Episode episode;

    private ControlClickListener2(Podcast2996_Episode episode) {
        this.episode = episode;
    }

    ControlClickListener2(Podcast2996_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
