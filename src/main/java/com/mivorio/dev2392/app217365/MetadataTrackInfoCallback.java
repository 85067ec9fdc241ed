/*
 * Receives media metadata for an item and fills the podcast's track-info fields from it, blanking
 * artist, album and year when metadata is null. It then removes dialog id 3, marks the info as
 * showing and opens dialog id 2.
 */
package com.mivorio.dev2392.app217365;

  final class MetadataTrackInfoCallback implements MetadataCallback {
final Podcast2999 podcast;
final AudioItem item;

MetadataTrackInfoCallback(final Podcast2999 podcast, final AudioItem item) {
    this.podcast = podcast;
    this.item = item;
}

/**
 * Shows the track info dialog for the item.
 *
 * @param metadata The track metadata, or null.
 */
@Override
public final void onMetadata(final TrackMetadata metadata) {
    podcast.removeDialog(3);
    podcast.gettingTrackInfo = null;

    podcast.trackInfoTitle = item.getTitle();
    if (metadata != null) {
        podcast.trackInfoArtist = metadata.getArtist();
        podcast.trackInfoAlbum = metadata.getAlbum();
        podcast.trackInfoYear = metadata.getYear();
    }
    else {
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
    }
    // The stream text is always blank on this path; TrackInfoCallback4 is the one that fills it.
    podcast.trackInfoShoutcast = "";
            podcast.trackInfoDescription = item.getDescription();

    // Resetting the scroll offset means ScrollToPositionTask2 later scrolls the new info to the
    // top.
    podcast.trackInfoScrollY = 0;

    podcast.showingTrackInfo = true;
    podcast.trackInfoTask = null;
    podcast.showDialog(2);
    Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
}

	}
