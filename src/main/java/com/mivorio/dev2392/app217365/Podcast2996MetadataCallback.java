/*
 * Receives track metadata for an item, closes dialog 3 and fills Podcast2996's track-info fields
 * from the item and the metadata. It then shows dialog 2 and logs an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class Podcast2996MetadataCallback implements MetadataCallback
{
   final Podcast2996 podcast;
   final AudioItem item;

   Podcast2996MetadataCallback(Podcast2996 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void onMetadata(TrackMetadata metadata) {
      this.podcast.removeDialog(3);
      Podcast2996.clearPendingTrackInfoItem(this.podcast);
      this.podcast.trackInfoTitle = this.item.getTitle();
      // A null metadata result still opens the dialog, with artist, album and year left empty.
      if(metadata != null) {
         this.podcast.trackInfoArtist = metadata.getArtist();
         this.podcast.trackInfoAlbum = metadata.getAlbum();
         this.podcast.trackInfoYear = metadata.getYear();
      } else {
         this.podcast.trackInfoArtist = "";
         this.podcast.trackInfoAlbum = "";
         this.podcast.trackInfoYear = "";
      }

      // Stream statistics do not apply on this path, so the field is emptied and text from an
      // earlier item does not remain.
      this.podcast.trackInfoShoutcast = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      Podcast2996.resetTrackInfoScroll(this.podcast);
      this.podcast.showingTrackInfo = true;
      Podcast2996.clearTrackInfoTask(this.podcast);
      this.podcast.showDialog(2);
      Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
   }
}
