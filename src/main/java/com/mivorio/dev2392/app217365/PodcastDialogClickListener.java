/*
 * Clears Podcast2995's showingTrackInfo flag when any dialog button is pressed, ignoring which
 * button it was.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastDialogClickListener implements DialogInterface.OnClickListener
{
   final Podcast2995 podcast;

   PodcastDialogClickListener(Podcast2995 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.podcast.showingTrackInfo = false;
   }
}
