/*
 * Receives metadata for one item on the Podcast2994 screen and copies title, artist, album, year
 * and description into its track info fields. It then resets the saved scroll to the top, removes
 * dialog 3 and opens dialog 2.
 */
package com.mivorio.dev2392.app217365;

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
        podcast.pendingTrackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();

        // Null metadata leaves artist, album and year as empty strings rather than null, so the
        // views never receive null.
        if (metadata != null)
        {
            podcast.trackInfoArtist = metadata.getArtist();
            podcast.trackInfoAlbum = metadata.getAlbum();
            podcast.trackInfoYear = metadata.getYear();
        }
        else
        {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }

        // The stream text is always blank on the metadata path.
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        // A zero offset makes ScrollToPositionRunnable open the text at the top.
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        podcast.trackInfoTask = null;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
