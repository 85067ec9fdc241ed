/*
 * Shows the track-info dialog with only the item's title and description after a failed lookup. It
 * closes the dialog with id 3, clears the pending task and item, blanks the artist, album, year
 * and stream fields, resets the scroll to the top and logs an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class ErrorTrackInfoRunnable2 implements Runnable {
   final AudioItem item;
   final Podcast3005 activity;


   ErrorTrackInfoRunnable2(Podcast3005 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.pendingTrackItem = null;
      this.activity.trackInfoTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
      Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
