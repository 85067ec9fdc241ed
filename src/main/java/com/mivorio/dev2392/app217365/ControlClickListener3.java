/*
 * Pauses the episode's playback when the attached view is clicked.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class ControlClickListener3 implements View.OnClickListener {
  ControlClickListener3(final Podcast2999_Episode pEpisode) {
    episode = pEpisode;
  }

  public void onClick(final View v) {
    episode.pausePlayback();
  }

  final Podcast2999_Episode episode;
}
