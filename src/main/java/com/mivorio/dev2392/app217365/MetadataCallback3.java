/*
 * Receives track metadata for an item, fills the list screen's track info fields and then opens
 * the info dialog. Dialog 3 is removed first and dialog 2 is shown last, with trackInfoItem and
 * trackInfoTask cleared so no pending lookup stays recorded.
 */
package com.mivorio.dev2392.app217365;

final class MetadataCallback3 implements MetadataCallback {
    MetadataCallback3(Podcast3003 activity, AudioItem audioItem) {
        podcast = activity;
        item = audioItem;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata)
    {
        podcast.removeDialog(3);
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata leaves artist, album and year as empty strings rather than null.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // The scroll offset resets to 0, which ScrollToPositionTask3 later applies, so new info
        // opens at the top.
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }

    final AudioItem item;
    final Podcast3003 podcast;
}
