/*
 * When its dialog is cancelled while a track-info task exists, this cancels the task with
 * interruption, clears the task and the pending item, and removes dialog 3.
 */
package com.mivorio.dev2392.app217365;

import android.content.DialogInterface;

final class PodcastInfoCancelListener implements DialogInterface.OnCancelListener
{
   final Podcast2995 podcast;

   PodcastInfoCancelListener(Podcast2995 podcast) {
      this.podcast = podcast;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      if(this.podcast.trackInfoTask != null) {
         this.podcast.trackInfoTask.cancel(true);
         this.podcast.trackInfoTask = null;
         this.podcast.trackInfoItem = null;
         this.podcast.removeDialog(3);
      }
   }
}
