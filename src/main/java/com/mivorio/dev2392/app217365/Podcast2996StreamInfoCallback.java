/*
 * Receives stream statistics for an item and closes dialog 3. It builds the track-info title and a
 * multi-line status block from the statistics, then shows dialog 2. Artist, album and year are
 * emptied because this path has no metadata.
 */
package com.mivorio.dev2392.app217365;

final class Podcast2996StreamInfoCallback implements StreamInfoCallback
{
   final Podcast2996 podcast;
   final AudioItem item;

   Podcast2996StreamInfoCallback(Podcast2996 podcast, AudioItem item) {
      this.podcast = podcast;
      this.item = item;
   }

   @Override
   public final void onStreamInfo(StreamInfo info) {
      this.podcast.removeDialog(3);
      Podcast2996.clearPendingTrackInfoItem(this.podcast);
      // Both null and the shared StreamInfo.empty() instance count as no data; the second check
      // compares by reference.
      if(info != null && info != StreamInfo.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         // A non-empty song title is added after a blank line: the item title, two line
         // separators, then the song title.
         if(info.getSongTitle().length() > 0) {
            this.podcast.trackInfoTitle = this.item.getTitle() + lineSeparator + lineSeparator + info.getSongTitle();
         } else {
            this.podcast.trackInfoTitle = this.item.getTitle();
         }

         String status;
         // Any non-zero status is reported as online.
         if(info.getStatus() != 0) {
            status = "Status: online";
         } else {
            status = "Status: offline";
         }

         // One line each for: status, current listeners with the unique count in parentheses, peak
         // listeners, max listeners and bitrate.
         this.podcast.trackInfoShoutcast = status + lineSeparator + "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" + lineSeparator + "Peak Listeners: " + info.getPeakListeners() + lineSeparator + "Max Listeners: " + info.getMaxListeners() + lineSeparator + "Bitrate: " + info.getBitrate();
      } else {
         this.podcast.trackInfoTitle = this.item.getTitle();
         this.podcast.trackInfoShoutcast = "";
      }

      this.podcast.trackInfoArtist = "";
      this.podcast.trackInfoAlbum = "";
      this.podcast.trackInfoYear = "";
      this.podcast.trackInfoDescription = this.item.getDescription();
      Podcast2996.resetTrackInfoScroll(this.podcast);
      this.podcast.showingTrackInfo = true;
      Podcast2996.clearTrackInfoTask(this.podcast);
      this.podcast.showDialog(2);
      Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "7.html");
   }
}
