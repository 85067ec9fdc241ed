package com.mivorio.dev2392.app217365;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener
{
   final Podcast2995_Episode episode;

   EpisodePlayClickListener(Podcast2995_Episode episode) {
      this.episode = episode;
   }

   @Override
   public final void onClick(View view) {
      // Passes the episode's playMode to playWithMode, then records a Play analytics event on every
      // click.
      this.episode.playWithMode(this.episode.playMode);
      Analytics.trackEvent("Podcast Episode", "Play", "Podcast2995");
   }
}
