/*
 * Receives a track's metadata and fills the activity's track-info fields from it and from the
 * item. It then shows the dialog with id 2 and logs an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class MediaMetadataListener implements MetadataCallback {

   final AudioItem item;
   final Podcast3005 activity;


   MediaMetadataListener(Podcast3005 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadata(TrackMetadata metadata) {
      this.activity.removeDialog(3);
      this.activity.pendingTrackItem = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      // A null result still shows the dialog, with artist, album and year left blank.
      if(metadata != null) {
         this.activity.trackInfoArtist = metadata.getArtist();
         this.activity.trackInfoAlbum = metadata.getAlbum();
         this.activity.trackInfoYear = metadata.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      // The scroll resets to 0 so the new dialog opens at the top, and showingTrackInfo records
      // that the dialog is up.
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.trackInfoTask = null;
      this.activity.showDialog(2);
      Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
   }
}
