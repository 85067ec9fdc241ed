/*
 * Clears Podcast2996's showingTrackInfo flag when the dialog is cancelled, for example by the back
 * key.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class Podcast2996DismissListener implements DialogInterface.OnCancelListener
{
   final Podcast2996 podcast;

   Podcast2996DismissListener(Podcast2996 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      this.podcast.showingTrackInfo = false;
   }
}
