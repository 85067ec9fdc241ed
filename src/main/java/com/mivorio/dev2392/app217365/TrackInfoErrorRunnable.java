/*
 * Used when reading track info for an item fails. It still opens dialog 2 with the item's title
 * and description, blanking artist, album, year and stream text. The fields are reset as
 * TrackInfoCallback does for null metadata, but the event is logged under a different analytics
 * label.
 */
package com.mivorio.dev2392.app217365;

final class TrackInfoErrorRunnable implements Runnable
{
    private final Podcast2994 podcast;
    private final AudioItem item;

    TrackInfoErrorRunnable(Podcast2994 podcast, AudioItem item)
    {
        this.podcast = podcast;
        this.item = item;
    }

    @Override
    public final void run()
    {
        podcast.removeDialog(3);
        podcast.pendingTrackInfoItem = null;
        podcast.trackInfoTask = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;

        podcast.showingTrackInfo = true;
        podcast.showDialog(2);
        Analytics.trackEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
