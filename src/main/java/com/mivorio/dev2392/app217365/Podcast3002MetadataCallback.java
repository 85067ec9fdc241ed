/*
 * Receives metadata for one item and fills the Podcast3002 screen's track-info fields from it. It
 * closes dialog 3, drops the pending item and task, and takes title and description from the item
 * and artist, album and year from the metadata. It then shows dialog 2 and logs an analytics
 * event.
 */
package com.mivorio.dev2392.app217365;

final class Podcast3002MetadataCallback implements MetadataCallback {

    final Podcast3002 podcast;
    final AudioItem item;

    Podcast3002MetadataCallback (Podcast3002 podcast, AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        podcast.removeDialog(3);
        podcast.mAudioItem = null;
        podcast.mTrackInfoTitle = item.getTitle();
        // Null metadata gives empty artist, album and year, so the dialog still opens with title
        // and description.
        if (metadata != null) {
            podcast.mTrackInfoArtist = metadata.getArtist();
            podcast.mTrackInfoAlbum = metadata.getAlbum();
            podcast.mTrackInfoYear = metadata.getYear();
        } else {
            podcast.mTrackInfoArtist = "";
            podcast.mTrackInfoAlbum = "";
            podcast.mTrackInfoYear = "";
        }
        // Metadata has no stream block, so it is blanked to clear any text left from a stream
        // lookup.
        podcast.mTrackInfoShoutcast = "";
        podcast.mTrackInfoDescription = item.getDescription();
        // A zero offset makes the scroll runnable start the new info at the top.
        podcast.mOldScrollY = 0;
        podcast.mShowingTrackInfo = true;
        podcast.mTask = null;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
