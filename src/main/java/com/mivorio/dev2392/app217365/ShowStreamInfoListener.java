/*
 * Receives stream status for an item and fills the activity's track-info fields. It then shows the
 * dialog with id 2 and logs an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class ShowStreamInfoListener implements StreamInfoCallback {
   final AudioItem item;

   final Podcast3005 activity;

   ShowStreamInfoListener(Podcast3005 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamInfo info) {
      this.activity.removeDialog(3);
      this.activity.pendingTrackItem = null;
      String separator;
      // A null or empty result leaves only the item title and blank stream text. With a song
      // title, the item title and song are joined by two line separators; for example, "Show" and
      // "Song" give "Show", a blank line, then "Song".
      if(info != null && info != StreamInfo.empty()) {
         separator = System.getProperty("line.separator");
         if(info.getSongTitle().length() > 0) {
            this.activity.trackInfoTitle = this.item.getTitle() + separator + separator + info.getSongTitle();
         } else {
            this.activity.trackInfoTitle = this.item.getTitle();
         }

         String status;
         // Any non-zero status counts as online.
         if(info.getStatus() != 0) {
            status = "Status: online";
         } else {
            status = "Status: offline";
         }

         // The stream text lists status, current and unique listeners, peak listeners, max
         // listeners and bitrate, one per line.
         this.activity.trackInfoShoutcast = (new StringBuilder()).append(status).append(separator).append("Current Listeners: ").append(info.getCurrentListeners()).append(" (").append(info.getUniqueListeners()).append(" unique)").append(separator).append("Peak Listeners: ").append(info.getPeakListeners()).append(separator).append("Max Listeners: ").append(info.getMaxListeners()).append(separator).append("Bitrate: ").append(info.getBitrate()).toString();
      } else {
         this.activity.trackInfoTitle = this.item.getTitle();
         this.activity.trackInfoShoutcast = "";
      }

      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoDescription = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.trackInfoTask = null;
      this.activity.showDialog(2);
      Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "7.html");
   }
}
