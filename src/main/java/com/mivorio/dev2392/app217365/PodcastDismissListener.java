/*
 * Clears Podcast2995's showingTrackInfo flag when the dialog is cancelled rather than closed by a
 * button.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastDismissListener implements DialogInterface.OnCancelListener
{
   final Podcast2995 podcast;

   PodcastDismissListener(Podcast2995 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.podcast.showingTrackInfo = false;
   }
}
