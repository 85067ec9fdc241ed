package com.mivorio.dev2392.app217365;

/**
 * Fills the track info from metadata for the item and shows dialog 2.
 */
final class MetadataInfoCallback
    implements MetadataCallback
{

    final Podcast2998 podcast;
    final AudioItem item;

    MetadataInfoCallback(Podcast2998 podcast2998, AudioItem audioitem)
    {
        podcast = podcast2998;
        item = audioitem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata)
    {
        podcast.removeDialog(3);
        Podcast2998.access$4200(podcast);
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata blanks artist, album and year. Title and description always come from the
        // item.
        if(trackmetadata != null)
        {
            podcast.trackInfoArtist = trackmetadata.getArtist();
            podcast.trackInfoAlbum = trackmetadata.getAlbum();
            podcast.trackInfoYear = trackmetadata.getYear();
        } else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        // The stream details text is always empty for metadata.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        Podcast2998.access$4600(podcast);
        podcast.showingTrackInfo = true;
        Podcast2998.access$4900(podcast);
        podcast.showDialog(2);
        Analytics.logInfo("Podcast", "Show Track Info", "MediaMetadata");
    }
}
