/*
 * Fills the track info fields from stream statistics for an item. It then dismisses the pending
 * request, shows the info dialog and logs the lookup.
 */
package com.mivorio.dev2392.app217365;

final class TrackInfoCallback5 implements StreamInfoCallback {
  TrackInfoCallback5(final Podcast3000 pPodcast, final AudioItem pItem) {
    podcast = pPodcast;
    item = pItem;
  }

  public void onStreamInfo(final StreamInfo pInfo) {
    podcast.removeDialog(3);
    podcast.pendingTrackInfoItem = null;

    // A null or empty result falls back to the item's title alone, with no statistics block.
    if (pInfo != null && pInfo != StreamInfo.empty()) {
      final String newLine = System.getProperty("line.separator");
      // A non-empty song title is appended after a blank line. Example: an item title and a song
      // title give "item title", two line breaks, then "song title".
      if (pInfo.getSongTitle().length() > 0) {
        podcast.trackInfoTitle = item.getTitle() + newLine + newLine + pInfo.getSongTitle();
      } else {
        podcast.trackInfoTitle = item.getTitle();
      }
      String offline = "Status: online";
      // A status of 0 reads as offline. Any other value reads as online.
      if (pInfo.getStatus() == 0) {
        offline = "Status: offline";
      }
      // The block has five lines: status, current and unique listeners, peak, max and bitrate.
      podcast.trackInfoShoutcast = offline + newLine
          + "Current Listeners: " + pInfo.getCurrentListeners() + " (" + pInfo.getUniqueListeners() + " unique)" + newLine
          + "Peak Listeners: " + pInfo.getPeakListeners() + newLine
          + "Max Listeners: " + pInfo.getMaxListeners() + newLine
          + "Bitrate: " + pInfo.getBitrate();
    } else {
      podcast.trackInfoTitle = item.getTitle();
      podcast.trackInfoShoutcast = "";
    }
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.trackInfoScrollY = 0;

    podcast.showingTrackInfo = true;
    podcast.trackInfoTask = null;
    podcast.showDialog(2);

    Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "7.html");
  }

  final Podcast3000 podcast;
  final AudioItem item;
}
