package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodeTogglePlaybackListener implements View.OnClickListener
{
   final Podcast2995_Episode episode;

   private EpisodeTogglePlaybackListener(Podcast2995_Episode episode) {
      this.episode = episode;
   }

   /**
    * The byte argument is ignored; this only forwards to the private constructor.
    */
   EpisodeTogglePlaybackListener(Podcast2995_Episode episode, byte unused) {
      this(episode);
   }

   @Override
   public final void onClick(View view) {
      // Every click calls pausePlayback, whatever the current state.
      this.episode.pausePlayback();
   }
}
