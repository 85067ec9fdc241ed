/*
 * Receives the metadata that was fetched for one item on a Podcast2997 screen and shows it in the
 * track-info dialog. It clears the loading dialog and the pending request, fills the screen's
 * track-info fields, and records an analytics event.
 */
package com.mivorio.dev2392.app217365;

final class MetadataCallback2 implements MetadataCallback {
    final Podcast2997 podcast;
    final AudioItem item;

    MetadataCallback2(Podcast2997 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata trackMetadata) {
        // Dialog 3 is removed before dialog 2 is shown, and the pending item is cleared, so a
        // later request starts fresh.
        this.podcast.removeDialog(3);
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // With null metadata, artist, album and year become empty strings, and the dialog still
        // opens with the item's title and description.
        if (trackMetadata != null) {
            this.podcast.trackInfoArtist = trackMetadata.getArtist();
            this.podcast.trackInfoAlbum = trackMetadata.getAlbum();
            this.podcast.trackInfoYear = trackMetadata.getYear();
        } else {
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoYear = "";
        }
        // The Shoutcast field is blanked and the scroll is reset to the top, so values from an
        // earlier stream lookup do not carry over.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoTask = null;
        this.podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
