package com.mivorio.dev2392.app217365;

/**
 * Fills the track-info fields from loaded media metadata and opens dialog 2.
 */
final class Podcast3002MetadataCallback implements MetadataCallback {

    final Podcast3002 podcast;
    final AudioItem item;

    Podcast3002MetadataCallback (Podcast3002 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        podcast.removeDialog(3);
        podcast.hideProgress();
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata blanks artist, album and year; the title always comes from the item.
        if (metadata != null) {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        } else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // A metadata lookup has no stream stats, so this field is cleared.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.refreshTrackInfo();
        // Set before the dialog opens so cancel or dismiss can clear it.
        podcast.showingTrackInfo = true;
        podcast.resetTrackInfo();
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
