/*
 * Shows the track info dialog with only the item's title and description when detailed info could
 * not be read. It clears the pending request first and logs an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class ErrorInfoRunnable implements Runnable {
  ErrorInfoRunnable(final Podcast3000 pPodcast, final AudioItem pItem) {
    podcast = pPodcast;
    item = pItem;
  }

  public void run() {
    podcast.removeDialog(3);
    podcast.pendingTrackInfoItem = null;

    // Clearing the task lets another request start later.
    podcast.trackInfoTask = null;

    podcast.trackInfoTitle = item.getTitle();
    // Fields the lookup would fill are blanked, so no values from an earlier track remain.
    podcast.trackInfoArtist = "";
    podcast.trackInfoAlbum = "";
    podcast.trackInfoYear = "";
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.trackInfoScrollY = 0;

    // The flag is set before the dialog opens.
    podcast.showingTrackInfo = true;
    podcast.showDialog(2);

    Analytics.trackSecondaryEvent("Podcast",
        "Show Track Info",
        "Error (AssetFileDescriptor)");
  }

  final Podcast3000 podcast;
  final AudioItem item;
}
