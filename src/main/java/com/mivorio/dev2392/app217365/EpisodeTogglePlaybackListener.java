/*
 * Hands every click to the episode's pausePlayback and ignores which view was clicked.
 */
package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodeTogglePlaybackListener implements View.OnClickListener
{
   final Podcast2995_Episode episode;

   EpisodeTogglePlaybackListener(Podcast2995_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onClick(View view) {
      this.episode.pausePlayback();
   }
}
