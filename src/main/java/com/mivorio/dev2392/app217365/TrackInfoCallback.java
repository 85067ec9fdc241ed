package com.mivorio.dev2392.app217365;

/**
 * Fills the track-info fields from fetched metadata and opens dialog 2, removing dialog 3 first.
 */
final class TrackInfoCallback implements MetadataCallback
{
    private final Podcast2994 podcast;
    private final AudioItem item;

    TrackInfoCallback(Podcast2994 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata)
    {
        podcast.removeDialog(3);
        podcast.clearTrackInfo();
        podcast.infoTitle = item.getTitle();

        // Null metadata leaves artist, album and genre as empty strings rather than null, so the
        // views never receive null.
        if (metadata != null)
        {
            podcast.infoArtist = metadata.getArtist();
            podcast.infoAlbum = metadata.getAlbum();
            podcast.infoGenre = metadata.getGenre();
        }
        else
        {
            podcast.infoArtist = "";
            podcast.infoAlbum = "";
            podcast.infoGenre = "";
        }

        podcast.infoStreamStatus = "";
        podcast.infoDetails = item.getDetails();
        podcast.updateTrackInfoViews();

        podcast.showingTrackInfo = true;
        podcast.showTrackInfo();
        podcast.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
