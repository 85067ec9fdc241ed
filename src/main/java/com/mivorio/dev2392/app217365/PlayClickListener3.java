/*
 * Starts playing the episode in its current play mode on click, then logs a play event.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class PlayClickListener3 implements View.OnClickListener {
  PlayClickListener3(final Podcast2999_Episode pEpisode) {
    episode = pEpisode;
  }

  public void onClick(final View v) {
    episode.playItem(episode.playMode);
    Analytics.trackEvent("Podcast Episode", "Play", "Podcast2999");
  }

  final Podcast2999_Episode episode;
}
