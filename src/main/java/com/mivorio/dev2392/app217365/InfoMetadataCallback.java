/*
 * Receives metadata for an item and fills the podcast's track info fields from it. It then
 * dismisses the pending request and shows the info dialog. The title and description always come
 * from the item, and the other fields from the metadata.
 */
package com.mivorio.dev2392.app217365;

final class InfoMetadataCallback implements MetadataCallback {
  InfoMetadataCallback(final Podcast3000 pPodcast, final AudioItem pItem) {
    podcast = pPodcast;
    item = pItem;
  }

  public void onMetadata(final TrackMetadata pTrackMetadata) {
    podcast.removeDialog(3);
    podcast.pendingTrackInfoItem = null;

    podcast.trackInfoTitle = item.getTitle();

    // Null metadata gives blank artist, album and year instead of values left from a previous
    // track.
    if (pTrackMetadata != null) {
      podcast.trackInfoArtist = pTrackMetadata.getArtist();
      podcast.trackInfoAlbum = pTrackMetadata.getAlbum();
      podcast.trackInfoYear = pTrackMetadata.getYear();
    } else {
      podcast.trackInfoArtist = "";
      podcast.trackInfoAlbum = "";
      podcast.trackInfoYear = "";
    }

    // Metadata has no stream statistics, so this field is always blank here.
    podcast.trackInfoShoutcast = "";
    podcast.trackInfoDescription = item.getDescription();
    podcast.trackInfoScrollY = 0;

    podcast.showingTrackInfo = true;
    // The task is cleared just before the dialog opens, so a new request can follow.
    podcast.trackInfoTask = null;
    podcast.showDialog(2);

    Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
  }

  final Podcast3000 podcast;
  final AudioItem item;
}
