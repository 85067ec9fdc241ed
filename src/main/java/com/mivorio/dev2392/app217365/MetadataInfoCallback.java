/*
 * Receives metadata for a track and fills Podcast2998's track-info fields, then swaps dialog 3 for
 * dialog 2 and logs the event. The title and description always come from the item itself.
 */
package com.mivorio.dev2392.app217365;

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
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        // Null metadata blanks the artist, album and year, so no values from an earlier track
        // remain.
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
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        // With infoTask cleared, a later cancel of the dialog finds no task and does nothing.
        podcast.infoTask = null;
        podcast.showDialog(2);
        Analytics.trackSecondaryEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
