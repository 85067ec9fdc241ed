/*
 * Error path for track info. It closes dialog 3 and clears the pending item and the task. It still
 * shows dialog 2, using only the item's title and description, and logs the error source.
 */
package com.mivorio.dev2392.app217365;

final class Podcast2996TrackInfoErrorRunnable implements Runnable
{
   final Podcast2996 podcast;
   final AudioItem item;

   Podcast2996TrackInfoErrorRunnable(Podcast2996 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void run() {
      this.podcast.removeDialog(3);
      Podcast2996.clearPendingTrackInfoItem(this.podcast);
      Podcast2996.clearTrackInfoTask(this.podcast);
      this.podcast.trackInfoTitle = this.item.getTitle();
      // Metadata and stream fields are emptied, so text from a previous item does not remain in
      // the dialog.
      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoShoutcast = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      Podcast2996.resetTrackInfoScroll(this.podcast);
      this.podcast.showingTrackInfo = true;
      this.podcast.showDialog(2);
      Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
   }
}
